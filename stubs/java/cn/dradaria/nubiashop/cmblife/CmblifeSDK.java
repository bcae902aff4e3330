// Stand-in for the CMB Life payment SDK: its app is never there, so starting a payment returns
// the error text the caller shows before it closes, and nothing is paid.
package cn.dradaria.nubiashop.cmblife;

import android.app.Activity;

public class CmblifeSDK {

    public static String startCmblife(Activity activity, String payString, Class<?> callbackClass,
            String flag) {
        return "支付应用未安装，未能支付";
    }
}
