// Stand-in for the UnionPay payment plugin: no payment can be made here, so every payment ends
// unpaid, reported as a cancelled payment to the paying screen.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String payString, String mode) {
        Intent intent = new Intent("action_pay_result");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("pay_result", "cancel");
        activity.sendBroadcast(intent);
        return 0;
    }
}
