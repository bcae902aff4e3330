/*
 * Shows a product page in a WebView built at runtime, lets the page drive native checkout, cart,
 * sharing, address picking and back navigation, and adds a native color/spec picker dialog. The
 * page's script reaches the activity through the "shopClient" bridge. Bridge and network callbacks
 * return to the main thread through runOnUiThread, View.post or ProductHandler messages keyed by
 * what codes 1, 6, 10, 11 and 13. Actions that need an account first record pending state, then
 * start the login screen with a request code, and onActivityResult resumes the action from that
 * code. A broadcast receiver keeps the cart badge, the page's cart count, the login-dependent
 * reload and share rewards in step with the rest of the app.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.ShareMessageParam;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Spec;
import cn.dradaria.nubiashop.model.SpecItem;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.listener.ShareCallback;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.SelectUserAddress;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.BaseJsInterface;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.SelectOtherAddress;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ShareChannelDialog;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaFlowLayout;
import cn.dradaria.nubiashop.view.ShareDialog;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseFragmentActivity implements OnClickListener {
  private static final String LOG_TAG = ProductDetailActivity.class.getSimpleName();
  private ShareMessageParam mShareMessage;
  private JumpShareGift mShareGift;
  private WebView webView;
  private RelativeLayout webContainer;
  private View cartView;
  private ImageView headOption;
  private View shareView;
  private TextView cartBadge;
  private TextView titleView;
  private PurchaseJsInterface purchaseJsInterface;
  /**
   * Created in onCreate after initViews and cleared of pending messages in onDestroy. Bridge calls
   * and server callbacks post to it instead of touching views themselves.
   */
  private ProductHandler handler;

  /**
   * Holds the activity through a WeakReference, so a queued message does not keep a finished
   * activity reachable. Each case reads the activity again through activityRef.get().
   */
  private static class ProductHandler extends Handler {
    WeakReference<ProductDetailActivity> activityRef;

    public ProductHandler(Looper looper, ProductDetailActivity activity) {
      super(looper);
      activityRef = new WeakReference<ProductDetailActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      Logger.error(LOG_TAG, "handleMessage msg:" + msg.what);
      switch (msg.what) {
        // Add-to-cart failure sent by mRequestListener.onError. The server's description is shown
        // when one came with the error; otherwise the packaged add_to_cart_fail text is used.
        case 1:
          if (msg.obj == null) {
            XToast.showToast(R.string.add_to_cart_fail, Toast.LENGTH_SHORT);
          } else {
            XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
          }
          break;
        // Add-to-cart success. Other screens are told to reload the cart list, and the attribute
        // dialog is closed if it is still open, because the dialog's confirm path leaves it open
        // while the request runs.
        case 6:
          activityRef.get().sendBroadcast(new Intent("action_refresh_cart_list"));
          XToast.showCenterToast(R.string.add_to_cart_succ, Gravity.CENTER, Toast.LENGTH_SHORT);
          if (activityRef.get().attributeDialog != null && activityRef.get().attributeDialog.isShowing()) {
            activityRef.get().attributeDialog.dismiss();
          }
          break;
        // Sent by fetchShareContent once the server share URL has been copied into shareInfo, so
        // the channel dialog opens with that URL.
        case 10:
          activityRef.get().showShareDialog();
          break;
        // Sent by reportShareReward after mShareGift has been replaced by the server reply. An
        // empty gift URL means nothing opens.
        case 11:
          if (!TextUtils.isEmpty(activityRef.get().mShareGift.getUrl())) {
            Logger.error(LOG_TAG, "share success reward url:" + activityRef.get().mShareGift.getUrl());
            activityRef.get().openRookieBag(activityRef.get().mShareGift.getUrl());
          }
          break;
        // Passes a received address string into the page by running
        // getReceiveAddressCallback('...') in the WebView. The text is escaped first so quotes or
        // line breaks in an address cannot end the JS literal early.
        case 13:
          if (msg.obj != null) {
            try {
              if (activityRef.get().webView != null)
                activityRef.get().webView.loadUrl("javascript:getReceiveAddressCallback('" + escapeJs((String) msg.obj) + "')");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  // 转义字符串，避免破坏 JS 字符串字面量
  private static String escapeJs(String value) {
    // Backslashes are doubled before quotes and line breaks are escaped; in the other order the
    // backslashes added for quotes would be doubled again. Example: it's\n becomes it\'s\\n as JS
    // source, which reads back as the original text.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_detail);
    // The WebView is created in code and placed in the webview container. releaseWebView relies on
    // this parent to detach it before destroy.
    webContainer = (RelativeLayout) findViewById(R.id.webview);
    webView = new WebView(this);
    webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    webContainer.addView(webView);
    // loadIntent must run before initViews, which reads pageTitle, and before the first load,
    // which uses the normalized loadUrl.
    loadIntent(getIntent());
    initViews();
    handler = new ProductHandler(this.getMainLooper(), this);
    // Listens for cart-count changes, login-state changes and the two share-success actions. See
    // actionReceiver; unregistered in onDestroy.
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_refresh_cart_count");
    filter.addAction("cn.dradaria.loginstate.change");
    filter.addAction("weixin_share_success");
    filter.addAction("sina_share_successe");
    registerReceiver(actionReceiver, filter);
    // extraHeaders goes with every loadUrl call made here: the app version plus isinapk=1. It is
    // filled before the first load so that load also carries it.
    extraHeaders.put("version", NetworkUtils.getVersionName(AppContext.getAppContext()));
    extraHeaders.put("isinapk", "1");
    webView.loadUrl(loadUrl, extraHeaders);
  }

  /**
   * Current page address. loadIntent normalizes it and onPageStarted may add a version query.
   * Later reloads (retry, login change, new intent) go back to this value rather than to the page
   * the user navigated to.
   */
  private String loadUrl = "";
  private String pageTitle = "";
  /**
   * Page titles cached by URL from titleChromeClient, so onPageFinished can restore a page's title
   * when history navigation does not deliver a new one. Recreated on every loadIntent.
   */
  private HashMap<String, String> titleByUrl;

  private void loadIntent(Intent intent) {
    loadUrl = intent.getStringExtra("load_url");
    Logger.error(LOG_TAG, "initData url:" + loadUrl);
    if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
      loadUrl = "http://" + loadUrl;
    }
    if (!loadUrl.contains("version=") && loadUrl.contains("?")) {
      loadUrl += "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
    } else if (!loadUrl.contains("version=") && !loadUrl.contains("?")) {
      loadUrl += "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
    }
    // Reads the title from getIntent(), the activity's stored intent, not from the intent
    // argument. A blank title lets titleChromeClient show the page's own title.
    pageTitle = getIntent().getStringExtra("title");
    titleByUrl = new HashMap<>();
  }

  private void initViews() {
    cartView = findViewById(R.id.web_cart);
    headOption = (ImageView) findViewById(R.id.head_option);
    headOption.setImageDrawable(getResources().getDrawable(R.drawable.ns_action_bar_option));
    cartView.setOnClickListener(this);
    cartBadge = (TextView) this.findViewById(R.id.text_red_point);
    // Seeds the badge from the stored cart_count preference. Later updates arrive through
    // actionReceiver. Zero or negative hides the badge.
    int count = PrefEditor.readPrivateInt(AppContext.getAppContext(), "cart_count", 0);
    if (count > 0) {
      cartBadge.setText("" + count);
      cartBadge.setVisibility(View.VISIBLE);
    } else {
      cartBadge.setVisibility(View.GONE);
    }
    cartView.setVisibility(View.VISIBLE);
    shareView = findViewById(R.id.web_share);
    shareView.setOnClickListener(this);
    shareView.setVisibility(View.VISIBLE);
    titleView = (TextView) findViewById(R.id.web_title);
    titleView.setOnClickListener(this);
    // With no title extra the header stays empty until titleChromeClient receives the page title.
    if (!TextUtils.isEmpty(pageTitle))
      titleView.setText(pageTitle);
    setupWebView();
    loadingView = (LoadingView) findViewById(R.id.loading);
    // The retry button undoes what pageClient's error callbacks did. It reloads loadUrl with the
    // headers, hides the failure view and shows the web container again. An empty loadUrl makes it
    // do nothing.
    loadingView.setRefreshClick(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(loadUrl)) {
          webView.loadUrl(loadUrl, extraHeaders);
          loadingView.hideLoading();
          webContainer.setVisibility(View.VISIBLE);
        }
      }
    });
    // Start as empty instances so their getters work before any server reply. fetchShareContent
    // and reportShareReward replace them.
    mShareMessage = new ShareMessageParam();
    mShareGift = new JumpShareGift();
  }

  private LoadingView loadingView;

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Re-reads the URL, then posts the reload to the WebView's queue so it runs after the current
    // intent handling has finished.
    loadIntent(intent);
    if (webView != null)
      webView.post(new Runnable() {

        @Override
        public void run() {
          webView.loadUrl(loadUrl, extraHeaders);
        }
      });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // A title tap acts as back: web history first, then the activity's own back handling.
      case R.id.web_title:
        if (webView.canGoBack())
          webView.goBack();
        else
          onBackPressed();
        break;
      case R.id.web_cart:
        startActivity(new Intent(this, CartActivity.class));
        break;
      case R.id.web_share:
        // The overflow menu opens only after the page has supplied share data through
        // getShareContent or ShareProduct; until then the share button does nothing.
        if (shareInfo != null) {
          showMenu(view);
        }
        break;
      case R.id.btn_immediately_buy:
        // A spec with its own URL goes straight to that page, after a login check with request
        // code 0. Otherwise the attribute dialog is shown when there are specs or colors, and the
        // purchase goes ahead directly when there are neither.
        if (!TextUtils.isEmpty(spec.getUrl())) {
          if (checkLogin(0)) {
            Intent intent = new Intent(ProductDetailActivity.this, WebActivity.class);
            intent.putExtra("load_url", spec.getUrl());
            startActivity(intent);
          }
          break;
        }
        if (hasSpecs || !spec.getColorSpecList().isEmpty()) {
          showAttributeDialog(false);
        } else {
          onBuyNow();
        }
        break;
      case R.id.iv_cart:
        // Same choice as buy-now, but the dialog opens in add-to-cart mode and the direct path is
        // onAddToCart.
        if (hasSpecs || !spec.getColorSpecList().isEmpty()) {
          showAttributeDialog(true);
        } else {
          onAddToCart();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Inflates a four-entry popup under the share button, offset 50 px right and 20 px up, at
   * wrap-content size (-2). Message and collection entries need login and network; otherwise they
   * start login with request codes 10 and 9, which onActivityResult maps back to the same screens.
   * Each entry dismisses the popup after acting.
   */
  private void showMenu(View view) {
    View layout = LayoutInflater.from(this).inflate(R.layout.popuplayout, null, false);
    LinearLayout message = (LinearLayout) layout.findViewById(R.id.menu_message);
    LinearLayout homepage = (LinearLayout) layout.findViewById(R.id.menu_homepage);
    LinearLayout search = (LinearLayout) layout.findViewById(R.id.menu_search);
    LinearLayout mine = (LinearLayout) layout.findViewById(R.id.menu_follow);
    final PopupWindow window = new PopupWindow(layout, -2, -2, true);
    window.setTouchable(true);
    // The interceptor returns false, so touches are not consumed here and reach the popup's own
    // views.
    window.setTouchInterceptor(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    // Gives the popup a transparent background drawable instead of none.
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.showAsDropDown(view, 50, -20);
    message.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
          intent.setClass(ProductDetailActivity.this, MessageActivity.class);
          ProductDetailActivity.this.startActivity(intent);
        } else {
          intent.setClass(ProductDetailActivity.this, InitActivity.class);
          ProductDetailActivity.this.startActivityForResult(intent, 10);
        }
        window.dismiss();
      }
    });

    homepage.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        // Returns to the main screen with the continue_buy action and finishes this screen, so
        // back does not return to the product.
        intent.setClass(ProductDetailActivity.this, MainActivity.class);
        intent.setAction("continue_buy");
        ProductDetailActivity.this.startActivity(intent);
        ProductDetailActivity.this.finish();
        window.dismiss();
      }
    });

    search.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(ProductDetailActivity.this, SearchActivity.class);
        ProductDetailActivity.this.startActivity(intent);
        window.dismiss();
      }
    });

    mine.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
          intent.setClass(ProductDetailActivity.this, MyCollectionActivity.class);
          ProductDetailActivity.this.startActivity(intent);
        } else {
          intent.setClass(ProductDetailActivity.this, InitActivity.class);
          ProductDetailActivity.this.startActivityForResult(intent, 9);
        }
        window.dismiss();
      }
    });
  }

  // 上次分享时间
  private long lastShareClickTime = 0L;
  // 页面开始时间
  private long pageStartTime = 0L;
  // 页面结束时间
  private long pageEndTime = 0L;

  /**
   * Ignores calls within 1000 ms of the last accepted one. The channel list passed to
   * ShareChannelDialog differs in its last entry for shareType 0 and other types. If building the
   * dialog throws, the error is logged and shareCallback reports failure; the timestamp is still
   * updated, so a retry within a second is dropped.
   */
  private void showShareDialog() {
    long current = System.currentTimeMillis();
    if (current - lastShareClickTime > 1000) {
      try {
        if (shareType != 0) {
          new ShareChannelDialog(ProductDetailActivity.this, "1,2,3,4,5,7", shareInfo, shareCallback);
        } else {
          new ShareChannelDialog(ProductDetailActivity.this, "1,2,3,4,5,6", shareInfo, shareCallback);
        }
      } catch (Exception e) {
        Logger.warn(LOG_TAG, Log.getStackTraceString(e));
        shareCallback.onShareFail();
      }
      lastShareClickTime = current;
    }
  }

  /**
   * Shows the network_is_invalid toast as a side effect when offline. Callers test login first, so
   * a logged-out user does not get this toast.
   */
  private boolean isNetworkAvailable() {
    if (NetworkUtils.isNetworkAvailable(this)) {
      return true;
    } else {
      XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
      return false;
    }
  }

  /**
   * Opens the reward page returned by the share-gift request in NewRookieBagActivity. An empty URL
   * is ignored.
   */
  private void openRookieBag(String url) {
    if (!TextUtils.isEmpty(url)) {
      Intent intent = new Intent(this, NewRookieBagActivity.class);
      intent.putExtra("load_url", url);
      startActivity(intent);
    }
  }

  @Override
  public void onBackPressed() {
    // Steps back through web history before leaving the screen.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  /**
   * Clears the decor view's children before finishing, so the window's view tree is detached
   * before onDestroy tears down the WebView.
   */
  @Override
  public void finish() {
    ((ViewGroup) getWindow().getDecorView()).removeAllViews();
    super.finish();
  }

  @Override
  protected void onDestroy() {
    try {
      // Retention time is milliseconds from the last onPageStarted to now. Example: started at
      // 10000, destroyed at 25000, reports "15000". It is written into the bridge's last report
      // map, so it must run before purchaseJsInterface is destroyed and set to null below; any
      // failure here is caught so cleanup still runs.
      pageEndTime = System.currentTimeMillis();
      purchaseJsInterface.getLastReportMap().put("attr_retention_time", "" + (pageEndTime - pageStartTime));
      StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_end_view_product_buy", purchaseJsInterface.getLastReportMap());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Dropping queued messages means no toast, dialog or JS call is made after the activity is
    // gone.
    handler.removeCallbacksAndMessages(null);
    if (purchaseJsInterface != null) {
      purchaseJsInterface.onDestroy();
      purchaseJsInterface = null;
    }
    if (webView != null) {
      // Removes the bridge under the same name it was added with in setupWebView before the
      // WebView is destroyed.
      webView.removeJavascriptInterface("shopClient");
    }
    releaseWebView();
    if (actionReceiver != null)
      unregisterReceiver(actionReceiver);
    if (guestAddressDialog != null)
      guestAddressDialog.onDestroy();
    super.onDestroy();
  }

  /**
   * Detaches the WebView from its container, destroys it and nulls the field. The null checks
   * elsewhere (onNewIntent, bridge calls, receiver) then skip work once the screen is gone.
   */
  private void releaseWebView() {
    if (webView != null) {
      webView.removeAllViews();
      ((ViewGroup) webView.getParent()).removeView(webView);
      webView.setTag(null);
      webView.destroy();
      webView = null;
    }
  }

  /**
   * Responds only to the add_to_cart request code. Success sends message 6; failure sends message
   * 1 with the server description when present, so toasts and dialog handling happen on the main
   * thread.
   */
  private RequestCallback mRequestListener = new RequestCallback() {
    @Override
    public void onComplete(Object object, String requestCode) {
      Logger.error(LOG_TAG, "mRequestListener onComplete requestCode:" + requestCode);
      if ("add_to_cart".equals(requestCode)) {
        handler.sendEmptyMessage(6);
      }
    }

    @Override
    public void onError(AppException e, String requestCode) {
      Logger.error(LOG_TAG, "mRequestListener onError requestCode:" + requestCode);
      if ("add_to_cart".equals(requestCode)) {
        Message msg = handler.obtainMessage(1);
        if (e != null && !TextUtils.isEmpty(e.getDescription())) {
          msg.obj = e.getDescription();
        }
        msg.sendToTarget();
      }
    }
  };
  /**
   * Kept in fields so onDestroy can release the guest dialog. Both are rebuilt on every bridge
   * request rather than reused.
   */
  private SelectOtherAddress guestAddressDialog;
  private SelectUserAddress addressDialog;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.error(LOG_TAG, "onActivityResult resultCode:" + resultCode + " requestCode:" + requestCode);
    // Only result code 1 from the login screen resumes an action. The request code says which: 4
    // cart, 5 checkout, 7 the action recorded by the bridge, 8 to 10 screen navigation, 12 share
    // content.
    if (resultCode == 1) {
      Intent aboutIntent = new Intent();
      switch (requestCode) {
        case 4:
          doCart();
          break;
        case 5:
          doCheckout();
          break;
        case 7:
          // For request 7 a recorded cart JSON wins over recorded checkout ids. All three pending
          // values are cleared afterwards, pendingBuyFrom to "-1" rather than null, so a later
          // login does not replay the action.
          if (!TextUtils.isEmpty(pendingCartJson)) {
            if (resultCode != Activity.RESULT_CANCELED)
              addToCart2(pendingCartJson);
          } else if (!TextUtils.isEmpty(pendingCheckoutIds) && !TextUtils.isEmpty(pendingBuyFrom)) {
            openCheckout(pendingCheckoutIds, pendingBuyFrom);
          }
          pendingCartJson = null;
          pendingCheckoutIds = null;
          pendingBuyFrom = "-1";
          break;
        case 8:
          aboutIntent.setClass(this, MyShareActivity.class);
          this.startActivity(aboutIntent);
          break;
        case 9:
          aboutIntent.setClass(this, MyCollectionActivity.class);
          this.startActivity(aboutIntent);
          break;
        case 10:
          aboutIntent.setClass(this, MessageActivity.class);
          this.startActivity(aboutIntent);
          break;
        case 12:
          fetchShareContent();
          break;
        default:
          break;
      }
    }

    // Results with request code 32973 go to the share helper's SSO handler when one exists.
    if (requestCode == 32973) {
      Logger.debug("Share", "onActivityResult weibo");
      if (ShareHelper.getInstance() != null && ShareHelper.getInstance().getSsoHandler() != null)
        ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
    }
    // Every result is also passed to the Tencent SDK with a listener that ignores all outcomes.
    Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
      @Override
      public void onError(UiError uiError) {
      }

      @Override
      public void onComplete(Object response) {
      }

      @Override
      public void onCancel() {
      }

    });
  }

  @SuppressLint("NewApi")
  private void setupWebView() {
    // JavaScript must be on for the page to reach the shopClient bridge added at the end of this
    // method.
    webView.getSettings().setJavaScriptEnabled(true);
    // 设置可以支持缩放
    webView.getSettings().supportZoom();
    // 设置出现缩放工具
    webView.getSettings().setBuiltInZoomControls(true);
    // 初始默认字体大小
    webView.getSettings().setDefaultFontSize(15);
    // Text zoom pinned at 100 keeps page text from following the system font scale.
    webView.getSettings().setTextZoom(100);
    ZoomDensity density = getZoomDensity();
    webView.getSettings().setDefaultZoom(density);
    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    // Wide viewport together with overview mode lays the page out at its declared width and scales
    // it to fit the screen.
    webView.getSettings().setUseWideViewPort(true);

    webView.getSettings().setLoadWithOverviewMode(true);

    webView.setWebChromeClient(titleChromeClient);

    webView.setWebViewClient(pageClient);
    // Remote debugging of page contents is switched on only in debug builds, and only on KitKat or
    // newer, where the call exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (DebugUtils.isDebug()) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setDomStorageEnabled(true);

    purchaseJsInterface = new PurchaseJsInterface(webView, this);
    webView.addJavascriptInterface(purchaseJsInterface, "shopClient");
  }

  /**
   * Maps low density to CLOSE, medium to MEDIUM and high to FAR. Any other density, for example
   * 320 dpi, keeps the MEDIUM default.
   */
  private android.webkit.WebSettings.ZoomDensity getZoomDensity() {
    int dengsity = getResources().getDisplayMetrics().densityDpi;
    android.webkit.WebSettings.ZoomDensity density = ZoomDensity.MEDIUM;
    switch (dengsity) {
      case DisplayMetrics.DENSITY_LOW:
        density = ZoomDensity.CLOSE;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        density = ZoomDensity.MEDIUM;
        break;
      case DisplayMetrics.DENSITY_HIGH:
        density = ZoomDensity.FAR;
        break;
    }
    return density;
  }

  private WebChromeClient titleChromeClient = new WebChromeClient() {

    // Shows the page title only when no title extra was supplied, and caches it under the page URL
    // for onPageFinished.
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      Logger.verbose("title:" + title + ",url:" + view.getUrl());
      if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
        titleView.setText(title);
        titleByUrl.put(view.getUrl(), title);
      }
    }
  };

  private Map extraHeaders = new HashMap();
  private WebViewClient pageClient = new WebViewClient() {
    @Override
    public void onPageFinished(WebView view, String url) {
      Logger.error(LOG_TAG, "onPageFinished:" + url);
      super.onPageFinished(view, url);

      if (!TextUtils.isEmpty(titleByUrl.get(url)))
        titleView.setText(titleByUrl.get(url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      Logger.error(LOG_TAG, "onPageStarted:" + loadUrl);
      // 页面开始访问
      pageStartTime = System.currentTimeMillis();
      if (!loadUrl.contains("version=")) {
        if (!loadUrl.contains("?"))
          loadUrl += "?version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        else
          loadUrl += "&version=" + NetworkUtils.getVersionName(AppContext.getAppContext());
        webView.loadUrl(loadUrl, extraHeaders);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean shouldOverrideUrlLoading = true;
      Logger.error(LOG_TAG, "shouldOverrideUrlLoading:" + url);
      if (url.contains("account.shop.example") || url.contains("account-test.shop.example")) {
        goLogin();
      } else if (isProductUrl(url)) {
        shouldOverrideUrlLoading = false;
      } else {
        openWebPage(url);
      }
      return shouldOverrideUrlLoading;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        loadingView.showFailedView();
        webContainer.setVisibility(View.GONE);
      }
    };

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      if (request.isForMainFrame()) {
        loadingView.showFailedView();
        webContainer.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Case and space differences are ignored before a plain substring test. Example:
   * ...?A=Show.Product.Show&id=3 counts as a product link.
   */
  private boolean isProductUrl(String url) {
    return url.toLowerCase().replace(" ", "").contains("a=show.product.show");
  }

  private void openWebPage(String url) {
    Intent intent = new Intent(ProductDetailActivity.this, WebActivity.class);
    intent.putExtra("load_url", url);
    startActivity(intent);
  }

  /**
   * shareInfo is set by the bridge and gates the share menu. The pending fields keep a bridge
   * action across the login round trip for request code 7.
   */
  private ShareInfo shareInfo;
  private String pendingCartJson;
  private String pendingCheckoutIds;
  private String pendingBuyFrom;

  private class PurchaseJsInterface extends BaseJsInterface {
    public PurchaseJsInterface(WebView webView, Activity activity) {
      super(webView, activity);
    }

    @JavascriptInterface
    public void checkoutJava(String checkoutIds, String buyFrom) {
      Logger.debug(LOG_TAG, "checkout:" + checkoutIds);
      long timeMillis = System.currentTimeMillis();
      if (Math.abs(lastCheckoutTime - timeMillis) >= 800) {
        lastCheckoutTime = timeMillis;
        pendingCheckoutIds = checkoutIds;
        pendingBuyFrom = buyFrom;
        pendingCartJson = null;
        if (!Account.INSTANCE.getLoginStatus()) {
          goLogin();
        } else {
          openCheckout(checkoutIds, buyFrom);
        }
      }
    }

    @JavascriptInterface
    public void addToCart(String cartJson, String checkedJson) {
      Logger.info(LOG_TAG, "addToCart:" + cartJson + ";");
      long timeMillis = System.currentTimeMillis();
      if (Math.abs(lastAddToCartTime - timeMillis) >= 800) {
        lastAddToCartTime = timeMillis;
        pendingCartJson = cartJson;
        if (!Account.INSTANCE.getLoginStatus()) {
          goLogin();
        } else {
          addToCart2(cartJson);
        }
      }
    }

    @JavascriptInterface
    public void addCartNumber(final int cartNumber, String skuid) {

      if (webView != null) {
        webView.post(new Runnable() {
          @Override
          public void run() {
            Account.INSTANCE.setCartNum(cartNumber);
            sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", cartNumber));
            sendBroadcast(new Intent("action_refresh_cart_list"));
          }
        });
      }
      HashMap<String, String> map = new HashMap<>();
      map.put("product_id", skuid);
      StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "cart", map);
    }

    // 保存分享内容
    @JavascriptInterface
    public void getShareContent(String shareUrl, String shareImage, String shareTitle) {
      // Share data is replaced only when both URL and title are present, so a partial call keeps
      // the previous shareInfo and the share menu's gating.
      Logger.debug("Share", "url:" + shareUrl);
      Logger.debug("Share", "image:" + shareImage);
      Logger.debug("Share", "content:" + shareTitle);
      if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle)) {
        shareInfo = new ShareInfo(shareTitle, shareImage, "", shareUrl);
      }
    }

    @JavascriptInterface
    public void ShareProduct(String sharetype, String productId, String shareImage, String shareproductName, String shareprice, String shareLink) {
      // 分享
      shareInfo = new ShareInfo(shareproductName, shareImage, shareprice, shareLink);
      // productId must be numeric text, or parseInt throws after shareInfo has already been
      // replaced. Type "-1" only stores the data. "0" opens the channel dialog. "1" fetches a
      // server share URL when logged in and online, or starts login with request code 12, whose
      // result calls fetchShareContent. The share statistic is sent for every type except "-1".
      shareInfo.setProductId(Integer.parseInt(productId));
      if (!sharetype.equals("-1")) {
        if (sharetype.equals("0")) {
          shareType = 0;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showShareDialog();
            }
          });
        } else if (sharetype.equals("1")) {
          shareType = 1;
          if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
            fetchShareContent();
          } else {
            Intent intent = new Intent();
            intent.setClass(ProductDetailActivity.this, InitActivity.class);
            ProductDetailActivity.this.startActivityForResult(intent, 12);
          }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("attr_spec_id", productId);
        map.put("attr_link", shareLink);
        map.put("attr_view", "product_detail");
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "evt_share", map);
      }
    }

    // 分享活动
    @JavascriptInterface
    public void toCollageShopping(final String url, final String collageImage, final String collageTitle, String shareTitle, final String shareImage,
        final String shareContent, final String shareUrl) {
      // Saves every argument in the activity's collage fields, so the share-success dialog can
      // open this same dialog again. The local shareInfo and shareCallback shadow the fields and
      // are not kept.
      shareType = 2;
      ProductDetailActivity.this.collageUrl = url;
      ProductDetailActivity.this.collageImage = collageImage;
      ProductDetailActivity.this.collageTitle = collageTitle;
      ProductDetailActivity.this.collageShareTitle = shareTitle;
      ProductDetailActivity.this.collageShareImage = shareImage;
      ProductDetailActivity.this.collageShareContent = shareContent;
      ProductDetailActivity.this.collageShareUrl = shareUrl;

      final ShareInfo shareInfo = new ShareInfo(shareTitle, shareImage, shareContent, shareUrl);
      final ShareCallback shareCallback = new ShareCallback() {

        @Override
        public void onShareSuccess() {
          showShareSuccessDialog();
        }

        @Override
        public void onShareFail() {
          XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareCancel() {
          XToast.showToast("取消分享", Toast.LENGTH_SHORT);
        }
      };

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          new ShareDialog(ProductDetailActivity.this, url, collageImage, collageTitle, shareInfo, shareCallback);
        }
      });
    }

    /**
     * At most one dialog is opened per 1000 ms, using a static timestamp shared by all instances
     * of this screen. Logged-in users get the account address picker; guests get the other picker,
     * shown only if the activity is not destroyed. Both get the handler. The statistic is sent on
     * every call, even when throttled.
     */
    @JavascriptInterface
    public void getReceiveAddress() {
      long timeNow = System.currentTimeMillis();
      if (timeNow - lastAddressTime > 1000) {
        ProductDetailActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              if (Account.INSTANCE.getLoginStatus()) {
                addressDialog = new SelectUserAddress(ProductDetailActivity.this, R.style.BeanDialogTheme, handler);
              } else {
                guestAddressDialog = new SelectOtherAddress(ProductDetailActivity.this, R.style.BeanDialogTheme, handler);
                if (!isDestroyed())
                  guestAddressDialog.show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        lastAddressTime = timeNow;
      }
      HashMap<String, String> map1 = new HashMap<>();
      map1.put("receive_address", "receive_address");
      StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "receive_address", map1);
    }

    /**
     * Returns true exactly when the user is logged in, before the posted lookup has run; it does
     * not report whether an address was found. The lookup dialog gets the handler like
     * getReceiveAddress.
     */
    @JavascriptInterface
    public boolean getUserDefaultfAddress() {
      boolean isDefaultAddressExist = false;
      if (Account.INSTANCE.getLoginStatus()) {
        // 已经登录
        isDefaultAddressExist = true;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              addressDialog = new SelectUserAddress(ProductDetailActivity.this, R.style.BeanDialogTheme, handler);
              addressDialog.getDefaultAddress();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      return isDefaultAddressExist;
    }

    /**
     * Mirrors the activity's back handling on the main thread, checking the WebView has not been
     * released.
     */
    @JavascriptInterface
    public void onBackPressed() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (webView != null && webView.canGoBack()) {
            webView.goBack();
          } else {
            finish();
          }
        }
      });
    }
  }

  /**
   * Does nothing unless both the ids and the buy source are non-empty. is_cart is 0 for this entry
   * point.
   */
  private void openCheckout(String checkoutIds, String finalBuyFrom) {
    if (!TextUtils.isEmpty(checkoutIds) && !TextUtils.isEmpty(finalBuyFrom)) {
      Intent aboutIntent = new Intent();
      aboutIntent.putExtra("cartParam", checkoutIds);
      aboutIntent.putExtra("buyFrom", finalBuyFrom);
      aboutIntent.putExtra("is_cart", 0);
      aboutIntent.setClass(this, SubmitOrderActivity.class);
      startActivity(aboutIntent);
    }
  }

  /**
   * The value it receives, the bridge's cart JSON in the request-7 path, is sent to the cart
   * service as given and also recorded as the product_id of the cart statistic. The response comes
   * back through mRequestListener.
   */
  private void addToCart2(String skuid) {
    if (!TextUtils.isEmpty(skuid)) {
      SaleService.addMerchandiseToCart(mRequestListener, skuid, Account.INSTANCE.getTokenId());
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("product_id", skuid);
      StatisticsEvent.statisticesOnEvent(this, "cart", map);
    }
  }

  /**
   * Request code 7 ties the login result to the pending fields recorded by the bridge.
   */
  private void goLogin() {
    Intent intent = new Intent(this, InitActivity.class);
    startActivityForResult(intent, 7);
  }

  private NubiaFlowLayout.OnItemClickListener colorClickListener = new NubiaFlowLayout.OnItemClickListener() {

    @Override
    public void onItemClick(ViewGroup parent, View child, int position, Object o) {
      onColorSelected(position, o);
    }
  };

  /**
   * A spec chip does nothing beyond a toast until a color is chosen, since the spec list depends
   * on the color.
   */
  private NubiaFlowLayout.OnItemClickListener specClickListener = new NubiaFlowLayout.OnItemClickListener() {

    @Override
    public void onItemClick(ViewGroup parent, View child, int position, Object o) {
      if (TextUtils.isEmpty(selectedColor)) {
        XToast.showToast(R.string.choose_color, Toast.LENGTH_LONG);
      } else {
        onSpecSelected(position);
      }
    }
  };

  private Spec spec;
  /**
   * Whether the second-level spec row is shown. It also decides which validation the confirm
   * button applies.
   */
  private boolean hasSpecs;
  private SpecAdapter specAdapter;
  private ColorAdapter colorAdapter;
  private DialogPlus attributeDialog;
  private NubiaFlowLayout colorFlowLayout;
  private NubiaFlowLayout specFlowLayout;
  Button confirmButton;

  /**
   * Chips for the second spec level. Before setSpecItems it shows plain names; after it shows
   * SpecItem objects whose isEnable flags onColorSelected sets for the chosen color. Holds at most
   * one selected position.
   */
  private class SpecAdapter extends BaseAdapter {
    private List<String> specNames;
    private List<SpecItem> specItems;
    private SparseBooleanArray selectedMap;

    public SpecAdapter(List<String> specNames) {
      this.specNames = specNames;
      selectedMap = new SparseBooleanArray();
    }

    public void setSpecItems(List<SpecItem> specItems) {
      this.specItems = specItems;
      selectedMap.clear();
    }

    /**
     * Single choice with toggle. Example: 2 selected, tap 2, then none is selected and
     * selectedItem is null; tap 3, then only 3 is selected and selectedItem is item 3. A position
     * of -1 matches nothing, so every chip is cleared while selectedItem keeps its old value.
     */
    public void toggleSelection(int position) {
      int count = getCount();
      for (int i = 0; i < count; i++) {
        if (i == position) {
          selectedMap.put(i, !selectedMap.get(i, false));
          if (selectedMap.get(i)) {
            selectedItem = specItems.get(position);
          } else {
            selectedItem = null;
          }
        } else {
          selectedMap.put(i, false);
        }
      }
    }

    @Override
    public int getCount() {
      return specItems == null ? specNames.size() : specItems.size();
    }

    @Override
    public Object getItem(int position) {
      return specItems == null ? specNames.get(position) : specItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * The item_spec layout's root is used as the TextView itself. Items not enabled for the
     * current color are greyed, made unclickable and hidden. Enabled items get red text on the
     * chosen background when selected, black otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView specView;
      if (convertView == null) {
        convertView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.item_spec, parent, false);
        specView = (TextView) convertView;
      } else {
        specView = (TextView) convertView;
      }
      Object o = getItem(position);
      if (selectedMap != null && selectedMap.get(position, false)) {
        specView.setTextColor(getResources().getColor(R.color.color_red_100));
        specView.setBackgroundResource(R.drawable.ns_button_chose);
      } else {
        specView.setBackgroundResource(R.drawable.ns_button_bg);
        specView.setTextColor(getResources().getColor(R.color.black));
      }
      if (o instanceof SpecItem) {
        SpecItem item = (SpecItem) o;
        specView.setText(item.getSpecValue());
        if (item.isEnable) {
          if (item.isStock()) {
            specView.setEnabled(true);
            specView.setClickable(true);
          } else {
            specView.setEnabled(true);
            specView.setClickable(true);
          }
          specView.setTextColor(getResources().getColor(R.color.black));
          if (selectedMap != null && selectedMap.get(position, false)) {
            specView.setTextColor(getResources().getColor(R.color.color_red_100));
            specView.setBackgroundResource(R.drawable.ns_button_chose);
          } else {
            specView.setBackgroundResource(R.drawable.ns_button_bg);
            specView.setTextColor(getResources().getColor(R.color.black));
          }
        } else {
          specView.setEnabled(false);
          specView.setClickable(false);
          specView.setTextColor(getResources().getColor(R.color.ark_color_gray));
          // 如果一个商品的颜色系列不包含某个子规格,那么就直接移除子规格的显示
          specView.setVisibility(View.GONE);
        }
      } else {
        specView.setText((String) o);
      }
      return specView;
    }
  }

  /**
   * Color chips with the same single-choice toggle as SpecAdapter, but writing the activity's
   * selectedColor instead of selectedItem.
   */
  private class ColorAdapter extends BaseAdapter {
    private List<String> colorNames;
    private SparseBooleanArray selectedMap;

    public ColorAdapter(List<String> colorNames) {
      this.colorNames = colorNames;
      selectedMap = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
      int count = getCount();
      for (int i = 0; i < count; i++) {
        if (i == position) {
          selectedMap.put(i, !selectedMap.get(i, false));
          if (selectedMap.get(i)) {
            selectedColor = colorNames.get(position);
          } else {
            selectedColor = null;
          }
        } else {
          selectedMap.put(i, false);
        }
      }
    }

    @Override
    public int getCount() {
      return colorNames.size();
    }

    @Override
    public Object getItem(int position) {
      return getColorName(position);
    }

    public String getColorName(int position) {
      return colorNames.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView specView;
      if (convertView == null) {
        convertView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.item_spec, parent, false);
        specView = (TextView) convertView;
      } else {
        specView = (TextView) convertView;
      }
      if (selectedMap != null && selectedMap.get(position, false)) {
        specView.setTextColor(getResources().getColor(R.color.color_red_100));
        specView.setBackgroundResource(R.drawable.ns_button_chose);
      } else {
        specView.setBackgroundResource(R.drawable.ns_button_bg);
        specView.setTextColor(getResources().getColor(R.color.black));
      }
      specView.setText(getColorName(position));
      return specView;
    }
  }

  private ImageView productImage;
  private TextView priceView;
  private TextView attributeView;
  /**
   * Static, so the address-dialog throttle is shared across instances of this activity.
   */
  private static long lastAddressTime = 0L;

  /**
   * Builds a new dialog layout on each call and starts it with the default spec item's price and
   * image. The spec row and its adapter exist only when hasSpecs, so spec code elsewhere relies on
   * that flag.
   */
  private void showAttributeDialog(final boolean addToCart) {
    View layout = LayoutInflater.from(this).inflate(R.layout.dialog_product_attribute_choose, null);

    productImage = (ImageView) layout.findViewById(R.id.iv_product);
    priceView = (TextView) layout.findViewById(R.id.tv_product_price);
    attributeView = (TextView) layout.findViewById(R.id.tv_product_attribute);
    View specViewGroup = layout.findViewById(R.id.layout_attribute_spec);
    ImageView closeDialog = (ImageView) layout.findViewById(R.id.iv_close_dialog);
    confirmButton = (Button) layout.findViewById(R.id.btn_confirm_attribute);

    showPrice(spec.getDefaultSpecItem().getPrice());
    NeoImageLoader.getInstance().displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));

    colorFlowLayout = (NubiaFlowLayout) layout.findViewById(R.id.flow_color);
    colorAdapter = new ColorAdapter(spec.getColors());
    colorFlowLayout.setAdapter(colorAdapter);
    colorFlowLayout.refresh();
    colorFlowLayout.setOnItemClickListener(colorClickListener);

    if (hasSpecs) {
      specViewGroup.setVisibility(View.VISIBLE);
      specFlowLayout = (NubiaFlowLayout) layout.findViewById(R.id.flow_spec);
      specAdapter = new SpecAdapter(spec.getAllSpec());
      specFlowLayout.setAdapter(specAdapter);
      specFlowLayout.refresh();
      specFlowLayout.setOnItemClickListener(specClickListener);
    } else {
      specViewGroup.setVisibility(View.GONE);
    }
    // Preselects a color: the first one when no defaultSpecId is set, otherwise each color whose
    // list holds that id. The break leaves only the inner loop, so the outer loop goes on scanning
    // the remaining colors.
    if (colorAdapter.getCount() > 0) {
      if (TextUtils.isEmpty(defaultSpecId)) {
        onColorSelected(0, spec.getColors().get(0));
      } else {
        List<String> colors = spec.getColors();
        for (String name : colors) {
          List<SpecItem> list = spec.getColorSpecList().get(name);
          for (SpecItem item : list) {
            if (TextUtils.equals(defaultSpecId, item.getId())) {
              onColorSelected(spec.getColors().indexOf(name), name);
              break;
            }
          }
        }
      }

    }
    // Dismissing by any route clears the color and item choice, so the next dialog starts without
    // a selection.
    attributeDialog =
        DialogPlus.newDialog(this).setContentHolder(new ViewHolder(layout)).setGravity(Gravity.BOTTOM).setCancelable(true).setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogPlus dialogPlus) {
            selectedColor = "";
            selectedItem = null;
          }
        }).create();
    attributeDialog.show();
    closeDialog.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        attributeDialog.dismiss();
      }
    });
    confirmButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // With specs both a color and an item are required. The item's own URL is opened if
        // present; otherwise its shop URL gets &buycode=0 for add-to-cart or 1 for buy-now, e.g.
        // x?id=7 becomes x?id=7&buycode=0. Without specs a chosen item leads to onAddToCart or
        // onBuyNow, and message 6 closes the dialog after a cart success.
        if (hasSpecs) {
          if (TextUtils.isEmpty(selectedColor)) {
            XToast.showToast(R.string.attribute_no, Toast.LENGTH_LONG);
          } else if (selectedItem == null) {
            XToast.showToast(R.string.choose_spec, Toast.LENGTH_LONG);
          } else {
            if (!TextUtils.isEmpty(selectedItem.getUrl())) {
              // 预定
              Intent intent = new Intent(ProductDetailActivity.this, WebActivity.class);
              intent.putExtra("load_url", selectedItem.getUrl());
              startActivity(intent);
            } else {
              Intent intent = new Intent(ProductDetailActivity.this, WebActivity.class);
              intent.putExtra("load_url", selectedItem.getShopUrl() + "&buycode=" + (addToCart ? 0 : 1));
              startActivity(intent);
            }
            attributeDialog.dismiss();
          }
        } else {
          if (selectedItem == null) {
            XToast.showToast(R.string.choose_color, Toast.LENGTH_LONG);
          } else {
            if (!addToCart) {
              onBuyNow();
            } else {
              onAddToCart();
            }
          }
        }
      }
    });
  }

  private void showPrice(String price) {
    // Formats the price through the price string resource; needs priceView from the dialog layout.
    priceView.setText(getString(R.string.price, price));
  }

  private SpecItem selectedItem;
  private String selectedColor;
  private String defaultSpecId;

  /**
   * Request code 5 resumes with doCheckout after login.
   */
  private void onBuyNow() {
    if (checkLogin(5)) {
      doCheckout();
    }
  }

  private void onAddToCart() {
    if (checkLogin(4)) {
      doCart();
    }
  }

  /**
   * Returns false and starts login with the given code when logged out. The caller acts only on
   * true, and onActivityResult resumes from the code.
   */
  private boolean checkLogin(final int requestCode) {
    if (!Account.INSTANCE.getLoginStatus()) {
      goLoginForResult(requestCode);
      return false;
    }
    return true;
  }

  private void goLoginForResult(int code) {
    Intent intent = new Intent(this, InitActivity.class);
    startActivityForResult(intent, code);
  }

  private long lastAddToCartTime = 0;
  private long lastCheckoutTime = 0;

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Sends the cart JSON recorded by the bridge, not the dialog's selected item.
   */
  private void doCart() {
    Logger.error(LOG_TAG, "doCart");
    SaleService.addMerchandiseToCart(mRequestListener, pendingCartJson, Account.INSTANCE.getTokenId());
  }

  /**
   * Needs a selected item; without one it only logs. Example: item id 123 gives productIds
   * "123,0,1" and couponIds "123:0", both passed to SubmitOrderActivity, followed by a purchase
   * statistic with the product name.
   */
  private void doCheckout() {
    Logger.error(LOG_TAG, "doCheckout");
    if (selectedItem == null) {
      Logger.error(LOG_TAG, "doCheckout chooseItem is null");
    } else {
      String productIds = defaultSpecId;
      if (selectedItem != null) {
        productIds = selectedItem.getId();
      }
      StringBuilder storeAndServeCode = new StringBuilder();
      storeAndServeCode.append(productIds).append(",").append(0).append(",")
          .append(1);

      StringBuilder couponIds = new StringBuilder();
      couponIds.append(productIds).append(":").append(0);

      Intent aboutIntent = new Intent();
      aboutIntent.putExtra("productIds", storeAndServeCode.toString());
      aboutIntent.putExtra("couponIds", couponIds.toString());
      Logger.debug(storeAndServeCode + "  " + couponIds);
      aboutIntent.setClass(this, SubmitOrderActivity.class);
      startActivity(aboutIntent);

      HashMap<String, String> map = new HashMap<>();
      map.put("immediately_buy", selectedItem.getProductName());
      StatisticsEvent.statisticesOnEvent(getApplicationContext(), "purchase", map);
    }
  }

  private void onColorSelected(int index, Object o) {
    Logger.debug("jdoe", "setColorItem->position:" + index + " (String) o:"
        + (String) o);
    colorAdapter.toggleSelection(index);
    colorFlowLayout.refresh();
    // With specs, each item in allSpecItem is enabled exactly when it equals an entry of the
    // chosen color's list. The first enabled index and first in-stock index are noted. If the
    // color has no list the loop stops at once and earlier isEnable flags remain.
    if (hasSpecs) {
      List<SpecItem> list = spec.getColorSpecList().get((String) o);
      List<SpecItem> all = spec.allSpecItem;
      int defaultEnableIndex = -1;
      int defaultStockIndex = -1;
      boolean needFirstStock = true;
      boolean needFirstEnable = true;
      if (all != null) {
        Logger.debug("jdoe", "setColorItem->all.size():" + all.size());
        for (int i = 0; i < all.size(); i++) {
          SpecItem item = all.get(i);
          if (list == null)
            break;
          Logger.debug("jdoe", "setColorItem->list.size():" + list.size());
          item.isEnable = false;
          for (SpecItem k : list) {
            if (item.equals(k)) {
              if (needFirstEnable) {
                needFirstEnable = false;
                defaultEnableIndex = i;
              }
              if (needFirstStock) {
                if (item.isStock()) {
                  needFirstStock = false;
                  defaultStockIndex = i;
                }
              }
              item.isEnable = true;
            }
          }
        }
      }
      specAdapter.setSpecItems(all);

      // A defaultSpecId present in this color overrides the first in-stock index as the
      // preselected item.
      if (!TextUtils.isEmpty(defaultSpecId)) {
        for (SpecItem item : all) {
          if (TextUtils.equals(defaultSpecId, item.getId()) && TextUtils.equals(item.getColorName(), (String) o)) {
            defaultStockIndex = all.indexOf(item);
            break;
          }
        }
      }

      // Example: items A, B, C with the color holding B and C, B out of stock: enabled index 1,
      // stock index 2, so C is selected. If none is in stock, B is selected; if none is enabled,
      // -1 clears the chips.
      if (defaultStockIndex != -1) {
        // 选择有库存的规格
        specAdapter.toggleSelection(defaultStockIndex);
      } else {
        // 选择无库存但是可用的规格
        specAdapter.toggleSelection(defaultEnableIndex);
      }
      specFlowLayout.refresh();
    } else {
      // Without specs the item is the first entry for the selected color, or null when the color
      // was toggled off.
      if (!TextUtils.isEmpty(selectedColor))
        selectedItem = spec.getColorSpecList().get(selectedColor).get(0);
      else
        selectedItem = null;
    }
    refreshSpecView();
  }

  /**
   * With specs it shows one of three states: no color (default item), color and item (item details
   * and confirm-button state), or color only (first item of that color). Without specs it shows
   * either the chosen item or the default. Only states with a chosen item update the confirm
   * button.
   */
  private void refreshSpecView() {
    if (hasSpecs) {
      if (TextUtils.isEmpty(selectedColor)) {
        attributeView.setText(R.string.attribute_no);
        showPrice(spec.getDefaultSpecItem().getPrice());
        NeoImageLoader.getInstance().displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));
      } else if (selectedItem != null) {
        attributeView.setText(selectedColor + "\n" + selectedItem.getSpecValue());
        showPrice(selectedItem.getPrice());
        NeoImageLoader.getInstance().displayImage(selectedItem.getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));
        updateConfirmButton();
      } else {
        attributeView.setText(selectedColor);
        showPrice(spec.getColorSpecList().get(selectedColor).get(0).getPrice());
        NeoImageLoader.getInstance().displayImage(spec.getColorSpecList().get(selectedColor).get(0).getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));
      }
    } else {
      if (selectedItem != null) {
        attributeView.setText(selectedColor);
        showPrice(selectedItem.getPrice());
        NeoImageLoader.getInstance().displayImage(selectedItem.getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));
        updateConfirmButton();
      } else {
        attributeView.setText(R.string.attribute_no);
        showPrice(spec.getDefaultSpecItem().getPrice());
        NeoImageLoader.getInstance().displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, NetworkUtils.getImageOptions(this));
      }
    }
  }

  /**
   * A reservation URL enables the button with the appointment text. Otherwise stock decides
   * between confirm and a disabled out-of-stock label.
   */
  private void updateConfirmButton() {
    if (!TextUtils.isEmpty(selectedItem.getUrl())) {
      confirmButton.setEnabled(true);
      confirmButton.setText(R.string.immediately_appointment);
    } else {
      if (selectedItem.isStock()) {
        confirmButton.setEnabled(true);
        confirmButton.setText(R.string.attribute_confirm);
      } else {
        confirmButton.setEnabled(false);
        confirmButton.setText(R.string.temporary_stock);
      }
    }
  }

  private void onSpecSelected(int position) {
    specAdapter.toggleSelection(position);
    specFlowLayout.refresh();
    refreshSpecView();
  }

  /**
   * Needs shareInfo already set, since its product id is sent. A reply with a non-empty URL
   * replaces shareInfo's URL and sends message 10 to open the channel dialog. An empty URL or an
   * error leaves the screen unchanged.
   */
  private void fetchShareContent() {
    ApiController.getInstance().getShareMessage(new RequestCallback() {
      @Override
      public void onError(AppException e, String requestCode) {

      }

      @Override
      public void onComplete(Object object, String requestCode) {
        Message msg = new Message();
        msg.what = 10;
        mShareMessage = (ShareMessageParam) object;
        if (!TextUtils.isEmpty(mShareMessage.getUrl())) {
          shareInfo.setUrl(mShareMessage.getUrl());
          handler.sendMessage(msg);
        }
      }
    }, shareInfo.getProductId());
  }

  /**
   * Callback for ShareChannelDialog. Only share type 1 triggers the reward request; every success
   * also shows a toast.
   */
  private ShareCallback shareCallback = new ShareCallback() {

    @Override
    public void onShareSuccess() {
      if (shareType == 1) {
        reportShareReward();
      }
      XToast.showToast(R.string.share_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void onShareFail() {
      XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onShareCancel() {
      XToast.showToast("取消分享", Toast.LENGTH_SHORT);
    }
  };

  /**
   * Set by the bridge: 0 for a plain product share, 1 for a share with a server URL and reward, 2
   * for the collage share dialog. The receiver and shareCallback branch on it.
   */
  private int shareType = 0;

  private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Logger.error(LOG_TAG, "onReceive:" + action);
      if ("action_refresh_cart_count".equals(action)) {
        if (cartBadge == null)
          return;
        // The badge hides at zero. The page gets the count capped at 99, so 150 is passed to
        // addToCartSuccess as '99'.
        int cartCount = intent.getIntExtra("count", 0);
        if (cartCount > 0) {
          cartBadge.setText("" + cartCount);
          cartBadge.setVisibility(View.VISIBLE);
        } else {
          cartBadge.setVisibility(View.GONE);
        }
        if (webView != null) {
          int newCount = cartCount >= 99 ? 99 : cartCount;
          webView.loadUrl("javascript:" + "addToCartSuccess('" + newCount + "')");
        }
      } else if ("cn.dradaria.loginstate.change".equals(action)) {
        // A login change reloads loadUrl with the headers, so the page picks up the new session.
        try {
          if (webView != null)
            webView.loadUrl(loadUrl, extraHeaders);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if ("weixin_share_success".equals(action)) {
        // Share-success broadcasts from the two channels: type 1 requests the reward, type 2 shows
        // the success dialog, and a toast is shown for every type.
        if (shareType == 1) {
          reportShareReward();
        } else if (shareType == 2) {
          showShareSuccessDialog();
        }
        XToast.showToast("微信分享成功", Toast.LENGTH_SHORT);

      } else if ("sina_share_successe".equals(action)) {
        if (shareType == 1) {
          reportShareReward();
        } else if (shareType == 2) {
          showShareSuccessDialog();
        }
        XToast.showToast("微博分享成功", Toast.LENGTH_SHORT);
      }
    }
  };

  /**
   * Full-screen success dialog. Its continue button calls toCollageShopping again with the values
   * saved by the last call, reopening the same share dialog.
   */
  private void showShareSuccessDialog() {
    final Dialog dialog = new Dialog(this, R.style.FullDialog);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
    ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    ((Button) view.findViewById(R.id.to_continue)).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        purchaseJsInterface.toCollageShopping(collageUrl, collageImage, collageTitle, collageShareTitle, collageShareImage, collageShareContent,
            collageShareUrl);
        dialog.dismiss();
      }
    });
    dialog.setContentView(view);
    dialog.show();

  }

  /**
   * Filled by toCollageShopping. They stay empty until the page has called it.
   */
  private String collageUrl = "", collageImage = "", collageTitle = "", collageShareTitle = "", collageShareImage = "", collageShareContent = "",
      collageShareUrl = "";

  /**
   * The statistic is sent inside try so a failure there does not stop the reward request. The
   * request reads shareInfo outside that guard, so shareInfo must be set. The reply replaces
   * mShareGift and sends message 11, which opens the reward page when it has a URL.
   */
  private void reportShareReward() {
    try {
      HashMap<String, String> map1 = new HashMap<>();
      map1.put("new_share_reward", "new_share_reward");
      if (shareInfo != null)
        map1.put("product_id", "" + shareInfo.getProductId());
      StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "share_reward_success", map1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ApiController.getInstance().getShareGift(new RequestCallback() {
      @Override
      public void onError(AppException e, String requestCode) {
      }

      @Override
      public void onComplete(Object object, String requestCode) {
        Message msg = new Message();
        msg.what = 11;
        mShareGift = (JumpShareGift) object;
        handler.sendMessage(msg);
      }
    }, shareInfo.getProductId(), shareInfo.getUrl(), shareInfo.getContent(), shareInfo.getImageUrl());
  }

  /**
   * Returns the normalized loadUrl, including any version query added here, not necessarily the
   * page currently shown.
   */
  public String getCurrentUrl() {
    return loadUrl;
  }
}
