// Stand-in for the ReYun analytics SDK, in the package the code imports: the members it calls, doing
// nothing; no event leaves the app.
package com.nubia.reyun.sdk;

import android.content.Context;

import java.util.Map;

public class ReYunSDK {
    private static final ReYunSDK INSTANCE = new ReYunSDK();

    public static ReYunSDK getInstance() {
        return INSTANCE;
    }

    public static void setEnvironment(int environment) {
    }

    public void setSdkIsEncrypt(boolean encrypt) {
    }

    public void setSendBySelf(boolean sendBySelf) {
    }

    public void init(Context context, String appId, String appKey, String channel, String userId) {
    }

    public void trackSessionStart(String page) {
    }

    public void trackSessionEnd(String page) {
    }

    public void trackCustomEvent(String eventId, String key, String value, Map map) {
    }

    public void trackProfile(String accountId, Map map) {
    }
}
