/*
 * One process-wide instance keeps a single Feedback that the screen fills in through getFeedback.
 * submit builds the payload from that Feedback on the calling thread, then posts it on a new
 * thread and hands the status to FeedbackCallbackRegistry. The Feedback is not cleared after a
 * submit.
 */
package com.pribelia.sdk;

import android.content.Context;

/**
 * Keeps the feedback being written (e-mail and text) and submits it: the payload is posted on a
 * worker thread and its HTTP status goes to the registered FeedbackCallback.
 */
public class FeedbackManager {
    private static FeedbackManager sInstance;
    private final Context mContext;
    private final Feedback mFeedback = new Feedback();

    public static class Feedback {
        private String email;
        private String content;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    private FeedbackManager(Context context) {
        mContext = context;
    }

    public static synchronized FeedbackManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the long-lived instance does not hold on to
            // an Activity.
            sInstance = new FeedbackManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public Feedback getFeedback() {
        return mFeedback;
    }

    public void submit() {
        final PribeLiaPayload payload = new PribeLiaPayload(mContext);
        // The values are read when submit is called, so later edits do not change this submission.
        payload.setEmail(mFeedback.email);
        payload.setFeedback(mFeedback.content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network post runs off the calling thread. Each call to submit starts its own
                // thread, so two quick submits post twice.
                int code = new ZBasePostMethod(mContext).postJSON(payload.getAsJSON());
                FeedbackCallbackRegistry.getInstance(mContext).notifyResult(code);
            }
        }).start();
    }
}
