package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identifiers as the system hands them out; "" when the device has none or the app may
 * not read it.
 */
public class DeviceUtils {

    public static String getMEID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String meid = tm == null ? null : tm.getMeid();
            return meid == null ? "" : meid;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
