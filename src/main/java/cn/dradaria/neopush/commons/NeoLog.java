package cn.dradaria.neopush.commons;

import android.util.Log;

/**
 * Log calls of the push client, written to the system log; calls without a tag log under
 * "NeoPush".
 */
public class NeoLog {
    private static final String TAG = "NeoPush";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
