/*
 * Adds the user's email and feedback text, under the keys email and content, to the device and app
 * fields that ZPayload collects.
 */
package com.pribelia.sdk;

import android.content.Context;

import com.pribelia.utils.ZLog;

import org.json.JSONException;

public class PribeLiaPayload extends ZPayload {

	private String mEmail = null;
	private String mFeedback = null;

	public PribeLiaPayload(Context context) {
		super(context);
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setFeedback(String feedback) {
		mFeedback = feedback;
	}

	@Override
	public String getAsJSON() {
		// A JSON error is only logged; root is still returned.
		try {
			setString(mEmail, "email");
			setString(mFeedback, "content");
		} catch (JSONException e) {
			ZLog.d("Exception getting Feedback Payload as JSON.");
		}
		return root.toString();
	}
}
