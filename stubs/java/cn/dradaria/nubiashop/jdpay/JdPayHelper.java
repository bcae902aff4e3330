// Stand-in for the JD payment SDK: no payment can be made here, so every payment ends unpaid,
// reported as a cancelled payment to PayActivity.
package cn.dradaria.nubiashop.jdpay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Map;

public class JdPayHelper {

    private Activity mActivity;

    public JdPayHelper(Activity activity, View loadingView) {
        mActivity = activity;
    }

    public void pay(Map<String, String> params) {
        Intent intent = new Intent("action_pay_result");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("pay_result", "JDP_PAY_CANCEL");
        mActivity.sendBroadcast(intent);
    }
}
