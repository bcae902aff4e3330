/*
 * Stand-in for the Weibo SDK's access token (no registry serves the Weibo SDK): user id, token
 * and expiry time.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mUid;
    private final String mToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        mUid = uid;
        mToken = token;
        mExpiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
