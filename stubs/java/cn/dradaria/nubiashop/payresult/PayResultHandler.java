// Stand-in for the CMB Life payment SDK's result handler: no CMB Life app ever answers here,
// so an intent carries no payment result and nothing is reported as paid.
package cn.dradaria.nubiashop.payresult;

import android.content.Intent;

import cn.dradaria.nubiashop.cmblife.ICmblifeListener;

public class PayResultHandler {

    public static void handleIntent(ICmblifeListener listener, Intent intent) {
    }
}
