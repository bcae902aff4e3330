package com.pribelia.util;

import android.util.Log;

/**
 * The feedback screen's error log.
 */
public class FeedbackLog {
    private static final String TAG = "Feedback";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
