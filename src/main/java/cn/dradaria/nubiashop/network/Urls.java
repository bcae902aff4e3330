package cn.dradaria.nubiashop.network;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

/**
 * The addresses of the servers the app calls. Every one takes its base from the string resource
 * server_url.
 */
public class Urls {

    /** Sent with the order list as version_code. */
    public static final int VERSION_CODE = 1;

    /** UnionPay mode: "00" is the live system, "01" the test system. */
    public static final String UNION_PAY_MODE = "01";

    public static String getServerUrl() {
        return AppContext.getAppContext().getString(R.string.server_url);
    }

    /** The shop API: every request posts its form here, with the method in field "a". */
    public static String getDomainUrl() {
        return getServerUrl() + "/api";
    }

    /** The user centre, addressed by path. */
    public static String getLoginUrl(String path) {
        return getServerUrl() + "/user/" + path;
    }

    public static String getLoginUrl2(String path) {
        return getServerUrl() + "/user2/" + path;
    }

    public static String getAccountAppId() {
        return "shop";
    }

    public static String getAccountAppKey() {
        return "shop_key";
    }

    public static int getAccountAppEnvType() {
        return 0;
    }
}
