/*
 * Builds the group-buy share dialog on top of the shared channel dialog. The first constructor
 * takes the app's share callback directly. The second wraps a Sharer.ShareCallback and forwards
 * each outcome to it.
 */
package cn.dradaria.nubiashop.view;

import android.app.Activity;

import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.Sharer;
import cn.dradaria.nubiashop.share.listener.ShareCallback;
import cn.dradaria.nubiashop.utils.ShareChannelDialog;

/**
 * The group-buy share dialog, shown at once: three lines about the group, then the channels.
 */
public class ShareDialog extends ShareChannelDialog {

    public ShareDialog(Activity activity, String first, String second, String third, ShareInfo shareInfo,
                       ShareCallback callback) {
        // The three text lines are passed to the superclass after the callback.
        super(activity, "1,2,3,4,5", shareInfo, callback, first, second, third);
    }

    public ShareDialog(Activity activity, String first, String second, String third, ShareInfo shareInfo,
                       final Sharer.ShareCallback callback) {
        // Success, failure and cancel map one to one. The wrapped callback must not be null,
        // because each outcome calls it directly.
        this(activity, first, second, third, shareInfo, new ShareCallback() {
            @Override
            public void onShareSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onShareFail() {
                callback.onFailure();
            }

            @Override
            public void onShareCancel() {
                callback.onCancel();
            }
        });
    }
}
