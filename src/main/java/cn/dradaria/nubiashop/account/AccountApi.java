package cn.dradaria.nubiashop.account;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.accountsdk.aidl.IAccountInfoCallback;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.aidl.callback.SystemAccountInfoCallback;
import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;

import java.io.File;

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

    public void requestVerificationCode(String phone, int type, HttpCallback<HttpResponse2> callback) {
        mClient.sendSmsCode(phone, type, callback);
    }

    public void checkAccountExist(String account, HttpCallback<HttpResponse2> callback) {
        mClient.checkAccountExist(account, callback);
    }

    /** The code of a password reset, to the given phone. */
    public void getVerifyCode(String phone, HttpCallback<HttpResponse2> callback) {
        mClient.getVerifyCode(phone, callback);
    }

    public void getSystemAccountInfo(SystemAccountInfoCallback callback) {
        mClient.getSystemAccountInfo(callback);
    }

    /** The device account's token is no longer known to the server: have the user sign in again. */
    public void handleUserNotExist(Activity activity) {
        mClient.handleUserNotExist(activity);
    }

    public void modifyUserInfo(String tokenId, String value, int type,
                               HttpCallback<HttpResponse2> callback) {
        mClient.modifyUserInfo(tokenId, value, type, callback);
    }

    /** A code to the signed-in account's phone. */
    public void sendVerifyCode(String tokenId, HttpCallback<HttpResponse2> callback) {
        mClient.sendVerifyCode(tokenId, callback);
    }

    /** A code to a new phone, once the old phone's code was checked (verifyCode). */
    public void sendVerifyCode(String tokenId, String phone, String verifyCode,
                               HttpCallback<HttpResponse2> callback) {
        mClient.sendVerifyCode(tokenId, phone, verifyCode, callback);
    }

    public void checkVerifyCode(String tokenId, String code, HttpCallback<HttpResponse2> callback) {
        mClient.checkVerifyCode(tokenId, code, callback);
    }

    public void changePhone(String tokenId, String phone, String verifyCode, String code,
                            HttpCallback<HttpResponse2> callback) {
        mClient.changePhone(tokenId, phone, verifyCode, code, callback);
    }

    public void uploadAvatar(String tokenId, File file, HttpCallback<HttpResponse2> callback) {
        mClient.uploadAvatar(tokenId, file, callback);
    }
}
