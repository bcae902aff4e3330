/*
 * Lazily creates one shared helper over the SDK client that AccountClient returns, and forwards
 * the code, register and reset requests to it unchanged. Each answer reaches the caller's
 * ResponseListener. A screen first asks for a code by phone, then passes that code with the phone
 * and password to register or resetPassword.
 */
package cn.dradaria.nubiashop.account;

import android.content.Context;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.accountsdk.http.ResponseListener;
import cn.dradaria.accountsdk.http.response.CommonResponse;

/**
 * The register and password-reset calls of the account SDK client, for the code step of those
 * screens.
 */
public class AccountSdkHelper {

    private static AccountSdkHelper sInstance;
    private final AccountFullClient mClient;

    private AccountSdkHelper(Context context) {
        mClient = AccountClient.getInstance(context);
    }

    /**
     * Synchronized, so concurrent first calls build only one helper, and the context of that first
     * call is the one handed to AccountClient.
     */
    public static synchronized AccountSdkHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountSdkHelper(context);
        }
        return sInstance;
    }

    public void sendRegisterCode(String phone, ResponseListener<CommonResponse> listener) {
        mClient.sendRegisterCode(phone, listener);
    }

    public void sendResetCode(String phone, ResponseListener<CommonResponse> listener) {
        mClient.sendResetCode(phone, listener);
    }

    /** On success the reply carries the new account's unique_code. */
    public void register(String phone, String password, String code,
                         ResponseListener<CommonResponse> listener) {
        mClient.register(phone, password, code, listener);
    }

    public void resetPassword(String phone, String password, String code,
                              ResponseListener<CommonResponse> listener) {
        mClient.resetPassword(phone, password, code, listener);
    }
}
