/*
 * Shows a web page in a WebView built in code and links it to native features. The page calls
 * shareProduct through the "shopClient" bridge to open a share dialog. Taps on account-host or
 * product links open native login or product-detail screens instead of loading. A receiver
 * registered in onCreate reloads the page after a login-state change and calls the page's
 * is_share() after share successes. Lifecycle methods report visit and dwell-time events, and
 * onDestroy reports time since the last page start before tearing down the bridge, receiver and
 * WebView. The "load_url" extra must be present, because initWebView calls contains on it.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.nubiashop.share.ShareEvents.ShareCallback;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.BaseJsInterface;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ShareChannelDialog;
import cn.dradaria.nubiashop.view.XToast;

import com.nubia.reyun.sdk.ReYunSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class NewRookieBagActivity extends Activity  {

    private static final String TAG = NewRookieBagActivity.class.getSimpleName();
    private WebView webView;
    private PurchaseJsInterface jsInterface;
    private String defaultItems = "1,2,3,4,5,6";
    private String url;
    /**
     * Reset on every onPageStarted and stays 0 until the first page starts; onDestroy subtracts it
     * from destroyTime.
     */
    private long pageStartTime = 0l;
    /**
     * resumeTime and pauseTime are paired in onPause to compute the time the screen was in the
     * foreground.
     */
    private long resumeTime;
    private long pauseTime;
    private long destroyTime = 0l;
    private RelativeLayout giftPackLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_gift_pack);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart_count");
        intentFilter.addAction("cn.dradaria.loginstate.change");
        intentFilter.addAction("weixin_share_success");
        intentFilter.addAction("sina_share_successe");
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy. "action_refresh_cart_count" is registered but matches no branch in onReceive,
        // so it is ignored.
        registerReceiver(receiver, intentFilter);
        Intent intent = getIntent();
        url = intent.getStringExtra("load_url");
        RelativeLayout container = (RelativeLayout) findViewById(R.id.webview);
        // The WebView uses the application context and is added to the R.id.webview container in
        // code. onDestroy later removes it from that parent before destroying it.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams maps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(maps);
        container.addView(webView);
        initWebView();

    }

    private void initWebView() {
        jsInterface = new PurchaseJsInterface(webView, this);
        giftPackLayout = (RelativeLayout) findViewById(R.id.new_gift_pack);
        giftPackLayout.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultFontSize(15);
        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // setWebContentsDebuggingEnabled exists only from KitKat on, so remote debugging is
        // switched on only on those devices and only in debug mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugUtils.isDebugMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // Exposes jsInterface to page scripts as the global "shopClient". Only methods annotated
        // with @JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(jsInterface,"shopClient");
        // Appends the app version unless some "version=" is already in the URL. For example,
        // "page?a=1" becomes "page?a=1&version=V" and "page" becomes "page?version=V".
        if(!url.contains("version=") && url.contains("?")) {
            url +="&version=" + NetworkUtils.getVersion(AppContext.getAppContext());
        }else if(!url.contains("version=") && !url.contains("?")){
            url +="?version="+ NetworkUtils.getVersion(AppContext.getAppContext());
        }
        // The version and isinapk headers go only with this first request. Later in-page
        // navigations and the reload in handler use plain loadUrl and send no extra headers.
        Map<String,String> map = new HashMap<String,String>();
        map.put("version",NetworkUtils.getVersion(AppContext.getAppContext()));
        //标记浏览器中网页是否加载在APK中
        map.put("isinapk", "1");
        webView.loadUrl(url,map);
    }

    /**
     * Adds shareProduct to the base bridge. The activity also uses the inherited getLastReportMap
     * and onDestroy when it is destroyed.
     */
    private class PurchaseJsInterface extends BaseJsInterface {

        public PurchaseJsInterface(WebView webView, Activity activity) {
            super(webView, activity);
        }
        
        @JavascriptInterface
        public void shareProduct(final String channel,final String id, final String title, final String desc, final String img) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(img)) {
                        String content = title;
                        String shareTitle = desc;
                        String targetUrl = id;
                        String logoUrl = img;
                        ShareInfo shareInfo = new ShareInfo(shareTitle, logoUrl, content, targetUrl);
                        try {
                            new ShareChannelDialog(NewRookieBagActivity.this, channel, shareInfo, shareListener);
                        } catch (Exception e) {
                            Logger.error(TAG, Log.getStackTraceString(e));
                            shareListener.onShareFail();
                        }
                    }
                    
                }
                
            });

        }
    }

    private void openProductDetail(String url) {
        Intent intent = new Intent(this, ProductDetailActivity.class);

        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    /**
     * Lower-cases the URL and strips spaces before matching, so "A=Show.Product. Show" is treated
     * as a product link.
     */
    private boolean isProductUrl(String url) {
        url = url.toLowerCase();
        url = url.replace(" ", "");
        boolean ret = false;
        ret = url.contains("a=show.product.show");
        return ret;
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Because this is reset for every navigation, the retention time reported in onDestroy
            // covers only the most recently started page.
            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            if (url.contains("account.shop.example") || url.contains("account-test.shop.example")) {
                openLogin();
            } else if (isProductUrl(url)){
                openProductDetail(url);
            } else {
                Logger.logTagged("Share","shouldOverrideUrlLoading:"+url);
                handled = false;
            }
            return handled;
        }

    };

    private void openLogin() {
        startActivity(new Intent(NewRookieBagActivity.this,InitActivity.class));
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.log("title:" + title + ",url:" + view.getUrl());
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    };
    /**
     * The success path runs the page's is_share() on the UI thread and then toasts. Failure and
     * cancel only toast.
     */
    private ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onShareFail() {
            XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);

        }

        @Override
        public void onShareSuccess() {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:is_share()");

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            XToast.showToast(R.string.share_success, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareCancel() {
            XToast.showToast("取消分享",Toast.LENGTH_SHORT);
        }
    };

    /**
     * Returns the URL after initWebView has appended the version, and it is reported as attr_link.
     */
    public String getUrl() {
        return url;
    }

    public String getViewType() {
        return "active";
    }

    /**
     * Each resume reports a page-visit event and starts a session. Exceptions are printed and
     * swallowed so that reporting problems cannot break the lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            resumeTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());
            map.put("attr_view", getViewType());
            StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_view_page_visit", map);
            Logger.info(TAG, map.toString());

            if (isSessionTrackingEnabled())
                ReYunSDK.getInstance().trackSessionStart(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always true here. Subclasses can override it to skip the session start and end calls in
     * onResume and onPause.
     */
    protected boolean isSessionTrackingEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            pauseTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());
            // Dwell time in milliseconds since the last resume. For example, a resume at 1000 and
            // a pause at 4500 report "3500".
            map.put("attr_retention_time", String.valueOf(pauseTime - resumeTime));
            map.put("attr_view", getViewType());
            StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_end_view_page_visit", map);
            Logger.info(TAG, map.toString());

            if (isSessionTrackingEnabled())
                ReYunSDK.getInstance().trackSessionEnd(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before jsInterface is released below, because the report map comes from it. A page
        // started at 2000 and destroyed at 9000 reports "7000" as attr_retention_time.
        try {
            destroyTime = System.currentTimeMillis();
            jsInterface.getLastReportMap().put("attr_retention_time", (destroyTime - pageStartTime) + "");
            StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_end_view_active", jsInterface.getLastReportMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (jsInterface != null) {
            jsInterface.onDestroy();
            jsInterface = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (webView != null) {
            // Loads a blank page and clears history, then detaches the WebView from its container
            // before destroy and drops the reference.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
    /**
     * Created on the main thread during construction, so its messages are handled on the UI thread
     * where webView can be touched. Only what == 3 does anything, and it reloads url without the
     * extra headers.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reload the page after the login state changed
                case 3:
                    if(!TextUtils.isEmpty(url))
                        webView.loadUrl(url);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * A login-state change is sent through handler as message 3. WeChat and Weibo share successes
     * call is_share() on the UI thread and show a toast. Any other action does nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.dradaria.loginstate.change".equals(action)) {
                handler.sendEmptyMessage(3);
            }else if ("weixin_share_success".equals(action)){
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:is_share()");

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XToast.showToast("微信分享成功", Toast.LENGTH_SHORT);
            }else if ("sina_share_successe".equals(action)){
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:is_share()");

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XToast.showToast("微博分享成功", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO authorisation request code
        if (requestCode == 32973) {
            Logger.info("Share", "onActivityResult weibo");
            // The callback is forwarded only when ShareHelper and its SSO handler both exist.
            if(ShareHelper.getInstance() != null && ShareHelper.getInstance().getSsoHandler() != null){
                ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }
        // Every result, whatever its request code, is also passed to the Tencent SDK, with a
        // listener that ignores the outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data,new IUiListener() {
            
            @Override
            public void onError(UiError error) {
                
            }
            
            @Override
            public void onComplete(Object response) {
                
            }
            
            @Override
            public void onCancel() {
                
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and finishes the activity only when no
        // earlier page is left.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
