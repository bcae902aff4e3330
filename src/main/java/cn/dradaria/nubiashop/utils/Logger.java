/*
 * Maps each name to one Android log level. log, d, debug, logDebug, logTagged and trace write at
 * debug; i, info and logInfo write at info; verbose writes at verbose; warn writes at warning; e
 * and error write at error.
 */
package cn.dradaria.nubiashop.utils;

import android.util.Log;

/**
 * The shop's log calls, under the several names the screens use, all written to the system log.
 * Calls without a tag log under "Shop".
 */
public class Logger {
    private static final String TAG = "Shop";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", since Log would throw on a
        // null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The info names take a tag only, and there is no untagged form.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Warning level has just this one name, and it always takes a tag.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * The download code logs its failures here, as "download failed: " followed by the exception
     * text.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
