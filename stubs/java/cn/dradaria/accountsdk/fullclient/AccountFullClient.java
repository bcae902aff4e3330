/*
 * Stand-in for the account SDK's client (no registry serves it; the account service is not
 * rebuilt). It keeps the app id, key and environment it is built with and talks to no account
 * server: no account is signed in on the device; accounts (phone and password, starting with the
 * stand-in shop server's two), requested SMS codes and profile values are kept in memory. The
 * stub shop server, in the same process, asks it to check a login's password or SMS code and to
 * register a bound account, reads and changes the profile values kept here (one record of the
 * user), and resets it with its own state; tests read the codes it sends.
 */
package cn.dradaria.accountsdk.fullclient;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.aidl.callback.SystemAccountInfoCallback;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.ResponseListener;
import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.accountsdk.http.response.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountFullClient {
    private static AccountFullClient sClient;
    private final String mAppId;
    private final String mAppKey;
    private final int mEnvType;
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, String> mAccounts = new HashMap<String, String>();
    /** Each account's profile values by type (1 nickname, 2 gender, 3 birthday). */
    private final Map<String, String> mProfile = new HashMap<String, String>();
    /** The picture each account last uploaded as its avatar. */
    private final Map<String, byte[]> mAvatars = new HashMap<String, byte[]>();
    /** The account of each session token, as the shop's server signs it in. */
    private final Map<String, String> mSessions = new HashMap<String, String>();

    private AccountFullClient(String appId, String appKey, int envType) {
        mAppId = appId;
        mAppKey = appKey;
        mEnvType = envType;
        HttpApis.setServerEnv(envType);
        seed();
    }

    private void seed() {
        mAccounts.put("13800138000", "shop1234");
        mAccounts.put("13900139000", "shop5678");
    }

    /** Back to the accounts it starts with, forgetting codes and changes (the stub server's reset). */
    public static synchronized void reset() {
        AccountFullClient client = client();
        client.mSmsCodes.clear();
        client.mProfile.clear();
        client.mAvatars.clear();
        client.mSessions.clear();
        client.mAccounts.clear();
        client.seed();
    }

    public static synchronized AccountFullClient get(Context context, String appId, String appKey,
                                                     Object config, int envType, boolean enableLog,
                                                     String brand) {
        if (sClient == null) {
            sClient = new AccountFullClient(appId, appKey, envType);
        }
        return sClient;
    }

    private static synchronized AccountFullClient client() {
        if (sClient == null) {
            sClient = new AccountFullClient(null, null, 0);
        }
        return sClient;
    }

    /**
     * The account service's own sign-in check, which the shop's server makes (the stub server
     * asks this stand-in in the same process): 0 when the password, or instead the SMS code sent
     * to the account, is right; 2015 for an unknown account, 2025 for a wrong code, 2001 for a
     * wrong password.
     */
    public static synchronized int checkSignIn(String account, String password, String code) {
        AccountFullClient client = client();
        if (!client.mAccounts.containsKey(account)) {
            return 2015;
        } else if (code != null && !code.isEmpty()) {
            return client.takeCode(account, code) ? 0 : 2025;
        }
        return client.mAccounts.get(account).equals(password) ? 0 : 2001;
    }

    /** The shop's server has signed the account in with this session token. */
    public static synchronized void signedIn(String tokenId, String account) {
        client().mSessions.put(tokenId, account);
    }

    /** Registration that the shop's server makes when it binds a new account: as register(). */
    public static synchronized int registerAccount(String phone, String password, String code) {
        AccountFullClient client = client();
        int result = client.mAccounts.containsKey(phone) ? 2013 : client.takeCode(phone, code) ? 0 : 2025;
        if (result == 0) {
            client.mAccounts.put(phone, password);
        }
        return result;
    }

    /** The account's profile value of the type given as last set, or null when never set. */
    public static synchronized String profile(String account, int type) {
        return client().mProfile.get(account + "/" + type);
    }

    /** The shop's server changes a profile value of the account. */
    public static synchronized void modifyProfile(String account, int type, String value) {
        client().mProfile.put(account + "/" + type, value);
    }

    /** The picture (JPEG) the account last uploaded as its avatar, or null. */
    public static synchronized byte[] avatar(String account) {
        return client().mAvatars.get(account);
    }

    /** The text message last sent to the phone: what its owner reads (for tests). */
    public static synchronized String sentCode(String phone) {
        return client().mSmsCodes.get(phone);
    }

    /** The account signed in on the device: none, as the device's account service is not here. */
    public SystemAccountInfo getSystemAccountInfo() {
        return null;
    }

    /** Type 17 is the code of the SMS login, sent only to a registered phone. */
    public void sendSmsCode(String phone, int type, HttpCallback<HttpResponse2> callback) {
        if (type == 17 && !mAccounts.containsKey(phone)) {
            callback.onResponse(new HttpResponse2(2015, "该手机号未注册"));
            return;
        }
        newCode(phone);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    private String newCode(String key) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        mSmsCodes.put(key, code);
        return code;
    }

    private boolean takeCode(String key, String code) {
        if (code != null && code.equals(mSmsCodes.get(key))) {
            mSmsCodes.remove(key);
            return true;
        }
        return false;
    }

    /** 2025 is the SDK's "wrong code" answer, 2015 "phone not registered", 2013 "registered". */
    public void sendRegisterCode(String phone, ResponseListener<CommonResponse> listener) {
        if (mAccounts.containsKey(phone)) {
            listener.onResponse(new CommonResponse(2013, "", new HashMap<String, Object>()));
            return;
        }
        newCode(phone);
        listener.onResponse(new CommonResponse(0, "", new HashMap<String, Object>()));
    }

    public void sendResetCode(String phone, ResponseListener<CommonResponse> listener) {
        if (!mAccounts.containsKey(phone)) {
            listener.onResponse(new CommonResponse(2015, "", new HashMap<String, Object>()));
            return;
        }
        newCode(phone);
        listener.onResponse(new CommonResponse(0, "", new HashMap<String, Object>()));
    }

    public void register(String phone, String password, String code,
                         ResponseListener<CommonResponse> listener) {
        Map<String, Object> values = new HashMap<String, Object>();
        int result = registerAccount(phone, password, code);
        if (result == 0) {
            values.put("unique_code", Integer.toHexString(phone.hashCode()));
        }
        listener.onResponse(new CommonResponse(result, "", values));
    }

    public void resetPassword(String phone, String password, String code,
                              ResponseListener<CommonResponse> listener) {
        int result = !mAccounts.containsKey(phone) ? 2015 : takeCode(phone, code) ? 0 : 2025;
        if (result == 0) {
            mAccounts.put(phone, password);
        }
        listener.onResponse(new CommonResponse(result, "", new HashMap<String, Object>()));
    }

    /** Answers with is_exist 1 for a known account and 0 for a free one. */
    public void checkAccountExist(String account, HttpCallback<HttpResponse2> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("is_exist", Integer.valueOf(mAccounts.containsKey(account) ? 1 : 0));
        callback.onResponse(new HttpResponse2(0, "", values));
    }

    public void getVerifyCode(String phone, HttpCallback<HttpResponse2> callback) {
        if (!mAccounts.containsKey(phone)) {
            callback.onResponse(new HttpResponse2(2015, "该手机号未注册"));
            return;
        }
        newCode(phone);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    /** Codes for the signed-in account are kept under its token. */
    public void sendVerifyCode(String tokenId, HttpCallback<HttpResponse2> callback) {
        newCode(tokenId);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    public void checkVerifyCode(String tokenId, String code, HttpCallback<HttpResponse2> callback) {
        if (!takeCode(tokenId, code)) {
            callback.onResponse(new HttpResponse2(2025, "验证码错误"));
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("verify_code", newCode(tokenId + "/verified"));
        callback.onResponse(new HttpResponse2(0, "", values));
    }

    public void sendVerifyCode(String tokenId, String phone, String verifyCode,
                               HttpCallback<HttpResponse2> callback) {
        if (verifyCode == null || !verifyCode.equals(mSmsCodes.get(tokenId + "/verified"))) {
            callback.onResponse(new HttpResponse2(2025, "验证码错误"));
            return;
        }
        if (mAccounts.containsKey(phone)) {
            callback.onResponse(new HttpResponse2(2013, "该手机号已注册"));
            return;
        }
        newCode(phone);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    public void changePhone(String tokenId, String phone, String verifyCode, String code,
                            HttpCallback<HttpResponse2> callback) {
        if (!takeCode(phone, code) || !takeCode(tokenId + "/verified", verifyCode)) {
            callback.onResponse(new HttpResponse2(2025, "验证码错误"));
            return;
        }
        mProfile.put(tokenId + "/phone", phone);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    public void modifyUserInfo(String tokenId, String value, int type,
                               HttpCallback<HttpResponse2> callback) {
        modifyProfile(mSessions.get(tokenId), type, value);
        callback.onResponse(new HttpResponse2(0, ""));
    }

    public void uploadAvatar(String tokenId, File file, HttpCallback<HttpResponse2> callback) {
        if (file == null || !file.isFile()) {
            callback.onResponse(new HttpResponse2(2103, "头像上传失败"));
            return;
        }
        try {
            mAvatars.put(mSessions.get(tokenId), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            callback.onResponse(new HttpResponse2(2103, "头像上传失败"));
            return;
        }
        callback.onResponse(new HttpResponse2(0, ""));
    }

    /** 2001 is the SDK's "wrong password" answer: the old password must be the account's. */
    public void modifyPassword(String tokenId, String oldPassword, String newPassword,
                               ResponseListener<CommonResponse> listener) {
        String account = mSessions.get(tokenId);
        int result = account != null && mAccounts.get(account).equals(oldPassword) ? 0 : 2001;
        if (result == 0) {
            mAccounts.put(account, newPassword);
        }
        listener.onResponse(new CommonResponse(result, result == 0 ? "" : "原密码错误",
                new HashMap<String, Object>()));
    }

    public void getSystemAccountInfo(SystemAccountInfoCallback callback) {
        callback.onError(2102, "未登录");
    }

    /** The binding and login pages belong to the device's account service, which is not here. */
    public void showAccountBinding(Activity activity) {
    }

    public void startAccountLogin(Activity activity) {
    }

    public void handleUserNotExist(Activity activity) {
    }
}
