/*
 * Describes one entry of the service menu by a title id, an icon id and a routing flag, and opens
 * the screen tied to it. showDetail first sends a logged-out user who picks the repair-order entry
 * to the login start screen, then builds an Intent for the activity matching the flag and starts
 * it. The service-center entry also logs a statistics event, and the common-problem entry opens a
 * fixed help page in the web screen.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.service.FactQueryActivity;
import cn.dradaria.nubiashop.ui.service.RepairOrderListActivity;
import cn.dradaria.nubiashop.ui.service.ReturnFactoryQueryActivity;
import cn.dradaria.nubiashop.ui.service.ServiceCenterRegionActivity;
import cn.dradaria.nubiashop.ui.service.ServiceChannelActivity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 分类列表
 */
public class CategoryService implements Serializable {

    private static final long serialVersionUID = 1L;
    private int mTitleId;
    private String mFlag;
    private int mIconId;
    /**
     * The routing in showDetail compares against string literals with the same text as these
     * constants, so changing a constant's value alone does not change where an entry leads.
     */
    public static final String FLAG_FACTORY = "returnfactory";
    public static final String FLAG_FACT_QUERY = "factquery";
    public static final String FLAG_OUTLETS = "servicecenter";
    public static final String FLAG_REPAIR = "repairorder";
    public static final String FLAG_CUSTOMER_SERVICE = "customerservice";
    public static final String FLAG_NUBIA_ZONE = "nubiazone";
    public static final String FLAG_COMMON_PROBLEM = "problem";
    private static final String URL_HELPER = "https://m.shop.example/active/9a8b3c2eae31c71.html?isinapk=1";

    public CategoryService(int TitleId, String Flag, int IconId) {
        mTitleId = TitleId;
        mFlag = Flag;
        mIconId = IconId;

    }

    public int getTitle() {
        return mTitleId;
    }

    public String getFlag() {
        return mFlag;
    }

    public int getIconId() {
        return mIconId;
    }

    public void showDetail(Context context) {

        // Checked before any Intent is built: the early return keeps a logged-out user from
        // reaching the order list and leaves them on the login start screen.
        if (("repairorder").equals(getFlag())){
            if(!Account.INSTANCE.getLoginStatus()) {
                context.startActivity(new Intent(context, InitActivity.class));
                return;
            }
        }

        Intent intent = null;

        if (("returnfactory").equals(mFlag)) {
            intent = new Intent(context, ReturnFactoryQueryActivity.class);
        } else if (("servicecenter").equals(mFlag)) {
            intent = new Intent(context, ServiceCenterRegionActivity.class);
            // Records the service-center visit under a fixed key and value before navigating.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key_service_center_region", "access_service_center_region");
            StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "service_center_region", map);
        } else if (("repairorder").equals(mFlag)) {
            intent = new Intent(context, RepairOrderListActivity.class);
        } else if (("customerservice").equals(mFlag)) {
            intent = new Intent(context, ServiceChannelActivity.class);
        } else if (("factquery").equals(mFlag)) {
            intent = new Intent(context, FactQueryActivity.class);
        } else if (("problem").equals(mFlag)){
            // The help page URL and a hide marker for the title bar travel as extras to the web
            // screen.
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("load_url", URL_HELPER);
            intent.putExtra("hide_title", "hide");
        }

        context.startActivity(intent);
    }
}
