/*
 * A WebView subclass that sets up its own settings when it is built and rewrites each URL given to
 * loadUrl(String) so that it has a scheme and a version query parameter. It hands file downloads
 * to an outside activity through a VIEW intent and reports vertical over-scroll to an optional
 * listener. The three constructors chain into the last one. That constructor runs
 * configureSettings, which installs the webViewClient field and the download listener, and then
 * makes the view focusable. The listener field is read on every over-scroll, so it can be set or
 * cleared at any time.
 */
package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradaria.nubiashop.AppContext;

/**
 * 聚合页面webview
 * 参数配置
 *
 */
public class AggregateWebView extends WebView {

    public AggregateWebView(Context context) {
        this(context, null);
    }

    public AggregateWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AggregateWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.supportZoom();
        settings.setBuiltInZoomControls(true);
        settings.setDefaultFontSize(15);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setTextZoom(100);
        // The default zoom comes from the screen density through getZoomDensity, so it is fixed
        // once, at construction.
        settings.setDefaultZoom(getZoomDensity());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Mixed-content modes exist only from API 21, so older devices keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // setWebContentsDebuggingEnabled is static, so once it is turned on here it applies to
        // every WebView in the process, and only on API 19+ debug runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugUtils.isDebug()) {
            // enable debug WebView
            setWebContentsDebuggingEnabled(true);
        }

        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // webViewClient is already set here because instance field initializers run right after
        // super() returns, before the constructor body calls configureSettings.
        setWebViewClient(webViewClient);
        setDownloadListener(new ViewIntentDownloadListener());
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        if (!url.contains("version=") && url.contains("?")) {
            url = url + "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        } else if (!url.contains("version=") && !url.contains("?")){
            url = url + "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        }

        super.loadUrl(url);
    }

    /**
     * A density of 240 dpi maps to FAR and 120 to CLOSE. A density of 160, and any density not
     * listed, keeps MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case 160:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                break;
        }
        return zoomDensity;
    }

    /**
     * Every download is given to whatever activity handles ACTION_VIEW for its URL, and the user
     * agent, MIME type and length are ignored. NEW_TASK is needed because the start goes through
     * the application context, not an activity.
     */
    private class ViewIntentDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mETypeNum, long contentLength) {
            Uri localUri = Uri.parse(url);
            Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getAppContext().startActivity(localIntent);
            } catch (ActivityNotFoundException e) {
                // No installed activity can open this URL.
            }
        }
    }

    /**
     * Each override calls only the superclass method, so page loads and errors follow
     * WebViewClient's default behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webview, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
            }
        }

    };

    /**
     * The value is true only when the vertical scroll was clamped at a nonzero position, that is
     * at the bottom edge. Clamping at the top, where scrollY is 0, or only horizontally, reports
     * false.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            boolean y = scrollY != 0 && clampedY;
            overScrollListener.onOverScroll(this, y);
        }
    }


    public interface OverScrollListener {
        /**
         *
         * @param webView webview
         * @param editLastFocus  true表示已纵向滚动并到达边界
         */
        void onOverScroll(AggregateWebView webView, boolean editLastFocus);
    }

    /**
     * The field is null until setOnOverScrollListener is called, and passing null stops the
     * callbacks again.
     */
    private OverScrollListener overScrollListener;

    public void setOnOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }
}
