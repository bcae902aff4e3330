/*
 * Stand-in for the Weibo SDK's authorisation handler (no registry serves the Weibo SDK; the Weibo
 * service is not rebuilt). Authorising answers at once with a user id and an access token kept in
 * memory for the installed app key; the answer Weibo sends back to onActivityResult is taken and
 * dropped, as no Weibo app or server is reached.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static String sToken;

    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(WbAuthListener listener) {
        authorizeWeb(listener);
    }

    public void authorizeWeb(WbAuthListener listener) {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        String appKey = WbSdk.getAuthInfo() == null ? "" : WbSdk.getAuthInfo().getAppKey();
        listener.onSuccess(new Oauth2AccessToken("wb-" + appKey, sToken,
                System.currentTimeMillis() + 24 * 3600 * 1000L));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
