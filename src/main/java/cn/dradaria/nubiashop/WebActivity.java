/*
 * Shows a shop web page in a WebView that is built at runtime, after normalizing the URL from the
 * launching intent by adding a scheme and a version query. Product-detail and intelligence URLs
 * are sent to their native screens before any WebView is built. Page scripts call back through the
 * "shopClient" JavaScript bridge to share, add to cart, check out, change the title or switch
 * apps. Cart and checkout calls made while logged out open the login screen with request code 3
 * and resume from the pending fields in onActivityResult. A broadcast receiver and a Handler carry
 * login changes, share results and cart outcomes back to the UI. onDestroy reports how long the
 * page was viewed, then tears down the bridge, the WebView, the receiver and any open file-chooser
 * callbacks.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.share.ShareEvents;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.SycContextInfo;
import cn.dradaria.nubiashop.ui.account.collageshop.CollageShopListActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.BaseJsInterface;
import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;
import cn.dradaria.nubiashop.utils.ShareChannelDialog;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Also serves as the click listener for the title, share, cart and spike views that initWebView
 * wires up.
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG8 = WebActivity.class.getSimpleName();

    private WebView webView;

    private RelativeLayout webContainer;

    private View shareView;

    private View cartView;

    private View spikeView;

    /**
     * Normalized by parseLoadUrl and replaced by toOtherApplication. It is reloaded by the refresh
     * button and by Handler message 3, and getLinkType returns it.
     */
    private String loadUrl = "";

    /**
     * Supplied by the page through getMyRemindUrl; while it is empty, the spike button does
     * nothing.
     */
    private String remindUrl = "";

    private TextView titleView;

    private PurchaseJsInterface jsInterface;

    private LoadingView loadingView;
    // 用户是否可分享，用来控制分享按钮的显示与隐藏
    private boolean shareEnabled = true;

    // 下载标识
    private int downloadFlag = -1;

    // 返回键监听
    private int titleClickFinish = -1;

    private DialogPlus shareDialog;

    private LinearLayout titleLayout;

    private String pageTitle;

    /**
     * Passed unchanged as the channel argument of ShareChannelDialog when the title-bar share
     * button is tapped.
     */
    private String shareChannels = "1,2,3,4,5,6";

    /**
     * Filled in onCreate with the app version and the isinapk flag before the first load. It is
     * sent again by the refresh button and the spike button, but not by the Handler's message-3
     * reload.
     */
    private Map extraHeaders = new HashMap();

    /**
     * Keeps the cart argument across the login round trip started by addToCart; onActivityResult
     * request 3 consumes it and then clears it.
     */
    private String pendingCartParam;

    /**
     * Keeps the checkout argument across login; it is used only when no cart argument is pending.
     */
    private String pendingCheckoutParam;
    /**
     * Paired with pendingCheckoutParam; submitOrder does nothing unless both are non-empty.
     */
    private String pendingBuyFrom;

    /**
     * Set by the page through getShareContent; while it is null, the share button does nothing.
     */
    private ShareInfo shareContent;

    /**
     * Maps page URL to page title so that onPageFinished can restore the right title after back
     * navigation. It is created in initWebView, so it exists only once a WebView does.
     */
    private HashMap<String, String> titleCache;

    /**
     * Reset at every page start, so the duration reported in onDestroy runs from the last page
     * start, not from activity creation.
     */
    private long startTime = 0;

    private long endTime = 0;

    /**
     * Single-URI chooser callback; onActivityResult and onDestroy resolve it alongside the array
     * form.
     */
    private ValueCallback<Uri> filePathCallback;

    /**
     * Stored by onShowFileChooser and resolved exactly once, either in onActivityResult for
     * request 1 or with null in onDestroy.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * On success it runs the page's is_share() function and shows a toast; cancel is ignored. The
     * share paths also call onShareFail directly when building the dialog throws.
     */
    private ShareEvents.ShareCallback shareListener = new ShareEvents.ShareCallback() {

        @Override
        public void onShareSuccess() {
            try {
                // The catch keeps a failed script call, such as on a webView already nulled by
                // onDestroy, from skipping the toast.
                webView.loadUrl("javascript:is_share()");
            } catch (Exception e) {
                e.printStackTrace();
            }
            XToast.showToast(R.string.share_success, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareFail() {
            XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareCancel() {

        }
    };

    /**
     * Alerts, prompts and confirms fall back to the default WebView handling.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.verbose("title:" + title + ",url:" + view.getUrl());
            // A title passed in the intent takes priority: page titles are shown and cached only
            // when that extra is empty.
            if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                titleView.setText(title);
                titleCache.put(view.getUrl(), title);
            }
        }

        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            // Returning true commits WebView to wait for this callback, so it must get a value
            // later; onActivityResult request 1 or onDestroy supplies it.
            filePathCallbacks = callback;
            WebActivity.this.openFileChooser();
            return true;
        }
    };

    /**
     * 登录同步完成后通知页面，并传入同步的登录上下文
     */
    private RequestCallback loginCallback = new RequestCallback() {
        // Runs the page's loginAgainComplete(), then passes the sync context strings as a JSON
        // array. Any failure, including a bean of another type, is swallowed.
        @Override
        public void onComplete(Object bean, String operation) {
            try {
                SycContextInfo contextinfo = (SycContextInfo) bean;
                webView.loadUrl("javascript:loginAgainComplete()");
                List<String> json = contextinfo.getmSyncContext();
                // A list such as ["u1","u2"] becomes javascript:acceptLoginUrl(["u1","u2"]),
                // because JSONArray's string form is an array literal.
                webView.loadUrl("javascript:acceptLoginUrl(" + new JSONArray(json) + ")");
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(AppException exception, String operation) {

        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info("Share", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // Clears the spinner that shouldOverrideUrlLoading shows for live800 pages.
            if (loadingView.isLoading()) {
                loadingView.hideLoading();
            }
            // Share visibility is recomputed for every finished page, which overrides the initial
            // setting from initWebView.
            updateShareVisibility(url);
            // Restores the title cached for this URL, so going back shows that page's title even
            // if onReceivedTitle does not fire again.
            if (!TextUtils.isEmpty(titleCache.get(url))) {
                titleView.setText(titleCache.get(url));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.verbose("Share", "onPageStarted:" + url);
            startTime = System.currentTimeMillis();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true only for login hosts (which open the login screen with request code 3)
            // and product-show URLs (which open the native detail screen); the current page stays
            // as it is. Every other URL returns false, so WebView loads it itself.
            boolean handled = false;
            // This is a substring test, so a URL that merely carries one of these hosts in its
            // query also opens login.
            if (url.contains("account.store.example") || url.contains("account-test.server.store.example")) {
                openLogin();
                handled = true;
            } else if (isProductShowUrl(url)) {
                openProductDetail(url);
                handled = true;
            } else {
                // The spike and cart buttons are shown only on limited-sale pages and hidden on
                // every other in-page navigation.
                spikeView.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
                cartView.setVisibility(url.contains("limitsaleactive") ? View.VISIBLE : View.GONE);
                if (url.contains("live800")) {
                    loadingView.showLoading();
                }
                Logger.verbose("Share", "shouldOverrideUrlLoading:" + url);
            }

            return handled;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On M and later, the request-based overload below reports errors, and its super call
            // forwards main-frame errors to this method. This check keeps the failed view from
            // being triggered twice there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main document replaces the page with the failed view; failed images or
            // scripts leave the page visible.
            if (request.isForMainFrame()) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 is an add-to-cart failure, 2 is an add-to-cart success, and 3 reloads loadUrl
            // after a login change or toOtherApplication. onDestroy removes all pending messages.
            switch (msg.what) {
                case 1:
                    // A null obj means the server gave no description, so the default failure
                    // string is shown.
                    if (msg.obj == null) {
                        XToast.showToast(R.string.add_to_cart_fail, Toast.LENGTH_SHORT);
                    } else {
                        XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    sendBroadcast(new Intent("action_refresh_cart_list"));
                    XToast.showToast(R.string.add_to_cart_succ, Toast.LENGTH_SHORT);
                    // After a successful add, the activity closes.
                    finish();
                    break;
                case 3:
                    if (!TextUtils.isEmpty(loadUrl)) {
                        webView.loadUrl(loadUrl);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reacts only to the "add_to_cart" operation and forwards the outcome to the Handler as
     * message 2 or 1.
     */
    private RequestCallback cartCallback = new RequestCallback() {
        @Override
        public void onComplete(Object bean, String operation) {
            if ("add_to_cart".equals(operation)) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(AppException exception, String operation) {
            if ("add_to_cart".equals(operation)) {
                Message msg = handler.obtainMessage(1);
                // An empty description leaves obj null, which makes the Handler fall back to the
                // default failure text.
                if (!TextUtils.isEmpty(exception.getDescription())) {
                    msg.obj = exception.getDescription();
                }

                msg.sendToTarget();

            }
        }
    };

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A login change reloads loadUrl through message 3. action_refresh_cart_count is
            // registered but has no branch here, so it is ignored.
            if ("cn.dradaria.loginstate.change".equals(action)) {
                handler.sendEmptyMessage(3);
            } else if ("weixin_share_success".equals(action)){
                try {
                    webView.loadUrl("javascript:is_share()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XToast.showToast("微信分享成功", Toast.LENGTH_SHORT);
            } else if ("sina_share_successe".equals(action)){
                try {
                    webView.loadUrl("javascript:is_share()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XToast.showToast("微博分享成功", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        // Must run first: the redirect checks below and the later load all depend on the
        // normalized loadUrl.
        parseLoadUrl();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        filter.addAction("cn.dradaria.loginstate.change");
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        // Registered before any early finish; onDestroy unregisters it unconditionally, which
        // keeps registration and removal paired.
        registerReceiver(actionReceiver, filter);
        checkPushMessage();
        Logger.error(TAG8, " loadUrl:" + loadUrl);
        // Product-show and intelligence URLs never load here. The native screen is started and
        // this activity finishes without building the WebView, so webView, loadingView and
        // jsInterface stay null.
        if (isProductShowUrl(loadUrl)) {
            openProductDetail(loadUrl);
            finish();
        } else if (isIntelligenceUrl(loadUrl)) {
            openIntelligence();
            finish();
        } else {
            loadingView = (LoadingView) findViewById(R.id.web_loading);
            // Retry after a load failure: reload with the extra headers, clear the failed view and
            // show the web container again.
            loadingView.setRefreshClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(loadUrl)) {
                        webView.loadUrl(loadUrl, extraHeaders);
                        loadingView.hideLoading();
                        webContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            webContainer = (RelativeLayout) findViewById(R.id.webview);
            // Created in code and added to the container so that destroyWebView can detach it and
            // destroy it.
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webContainer.addView(webView);
            initWebView();
            // The headers are filled after initWebView and just before the first load, so that
            // load already carries them.
            extraHeaders.put("version", NetworkUtils.getVersionName(AppContext.getAppContext()));
            extraHeaders.put("isinapk", "1");
            webView.loadUrl(loadUrl, extraHeaders);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkPushMessage() {
        // With nothing stored, the default empty string makes Gson return null, and the method
        // returns early.
        String strMsg = PrefEditor.readPublicString(AppContext.getAppContext(), "push_message", "");
        PushMessage pushMessage = AppContext.getGson().fromJson(strMsg, PushMessage.class);
        if (pushMessage == null) {
            return;
        }
        // Compares against the raw load_url extra, not the normalized loadUrl, so the scheme and
        // version added by parseLoadUrl do not affect the match. The stored message is cleared
        // afterwards, so it is handled only once.
        if (pushMessage.getAction().equals(getIntent().getStringExtra("load_url"))) {
            PressKeyboardUtils.hideWidget(this);
            PressKeyboardUtils.makeIconNewActivity(this, ShopStartActivity.class, true, pushMessage.getActiveType());
            PrefEditor.writePublicString(AppContext.getAppContext(), "push_message", "");
        }
    }

    private void parseLoadUrl() {
        // The load_url extra must be present; a null value throws at the startsWith check below.
        loadUrl = getIntent().getStringExtra("load_url");
        titleClickFinish = getIntent().getIntExtra("title_click_finish", -1);
        if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
            loadUrl = "http://" + loadUrl;
        }
        if (!loadUrl.contains("version=") && loadUrl.contains("?") && !loadUrl.contains("#")) {
            loadUrl = loadUrl + "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        } else if (!loadUrl.contains("version=") && !loadUrl.contains("?")) {
            int hashIndex = loadUrl.indexOf('#');
            String versionQuery = "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
            loadUrl = hashIndex < 0 ? loadUrl + versionQuery
                    : loadUrl.substring(0, hashIndex) + versionQuery + loadUrl.substring(hashIndex);
        } else if (!loadUrl.contains("version=") && loadUrl.contains("?") && loadUrl.contains("#")) {
            try {
                String[] urls = loadUrl.split("#");
                loadUrl = urls[0] + "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext()) + "#" + urls[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pageTitle = getIntent().getStringExtra("title");

    }

    private void updateShareVisibility(String url) {
        // The URL is lowercased and spaces are removed first, so "NeedShare = 1" still matches
        // "needshare=1".
        shareEnabled = url.toLowerCase().replace(" ", "").contains("a=show.product.show") || url.toLowerCase().replace(" ", "").contains("needshare=1");
        Logger.info("Share", "checkShare->" + url.toLowerCase().replace(" ", "") + ":" + shareEnabled);
        if (shareEnabled) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
    }

    private boolean isProductShowUrl(String url) {
        // Uses the same normalization as updateShareVisibility, so mixed case or spaces in the
        // action parameter still count.
        return url.toLowerCase().replace(" ", "").contains("a=show.product.show");
    }

    private boolean isIntelligenceUrl(String url) {
        // Requires the full https prefix, so an http form of the same address is not redirected.
        return url.toLowerCase().replace(" ", "").contains("https://m.store.example/shop/intelligence");
    }

    private void openProductDetail(String url) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    private void openIntelligence() {
        Intent intent = new Intent(this, IntelligentEcologyActivity.class);
        startActivity(intent);
    }

    /**
     * Initialize webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Created before the clients are attached, because onReceivedTitle and onPageFinished
        // write to and read from this cache.
        titleCache = new HashMap<>();
        jsInterface = new PurchaseJsInterface(webView, this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDefaultFontSize(15);
        // A fixed 100 percent text zoom keeps page text from following the system font scale.
        webView.getSettings().setTextZoom(100);
        // Default zoom is chosen from the screen density; see getZoomDensity.
        WebSettings.ZoomDensity density = getZoomDensity();
        webView.getSettings().setDefaultZoom(density);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许Https页面加载Http图片等被动内容，不加载Http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 如果是app为debug模式，支持webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DebugUtils.isDebugMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Page scripts reach the bridge as window.shopClient. onDestroy removes it under the same
        // name before the WebView is destroyed.
        webView.addJavascriptInterface(jsInterface, "shopClient");
        // Downloads are not saved here; each one is handed to whatever activity views the URL.
        webView.setDownloadListener(new DownloadHandler());

        shareView = findViewById(R.id.web_share);
        shareView.setOnClickListener(this);
        // Sets the share button from the starting URL until the first onPageFinished recomputes
        // it.
        shareView.setVisibility(loadUrl.contains("needshare=1") ? View.VISIBLE : View.GONE);

        cartView = findViewById(R.id.web_cart);
        cartView.setOnClickListener(this);

        spikeView = findViewById(R.id.web_spike);
        spikeView.setOnClickListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.title);
        // Only the presence of the extra matters; its value is not read.
        if (getIntent().hasExtra("hide_title")) {
            titleLayout.setVisibility(View.GONE);
            findViewById(R.id.v_line).setVisibility(View.GONE);
        }
        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setOnClickListener(this);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
    }

    @Override
    public void onClick(View v) {
        // A title tap acts as back: it goes back in page history while history exists and the page
        // has not set titleClickFinish to something other than -1; otherwise it finishes.
        switch (v.getId()) {
            case R.id.web_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.web_share:
                if (shareContent != null) {
                    try {
                        // The dialog instance is not kept; an exception while building it is
                        // reported through shareListener as a failure.
                        new ShareChannelDialog(this,shareChannels, shareContent, shareListener);
                    } catch (Exception e) {
                        Logger.warn(TAG8, Log.getStackTraceString(e));
                        shareListener.onShareFail();
                    }
                }
                break;
            case R.id.web_spike:
                if (!TextUtils.isEmpty(remindUrl)) {
                    webView.loadUrl(remindUrl, extraHeaders);
                }
                break;
            case R.id.web_title:
                if (webView.canGoBack() && titleClickFinish == -1) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private WebSettings.ZoomDensity getZoomDensity() {
        // Only exact values map: 120 gives CLOSE, 160 gives MEDIUM, 240 gives FAR. Any other
        // density, such as 320 or 480, keeps the MEDIUM default.
        int density = getResources().getDisplayMetrics().densityDpi;

        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        return zoomDensity;
    }

    @SuppressLint("NewApi") @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image picker, 2 finishes on result 0 and reloads on 1, and 3 is the
        // login started by openLogin.
        switch (requestCode) {
            case 1:
                if (filePathCallback == null && filePathCallbacks == null) {
                    // This early return also skips the Tencent call at the end of the method.
                    return;
                }
                // WebView expects exactly one value per chooser callback; passing null on cancel
                // frees it so the page can open the chooser again.
                if (resultCode != RESULT_OK) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                }
                if (resultCode == RESULT_OK) {
                    Uri result = null;
                    switch (requestCode) {
                        case 1:
                            if (data != null) {
                                result = data.getData();
                            }
                            break;
                    }
                    if (filePathCallback != null) {
                        //提交到H5
                        filePathCallback.onReceiveValue(result);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        // A pick without data still passes a one-element array holding null.
                        Uri[] uris = {result};
                        //提交到H5
                        filePathCallbacks.onReceiveValue(uris);
                        filePathCallbacks = null;
                    }
                }
                break;
            case 2:
                switch (resultCode) {
                    case 0:
                        finish();
                        break;

                    case 1:
                        webView.reload();
                        break;

                    default:
                        break;
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(pendingCartParam)) {
                    // A result code of 0 (cancelled) drops the pending action. A pending cart add
                    // takes priority over a pending checkout.
                    if (resultCode != 0) {
                        addToCart3(pendingCartParam);
                    }
                } else if(!TextUtils.isEmpty(pendingCheckoutParam)) {
                    if (resultCode != 0) {
                        submitOrder(pendingCheckoutParam,pendingBuyFrom);
                    }
                }
                // Both are cleared whatever the result, so a later request-3 result cannot replay
                // an old action.
                pendingCartParam = null;
                pendingCheckoutParam = null;
                break;
            case 32973: {
                Logger.info("Share","onActivityResult weibo");
                // Results with this request code go to the share helper's SSO handler only when
                // both the helper and its handler exist.
                if (ShareHelper.getInstance() != null) {
                    if (ShareHelper.getInstance().getSsoHandler() != null) {
                        ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every request code reaches the Tencent SDK with a no-op listener, except the early
        // return in case 1.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void openLogin() {
        Intent intent = new Intent(this, InitActivity.class);
        // Request code 3 makes onActivityResult resume the pending cart or checkout action after
        // login.
        startActivityForResult(intent, 3);
    }

    private void submitOrder(String cartParam,String buyFrom) {
        // Both values are required; if either is empty, the call does nothing.
        if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cartParam", cartParam);
        intent.putExtra("buyFrom",buyFrom);
        intent.putExtra("is_cart",0);
        intent.setClass(this, SubmitOrderActivity.class);
        startActivity(intent);
    }

    private void addToCart3(String cartParam) {
        if (!TextUtils.isEmpty(cartParam)) {
            Logger.info(TAG8, "addToCart->" + cartParam);
            // Uses the current account token; the result comes back through cartCallback and then
            // the Handler.
            SaleService.addMerchandiseToCart(cartCallback, cartParam, Account.INSTANCE.getTokenId());
            HashMap<String, String> map = new HashMap<>();
            map.put("product_id", cartParam);
            // The cart parameter itself is logged as the product_id statistic.
            StatisticsEvent.statisticesOnEvent(this, "cart", map);
        }
    }

    @Override
    public void onBackPressed() {
        // Once toOtherApplication has set downloadFlag, back always finishes instead of going back
        // in page history.
        if (webView.canGoBack() && downloadFlag == -1) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 上报事件
        try{
            // Duration is measured in milliseconds from the last page start, for example 10000 to
            // 25000 reports "15000". The try also covers redirect launches, where jsInterface is
            // null.
            endTime = System.currentTimeMillis();
            jsInterface.getLastReportMap().put("attr_retention_time", "" + (endTime - startTime));
            StatisticsEvent.statisticesOnEvent(getApplicationContext(),"evt_end_view_active",jsInterface.getLastReportMap());
        }catch (Exception e){
            e.printStackTrace();
        }

        if(jsInterface != null){
            jsInterface.onDestroy();
            jsInterface = null;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (handler != null) {
            // Drops queued reloads and finishes so that none of them reach the WebView after it is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.removeJavascriptInterface("shopClient");
        }
        destroyWebView();
        // The receiver is always registered in onCreate, so this unregister always has a matching
        // registration.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        // Any chooser still open is resolved with null so that WebView is not left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        super.onDestroy();
    }

    private void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.destroy();
            webView = null;
        }
    }

    // 打开系统图片选择器
    private void openFileChooser() {
        // Result arrives in onActivityResult under request code 1 and is passed to whichever
        // chooser callback is set.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "请选择图片："), 1);
    }

    /**
     * The Purchase JavaScript Interface
     */
    private class PurchaseJsInterface extends BaseJsInterface {

        /**
         * WebView runs bridge methods on its own background thread, so the methods that touch
         * views wrap that work in runOnUiThread.
         */
        public PurchaseJsInterface(WebView webView, Activity activity) {
            super(webView, activity);
        }

        @JavascriptInterface
        public void onBackFinishActivity(int backCode) {
            titleClickFinish = backCode;
        }

        @JavascriptInterface
        public void openDrawOrder(String needReload) {
            // The group-buy pages open the member's group-buy and lucky-draw orders.
            startActivity(new Intent(WebActivity.this, CollageShopListActivity.class));
        }

        @JavascriptInterface
        public void shareProduct(final String shareTitle, final String title, final String shareUrl, final String content, final String image) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(title) || TextUtils.isEmpty(image)) {
                        return;
                    }
                    final ShareInfo content1 = new ShareInfo(title, image, content, shareUrl);
                    try {
                        new ShareChannelDialog(WebActivity.this,shareTitle, content1, shareListener);
                    } catch (Exception e) {
                        Logger.warn(TAG8, Log.getStackTraceString(e));
                        shareListener.onShareFail();
                    }
                }
            });
        }

        @JavascriptInterface
        public void shareProduct(final String shareTitle, final String content, final String image, final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(content)) {
                        return;
                    }
                    final ShareInfo content1 = new ShareInfo(content, image, "", url);
                    try {
                        new ShareChannelDialog(WebActivity.this, shareTitle, content1, shareListener);
                    } catch (Exception e) {
                        Logger.warn(TAG8, Log.getStackTraceString(e));
                        shareListener.onShareFail();
                    }
                }
            });
        }

        @JavascriptInterface
        public void hasTitle(final int visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible == 1) {
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void toOtherApplication(String source, String url, String downloadPage) {
            downloadFlag = 1;
            try {
                if (TextUtils.isEmpty(source) || TextUtils.isEmpty(url) || TextUtils.isEmpty(downloadPage)) {
                    return;
                }
                if (!BitmapUtils.isAppInstalled(AppContext.getAppContext(), source)) {
                    loadUrl = url;
                    // The reload goes through Handler message 3 because WebView methods must run
                    // on the UI thread, not on this bridge thread.
                    handler.sendEmptyMessage(3);
                } else {
                    Uri uri = Uri.parse(downloadPage);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                    finish();
                }
            } catch (Exception e) {
                XToast.showToast("活动未开始", Toast.LENGTH_SHORT);
                finish();
            }
        }

        @JavascriptInterface
        public void getMyRemindUrl(String url) {
            remindUrl = url;
        }

        @JavascriptInterface
        public void getShareContent(String shareUrl,String images,String description){
            Logger.info("Share","url:" + shareUrl + "image:" + images + "content:" + description);
            if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(description)) {
                shareContent = new ShareInfo(description,images,null,shareUrl);
            }
        }

        @JavascriptInterface
        public void addToCart(String merchandiseCount, String planId) {
            // Stored before the login check so that onActivityResult can resume the add after
            // login. When the user is already logged in, it stays set until the next request-3
            // result.
            pendingCartParam = merchandiseCount;
            if (!Account.INSTANCE.getLoginStatus()) {
                openLogin();
            } else {
                addToCart3(merchandiseCount);
            }
        }

        @JavascriptInterface
        public void checkoutJava(String merchandiseBuy, String buyFrom) {
            Logger.info(TAG8, "checkout:" + merchandiseBuy);
            // Stored, like the cart argument, so that a login triggered here can resume the
            // checkout.
            pendingCheckoutParam = merchandiseBuy;
            pendingBuyFrom = buyFrom;
            if (!Account.INSTANCE.getLoginStatus()) {
                openLogin();
            } else {
                submitOrder(merchandiseBuy,buyFrom);
            }
        }

        @JavascriptInterface
        public void changeTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });
        }

    }

    private class DownloadHandler implements DownloadListener {

        /**
         * Only the URL is used; the user agent, disposition, MIME type and length are ignored.
         */
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Returns the current loadUrl, including any replacement made by toOtherApplication.
     */
    @Override
    public String getLinkType() {
        return this.loadUrl;
    }

    @Override
    public String getPageName(){
        return "active";
    }
}
