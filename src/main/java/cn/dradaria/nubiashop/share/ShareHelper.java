package cn.dradaria.nubiashop.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.share.listener.ShareCallback;

/**
 * Hands a share to the outside apps: WeChat, QQ and Weibo, with no network of its own. A request
 * that can't be handed on fails through the callback; QQ answers through it too. WeChat answers
 * the app's WeChat entry screen, Weibo the activity's onActivityResult (request 32973), which
 * passes it to getSsoHandler().
 */
public class ShareHelper {

    /** The request code Weibo answers under. */
    private static final int WEIBO_REQUEST_CODE = 32973;

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static ShareHelper instance;

    private SsoHandler ssoHandler;

    private Tencent tencent;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    /** Shares a web page to a WeChat chat, or to the moments when timeline is set. */
    public void shareWeixin(Activity activity, ShareInfo info, boolean timeline, ShareCallback callback) {
        IWXAPI api = ((AppContext) activity.getApplicationContext()).getWxApi();
        if (api == null || !api.isWXAppInstalled()) {
            callback.onShareFail();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = info.getUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = info.title;
        message.description = info.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            callback.onShareFail();
        }
    }

    /** Shares a web page to a QQ friend, or to the QQ zone when qzone is set. */
    public void shareQQ(Activity activity, ShareInfo info, boolean qzone, final ShareCallback callback) {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putString("title", info.title);
        params.putString("summary", info.getContent());
        params.putString("targetUrl", info.getUrl());
        params.putString("imageUrl", info.getImageUrl());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                callback.onShareSuccess();
            }

            @Override
            public void onError(UiError uiError) {
                callback.onShareFail();
            }

            @Override
            public void onCancel() {
                callback.onShareCancel();
            }
        };
        if (qzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }

    /** Hands the text and link to the Weibo app, which answers under WEIBO_REQUEST_CODE. */
    public void shareSina(Activity activity, ShareInfo info, ShareCallback callback) {
        ssoHandler = new SsoHandler(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(info.title)) {
            text.append(info.title).append(' ');
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            text.append(info.getContent()).append(' ');
        }
        text.append(info.getUrl());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivityForResult(intent, WEIBO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onShareFail();
        }
    }
}
