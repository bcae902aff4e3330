// Stand-in for the Alipay payment SDK (and its Huabei instalments): no payment can be made here,
// so every payment ends unpaid, reported the way the SDK's result reaches PayActivity.
package cn.dradaria.nubiashop.alipay;

import android.app.Activity;
import android.content.Intent;

public class AlipayHelper {

    /** The SDK's status for a payment the user did not complete. */
    public static final String RESULT_NOT_PAID = "6001";

    private Activity mActivity;

    public AlipayHelper(Activity activity, int orderType) {
        mActivity = activity;
    }

    public void pay(String orderSn, String orderId, String productName, String productDesc, float price,
            boolean isSupport, int hbCount, int hbDue, int orderType) {
        Intent intent = new Intent("action_pay_result");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("pay_result", new PayResult(RESULT_NOT_PAID).getResultStatus());
        mActivity.sendBroadcast(intent);
    }
}
