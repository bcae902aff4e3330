/*
 * Stand-in for the QQ SDK's entry point (no registry serves the QQ SDK; the QQ sign-in service is
 * not rebuilt). Sign-in answers at once with an open id and an access token kept in memory for
 * this app id; shares are taken at once; no QQ app or server is reached.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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

    /** Share to a QQ friend: no QQ app is here, so the stand-in takes a page with a link at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (params == null || TextUtils.isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(-6, "targetUrl", null));
        } else {
            listener.onComplete(new JSONObject());
        }
    }

    /** Share to the QQ zone, taken like shareToQQ. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    /** The answers are given at once by login, so there is no activity result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
