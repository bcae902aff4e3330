package cn.dradaria.nubiashop.utils;

import android.util.Log;

/**
 * Log calls of the parsers and the data layer, written to the system log. o() is the plain
 * output level and logs as debug; calls without a tag log under "NeoLog".
 */
public class NeoLog {
    private static final String TAG = "NeoLog";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void o(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void o(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
