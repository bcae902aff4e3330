package cn.dradaria.nubiashop.view;

import android.app.Activity;

import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.listener.ShareCallback;
import cn.dradaria.nubiashop.utils.ShareChannelDialog;

/**
 * The group-buy share dialog, shown at once: the group's page is shared to WeChat, Weibo or QQ.
 */
public class ShareDialog extends ShareChannelDialog {

    public ShareDialog(Activity activity, String url, String image, String title, ShareInfo shareInfo,
                       ShareCallback callback) {
        super(activity, "1,2,3,4,5", shareInfo, callback);
    }
}
