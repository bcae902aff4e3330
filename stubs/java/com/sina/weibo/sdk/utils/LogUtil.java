// Stand-in for the Weibo SDK's log helper (com.sina.weibo.sdk.utils.LogUtil): writes to the
// system log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
