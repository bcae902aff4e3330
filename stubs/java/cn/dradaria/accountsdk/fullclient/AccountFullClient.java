/*
 * Stand-in for the account SDK's client (no registry serves it). It keeps the app id, key and
 * environment it is built with and talks to no account server.
 */
package cn.dradaria.accountsdk.fullclient;

import android.content.Context;

public class AccountFullClient {
    private static AccountFullClient sClient;
    private final String mAppId;
    private final String mAppKey;
    private final int mEnvType;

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
}
