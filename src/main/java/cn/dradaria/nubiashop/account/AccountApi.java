package cn.dradaria.nubiashop.account;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.accountsdk.aidl.IAccountInfoCallback;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;

/**
 * The screens' way to the device's account: whether one is signed in, its token, and the SMS
 * codes of the account service, all through the account SDK client.
 */
public class AccountApi {

    private static AccountApi sInstance;
    private final AccountFullClient mClient;

    private AccountApi(Context context) {
        mClient = AccountClient.getInstance(context);
    }

    public static synchronized AccountApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountApi(context);
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return mClient.getSystemAccountInfo() != null;
    }

    /** Hands the signed-in account's token to the callback, or an error when none is signed in. */
    public void requestAccountInfo(IAccountInfoCallback callback) {
        SystemAccountInfo info = mClient.getSystemAccountInfo();
        if (info != null) {
            callback.onSuccess(info);
        } else {
            callback.onError(AccountErrorCode.ERROR_2102, "未登录");
        }
    }

    public void showAccountBinding(Activity activity) {
        mClient.showAccountBinding(activity);
    }

    public void startAccountLogin(Activity activity) {
        mClient.startAccountLogin(activity);
    }

    public void sendSmsCode(String phone, int type, HttpCallback<HttpResponse2> callback) {
        mClient.sendSmsCode(phone, type, callback);
    }
}
