/*
 * Shows the details of one draw order and lets the user act on it. onCreate binds the views, reads
 * the order number from the launching intent and asks BrowseService for the order. Every server
 * reply reaches orderCallback, which does no view work itself: it posts a numbered message to
 * DetailHandler on the main looper, and the handler then shows the data, shows an error, closes
 * the screen or relabels the order state. updateUI fills the text fields, picks the buttons from
 * the order status and replaces the product list fragment. The buttons open logistics tracking,
 * accept the order, open the dialer or fetch an online service page.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.OrderDraw;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderDrawDetailActivity extends BaseFragmentActivity {

    /**
     * Log tag shared by the activity, its static handler and both callbacks; its value is the
     * simple name of BaseFragmentActivity.
     */
    protected static final String tag = BaseFragmentActivity.class.getSimpleName();
    protected RelativeLayout parentLayout;

    protected LinearLayout orderLayout;
    protected TextView orderSnView;
    protected TextView createTimeView;
    protected TextView stateView;
    protected TextView nameView;
    protected TextView addressView;
    protected TextView phoneView;
    protected TextView identifyNumberView;
    protected TextView payMethodView;
    protected TextView deliveryPeriodView;
    protected TextView shipView;
    protected LinearLayout priceLayout;

    protected LinearLayout buttonLayout;
    protected Button button1;
    protected Button button2;

    protected RelativeLayout logisticsLayout;
    protected TextView logisticsInfoView;
    protected TextView logisticsTimeView;

    /**
     * Taken from the intent in onCreate; getStringExtra returns null when the extra is absent, so
     * uniqueCode and itemId can lose their "" defaults there as well.
     */
    protected String orderSn;
    protected String uniqueCode = "";
    protected String itemId = "";
    protected RelativeLayout callServerLayout;
    protected RelativeLayout onlineServerLayout;
    protected OnlineService onlineService;

    /**
     * Assigned only in updateUI, so the follow, logistics and accept clicks that read getDraw_sn()
     * depend on order data having loaded first.
     */
    protected OrderDraw orderDraw;
    protected Context context;
    protected LayoutInflater inflater;
    protected LoadingView loadingView;

    private DetailHandler detailHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_draw_detail_layout);
        context = this;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Must run before requestData, because requestData calls showLoading on the loadingView
        // bound here.
        verifySignature();

        // 订单号可能以 order_sn 或 orderSn 两种字段名传入，两种都获取

        orderSn = getIntent().getStringExtra("order_sn");
        if (TextUtils.isEmpty(orderSn)) {
            orderSn = getIntent().getStringExtra("orderSn");
        }
        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");
        // Created before requestData so that any reply reaching orderCallback already has a
        // handler to post to.
        detailHandler = new DetailHandler(getMainLooper(), this);
        requestData();
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a closed
     * activity alive. Messages are dropped once the activity is gone or finishing. Codes: 0 shows
     * order data, 1 shows an error, 2 closes the screen, 3 marks the order finished, 4 marks it as
     * waiting for receipt.
     */
    private static class DetailHandler extends Handler {

        WeakReference<OrderDrawDetailActivity> activityRef;

        public DetailHandler(Looper looper, OrderDrawDetailActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderDrawDetailActivity orderDrawDetailActivity = activityRef.get();
            if (orderDrawDetailActivity == null || orderDrawDetailActivity.isFinishing()) {
                return;
            }
            Logger.e(tag, "msg.what:" + msg.what);
            switch (msg.what) {
                case 0:
                    orderDrawDetailActivity.loadingView.hideLoading();
                    orderDrawDetailActivity.updateUI((OrderDraw) msg.obj);
                    break;
                // obj is the description passed to showError; when it is null the generic failed
                // view is shown instead of a message. The order layout is hidden either way.
                case 1:
                    if (msg.obj == null) {
                        orderDrawDetailActivity.loadingView.showFailedView();
                    } else {
                        orderDrawDetailActivity.loadingView.showErrorMessage(msg.obj.toString());
                    }
                    orderDrawDetailActivity.orderLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    orderDrawDetailActivity.loadingView.hideLoading();
                    orderDrawDetailActivity.finish();
                    break;
                case 3:
                    orderDrawDetailActivity.loadingView.hideLoading();
                    orderDrawDetailActivity.updateOrderStatusToFinish();
                    break;
                case 4:
                    orderDrawDetailActivity.loadingView.hideLoading();
                    orderDrawDetailActivity.updateOrderStatusToReceive();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds every view and attaches the shared clickListener to both buttons and both service
     * rows. Also wires the loading view's retry so that it repeats the order request.
     */
    protected void verifySignature() {
        setTitle(R.string.order_detail);
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        orderLayout = (LinearLayout) findViewById(R.id.order_layout);
        orderLayout.setFocusable(true);
        orderLayout.setFocusableInTouchMode(true);
        orderLayout.requestFocus();
        orderSnView = (TextView) findViewById(R.id.order_sn);
        stateView = (TextView) findViewById(R.id.order_state);
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        payMethodView = (TextView) findViewById(R.id.pay_method);
        deliveryPeriodView = (TextView) findViewById(R.id.delivery_period);
        shipView = (TextView) findViewById(R.id.ship);
        callServerLayout = (RelativeLayout) findViewById(R.id.call_server_layout);
        callServerLayout.setOnClickListener(clickListener);
        onlineServerLayout = (RelativeLayout) findViewById(R.id.online_server_layout);
        onlineServerLayout.setOnClickListener(clickListener);
        identifyNumberView = (TextView) findViewById(R.id.identify_number);
        createTimeView = (TextView) findViewById(R.id.order_create_time);
        priceLayout = (LinearLayout) findViewById(R.id.price_show);
        phoneView = (TextView) findViewById(R.id.phone);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestData();
            }
        });


        button1 = (Button) findViewById(R.id.btn_order_1);
        button1.setOnClickListener(clickListener);
        button2 = (Button) findViewById(R.id.btn_order_2);
        button2.setOnClickListener(clickListener);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        logisticsLayout = (RelativeLayout) findViewById(R.id.logistics_layout);
        logisticsInfoView = (TextView) findViewById(R.id.logistics_info);
        logisticsTimeView = (TextView) findViewById(R.id.logistics_time);
    }

    /**
     * Fetches the online service entry. An error only shows a toast. On success the view work
     * moves to the UI thread, and a WebActivity opens only when the URL is non-empty; the
     * statistics event is recorded only in that case.
     */
    private void requestOnlineService() {
        ApiController.getInstance().getOnlineService(new RequestCallback() {
            @Override
            public void onError(AppException exception, String tag) {
                XToast.showToast(exception.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onComplete(Object data, String tag) {
                // Stored in the field before runOnUiThread, and the Runnable reads the field
                // rather than the local data.
                onlineService = (OnlineService) data;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (onlineService != null && !TextUtils.isEmpty(onlineService.getUrl())) {
                            Intent intent = new Intent(OrderDrawDetailActivity.this, WebActivity.class);
                            intent.putExtra("load_url", onlineService.getUrl());
                            startActivity(intent);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("online_service", "online_service");
                            StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "online_service", map);
                        }
                    }
                });
            }
        });
    }

    /**
     * One listener for the two order buttons and the two service rows, chosen by view id. The
     * button cases act only when the button's current label matches a string resource, so what a
     * tap does follows the labels set in updateUI and updateOrderStatusToReceive.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_order_1:
                    Button button = (Button) view;
                    if (button.getText().toString().equals(context.getString(R.string.order_folow))) {
                        Logger.e(tag, "start LookLogisticsActivity.class");
                        Intent intent = new Intent();
                        intent.putExtra("order_sn", orderDraw.getDraw_sn());
                        intent.setClass(AppContext.getAppContext(), LookLogisticsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_order_2:
                    // Labelled confirm_accept by updateOrderStatusToReceive; the reply comes back
                    // through orderCallback with the tag "accept_order".
                    if (((Button) view).getText().toString().equals(context.getString(R.string.confirm_accept))) {
                        loadingView.showLoading();
                        new Order().acceptOrder(orderCallback, orderDraw.getDraw_sn(), Account.INSTANCE.getTokenId());
                    }
                    break;
                case R.id.call_server_layout:
                    // ACTION_DIAL opens the dialer with the number filled in and places no call,
                    // so no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key_customer_service", "access_telephone_customer");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "customer_service", map);
                    startActivity(intent);
                    break;
                case R.id.logistics_layout:
                    intent = new Intent();
                    intent.putExtra("order_sn", orderDraw.getDraw_sn());
                    intent.setClass(AppContext.getAppContext(), LookLogisticsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.online_server_layout:
                    // After the request this case falls into default, which only breaks.
                    requestOnlineService();
                default:
                    break;
            }
        }
    };

    /**
     * Shows the loading state and starts the request. orderCallback turns a reply tagged
     * get_order_info into message 0, and message 0 hides the loading view before calling updateUI.
     */
    protected void requestData() {
        Logger.e(tag, "requestData");
        loadingView.showLoading();
        BrowseService.INSTANCE.drawOrderInfo(orderCallback, orderSn);
    }

    /**
     * A null order returns before the layouts are made visible. By then message 0 has already
     * hidden the loading view.
     */
    private void updateUI(OrderDraw orderDraw) {
        if (orderDraw == null) {
            return;
        }
        parentLayout.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.VISIBLE);
        Logger.e(tag, "updateUI");
        this.orderDraw = orderDraw;
        String formatOrderSn = String.format(context.getResources().getString(R.string.order_sn), orderDraw.getDraw_sn());

        orderSnView.setText(formatOrderSn);
        nameView.setText(orderDraw.getConsignee());
        // Region and street address are joined with no separator.
        addressView.setText(orderDraw.getRegion_name() + orderDraw.getAddress());
        payMethodView.setText(orderDraw.getPay_name());
        phoneView.setText(orderDraw.getMobile());

        // Status 125 gets the follow button alone, with button2 removed. Statuses 121 and 122 get
        // both the follow and confirm-accept buttons. Every other status, including the values
        // tested in the branches below, hides the button row.
        if (orderDraw.getOrder_status() == 125) {

            updateOrderStatusToFinish();

            buttonLayout.setVisibility(View.VISIBLE);
            button1.setText(context.getResources().getString(R.string.order_folow));
            button2.setVisibility(View.GONE);
        } else if (orderDraw.getOrder_status() == 121 || orderDraw.getOrder_status() == 122) {
            updateOrderStatusToReceive();
        } else if (orderDraw.getOrder_status() == 134) {
            buttonLayout.setVisibility(View.GONE);
        } else if (orderDraw.getOrder_status() == 126 || orderDraw.getOrder_status() == 127) {
            buttonLayout.setVisibility(View.GONE);
        } else if (123 == orderDraw.getOrder_status()) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // Overwrites the label that updateOrderStatusToFinish or updateOrderStatusToReceive set
        // earlier in this call, so after a load the state shows the server's value. The fixed
        // labels stay only when handler messages 3 or 4 call those methods.
        stateView.setText(orderDraw.getWin_status_value());

        // add_time is in seconds and Date takes milliseconds; the long literal makes the product a
        // long. SimpleDateFormat uses the device time zone, so add_time 86400 shows as 1970-01-02
        // 00:00:00 on a UTC device.
        String orderCreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.orderDraw
                .getAdd_time() * 1000L));
        createTimeView.setText(orderCreateTime);
        updateProducts(orderDraw);
    }

    /**
     * Called from updateUI for statuses 121/122 and from handler message 4. It does not change
     * button2's visibility, so a button2 removed by the status-125 branch stays gone.
     */
    private void updateOrderStatusToReceive() {
        Logger.e(tag, "updateOrderStatusToReceive");
        stateView.setText(R.string.to_receive);
        buttonLayout.setVisibility(View.VISIBLE);
        button1.setText(context.getResources().getString(R.string.order_folow));
        button2.setText(context.getResources().getString(R.string.confirm_accept));
    }

    private void updateOrderStatusToFinish() {
        Logger.e(tag, "updateOrderStatusToFinish");
        stateView.setText(R.string.finished);
    }

    /**
     * Removes any fragment already in product_content and adds a new ProductListFragment in the
     * same transaction, so reloads never stack lists. When the activity is finishing, nothing is
     * committed, so the removal does not happen either. commitAllowingStateLoss lets a late reply
     * commit after the state has been saved.
     */
    private void updateProducts(OrderDraw orderDraw) {

        final FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;

        if ((fragment = manager.findFragmentById(R.id.product_content)) != null) {
            transaction.remove(fragment);
        }

        // 构造product list 数据
        ArrayList<Production> productList = new ArrayList<Production>();
        if (orderDraw.getProducts() != null) {
            for (int i = 0; i < orderDraw.getProducts().size(); i++) {
                productList.add(toProduction(orderDraw.getProducts().get(i), false, false));
            }
        }
        if (!isFinishing()) {
            fragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            // toArray() yields an Object[], which is stored as a Serializable under "productList",
            // so the fragment has to read it back as an array rather than as a list.
            bundle.putSerializable("productList", productList.toArray());
            bundle.putBoolean("need_padding", true);
            fragment.setArguments(bundle);

            transaction.add(R.id.product_content, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Float.parseFloat throws NumberFormatException for a non-numeric price and
     * NullPointerException for a null one, which aborts updateProducts. A price of "1999.00"
     * becomes 1999.0f.
     */
    private Production toProduction(OrderDraw.ProductsBean product, boolean hasParams, boolean showEnsurance) {
        Production production = new Production();
        production.setProductName(product.getProduct_name());
        production.setPrice(Float.parseFloat(product.getPrice()));
        production.setFeature(product.getSpec_info());
        production.setImageId(product.getImage_url());
        production.setNumber(product.getNum());
        production.setHasParent((hasParams));
        production.setShowEnsurance(showEnsurance);
        return production;
    }

    /**
     * Maps reply tags to handler messages: get_order_info becomes 0 with the data attached,
     * cancel_order becomes 2 and accept_order becomes 3. Replies with other tags are ignored on
     * success.
     */
    protected IOrderCallback orderCallback = new IOrderCallback() {
        @Override
        public void onComplete(Object data, String tag) {

            Logger.e(OrderDrawDetailActivity.tag, "orderCallback oncomplete:" + tag);
            if (tag.equals("get_order_info")) {
                Message msg = detailHandler.obtainMessage(0);
                msg.obj = data;
                detailHandler.sendMessage(msg);
            } else if (tag.equals("cancel_order")) {

                detailHandler.sendEmptyMessage(2);
            } else if (tag.equals("accept_order")) {

                detailHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onError(AppException exception, String tag) {
            Logger.e(OrderDrawDetailActivity.tag, "orderCallback onError" + tag + " exception:" + exception.getCode()
                    + " excetion:"
                    + exception.getDescription());
            // For cancel_order, error code 10013 closes the screen as a success would, 10015
            // switches to the waiting-for-receipt state, and any other code is shown. For
            // accept_order, code 10014 is handled as if the accept had succeeded.
            if (tag.equals("cancel_order")) {
                if (exception.getCode() == 10013) {
                    detailHandler.sendEmptyMessage(2);
                } else if (exception.getCode() == 10015) {
                    detailHandler.sendEmptyMessage(4);
                } else {
                    showError(exception.getDescription());
                }
            } else if (tag.equals("accept_order") && (exception.getCode() == 10014)) {
                detailHandler.sendEmptyMessage(3);
            } else {
                showError(exception.getDescription());
            }
        }
    };

    /**
     * Posts message 1 with the description as obj. A null description makes the handler show the
     * generic failed view.
     */
    private void showError(String msg) {
        Message eMsg = detailHandler.obtainMessage(1);
        eMsg.obj = msg;
        detailHandler.sendMessage(eMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message so that none is handled after destroy; the handler's
        // finishing check covers any that still arrive.
        detailHandler.removeCallbacksAndMessages(null);
    }

}
