/*
 * Gives list rows one static call per channel, each going to the single ShareHelper. Each call
 * wraps the row's Share.IShareCallback in the listener interface ShareHelper reports to, so
 * answers from WeChat, QQ or Weibo reach the row's own callback.
 */
package cn.dradaria.nubiashop.share;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.nubiashop.share.listener.ShareCallback;

/**
 * Shares from a list row to one channel through ShareHelper. The context is the hosting activity.
 */
public class ShareManager {

    /**
     * The context is cast to Activity, so a context that is not an activity throws
     * ClassCastException before any share starts.
     */
    public static void shareWeixin(Context context, ShareInfo info, Share.IShareCallback callback) {
        ShareHelper.getInstance().shareWeixin((Activity) context, info, false, wrap(callback));
    }

    /**
     * Same as shareWeixin but with timeline true, which picks the WeChat moments scene instead of
     * a chat.
     */
    public static void shareWexinMoments(Context context, ShareInfo info, Share.IShareCallback callback) {
        ShareHelper.getInstance().shareWeixin((Activity) context, info, true, wrap(callback));
    }

    public static void shareSina(Context context, ShareInfo info, Share.IShareCallback callback) {
        ShareHelper.getInstance().shareSina((Activity) context, info, wrap(callback));
    }

    /**
     * qzone false sends to a QQ friend; shareQZone passes true for the QQ zone.
     */
    public static void shareQFriends(Context context, ShareInfo info, Share.IShareCallback callback) {
        ShareHelper.getInstance().shareQQ((Activity) context, info, false, wrap(callback));
    }

    public static void shareQZone(Context context, ShareInfo info, Share.IShareCallback callback) {
        ShareHelper.getInstance().shareQQ((Activity) context, info, true, wrap(callback));
    }

    /**
     * Adapts one callback interface to the other; only the failure name differs, onShareFail being
     * passed on as onShareError.
     */
    private static ShareCallback wrap(final Share.IShareCallback callback) {
        return new ShareCallback() {
            @Override
            public void onShareSuccess() {
                callback.onShareSuccess();
            }

            @Override
            public void onShareFail() {
                callback.onShareError();
            }

            @Override
            public void onShareCancel() {
                callback.onShareCancel();
            }
        };
    }
}
