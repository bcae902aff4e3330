/*
 * Signs a user in through the Weibo SDK. The constructor registers the app with WbSdk.install
 * using the listed scopes and creates an SsoHandler. auth uses client SSO when the Weibo app is
 * installed and web authorization otherwise. onAuthResult hands the Activity result to that same
 * SsoHandler. AuthListener turns a valid token into a ThirdLoginInfo with provider code 1 for the
 * listener. An invalid session, cancel or failure shows the login error toast instead.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.view.XToast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboAuthenticator implements ThirdPartyAuth {
    private static final String TAG = WeiboAuthenticator.class.getSimpleName();
    private static final String SINA_WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private Activity mActivity;
    private SsoHandler mSsoHandler;
    private ThirdPartyInfoListener mThirdPartyInfoListener;

    public WeiboAuthenticator(Activity activity, ThirdPartyInfoListener listener) {
        mActivity = activity;

        // Builds the comma-separated scope string; the last entry has no trailing comma, so
        // appending a scope means adding a comma to the one before it.
        StringBuilder builder = new StringBuilder();
        builder.append("email,");
        builder.append("direct_messages_read,");
        builder.append("direct_messages_write,");
        builder.append("friendships_groups_read,");
        builder.append("friendships_groups_write,");
        builder.append("statuses_to_me_read,");
        builder.append("follow_app_official_microblog,");
        builder.append("invitation_write");
        AuthInfo authInfo = new AuthInfo(mActivity, "YOUR_WEIBO_APP_KEY", "http://app.example/app/5", builder.toString());
        // Installs the SDK with the app key, redirect URL and scopes before the SsoHandler is
        // built on the same Activity.
        WbSdk.install(mActivity, authInfo);
        mSsoHandler = new SsoHandler(mActivity);

        mThirdPartyInfoListener = listener;
    }

    @Override
    public void auth() {
        NeoLog.o(TAG, "===========WeiboAuthenticator.auth()=========");
        try {
            // Checks for the Weibo client package: if present, authorization goes through that
            // app, otherwise through a web page.
            if (BitmapUtils.isAppInstalled(mActivity, "com.sina.weibo")) {
                mSsoHandler.authorizeClientSso(new AuthListener());
            } else {
                mSsoHandler.authorizeWeb(new AuthListener());
            }
        } catch (Exception e) {
            // An exception from either path lands here and shows the Weibo-uninstalled toast,
            // whichever path threw.
            XToast.showToast(R.string.weibo_uninstalled, Toast.LENGTH_SHORT);
            NeoLog.o(TAG, "to sina share exception");
        }
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        NeoLog.o(TAG, "===========WeiboAuthenticator.onAuthResult()=========");
        NeoLog.o(TAG, "WeiBo onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        // The SsoHandler needs this Activity result to finish client SSO and call the AuthListener
        // passed to auth.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Each auth call creates a fresh listener, and every one reports to the same
     * mThirdPartyInfoListener.
     */
    class AuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            // Only a valid session reaches the listener, with the uid as id and provider code 1,
            // matching the factory's Weibo case.
            if (oauth2AccessToken.isSessionValid()) {
                mThirdPartyInfoListener.onThirdPartyInfo(
                        new ThirdLoginInfo(oauth2AccessToken.getUid(), oauth2AccessToken.getToken(), 1));
            } else {
                XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void cancel() {
            // Cancelling here shows the error toast, while the QQ listener's cancel does nothing.
            XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }
    }
}
