/*
 * A single process-wide instance holds at most one callback. register replaces any earlier
 * callback. unregister clears it only if it is the one held, so a screen that leaves late does not
 * drop a newer screen's callback.
 */
package com.pribelia.sdk;

import android.content.Context;

/**
 * Holds the screen that waits for the result of a submitted feedback.
 */
public class FeedbackCallbackRegistry {
    private static FeedbackCallbackRegistry sInstance;
    private FeedbackCallback mCallback;

    public static synchronized FeedbackCallbackRegistry getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeedbackCallbackRegistry();
        }
        return sInstance;
    }

    public synchronized void register(FeedbackCallback callback) {
        mCallback = callback;
    }

    public synchronized void unregister(FeedbackCallback callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    synchronized void notifyResult(int code) {
        if (mCallback != null) {
            // The callback runs on the caller's thread while the lock is held. For FeedbackManager
            // that caller is its worker thread, not the UI thread. A result that arrives with no
            // callback registered is dropped.
            mCallback.onSubmitResult(code);
        }
    }
}
