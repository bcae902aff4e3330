/*
 * Stand-in for the account SDK's client (no registry serves it; the account service is not
 * rebuilt). It keeps the app id, key and environment it is built with and talks to no account
 * server: no account is signed in on the device, and a requested SMS code is kept in memory.
 */
package cn.dradaria.accountsdk.fullclient;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountFullClient {
    private static AccountFullClient sClient;
    private final String mAppId;
    private final String mAppKey;
    private final int mEnvType;
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();

    private AccountFullClient(String appId, String appKey, int envType) {
        mAppId = appId;
        mAppKey = appKey;
        mEnvType = envType;
    }

    public static synchronized AccountFullClient get(Context context, String appId, String appKey,
                                                     Object config, int envType, boolean enableLog,
                                                     String brand) {
        if (sClient == null) {
            sClient = new AccountFullClient(appId, appKey, envType);
        }
        return sClient;
    }

    /** The account signed in on the device: none, as the device's account service is not here. */
    public SystemAccountInfo getSystemAccountInfo() {
        return null;
    }

    public void sendSmsCode(String phone, int type, HttpCallback<HttpResponse2> callback) {
        mSmsCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
        callback.onResponse(new HttpResponse2(0, ""));
    }

    /** The binding and login pages belong to the device's account service, which is not here. */
    public void showAccountBinding(Activity activity) {
    }

    public void startAccountLogin(Activity activity) {
    }
}
