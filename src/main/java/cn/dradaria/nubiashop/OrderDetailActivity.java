/*
 * Shows one shop order and lets the user act on it: cancel, pay, confirm receipt, follow
 * logistics, open a download link or reach customer service. onCreate reads the order id and calls
 * requestData, which asks BrowseService for the order with orderCallback as the listener.
 * orderCallback turns each reply tag into a numbered message for OrderHandler, and OrderHandler
 * runs on the main looper to call updateUI or the status helpers. updateUI stores the loaded order
 * in the order field and sets the labels of the two action buttons from its status codes. The
 * click listener then chooses what to do by comparing a button's current label with string
 * resources, so labels and actions must stay in step.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.adapter.CartRecommendAdapter;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseFragmentActivity {
    /**
     * Log tag shared by the activity and the static OrderHandler.
     */
    protected static final String TAG5 = OrderDetailActivity.class.getSimpleName();
    protected TextView orderSn;
    protected TextView orderCreateTime;
    protected TextView orderState;
    protected TextView consigneeName;
    protected TextView address;
    protected TextView phone;
    protected TextView payMethod;
    protected TextView deliveryPeriod;
    protected TextView shipping;
    protected TextView billType;
    protected TextView billPerson;
    protected TextView billInfo;
    protected TextView identifyNumber;
    protected TextView downloadLink;
    protected TextView logisticsInfo;
    protected TextView logisticsTime;
    protected ListView recommendList;
    protected LinearLayout priceShowLayout;
    protected LinearLayout buttonLayout;
    protected RelativeLayout logisticsLayout;
    protected Button button1;
    protected Button button2;

    protected RelativeLayout callServerLayout;
    protected RelativeLayout onlineServerLayout;
    protected RelativeLayout orderLayout;

    /**
     * Assigned only in updateUI when a non-null order arrives; the click handlers and the confirm
     * dialog read it, so it stays null until the first successful load.
     */
    protected Order order;
    protected LoadingView loadingView;
    protected RelativeLayout billLayout;
    protected RelativeLayout rootLayout;
    protected LayoutInflater inflater;
    protected Context context;
    protected String orderId;
    protected OnlineService onlineService;
    /**
     * Both values are replaced in onCreate by getStringExtra, which yields null when the extra is
     * absent, and are forwarded unchanged to the payment screen.
     */
    protected String uniqueCode = "";
    protected String itemId = "";
    /**
     * Created in onCreate on the main looper; orderCallback and sendErrorMessage post every result
     * through it so UI work happens on the main thread.
     */
    private OrderHandler handler;

    /**
     * The two order buttons have no fixed role: updateUI relabels them per order status, so each
     * branch compares the label text with a string resource, and a label matching none of them
     * does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_order_1:
                    if (((Button) view).getText().toString().equals(context.getString(R.string.order_cancel))) {
                        showConfirmDialog(((Button) view).getText().toString());

                    }
                    if (((Button) view).getText().toString().equals(context.getString(R.string.order_folow))) {
                        Logger.e(TAG5, "start LookLogisticsActivity.class");
                        Intent intent = new Intent();
                        intent.putExtra("order_sn", order.getOrderSn());
                        intent.setClass(AppContext.getAppContext(), LookLogisticsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_order_2:
                    if (((Button) view).getText().toString().equals(context.getResources().getString(R.string.pay))) {
                        // Payment starts only with a network connection and a loaded order;
                        // finish() then removes this detail screen from the back stack behind the
                        // payment screen.
                        if (!NetworkUtils.isNetworkUnavailable() && order != null) {
                            Logger.e(TAG5, "toOnlinePaymentActivityFromOrder");

                            toPayActivity(order);
                            finish();
                        }
                    } else if (((Button) view).getText().toString().equals(context.getString(R.string.confirm_accept))) {
                        Logger.e(TAG5, "confirm accept");
                        // 158: the order has been shipped
                        if (order.getOrdeShippingStatus() != 158) {
                            Logger.e(TAG5, "shipping status:" + order.getOrdeShippingStatus());
                            XToast.showToast(R.string.not_delivered, Toast.LENGTH_SHORT);
                        } else {

                            showConfirmDialog(((Button) view).getText().toString());
                        }

                    }
                    break;
                case R.id.call_server_layout:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; a statistics event is recorded before the dialer starts.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("key_customer_service", "access_telephone_customer");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "customer_service", param);
                    startActivity(intent);
                    break;

                case R.id.download_link:
                    XToast.showToast(
                            R.string.loading, Toast.LENGTH_SHORT);
                    // updateUI makes this link visible only when getDownloadLink() is non-empty,
                    // so a click comes only from an order that has a link.
                    Uri uri = Uri.parse(order.getDownloadLink());
                    Intent intentDownload = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentDownload);
                    break;

                // Made clickable only in updateUI when logistics info is present, and it opens the
                // same screen as the follow-order button.
                case R.id.logistics_layout:
                    Intent intent2 = new Intent();
                    intent2.putExtra("order_sn", order.getOrderSn());
                    intent2.setClass(AppContext.getAppContext(), LookLogisticsActivity.class);
                    startActivity(intent2);


                    break;
                case R.id.online_server_layout:
                    requestOnlineService();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();

        // The id is accepted under three extra keys, tried in order, and the first non-empty one
        // wins; for example, an intent carrying only "order_sn" uses that value.
        orderId = getIntent().getStringExtra("order_id");
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("order_sn");
        }
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("orderId");
        }

        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");

        // requestData shows the loading view and starts the fetch; the handler is built right
        // after, and the reply reaches the UI only through it.
        requestData();
        handler = new OrderHandler(getMainLooper(), this);
    }

    private void initViews() {
        setTitle(R.string.order_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
        // Gives focus to the outer order layout as the screen starts.
        orderLayout.setFocusable(true);
        orderLayout.setFocusableInTouchMode(true);
        orderLayout.requestFocus();
        orderSn = (TextView) findViewById(R.id.order_sn);
        orderState = (TextView) findViewById(R.id.order_state);
        consigneeName = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        payMethod = (TextView) findViewById(R.id.pay_method);
        deliveryPeriod = (TextView) findViewById(R.id.delivery_period);
        shipping = (TextView) findViewById(R.id.ship);
        billLayout = (RelativeLayout) findViewById(R.id.bill_layout);
        callServerLayout = (RelativeLayout) findViewById(R.id.call_server_layout);
        callServerLayout.setOnClickListener(onClickListener);
        onlineServerLayout = (RelativeLayout) findViewById(R.id.online_server_layout);
        onlineServerLayout.setOnClickListener(onClickListener);
        billType = (TextView) findViewById(R.id.bill_type);
        billPerson = (TextView) findViewById(R.id.bill_persion);
        identifyNumber = (TextView) findViewById(R.id.identify_number);
        billInfo = (TextView) findViewById(R.id.bill_info);
        downloadLink = (TextView) findViewById(R.id.download_link);
        downloadLink.setOnClickListener(onClickListener);
        orderCreateTime = (TextView) findViewById(R.id.order_create_time);
        priceShowLayout = (LinearLayout) findViewById(R.id.price_show);
        phone = (TextView) findViewById(R.id.phone);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // The retry action of the failure view fetches the order again through the same path as
        // the first load.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
            }
        });

        button1 = (Button) findViewById(R.id.btn_order_1);
        button1.setOnClickListener(onClickListener);
        button2 = (Button) findViewById(R.id.btn_order_2);
        button2.setOnClickListener(onClickListener);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        logisticsLayout = (RelativeLayout) findViewById(R.id.logistics_layout);
        logisticsInfo = (TextView) findViewById(R.id.logistics_info);
        logisticsTime = (TextView) findViewById(R.id.logistics_time);
        recommendList = (ListView) findViewById(R.id.order_recommend);
        // The recommendation adapter loads its own data through getCartRecommend, independently of
        // the order request.
        CartRecommendAdapter adapter = new CartRecommendAdapter(context);
        adapter.getCartRecommend();
        recommendList.setAdapter(adapter);

    }

    /**
     * Packs the order's fields into extras for SelectPayActivity. It calls getAddress() and
     * getMerchandiseList().size() directly, so the order must carry an address and a non-null
     * list. productName is added only when there is at least one item, and "source" marks the
     * caller as the order screen.
     */
    private void toPayActivity(Order order) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPayActivity.class);
        intent.putExtra("order_sn", order.getOrderSn());
        intent.putExtra("order_id", order.getOrderId());
        Address consigneeAddress = order.getAddress();
        intent.putExtra("Consignee", order.getAddress().getConsignee());
        intent.putExtra("Time", order.getShippingTime());
        intent.putExtra("Bill", order.getReceiptTitle());
        intent.putExtra("PayType", order.getOrderPayName());
        intent.putExtra("phone", consigneeAddress.getMobile());
        if (order.getMerchandiseList().size() > 0) {
            intent.putExtra("productName", order.getMerchandiseList().get(0).getName());
        }

        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        // Region name and street address are joined with no separator, the same way updateUI
        // displays them.
        intent.putExtra("address", consigneeAddress.getRegionName() + consigneeAddress.getAddress());
        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("unique_code", uniqueCode);
        intent.putExtra("item_id", itemId);
        intent.putExtra("source", "order");
        startActivity(intent);
    }

    /**
     * Fetches the online-service entry point. onComplete switches to the UI thread before starting
     * WebActivity, and nothing opens when the result or its URL is empty. onError shows the
     * exception text as a long toast.
     */
    private void requestOnlineService() {
        ApiController.getInstance().getOnlineService(new RequestCallback() {
            @Override
            public void onError(AppException exception, String tag) {
                XToast.showToast(exception.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onComplete(Object result, String tag) {
                onlineService = (OnlineService) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onlineService != null && !TextUtils.isEmpty(onlineService.getUrl())) {
                            Intent intent = new Intent(OrderDetailActivity.this, WebActivity.class);
                            intent.putExtra("load_url", onlineService.getUrl());
                            startActivity(intent);
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("online_service", "online_service");
                            StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "online_service", param);
                        }
                    }
                });

            }
        });
    }

    /**
     * Builds a confirm dialog whose message depends on the button label; any other label is logged
     * and no dialog appears. On confirm it shows the loading view and calls cancelOrder or
     * acceptOrder with orderCallback, whose "cancel_order" or "accept_order" tag then drives the
     * handler.
     */
    private void showConfirmDialog(final String buttonText) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.remove_cartitem_layout, null);
        if (buttonText.equals(context.getResources().getString(R.string.order_cancel))) {
            ((TextView) contentView.findViewById(R.id.message))
                    .setText(R.string.confirm_cancel_order);
        } else if (buttonText.equals(context.getResources().getString(R.string.confirm_accept))) {
            ((TextView) contentView.findViewById(R.id.message))
                    .setText(R.string.confirm_accept_order);
        } else {
            Logger.e(TAG5, " button text not equal return immediately:" + buttonText);
            return;
        }
        // Cancelable, so back or an outside tap closes the dialog without touching the order; only
        // the confirm view id sends a request.
        DialogPlus dialog = DialogPlus.newDialog(context).setContentHolder(new ViewHolder(contentView)).setCancelable(true)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        switch (view.getId()) {
                            case R.id.cancle:
                                dialog.dismiss();
                                break;
                            case R.id.confirm:
                                loadingView.showLoading();
                                if (buttonText.equals(context.getResources().getString(R.string.order_cancel))) {
                                    Logger.e(TAG5, "mOrder.cancelOrder");
                                    order.cancelOrder(orderCallback, order.getOrderSn(), Account.INSTANCE.getTokenId());
                                } else if (buttonText.equals(context.getResources().getString(R.string.confirm_accept))) {
                                    Logger.e(TAG5, "mOrder.acceptOrder");
                                    order.acceptOrder(orderCallback, order.getOrderSn(), Account.INSTANCE.getTokenId());
                                }
                                dialog.dismiss();
                                break;
                        }

                    }
                }).setFooter(R.layout.remove_cart_item_footer).create();
        dialog.show();
    }


    /**
     * The reply comes back through orderCallback with tag "get_order_info" and becomes handler
     * message 0, or message 1 on error.
     */
    private void requestData() {
        Logger.e(TAG5, "requestData");
        loadingView.showLoading();
        BrowseService.INSTANCE.getOrderInfo(orderCallback, orderId, Account.INSTANCE.getTokenId());
    }

    /**
     * A null order changes nothing here. Otherwise the method shows the layouts, stores the order,
     * fills the address, payment, bill and price fields, picks the status label and buttons, and
     * rebuilds the product list.
     */
    private void updateUI(Order order) {
        if (order != null) {
            rootLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
            Logger.e(TAG5, "updateUI");
            this.order = order;
            String orderSnText = String.format(context.getResources().getString(R.string.order_sn),
                    order.getOrderSn());
            orderSn.setText(orderSnText);
            consigneeName.setText(order.getAddress().getConsignee());
            address.setText(order.getAddress().getRegionName() + order.getAddress().getAddress());
            payMethod.setText(order.getOrderPayName());
            deliveryPeriod
                    .setText(context.getString(R.string.deliver_time) + order.getShippingTime());
            shipping.setText(order.getShippingName());
            // The bill section is hidden only when needReceipt is exactly "0"; any other value,
            // null included, leaves it visible, and nothing here shows it again.
            if ("0".equals(order.getNeedReceipt())) {
                billLayout.setVisibility(View.GONE);
            }
            billPerson.setText(order.getReceiptTitle());
            billInfo.setText(order.getReceiptContent());
            billType.setText(order.getBillType());
            // Shown only when an identify number exists; a later refresh without one leaves the
            // earlier visibility in place.
            if (!TextUtils.isEmpty(order.getIdentifyNumber())) {
                identifyNumber.setVisibility(View.VISIBLE);
                identifyNumber.setText(order.getIdentifyNumber());
            }
            if (!TextUtils.isEmpty(order.getDownloadLink())) {
                downloadLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                downloadLink.setVisibility(View.VISIBLE);
            }

            phone.setText(order.getAddress().getMobile());

            Logger.e(TAG5, "order status:" + order.getOrderStatus());
            // The checks run in order and the first match wins. For example, status 120 with pay
            // status 130 and pay code "cod" shows to_receive with follow and confirm-accept
            // buttons. Any other pay code shows to_pay with cancel and pay. Pay status 134 is
            // tested only after statuses 125, 120/130 and 121/122 have failed to match.
            if (order.getOrderStatus() == 125) {
                // showFinishedStatus only sets the label and hides button2, so button1 is
                // relabelled here to act as the follow-order button.
                showFinishedStatus();
                buttonLayout.setVisibility(View.VISIBLE);
                button1.setText(context.getResources().getString(R.string.order_folow));
                button2.setVisibility(View.GONE);
            } else if (order.getOrderStatus() == 120 && order.getOrderPayStatus() == 130) {

                boolean isCod = "cod".equals(order.getOrderPayCode());
                orderState.setText(context.getString(isCod ? R.string.to_receive : R.string.to_pay));
                buttonLayout.setVisibility(View.VISIBLE);
                button1.setText(context.getResources().getString(isCod ? R.string.order_folow : R.string.order_cancel));
                button2.setText(context.getResources().getString(isCod ? R.string.confirm_accept : R.string.pay));
            } else if (order.getOrderStatus() == 121 || order.getOrderStatus() == 122) {
                // The same helper runs when cancelling fails with code 10015 (handler message 4).
                showReceiveStatus();
            } else if (order.getOrderPayStatus() == 134) {
                buttonLayout.setVisibility(View.GONE);
                orderState.setText(context.getString(R.string.quiting));
            } else if (order.getOrderPayStatus() == 135 || order.getOrderStatus() == 126 || order.getOrderStatus() == 127) {

                buttonLayout.setVisibility(View.GONE);
                orderState.setText(context.getString(R.string.quited));
            } else if (123 == order.getOrderStatus()) {
                orderState.setText(context.getString(R.string.cancle));
                buttonLayout.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.GONE);
                orderState.setText(context.getString(R.string.unknown_state));

            }

            showPriceList(order.getPriceShowList());

            String createTime = this.order.getOrderCreateTime();
            orderCreateTime.setText(createTime);
            // The logistics row appears and becomes clickable only when there is info text;
            // otherwise it is hidden.
            if (order.getLogisticsInfo() != null && !TextUtils.isEmpty(order.getLogisticsInfo().getInfo())) {
                logisticsInfo.setText(order.getLogisticsInfo().getInfo());
                logisticsTime.setText(order.getLogisticsInfo().getTime());
                logisticsLayout.setVisibility(View.VISIBLE);
                logisticsLayout.setOnClickListener(onClickListener);
            } else {
                logisticsLayout.setVisibility(View.GONE);
            }
            showProducts(order);
        }


    }

    /**
     * Sets the awaiting-receipt label and relabels both buttons to follow-order and
     * confirm-accept, which the click listener maps to the logistics screen and the accept dialog.
     */
    private void showReceiveStatus() {
        Logger.e(TAG5, "updateOrderStatusToReceive");
        orderState.setText(R.string.to_receive);
        buttonLayout.setVisibility(View.VISIBLE);
        button1.setText(context.getResources().getString(R.string.order_folow));
        button2.setText(context.getResources().getString(R.string.confirm_accept));
    }

    /**
     * Used for status 125 and after a successful accept (message 3); the button1 label is left
     * unchanged.
     */
    private void showFinishedStatus() {
        Logger.e(TAG5, "updateOrderStatusToFinish");
        orderState.setText(R.string.finished);
        // A received order is not confirmed again.
        button2.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever fragment sits in product_content with a new ProductListFragment. Top-level
     * items are followed by their children, and children of a SUIT item are flagged as having a
     * parent. For example, [A (SUIT with B, C), D] becomes [A, B*, C*, D], with * marking
     * hasParent true.
     */
    private void showProducts(Order order) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.product_content);
        if (fragment != null) {
            transaction.remove(fragment);
        }


        ArrayList<Production> productionList = new ArrayList<>();
        if (order.getMerchandiseList() != null) {
            for (int i = 0; i < order.getMerchandiseList().size(); i++) {
                productionList.add(toProduction(order.getMerchandiseList().get(i), false, false));

                if (order.getMerchandiseList().get(i).getChildren() != null && order.getMerchandiseList().get(i).getChildren().size() > 0) {
                    for (int j = 0; j < order.getMerchandiseList().get(i).getChildren().size(); j++) {
                        productionList.add(toProduction(order.getMerchandiseList().get(i).getChildren().get(j), order.getMerchandiseList().get(i).getType() == MerchandiseType.SUIT, false));

                    }

                }
            }
        }


        // The transaction, including removal of the old fragment, is committed only while the
        // activity is not finishing; commitAllowingStateLoss lets a late reply commit even after
        // the activity state has been saved.
        if (!isFinishing()) {
            ProductListFragment productListFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            // toArray() yields an Object[], which is what the fragment receives under
            // "productList".
            bundle.putSerializable("productList", productionList.toArray());
            bundle.putBoolean("need_padding", true);
            productListFragment.setArguments(bundle);
            transaction.add(R.id.product_content, productListFragment);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Copies one merchandise entry into the display model; the price is narrowed from
     * calculatePrice() to float, and the callers here always pass false for needInsure.
     */
    private Production toProduction(Merchandise merchandise, boolean isParent, boolean needInsure) {
        Production production = new Production();

        production.setProductName(merchandise.getName());
        production.setPrice((float) merchandise.calculatePrice());
        production.setUrl(merchandise.getUri());
        production.setFeature(merchandise.getFeature());
        production.setImageId(merchandise.getPic());
        production.setNumber(merchandise.getNumber());
        production.setCateId(merchandise.getCateId());
        production.setHasParent(isParent);
        production.setShowEnsurance(needInsure);
        production.setProductType(merchandise.getType().getTypeCode());
        return production;
    }

    /**
     * A null or empty list hides the price section and returns early. Otherwise the old rows are
     * cleared and one inflated row is added per item.
     */
    private void showPriceList(
            List<PriceShowItem> priceShowItems) {

        if (priceShowItems == null || priceShowItems.size() == 0) {
            priceShowLayout.setVisibility(View.GONE);
            return;
        }
        priceShowLayout.removeAllViews();
        for (PriceShowItem item : priceShowItems) {
            View priceShow = inflater.inflate(R.layout.price_show, null);
            TextView titleTxt = (TextView) priceShow.findViewById(R.id.price_showname);
            TextView valueTxt = (TextView) priceShow.findViewById(R.id.price_value);
            titleTxt.setText(item.getTitle());
            valueTxt.setText(item.getValue());
            priceShowLayout.addView(priceShow);
            ((LinearLayout.LayoutParams) priceShow.getLayoutParams()).gravity = Gravity.RIGHT;
        }
    }

    /**
     * Translates reply tags into handler messages: 0 carries the loaded order, 2 means cancelled,
     * 3 means accepted. onError also treats some codes as outcomes: 10013 on cancel counts as
     * cancelled, 10015 on cancel gives message 4 (awaiting receipt), and 10014 on accept counts as
     * accepted. Every other error becomes message 1 with its description.
     */
    private IOrderCallback orderCallback = new IOrderCallback() {
        @Override
        public void onComplete(Object result, String tag) {
            Logger.e(TAG5, "orderCallback oncomplete:" + tag);
            // Tags that match none of the three names are ignored, so the loading view stays up
            // for them.
            if (tag.equals("get_order_info")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = result;
                handler.sendMessage(msg);
            } else if (tag.equals("cancel_order")) {
                handler.sendEmptyMessage(2);
            } else if (tag.equals("accept_order")) {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onError(AppException exception, String tag) {
            Logger.e(TAG5, "orderCallback onError" + tag + " exception:" + exception.getCode() + " excetion:" + exception.getDescription());
            if (tag.equals("cancel_order")) {
                if (exception.getCode() == 10013) {
                    handler.sendEmptyMessage(2);
                } else if (exception.getCode() == 10015) {
                    handler.sendEmptyMessage(4);

                } else {
                    sendErrorMessage(exception.getDescription());
                }
            } else if (tag.equals("accept_order") && exception.getCode() == 10014) {
                handler.sendEmptyMessage(3);
            } else {
                sendErrorMessage(exception.getDescription());
            }
        }
    };

    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a destroyed
     * activity alive; a message is dropped when the activity has been collected or is finishing.
     */
    private static class OrderHandler extends Handler {

        WeakReference<OrderDetailActivity> activityRef;

        public OrderHandler(Looper looper, OrderDetailActivity activity) {
            super(looper);
            activityRef = new WeakReference<OrderDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderDetailActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Logger.e(TAG5, "msg.what:" + msg.what);
            switch (msg.what) {
                // The message codes are 0 (order loaded), 1 (error), 2 (cancelled, close the
                // screen), 3 (accepted) and 4 (show the awaiting-receipt state).
                case 0:
                    activity.loadingView.hideLoading();
                    activity.updateUI((Order) msg.obj);
                    break;
                case 1:
                    // With no text the failure view with its retry action is shown; otherwise the
                    // error text is displayed. Either way the order layout is hidden until
                    // updateUI shows it again.
                    if (msg.obj == null) {
                        activity.loadingView.showFailedView();
                    } else {
                        activity.loadingView.showErrorMessage(msg.obj.toString());
                    }


                    activity.orderLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.loadingView.hideLoading();
                    activity.finish();
                    break;
                case 3:
                    activity.loadingView.hideLoading();
                    activity.showFinishedStatus();
                    break;
                case 4:
                    activity.loadingView.hideLoading();
                    activity.showReceiveStatus();
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Wraps an error description as message 1 so the failure view is updated on the main thread.
     */
    private void sendErrorMessage(String errorMessage) {
        Message message = handler.obtainMessage(1);
        message.obj = errorMessage;
        handler.sendMessage(message);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback on the handler, so no result is
        // delivered after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
