/*
 * Signs a user in through the QQ SDK. The constructor creates the Tencent client and one
 * LoginListener, and auth starts login with the listed scopes. onAuthResult hands the Activity
 * result to the SDK, which reports to that same listener. On completion the listener checks that
 * openid and access_token are present. A missing field or an SDK error shows the login error
 * toast, and cancel does nothing.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.view.XToast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthenticator implements ThirdPartyAuth {
    private static final String TAG = QQAuthenticator.class.getSimpleName();

    /**
     * Comma-separated permissions requested at login.
     */
    private static final String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends";

    private Activity mActivity;
    private Tencent mTencent;
    private LoginListener mLoginListener;
    private final ThirdPartyInfoListener mThirdPartyInfoListener;

    public QQAuthenticator(Activity activity, ThirdPartyInfoListener listener) {
        this.mActivity = activity;
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
        mThirdPartyInfoListener = listener;
        // One listener serves both the login call and the result callback.
        mLoginListener = new LoginListener();
    }

    @Override
    public void auth() {
        NeoLog.o(TAG, "===========QQAuthenticator.auth()=========");
        mTencent.login(mActivity, QQ_SCOPE, mLoginListener);
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        NeoLog.o(TAG, "===========QQAuthenticator.onAuthResult()=========");
        NeoLog.o("QQ onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
    }

    private class LoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The cast sits outside the try, so a non-JSONObject response throws
            // ClassCastException instead of showing the toast.
            JSONObject json = (JSONObject) response;
            try {
                // Only checks that the response carries both fields
                json.getString("openid");
                json.getString("access_token");
            } catch (Exception e) {
                NeoLog.o(TAG, e.getMessage());
                XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError uiError) {
            XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }
    }
}
