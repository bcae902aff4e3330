/*
 * Maps a provider code to a new authenticator bound to the given Activity and listener.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;

class ThirdPartyAuthFactory {
    // who: 0 = QQ, 1 = Weibo, 2 = Weixin
    public static ThirdPartyAuth newThirdPartyAuth(int who, Activity activity, ThirdPartyInfoListener listener) {
        ThirdPartyAuth authenticator = null;
        switch (who) {
            case 2:
                authenticator = new WeixinAuthenticator(activity, listener);
                break;
            case 0:
                authenticator = new QQAuthenticator(activity, listener);
                break;
            case 1:
                authenticator = new WeiboAuthenticator(activity, listener);
                break;
        }

        // Null for any code other than 0, 1 or 2, so callers must check before calling auth.
        return authenticator;
    }
}
