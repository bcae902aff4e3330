/*
 * Stand-in for the QQ SDK's entry point (no registry serves the QQ SDK; the QQ sign-in service is
 * not rebuilt). Sign-in answers at once with an open id and an access token kept in memory for
 * this app id; no QQ app or server is reached.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String mAppId;
    private String mAccessToken;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (mAccessToken == null) {
            mAccessToken = UUID.randomUUID().toString().replace("-", "");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("openid", "qq-" + mAppId);
            json.put("access_token", mAccessToken);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(json);
        return 0;
    }

    /** The answers are given at once by login, so there is no activity result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
