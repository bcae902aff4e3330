package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;

public class PrivacyStatementActivity extends BaseFragmentActivity implements View.OnClickListener{

    private WebView webView;
    private TextView downloadText;
    private View downloadLayout;
    private Button closeButton;
    private String url;
    /**
     * True until onPageFinished first runs. The download listener also clears it after showing its
     * text notice.
     */
    private boolean loading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement_view);
        url = getIntent().getStringExtra("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (!url.contains("version=") && url.contains("?")) {
            url = url + "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        } else if(!url.contains("version=") && !url.contains("?")) {
            url = url + "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        }
        initWebView();

    }

    private void initWebView() {
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        downloadText = (TextView) findViewById(R.id.webview_download);
        downloadLayout = findViewById(R.id.webview_ll);

        updateBackButton();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        WebSettings.ZoomDensity zoomDensity = getZoomDensity();
        webView.getSettings().setDefaultZoom(zoomDensity);
        // Wide viewport with overview mode fits the page width to the screen. The default zoom
        // comes from getZoomDensity.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        Logger.debug("PrivacyWeb", "loadurl:" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
    }

    /**
     * Low dpi maps to CLOSE, medium to MEDIUM and high to FAR. Any other density keeps the MEDIUM
     * default.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = WebSettings.ZoomDensity.FAR;
            break;
        }
        return zoomDensity;
    }

    /**
     * Most callbacks only log and defer to the default behavior. onPageFinished and
     * shouldOverrideUrlLoading also change state.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug("PrivacyWeb", "webview:onLoadResource");
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("PrivacyWeb", "webview:onPageFinished");
            // Marks the first load as done, so later downloads show downloadLayout instead of the
            // text notice.
            loading = false;
            updateBackButton();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            Logger.debug("PrivacyWeb", "webview:onPageStarted->" + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Logger.debug("PrivacyWeb", "webview:onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            Logger.debug("PrivacyWeb", "webview:onReceivedHttpAuthRequest");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            Logger.debug("PrivacyWeb", "webview:onReceivedLoginRequest");
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("PrivacyWeb", "webview:shouldOverrideUrlLoading");

            if (url != null) {
                if (!url.startsWith("neoshare://")) {
                    PrivacyStatementActivity.this.url = url;
                    view.loadUrl(url);
                }
            }
            return true;
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String downloadUrl, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Logger.debug("PrivacyWeb", "arg0:" + downloadUrl);
            Logger.debug("PrivacyWeb", "download:" + url);
            // A download that starts before any page has finished shows the text notice once and
            // clears loading. Later downloads hide the text and show downloadLayout instead.
            if (loading) {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(R.string.webview_download);
                loading = false;
            } else {
                downloadText.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
            // The file is left to whichever app handles a VIEW intent for the download URL. This
            // activity stores nothing itself.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(downloadUrl);
            if (content_url != null) {
                intent.setData(content_url);
            } else {
                return;
            }
            startActivity(intent);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * The close button is the only view given this listener, so a click ends the activity.
     */
    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history moves the WebView one page back and consumes the key. Without
        // history, the key is left to the default activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            Logger.debug("PrivacyWeb", "onKeyDown");
            webView.goBack();
            updateBackButton();
            return true;
        }
        Logger.debug("PrivacyWeb", "onKeyDown 2");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only writes a debug log. It is called at setup, after each finished page and after stepping
     * back.
     */
    private void updateBackButton() {
        Logger.debug("PrivacyWeb", "setBackwordImageStatus");
    }



}
