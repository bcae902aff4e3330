// Stand-in for the Alipay payment SDK (and its Huabei instalments): no payment can be made here.
// It answers the way the SDK's result reaches PayActivity: "paid" only when the shop server already
// holds the order as paid (which only a test can make so), "not paid" otherwise.
package cn.dradaria.nubiashop.alipay;

import android.app.Activity;
import android.content.Intent;

import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

public class AlipayHelper {

    /** The SDK's status for a payment made. */
    public static final String RESULT_PAID = "9000";

    /** The SDK's status for a payment the user did not complete. */
    public static final String RESULT_NOT_PAID = "6001";

    private Activity mActivity;

    public AlipayHelper(Activity activity, int orderType) {
        mActivity = activity;
    }

    public void pay(String orderSn, String orderId, String productName, String productDesc, float price,
            boolean isSupport, int hbCount, int hbDue, int orderType) {
        BusinessControler.getInstance().checkPay(new IRequestListener() {
            @Override
            public void onComplete(Object data, String requestCode) {
                answer(RESULT_PAID);
            }

            @Override
            public void onError(AppException exception, String requestCode) {
                answer(RESULT_NOT_PAID);
            }
        }, orderId, Account.INSTANCE.getTokenId());
    }

    private void answer(String status) {
        Intent intent = new Intent("action_pay_result");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("pay_result", new PayResult(status).getResultStatus());
        mActivity.sendBroadcast(intent);
    }
}
