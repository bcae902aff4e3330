/*
 * Lazily builds one shared AccountFullClient: getInstance creates it on the first call, and later
 * calls return the stored instance. The private constructor writes the static field itself. The
 * client is built from the application context, not the Context passed in. The SDK log flag
 * follows AppConfig's debug setting.
 */
package cn.dradaria.nubiashop.account;

import android.content.Context;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.utils.AppConfig;

public class AccountClient {

    /**
     * Stays null until getInstance first runs, because only the constructor assigns it.
     */
    public static AccountFullClient mClient = null;
    public static boolean mAccountEnableLog = false;

    private AccountClient(Context context, String appid, String appkey, boolean enablelog) {
        mClient = AccountFullClient.get(AppContext.getAppContext(), appid, appkey, null,
                Urls.getAccountAppEnvType(),
                enablelog, "nubia");
    }

    public static AccountFullClient getInstance(Context context) {
        // The new AccountClient object is dropped right away; only its side effect on mClient is
        // kept.
        if (mClient == null) {
            new AccountClient(context, Urls.getAccountAppId(), Urls.getAccountAppKey(),
                    getAccountEnableLog());
        }
        return mClient;
    }

    private static boolean getAccountEnableLog() {
        // Recomputed on every call, so the field always mirrors the flag last handed to the SDK.
        if (AppConfig.isDebug()) {
            mAccountEnableLog = true;
        } else {
            mAccountEnableLog = false;
        }
        return mAccountEnableLog;
    }
}
