// Stand-in for the Alipay payment SDK (and its Huabei instalments): no payment can be made here,
// so every payment ends unpaid, reported the way the SDK's result reaches PayActivity.
package cn.dradaria.nubiashop.alipay;

import android.app.Activity;
import android.content.Intent;

public class AlipayHelper {

    /** The SDK's status for a payment made. */
    public static final String RESULT_PAID = "9000";

    /** The SDK's status for a payment the user did not complete. */
    public static final String RESULT_NOT_PAID = "6001";

    /** What the pay app answers: never paid here; only a test may set it to RESULT_PAID. */
    public static String sAnswer = RESULT_NOT_PAID;

    private Activity mActivity;

    public AlipayHelper(Activity activity, int orderType) {
        mActivity = activity;
    }

    public void pay(String orderSn, String orderId, String productName, String productDesc, float price,
            boolean isSupport, int hbCount, int hbDue, int orderType) {
        Intent intent = new Intent("action_pay_result");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("pay_result", new PayResult(sAnswer).getResultStatus());
        mActivity.sendBroadcast(intent);
    }
}
