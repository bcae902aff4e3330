/*
 * Runs one payment for an order and turns the outcome into a result code and the next screen.
 * Order details come from the launching intent; startPay picks a provider helper by pay type, and
 * the WeChat path first fetches prepay info from the server and reports back through PayHandler on
 * the main looper. Results come back three ways: the "action_pay_result" broadcast,
 * onActivityResult, and onNewIntent, which hands them to PayResultHandler. Success paths converge
 * on navigateAfterPay, which opens a group-buy detail page, or records success and asks the server
 * for a luck draw before opening a reward page or the success page.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.payresult.PayResultHandler;
import cn.dradaria.nubiashop.cmblifepay.CmbLifePay;
import cn.dradaria.nubiashop.jdpay.JdPayHelper;
import cn.dradaria.nubiashop.alipay.AlipayHelper;
import cn.dradaria.nubiashop.suningpay.SuningPay;
import cn.dradaria.nubiashop.unionpay.UnionPay;
import cn.dradaria.nubiashop.wxpay.WxPayHelper;
import cn.dradaria.nubiashop.gson.JDPaymentResult;
import cn.dradaria.nubiashop.gson.OrderLuckDrwa;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.collageshop.MyCollageShopDetailActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseFragmentActivity {

    private static final String logTag = PayActivity.class.getSimpleName();

    /**
     * Selects the provider branch in startPay; a null or unrecognised value falls through to the
     * WeChat branch.
     */
    private String payType;

    private String productName;

    /**
     * Never null after parseIntent, which replaces a missing extra with "", so it can go straight
     * into request maps and tracking events.
     */
    private String orderId;

    private String orderSn;

    private float price;

    private int orderType;

    private boolean isSupport;

    private PayHandler handler;

    /**
     * hbCount and hbDue come from the intent (default 0) and are passed only to AlipayHelper.
     */
    private int hbCount;

    private int hbDue;

    /**
     * Set in onStop and read in onResume to close the page once it comes back to the foreground.
     */
    private boolean stopped;

    private LoadingView loadingView;

    /**
     * When both uniqueCode and itemId are non-empty, navigateAfterPay opens the group-buy detail
     * page instead of the luck-draw flow. parseIntent may overwrite them with null, which
     * TextUtils.isEmpty also treats as empty.
     */
    private String uniqueCode = "";

    private String itemId = "";

    /**
     * Written in the server callback and read inside the runOnUiThread block that follows it.
     */
    private OrderLuckDrwa luckDraw;

    private String productDesc;

    /**
     * The Suning, CMB Life and JD helpers are built once in onCreate and kept, because startPay
     * and onNewIntent reuse the same instances.
     */
    private SuningPay snPayHelper;

    private CmbLifePay cmbPayHelper;

    private JdPayHelper jdPayHelper;

    /**
     * Maps the pay_result extra to setResult(1) plus navigation, or to setResult(0) plus a toast
     * and finish, with rules that depend on the provider.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_pay_result".equals(intent.getAction())) {

                String payResult = intent.getStringExtra("pay_result");

                // This local shadows the field. The Alipay test below reads the field explicitly,
                // while the CMB Life test reads this broadcast extra.
                final String payType = intent.getStringExtra("pay_type");

                Logger.e(logTag, "alipay failure:" + payResult);

                if ("alipay".equals(PayActivity.this.payType) || "alipayhb".equals(PayActivity.this.payType)) {
                    // For either Alipay type, "9000" succeeds, "8000" shows the pay_result_confirm
                    // toast and finishes with result 0, and anything else, null included, shows
                    // pay_fail.
                    if (TextUtils.equals(payResult, "9000")) {
                        Logger.e(logTag, "alipay success");
                        PayActivity.this.setResult(1);
                        navigateAfterPay();
                    } else if (TextUtils.equals(payResult, "8000")) {
                        Logger.e(logTag, "alipay failre 8000");
                        PayActivity.this.setResult(0);
                        XToast.showToast(R.string.pay_result_confirm, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        PayActivity.this.setResult(0);
                        XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                        finish();
                    }
                } else if (CmbLifePay.PAY_TYPE.equals(payType) && CmbLifePay.RESULT_SUCCESS.equals(payResult)) {
                    navigateAfterPay();
                    HashMap<String, String> map = new HashMap();
                    if (ActivityStackManager.getInstance().containsActivity(SearchActivity.class)) {
                        map.put("search_name", NetworkUtils.searchKeyword);
                    }
                    map.put("pay_type", "cmblifepay");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "pay_success", map);
                } else if (TextUtils.equals(payResult, "0")) {
                    PayActivity.this.setResult(1);
                    navigateAfterPay();
                } else {
                    PayActivity.this.setResult(0);
                    XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity);

        IntentFilter filter = new IntentFilter("action_pay_result");
        // The receiver is registered before startPay runs, so it is already listening when a
        // provider starts.
        registerReceiver(payResultReceiver, filter);

        loadingView = (LoadingView) findViewById(R.id.loading);

        snPayHelper = new SuningPay(this);
        cmbPayHelper = new CmbLifePay(this);
        // The JD helper receives loadingView, so the view has to be looked up before the helpers
        // are built.
        jdPayHelper = new JdPayHelper(this, loadingView);

        parseIntent(getIntent());

        // Must exist before startPay, because the WeChat prepay callbacks post messages to it.
        handler = new PayHandler(getMainLooper(), this);

        stopped = false;

        startPay();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payResultReceiver);

        // Drops any queued messages so none are handled after destruction.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Results delivered by relaunching this activity are passed to PayResultHandler
            // together with the CMB helper. Any exception becomes a long toast instead of a crash.
            PayResultHandler.handleIntent(cmbPayHelper, intent);
        } catch (Exception e) {
            Toast.makeText(PayActivity.this, "[支付]发生异常",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the order extras into fields. Only orderId gets a non-null default; other strings
     * stay null when missing, and numbers default to 0 or false.
     */
    private void parseIntent(Intent intent) {

        payType = intent.getStringExtra("PayType");

        productName = intent.getStringExtra("productName");

        productDesc = intent.getStringExtra("product_desc");

        orderId = intent.getStringExtra("order_id");
        if (orderId == null) {
            orderId = "";
        }

        orderSn = intent.getStringExtra("order_sn");

        price = intent.getFloatExtra("price", 0f);

        orderType = intent.getIntExtra("order_type", 0);

        isSupport = intent.getBooleanExtra("is_support", false);

        hbCount = intent.getIntExtra("hb_cnt", 0);

        hbDue = intent.getIntExtra("hb_due", 0);

        // These two read getIntent() rather than the parameter. That is the same intent when
        // called from onCreate.
        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");
    }

    /**
     * Shows loading, then starts the provider chosen by payType. The Alipay and UnionPay branches
     * hide loading right after starting. The CMB, Suning and JD branches leave it showing. The
     * WeChat branch hides it only through handler message 2 after prepay info arrives.
     */
    private void startPay() {
        loadingView.showLoading();
        Logger.e(logTag, "pay mPaytype:" + payType);
        // Both Alipay types make the identical call; the receiver later treats "alipay" and
        // "alipayhb" the same way.
        if ("alipay".equals(payType)) {
            // 支付宝支付
            new AlipayHelper(this, orderType).pay(orderSn, orderId, productName, productDesc, price, isSupport, hbCount, hbDue, orderType);
            loadingView.hideLoading();
        } else if ("alipayhb".equals(payType)) {
            // 支付宝花呗
            new AlipayHelper(this, orderType).pay(orderSn, orderId, productName, productDesc, price, isSupport, hbCount, hbDue, orderType);
            loadingView.hideLoading();
        } else if ("unionpayapp".equals(payType)) {
            //银联支付
            Map<String, String> payParams = new HashMap<String, String>();
            payParams.put("id", orderId);
            payParams.put("paymentCode", "unionpayapp");
            payParams.put("type", "" + orderType);
            new UnionPay(PayActivity.this).pay(payParams);
            loadingView.hideLoading();

        } else if ("cmblifepay".equals(payType)) {
            Map<String, String> payParams = new HashMap<String, String>();
            payParams.put("order_type", "" + orderType);
            payParams.put("id", orderId);
            payParams.put("paymentCode", "cmblifepay");
            payParams.put("protocolType", "pay");
            cmbPayHelper.pay(payParams);

        } else if ("snpay".equals(payType)) {
            Map<String, String> payParams = new HashMap<String, String>();
            payParams.put("id", orderId);
            payParams.put("paymentCode", "snpay");
            // Suning sends orderType 2 as type "0" and every other value unchanged, for example 1
            // becomes "1" and 2 becomes "0".
            if (orderType == 2) {
                payParams.put("type", String.valueOf("0"));
            } else {
                payParams.put("type", String.valueOf(orderType));
            }
            snPayHelper.pay(payParams);
        } else if ("jdpay".equals(payType)) {
            Map<String, String> payParams = new HashMap<String, String>();
            payParams.put("id", orderId);
            payParams.put("paymentCode", "jdpay");
            payParams.put("type", String.valueOf(orderType));
            jdPayHelper.pay(payParams);
        } else {
            // 微信支付
            AppContext context = (AppContext) getApplicationContext();
            // When WeChat is not installed, the page shows a toast and finishes without calling
            // setResult.
            if (!context.getWxApi().isWXAppInstalled()) {
                XToast.showToast(context.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
                finish();
            } else {
                requestPrepayInfo(orderId, orderSn);
            }
        }
    }

    /**
     * Requests WeChat prepay parameters with the account token and orderType. On success the data
     * is cast to ApiParams, WxPayHelper is launched, and message 2 hides loading. On error, code
     * 10012 posts message 3 (pay_already toast) and any other code posts message 1 (pay_fail
     * toast).
     */
    private void requestPrepayInfo(String orderId, String orderSn) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(Object data, String message) {
                Logger.e(logTag, "requestPrepayInfo onComplete HANDLE_LOADING_SUCC");
                new WxPayHelper(PayActivity.this).pay((ApiParams) data);

                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(AppException exception, String message) {
                Logger.e(logTag, "onError exception.getCode()" + exception.getCode());
                if (exception.getCode() == 10012) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        ApiController.getInstance().requestPrepayInfo(callback, orderId, orderSn,
                Account.INSTANCE.getTokenId(), orderType);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // stopped is only true after onStop, so the first onResume after onCreate does not finish
        // the page; a later return to the foreground does.
        if (stopped && !isFinishing()) {
            // 支付页面离开前台后再次回到前台时直接关闭
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;
    }

    /**
     * Acts only when data is non-null. A pay_result of "success" (any case) wins regardless of
     * resultCode. Otherwise resultCode 1024 parses the jdpay_Result JSON with Gson and succeeds
     * only when the status is "JDP_PAY_SUCCESS".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, "Pay return ");
        if (data != null) {
            Bundle b = data.getExtras();
            String result = b.getString("pay_result");
            Logger.debug(logTag, "Pay return data = " + result);

            if (!TextUtils.isEmpty(result) && "success".equalsIgnoreCase(result)) {
                setResult(1);
                navigateAfterPay();
            } else if (1024 == resultCode) {
                String payResult = data.getStringExtra("jdpay_Result");
                JDPaymentResult jdPaymentResult = AppContext.getGson().fromJson(payResult, JDPaymentResult.class);
                if ("JDP_PAY_SUCCESS".equals(jdPaymentResult.getPayStatus())) {
                    setResult(1);
                    navigateAfterPay();
                } else {
                    setResult(0);
                    XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                }
            } else {
                setResult(0);
                XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            }

            // navigateAfterPay may already have called finish in its group-buy branch, hence the
            // isFinishing check.
            if (!isFinishing()) {
                finish();
            }
        }

    }

    /**
     * Builds one map and sends it as both pay_success and evt_order_status_change, so both events
     * carry the same fields. search_name is added only when SearchActivity is on the activity
     * stack.
     */
    private void trackPaySuccess() {
        HashMap<String, String> map = new HashMap();
        if (ActivityStackManager.getInstance().containsActivity(SearchActivity.class)) {
            map.put("search_name", NetworkUtils.searchKeyword);
        }
        map.put("pay_type", payType);
        map.put("order_id", orderId);
        map.put("order_sn", orderSn);
        map.put("order_type", orderType + "");
        map.put("attr_order_sn", orderSn);
        map.put("attr_order_id", orderId);
        map.put("attr_order_status", "125");
        map.put("attr_payment_status", "131");
        map.put("attr_view", getPageName());
        StatisticsEvent.statisticesOnEvent(getApplicationContext(), "pay_success", map);
        StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_order_status_change", map);
    }

    /**
     * The group-buy branch skips both tracking and the luck draw. The other branch records
     * success, shows loading, and queries the luck draw for orderId.
     */
    private void navigateAfterPay() {
        if (!TextUtils.isEmpty(uniqueCode) && !TextUtils.isEmpty(itemId)) {
            Intent intent = new Intent(this, MyCollageShopDetailActivity.class);
            intent.putExtra("unique_code", uniqueCode);
            intent.putExtra("item_id", itemId);
            startActivity(intent);
            finish();
        } else {
            trackPaySuccess();
            loadingView.showLoading();

            ApiController.getInstance().requestOrderLuckDraw(new RequestCallback() {
                @Override
                public void onComplete(Object data, String message) {
                    luckDraw = (OrderLuckDrwa) data;

                    // UI work in both callbacks is wrapped in runOnUiThread, so views and
                    // startActivity are touched on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hideLoading();
                            // If the server returns no luck-draw object, loading is hidden but
                            // this block neither navigates nor finishes.
                            if (luckDraw != null) {
                                String rewardUrl = luckDraw.getUrl();
                                // A non-empty reward URL opens WebActivity with it; otherwise
                                // PaySuccessActivity opens with order_type.
                                if (!TextUtils.isEmpty(rewardUrl)) {
                                    Intent intent = new Intent(PayActivity.this, WebActivity.class);
                                    intent.putExtra("load_url", rewardUrl);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                                    intent.putExtra("order_type", orderType);
                                    startActivity(intent);
                                }

                                HashMap<String, String> map = new HashMap();
                                map.put("pay_type", payType);
                                map.put("order_id", orderId);
                                map.put("order_sn", orderSn);
                                map.put("order_type", orderType + "");
                                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "order_reward_success", map);

                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(AppException exception, String message) {
                    // Even when the luck-draw request fails, the user still reaches
                    // PaySuccessActivity (without order_type), and a status-change event with
                    // different status codes is recorded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hideLoading();
                            HashMap<String, String> map = new HashMap();
                            map.put("attr_order_sn", orderSn);
                            map.put("attr_order_id", orderId);
                            map.put("attr_order_status", "123");
                            map.put("attr_payment_status", "132");
                            map.put("attr_view", getPageName());
                            StatisticsEvent.statisticesOnEvent(getApplicationContext(),
                                    "evt_order_status_change", map);
                            Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                            startActivity(intent);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });

                }
            }, orderId);

        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages are ignored once the activity is gone or finishing.
     */
    private static class PayHandler extends Handler {

        WeakReference<PayActivity> activityRef;

        public PayHandler(Looper looper, PayActivity activity) {
            super(looper);

            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                // Message 2 hides loading, 1 shows pay_fail, 3 shows pay_already, and any other
                // value is ignored.
                switch (msg.what) {
                    case 2:
                        activityRef.get().loadingView.hideLoading();
                        break;

                    case 1:
                        XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        XToast.showToast(R.string.pay_already, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

}
