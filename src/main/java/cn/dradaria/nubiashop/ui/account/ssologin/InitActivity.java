/*
 * Runs a sign-on flow that turns a system account token into a shop login, reports the outcome
 * through setResult and then finishes. onCreate first decides whether to run at all. It then
 * either asks AccountApi for the system account info or opens the in-app login screen. The account
 * callback only posts message code 1, 2 or 3 to SsoHandler, which picks the next step on the
 * thread that created the activity. Screens started from here answer in onActivityResult, and a
 * usable token ends in loginToServer, which signs the token and sends it through ApiController.
 */
package cn.dradaria.nubiashop.ui.account.ssologin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.dradaria.accountsdk.aidl.IAccountInfoCallback;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.nubiashop.AesCrypto;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;

public class InitActivity extends BaseFragmentActivity {
    private static final String TAG14 = InitActivity.class.getSimpleName();
    private SsoHandler handler;
    private Context appContext;
    /**
     * Filled by the account callback and read by handleLoginResult and loginToServer; it stays
     * null until the first onSuccess.
     */
    private SystemAccountInfo systemAccountInfo;
    /**
     * When true, no progress dialog or success toast is shown, and SsoHandler goes straight to
     * server login instead of the account login screen. It starts from the "sync_login" extra and
     * is overwritten by every requestSystemLogin call.
     */
    private boolean syncLogin = false;
    /**
     * Static, so it outlives each instance: onDestroy stores when the last instance was destroyed
     * and onCreate compares against it; -1 means none has been destroyed yet.
     */
    private static long lastCreateTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long curTime = System.currentTimeMillis();

        // Created before the relaunch check so that onDestroy can clear its messages even when
        // this instance finishes at once.
        handler = new SsoHandler(this);
        syncLogin = getIntent().getBooleanExtra("sync_login", false);
        Logger.e(TAG14, "mCreateTime:" + lastCreateTime + " curTime:" + curTime + " abs:" + Math.abs(curTime - lastCreateTime));
        // A relaunch within 200 ms of the previous destroy finishes immediately. For example, a
        // last destroy at 1000 and a current time of 1150 gives 150 and finishes, while 1250 gives
        // 250 and proceeds.
        if (lastCreateTime == -1 || !(Math.abs(curTime - lastCreateTime) < 200)) {
            setContentView(R.layout.init_activity);
            appContext = getApplicationContext();
            // Sync mode needs an already logged-in account; otherwise the activity closes without
            // setting a result.
            if (syncLogin) {
                if (AccountApi.getInstance(appContext).isLoggedIn()) {
                    requestSystemLogin(syncLogin);
                } else {
                    finish();
                }
            } else {
                checkSsoLogin();
            }
        } else {
            finish();
        }

    }

    /**
     * check登录方式
     */
    private void checkSsoLogin() {
        // Any exception is only logged, which leaves the activity open with no further step taken.
        try {
            if (AccountApi.getInstance(appContext).isLoggedIn()) {
                requestSystemLogin(false);

            } else {
                startLoginActivity();
            }

        } catch (Exception e) {
            Logger.d(TAG14, "nubiaShop Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * start NubiaLoginActivity
     */
    private void startLoginActivity() {
        // Request code 2 is matched in onActivityResult, which copies that screen's result code to
        // this activity's result.
        startActivityForResult(new Intent(this, NubiaLoginActivity.class), 2);
    }

    /**
     * The outcome arrives asynchronously as a handler message: 1 means the token pair is usable, 2
     * means a token is missing, and 3 means the service reported an error or the request itself
     * threw.
     */
    private void requestSystemLogin(boolean isSyncLogin) {
        syncLogin = isSyncLogin;
        try {
            AccountApi.getInstance(this).requestAccountInfo(new IAccountInfoCallback.Stub() {

                @Override
                public void onSuccess(SystemAccountInfo info) {
                    systemAccountInfo = info;
                    if (isAccountInfoValid(systemAccountInfo)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onError(int resultCode, String errorMessage) {
                    // arg1 keeps the service result code, but the handler decides on what alone.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = resultCode;
                    handler.sendMessage(msg);
                }

            });
        } catch (Exception e) {
            // A request that throws is treated like a service error, so the handler falls back to
            // the login screen, or cancels in sync mode.
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without network, any returning screen ends the flow with a centered toast, whatever the
        // request code.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            XToast.showCenterToast(R.string.network_is_invalid, Gravity.CENTER, Toast.LENGTH_SHORT);
            this.finish();
        } else {
            switch (requestCode) {
                case 10001:
                    int loginState = -1;
                    // A 10001 reply that carries data is decided by its "result" extra. Without
                    // data, the case falls through to 10000 and asks for the system account again
                    // in sync mode.
                    if (data != null) {
                        loginState = data.getIntExtra("result", -1);
                        handleLoginResult(loginState);
                        break;
                    }
                    // without result data, request the system account again
                case 10000:
                    requestSystemLogin(true);
                    break;
                case 2:
                    this.setResult(resultCode);
                    finish();
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleLoginResult(int loginState) {
        // State 12 proceeds only if the earlier callback stored a usable token pair; otherwise a
        // toast is shown and the user goes to the in-app login screen. State 13 finishes without
        // setting a result.
        switch (loginState) {
            case 10:
                this.setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 12:
                if (isAccountInfoValid(systemAccountInfo)) {
                    loginToServer();
                } else {
                    XToast.showToast(R.string.system_account_login_invalid, Toast.LENGTH_SHORT);
                    startLoginActivity();
                }
                break;
            case 13:
                finish();
                break;
            case 11:
                startLoginActivity();
                break;
            default:
                break;
        }
    }

    private void loginToServer() {
        // In sync mode the login runs without a dialog, so no dialog dismissal can cancel it.
        if (!syncLogin) {
            showProgress(getString(R.string.section_login_connecting_server));
        }
        RequestCallback loginCallback = new RequestCallback() {

            @Override
            public void onComplete(Object data, String url) {
                dismissProgress();
                // A null payload counts as failure. A non-null one is handed to Account.INSTANCE
                // and result 1 is returned to the caller.
                if (data != null) {
                    Logger.e(TAG14, "ssoLogin onComplete data is not null");
                    Account.INSTANCE.onLoginSuccess(data, 0);
                    setResult(1);
                    if (!syncLogin) {
                        XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                    }
                } else {
                    Logger.e(TAG14, "ssoLogin onComplete data is null");
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }

            @Override
            public void onError(AppException exception, String url) {
                // For code 2102, the server's description is shown and the account binding screen
                // is opened before closing.
                if (exception.getCode() == 2102) {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                    AccountApi.getInstance(InitActivity.this).showAccountBinding(InitActivity.this);
                    finish();
                } else {
                    dismissProgress();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

            }
        };
        // The plain token id is sent alongside a signed copy built from the same info.
        // systemAccountInfo must be non-null here, which the callers establish through
        // isAccountInfoValid or the code 1 message.
        ApiController.getInstance().requestSsoLogin(loginCallback, systemAccountInfo.getTokenId(),
                buildSignedToken(systemAccountInfo.getTokenId(), systemAccountInfo.getTokenKey()));
    }

    @Override
    protected void onDestroy() {
        // Stamps the destruction time for the relaunch check in onCreate, and drops queued
        // messages so that none reach a destroyed activity.
        lastCreateTime = System.currentTimeMillis();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void showProgress(CharSequence message) {
        super.showProgress(message);
        // Dismissing the dialog in any way cancels the whole flow with RESULT_CANCELED.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
                InitActivity.this.finish();
            }
        });
    }

    /**
     * Passes the first 16 characters of key and of tokenId to AesCrypto, together with
     * "token_id=<id>&time=<seconds>", where seconds is milliseconds divided by 1000 (1700000000123
     * gives 1700000000). Both strings need at least 16 characters, or substring throws.
     */
    private String buildSignedToken(String tokenId, String key) {
        return AesCrypto.encrypt(key.substring(0, 16), tokenId.substring(0, 16),
                "token_id=" + tokenId + "&time=" + System.currentTimeMillis() / 1000);
    }

    /**
     * Requires a non-null object whose token key and token id are both non-empty.
     */
    private boolean isAccountInfoValid(SystemAccountInfo accountInfo) {
        return accountInfo != null && !TextUtils.isEmpty(accountInfo.getTokenKey()) && !TextUtils.isEmpty(accountInfo.getTokenId());
    }

    /**
     * Messages are handled on the looper of the thread that creates the handler, which is the
     * activity's thread in onCreate. The weak reference lets a destroyed activity be collected
     * while messages wait, and messages are ignored once the activity is gone or finishing.
     */
    private static class SsoHandler extends Handler {
        private WeakReference<InitActivity> activityRef;

        public SsoHandler(InitActivity activity) {
            activityRef = new WeakReference<InitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // An error cancels with a toast in sync mode; otherwise the flow falls back to the
                // in-app login screen.
                case 3:
                    if (activityRef.get().syncLogin) {
                        XToast.showToast(R.string.now_system_account_login_invalid, Toast.LENGTH_SHORT);
                        activityRef.get().setResult(Activity.RESULT_CANCELED);
                        activityRef.get().finish();
                    } else {
                        activityRef.get().startLoginActivity();
                    }
                    break;
                // A valid token logs in to the server directly in sync mode; otherwise AccountApi
                // starts its account login.
                case 1:
                    if (activityRef.get().syncLogin) {
                        activityRef.get().loginToServer();
                    } else {
                        AccountApi.getInstance(activityRef.get()).startAccountLogin(activityRef.get());
                    }
                    break;
                // A missing token cancels in sync mode; otherwise the account binding screen is
                // offered.
                case 2:
                    if (activityRef.get().syncLogin) {
                        activityRef.get().setResult(Activity.RESULT_CANCELED);
                        activityRef.get().finish();
                    } else {
                        AccountApi.getInstance(activityRef.get()).showAccountBinding(activityRef.get());
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
