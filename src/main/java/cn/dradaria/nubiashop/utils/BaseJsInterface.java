package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * The calls the shop's web pages make on the app ("shopClient"): back to shopping, an order, the
 * order list, reservations, the address editor and the result of a web payment. The screens are
 * named by class name, so that this helper needs none of them to build.
 */
public class BaseJsInterface {
    private static final String PACKAGE = "cn.dradaria.nubiashop";

    protected WebView webView;
    protected Activity activity;
    /** The values reported with the page's end-of-visit event; the screen adds the visit time. */
    private final HashMap<String, String> lastReportMap = new HashMap<String, String>();

    public BaseJsInterface(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public HashMap<String, String> getLastReportMap() {
        return lastReportMap;
    }

    public void onDestroy() {
        webView = null;
    }

    private Intent screen(String name) {
        return new Intent().setClassName(activity, PACKAGE + "." + name);
    }

    @JavascriptInterface
    public void continueShopping() {
        Intent intent = screen("MainActivity");
        intent.setAction("continue_buy");
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void suningWebPayCallback(String result) {
        Intent data = activity.getIntent();
        data.putExtra("pay_result", result);
        activity.setResult(Activity.RESULT_CANCELED, data);
    }

    @JavascriptInterface
    public void panicBuying(String orderNo) {
        Intent intent = screen("OrderDetailActivity");
        intent.putExtra("order_id", orderNo);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toMyreservation(int type) {
        Intent intent = screen("ui.account.reservation.MyReservationActivity");
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void lookAllOrder() {
        activity.startActivity(screen("OrderListActivity"));
    }

    @JavascriptInterface
    public void toShopAdress(String type) {
        Intent intent = screen("ui.account.EditAddressActivity");
        intent.putExtra("toShopAddressActivity", type);
        activity.startActivity(intent);
    }
}
