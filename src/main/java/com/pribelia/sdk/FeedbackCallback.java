package com.pribelia.sdk;

/**
 * Told the HTTP status of a submitted feedback (negative when no answer came).
 */
public interface FeedbackCallback {
    void onSubmitResult(int code);
}
