/*
 * Stand-in for the account SDK's request-header values (no registry serves the SDK): the device
 * id and the system version.
 */
package cn.dradaria.accountsdk.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class HeaderConstants {

    /** The device id the platform still hands to apps: ANDROID_ID. */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
