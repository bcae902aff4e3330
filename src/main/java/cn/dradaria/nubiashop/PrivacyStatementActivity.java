/*
 * Shows a web page in an embedded WebView and takes the address from the launching intent's "url"
 * extra. onCreate fixes up the scheme, tunes zoom and layout settings and starts the load. It then
 * attaches three handlers: a client that keeps followed links inside the view, a chrome client and
 * a download listener. The back key walks the WebView's history before the default behaviour
 * applies. downloadMode is the state shared between page loading and downloads: it starts true,
 * and a finished page or the first download clears it, which decides whether a download hides the
 * page behind a hint.
 */
package cn.dradaria.nubiashop;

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
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.Logger;

public class PrivacyStatementActivity extends BaseFragmentActivity implements
	View.OnClickListener {
    private WebView webView;
    /**
     * True until a page finishes loading or a download starts; while it is true, a download swaps
     * the page for the download hint.
     */
    private boolean downloadMode = true;
    private TextView downloadHint;
    private View webLayout;
    /**
     * The address being shown. onCreate sets it from the intent, and shouldOverrideUrlLoading
     * replaces it each time it loads a new link; the download listener logs it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.privacy_statement_view);
	url = getIntent().getStringExtra("url");
	if (!url.startsWith("http://") && !url.startsWith("https://")) {
	    url = "http://" + url;
	}
	webView = (WebView) findViewById(R.id.webview);
	downloadHint = (TextView) findViewById(R.id.webview_download);
	webLayout = findViewById(R.id.webview_ll);
	setBackwordImageStatus();
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().supportZoom();
	webView.getSettings().setBuiltInZoomControls(true);
	webView.getSettings().setDefaultFontSize(15);
	// Maps screen density to a default zoom: low density gives CLOSE, medium gives MEDIUM and high
	// gives FAR. Any other value, for example 320 dpi, keeps the MEDIUM default chosen just below.
	int densityDpi = getResources().getDisplayMetrics().densityDpi;
	WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	switch (densityDpi) {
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
	webView.getSettings().setDefaultZoom(zoomDensity);
	webView.getSettings().setUseWideViewPort(true);
	webView.getSettings().setLoadWithOverviewMode(true);
	webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	Logger.debug("zpy", "loadurl:" + url);
	webView.loadUrl(url);
	webView.setWebViewClient(webViewClient);
	webView.setWebChromeClient(webChromeClient);
	webView.setDownloadListener(downloadListener);
    }

    @Override
    public void onClick(View v) {
    }

    private static void setBackwordImageStatus() {
	Logger.debug("zpy", "setBackwordImageStatus");
    }

    private WebViewClient webViewClient = new WebViewClient() {
	public void onLoadResource(WebView view, String url) {
	    Logger.debug("zpy", "webview:onLoadResource");
	    super.onLoadResource(view, url);
	}

	public void onPageFinished(WebView view, String url) {
	    Logger.debug("zpy", "webview:onPageFinished");
	    // Once any page has finished, later downloads keep the page visible instead of switching
	    // to the hint.
	    downloadMode = false;
	    setBackwordImageStatus();
	    super.onPageFinished(view, url);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    Logger.debug("zpy", "webview:onPageStarted->" + url);
	    super.onPageStarted(view, url, favicon);
	}

	public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) {
	    Logger.debug("zpy", "webview:onReceivedError");
	    super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public void onReceivedHttpAuthRequest(WebView view,
		HttpAuthHandler handler, String host, String realm) {
	    Logger.debug("zpy", "webview:onReceivedHttpAuthRequest");
	    super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	public void onReceivedLoginRequest(WebView view, String realm,
		String account, String args) {
	    Logger.debug("zpy", "webview:onReceivedLoginRequest");
	    super.onReceivedLoginRequest(view, realm, account, args);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    Logger.debug("zpy", "webview:shouldOverrideUrlLoading");
	    if ((url != null) && !url.startsWith("neoshare://")) {
		PrivacyStatementActivity.this.url = url;
		view.loadUrl(url);
	    }
	    return true;
	}
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
	public void onReceivedTitle(WebView view, String title) {
	    super.onReceivedTitle(view, title);
	}
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret = false;
	// The key is consumed only while the WebView has history to return to; on the first page it
	// falls through to the superclass.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    Logger.debug("zpy", "onKeyDown");
	    webView.goBack();
	    setBackwordImageStatus();
	    ret = true;
	} else {
	    Logger.debug("zpy", "onKeyDown 2");
	    ret = super.onKeyDown(keyCode, event);
	}
	return ret;
    }

    private DownloadListener downloadListener = new DownloadListener() {

	@Override
	public void onDownloadStart(String downloadUrl, String userAgent,
		String contentDisposition, String mimeType, long contentLength) {
	    Logger.debug("zpy", "arg0:" + downloadUrl);
	    Logger.debug("zpy", "download:" + url);
	    // Only a download that comes before any page has finished hides the web layout and shows
	    // the hint; any later download makes sure the page is visible again.
	    if (downloadMode) {
		downloadHint.setVisibility(View.VISIBLE);
		downloadHint.setText(R.string.webview_download);
		webLayout.setVisibility(View.GONE);
		downloadMode = false;
	    } else {
		downloadHint.setVisibility(View.GONE);
		webLayout.setVisibility(View.VISIBLE);
	    }
	    // In both branches the download address goes out as an ACTION_VIEW intent, so another app
	    // handles the file instead of this WebView.
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    Uri uri = Uri.parse(downloadUrl);
	    if (uri != null) {
		intent.setData(uri);
		startActivity(intent);
	    }
	}
    };
}
