/*
 * Hosts one WebView that shows a shop page inside a lazily loaded tab and sends some links to
 * native screens instead. setUrl stores the URL with a version query parameter added. The page is
 * loaded with extra headers when the view is built, again when the refresh button is tapped, and
 * again when the login-state broadcast arrives through the handler. The WebViewClient turns
 * account-host links into the login screen and product links into ProductDetailActivity. The
 * JavaScript bridge named shopClient opens order, reservation and address screens. Resume, pause
 * and destroy each send visit statistics, and onDestroy tears down the bridge, handler, WebView
 * and receiver.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.EditAddressActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.BaseJsInterface;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.nubia.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 发现页面
 */
public class DiscoverFragment extends LazyFragment {
    private static final String TAG = DiscoverFragment.class.getSimpleName();

    private WebView webView;
    private RelativeLayout webContainer;
    private LoadingView loadingView;
    /**
     * Set in onAttach and used to build the WebView, register the receiver, start screens and
     * report statistics.
     */
    private Activity activity;
    /**
     * Created in initWebView; onDestroy also reads its last report map before clearing it.
     */
    private PurchaseJsInterface jsInterface;
    /**
     * Set when the view is inflated and cleared by onLazyLoad once the tab is visible.
     */
    private boolean viewCreated = false;
    /**
     * Empty until setUrl is called; every load path skips an empty URL.
     */
    private String url = "";
    /**
     * Stops the receiver from being registered twice when the view is recreated, and from being
     * unregistered twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Filled in onCreateView and sent with the loads made by initWebView, the handler and the
     * refresh button; loadPage sends no headers.
     */
    private Map extraHeaders = new HashMap();
    /**
     * Reset at every page start, so the retention time reported in onDestroy counts only from the
     * last page that started.
     */
    private long pageStartTime = 0;
    private long destroyTime = 0;
    private long resumeTime;
    private long pauseTime;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Decides which URLs stay in the WebView and which open native screens, and swaps in the
     * failure view when the main page cannot load.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info("Share", "onPageFinished:" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("Share", "onPageStarted:" + url);
            // Recorded before the product check, so the retention time runs from this page start
            // even when the page is handed off.
            pageStartTime = System.currentTimeMillis();
            // A product URL that reaches page start opens the native detail screen and finishes
            // the hosting activity; loads made with loadUrl do not pass through
            // shouldOverrideUrlLoading, so this is where they are caught.
            if (isProductUrl(url)) {
                openProductDetail(url);
                getActivity().finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL. Account hosts are checked
            // before product links, and any other URL returns false and loads in place.
            boolean dealBySelf = true;
            if (url.contains("account.shop.example") || url.contains("account-test.shop.example")) {
                openLoginPage();
            } else if (isProductUrl(url)) {
                openProductDetail(url);
            } else {
                dealBySelf = false;
                Logger.debug("Share", "shouldOverrideUrlLoading:" + url);
            }
            return dealBySelf;
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From M on, the newer overload below runs, and its super call forwards main-frame
            // errors to this method; the version check keeps the failure view from being shown
            // twice for one error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main document shows the failure view; a failed sub-resource such as an
            // image leaves the page showing.
            if (request.isForMainFrame()) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created on the thread that builds the fragment, so message 3 reloads the page there;
     * onDestroy removes any message still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url, extraHeaders);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //等待登陆
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored; this one reloads the current URL, headers included, so
            // the page reflects the new login state.
            if ("cn.dradaria.loginstate.change".equals(intent.getAction())) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // viewCreated lets onLazyLoad tell that the view exists.
        View view = inflater.inflate(R.layout.web, container, false);
        viewCreated = true;

        // The app version and an in-app flag go with each header-carrying load.
        extraHeaders.put("version", NetworkUtils.getVersionName(AppContext.getAppContext()));
        extraHeaders.put("isinapk", "1");

        webContainer = (RelativeLayout) view.findViewById(R.id.webview);
        // The WebView is built in code with the activity context and placed in the container;
        // onDestroy depends on this parent to detach it.
        webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean dealed = false;
                // Back is consumed only on key-down while the WebView has history, so it steps
                // back through pages; otherwise false lets the activity handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.goBack();
                        }
                    });
                    dealed = true;
                }
                return dealed;
            }
        });

        //监听登录注册
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.dradaria.loginstate.change");
            activity.registerReceiver(loginReceiver, intentFilter);
        }

        // initWebView loads the URL right away only if setUrl ran before the view was created;
        // otherwise loadPage has to be called later.
        initWebView();

        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button reloads with headers and shows the web container again after
                // a failure.
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url, extraHeaders);
                    loadingView.hideLoading();
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    public void setUrl(String url) {
        this.url = url;
        appendVersionParam();
    }

    /**
     * Does nothing before the view exists, and loads without extraHeaders.
     */
    public void loadPage() {
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    private void appendVersionParam() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String host = url;
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }

        if (!host.contains("version=") && host.contains("?")) {
            host += "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        } else if (!host.contains("version=") && !host.contains("?")) {
            host += "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        }

        url = host;
    }

    private void openProductDetail(String productUrl) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("load_url", productUrl);
        startActivity(intent);
    }

    /**
     * Lowercases the URL and strips spaces before the substring test, so "A=Show.Product.Show"
     * matches too; the URL must not be null.
     */
    private boolean isProductUrl(String url) {
        url = url.toLowerCase().replace(" ", "");
        return url.contains("a=show.product.show");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The bridge is built before the settings so it can be registered with the same WebView
        // below.
        jsInterface = new PurchaseJsInterface(webView, activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setTextZoom(100);

        WebSettings.ZoomDensity density = getZoomDensity();
        // getZoomDensity picks this from the screen density.
        webView.getSettings().setDefaultZoom(density);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP content on Lollipop and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugUtils.isDebuggable()) {
            // Remote debugging of web content is turned on only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new BrowserDownloadListener());
        // Page scripts reach the bridge's @JavascriptInterface methods under the name shopClient;
        // onDestroy removes it under the same name.
        webView.addJavascriptInterface(jsInterface, "shopClient");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, for example
     * 320 dpi, keeps the MEDIUM default.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        return density;
    }

    private void openLoginPage() {
        Intent login = new Intent(activity, InitActivity.class);
        activity.startActivity(login);
    }

    /**
     * Clears viewCreated the first time the created view is visible, so this branch runs once per
     * view.
     */
    @Override
    public void onLazyLoad() {
        if (viewCreated && visibleToUser) {
            viewCreated = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The WebView pauses when the tab is hidden and resumes when it is shown; before the view
        // exists these calls are skipped.
        if (!isVisibleToUser) {
            if (webView != null) {
                webView.onPause();
            }
        } else {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Retention is destroy time minus the last page start. The try block keeps a failure
            // in this report from stopping the teardown below.
            destroyTime = System.currentTimeMillis();
            jsInterface.getLastReportMap().put("attr_retention_time", "" + (destroyTime - pageStartTime));
            StatisticsEvent.statisticesOnEvent(activity,
                    "evt_end_view_active", jsInterface.getLastReportMap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsInterface != null) {
            jsInterface.onDestroy();
            jsInterface = null;
        }

        // Drops any pending reload so none runs against a destroyed WebView.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (webView != null) {
            webView.removeJavascriptInterface("shopClient");
            // The bridge is removed and a blank page loaded before the view is detached and
            // destroyed. The field is then nulled so setUserVisibleHint and loadPage skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        if (receiverRegistered && loginReceiver != null) {
            try {
                // The flag is cleared first. Only the "Receiver not registered" exception is
                // swallowed; any other IllegalArgumentException is rethrown.
                receiverRegistered = false;
                activity.unregisterReceiver(loginReceiver);
            } catch (IllegalArgumentException e) {
                if (!e.getMessage().contains("Receiver not registered")) {
                    throw e;
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Passes a download URL to whatever app handles a browsable VIEW intent instead of downloading
     * inside the WebView.
     */
    private class BrowserDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = Uri.parse(downloadUrl);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * The bridge methods run when page script calls them, which the WebView does off the main
     * thread. Each one only builds an intent or sets a result; those that need an account open the
     * login screen when the user is logged out.
     */
    private class PurchaseJsInterface extends BaseJsInterface {

        public PurchaseJsInterface(WebView variable, Activity activity) {
            super(variable, activity);
        }

        @Override
        @JavascriptInterface
        public void continueShopping() {
            Intent data = new Intent();
            data.setClass(AppContext.getAppContext(), MainActivity.class);
            data.setAction("continue_buy");
            activity.startActivity(data);
        }

        @Override
        @JavascriptInterface
        public void suningWebPayCallback(String result) {
            if (!Account.INSTANCE.getLoginStatus()) {
                openLoginPage();
            } else {
                // Puts the pay result on the hosting activity's own intent and sets
                // RESULT_CANCELED with it; the activity is not finished here.
                Intent data = activity.getIntent();
                data.putExtra("pay_result", result);
                activity.setResult(Activity.RESULT_CANCELED, data);
            }
        }

        @Override
        @JavascriptInterface
        public void panicBuying(String orderNo) {
            if (!Account.INSTANCE.getLoginStatus()) {
                openLoginPage();
            } else {
                Intent data = new Intent();
                data.putExtra("order_id", orderNo);
                data.setClass(AppContext.getAppContext(), OrderDetailActivity.class);
                activity.startActivity(data);
            }
        }

        @Override
        @JavascriptInterface
        public void toMyreservation(int type) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.setClass(AppContext.getAppContext(), MyReservationActivity.class);
            activity.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void lookAllOrder() {
            Intent data = new Intent();
            data.setClass(AppContext.getAppContext(), OrderListActivity.class);
            activity.startActivity(data);
        }

        @Override
        @JavascriptInterface
        public void toShopAdress(String type) {
            Intent data = new Intent();
            data.setClass(AppContext.getAppContext(), EditAddressActivity.class);//EditAddressActivity
            data.putExtra("toShopAddressActivity", type);
            activity.startActivity(data);
        }
    }

    /**
     * Sent as attr_view in the visit events of onResume and onPause.
     */
    public String getViewTag() {
        return "active";
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onPause subtracts this to get the time the page was visible.
            resumeTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());//当前用户正在浏览页面对应的链接
            map.put("attr_view", getViewTag());//当前页面标识
            StatisticsEvent.statisticesOnEvent(activity, "evt_view_page_visit", map);
            Logger.info(TAG, map.toString());

            if (isReYunEnabled()) {
                ReYunSDK.getInstance().trackSessionStart(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to turn off the ReYun session tracking in onResume and onPause.
     */
    protected boolean isReYunEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            pauseTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("attr_link", getUrl());//当前用户正在浏览页面对应的链接
            // For example, a resume at 1000 ms and a pause at 4000 ms report 3000.
            map.put("attr_retention_time", String.valueOf(pauseTime - resumeTime));
            map.put("attr_view", getViewTag());//当前页面标识
            StatisticsEvent.statisticesOnEvent(activity, "evt_end_view_page_visit", map);
            Logger.info(TAG, map.toString());

            if (isReYunEnabled()) {
                ReYunSDK.getInstance().trackSessionEnd(getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
