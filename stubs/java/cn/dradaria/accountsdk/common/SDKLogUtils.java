/*
 * Stand-in for the account SDK's log helper (no registry serves the SDK): writes to the system log
 * when DEBUG is on.
 */
package cn.dradaria.accountsdk.common;

import android.util.Log;

public class SDKLogUtils {
    private static final String TAG = "AccountSDK";
    public static boolean DEBUG = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
