/*
 * Stand-in for the Weibo SDK's set-up entry (no registry serves the Weibo SDK; the Weibo service
 * is not rebuilt): it keeps the app's AuthInfo.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
