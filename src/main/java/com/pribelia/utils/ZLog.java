package com.pribelia.utils;

import android.util.Log;

/**
 * The feedback SDK's log: debug and verbose lines under one tag.
 */
public class ZLog {
    private static final String TAG = "Feedback";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
