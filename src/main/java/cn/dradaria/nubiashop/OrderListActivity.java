/*
 * Shows the account's orders in four tabs and lets a row be cancelled, confirmed, paid or opened.
 * Each tab is tied to a state code in orderType: 4 for all_order, 1 for pending_payment, 2 for
 * pending_order and 3 for complete_order. verifySignature asks BrowseService for one page of the
 * current state, and orderCallback turns each reply or error into a numbered message for
 * UiHandler. UiHandler runs on the main looper and calls updateUI, which changes orders and
 * refreshes OrderAdapter. Each row's ItemClickListener records selectedPosition before a dialog or
 * request, because the later messages 2, 3 and 4 edit the row at that index. orderType, pageIndex,
 * orders and selectedPosition are shared by all these paths, so a tab change resets the page and
 * the list before the next request.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.ui.account.MyLookPrizeActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The activity itself is the click listener for the four tab views only. Row buttons use
 * ItemClickListener, and dialog buttons use the DialogPlus listener.
 */
public class OrderListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG6 = OrderListActivity.class.getSimpleName();
    /**
     * Created in initListView on the main looper. orderCallback only posts messages here, so every
     * view change from a reply runs on the main thread.
     */
    private UiHandler handler;
    /**
     * Set to this activity in onCreate. It is used for resources, toasts and the network checks.
     */
    private Context context;

    /**
     * Pull-to-refresh wrapper around the ListView. Its isRefreshing() state is how updateUI tells
     * a next-page load from a first-page load.
     */
    private PullToRefreshListView listView;

    private OrderAdapter adapter;

    private LoadingView loadingView;

    /**
     * Backing list for OrderAdapter; adapter positions equal indices here. updateUI may swap in
     * the list received from the callback, so other code must read the field each time rather than
     * keep a reference.
     */
    private ArrayList<Order> orders;

    /**
     * Each tab shows it is selected by red text plus a visible underline view. Unselected tabs are
     * black with the underline gone.
     */
    private TextView allOrderTab;

    private TextView pendingPaymentTab;

    private TextView pendingOrderTab;

    private TextView completeOrderTab;

    private View allOrderLine;

    private View pendingPaymentLine;

    private View pendingOrderLine;

    private View completeOrderLine;

    /**
     * Order state sent to the server as a string. Only 1 to 4 cause a request, and 4 also changes
     * how cancel, accept and empty results are handled.
     */
    private int orderType;

    /**
     * Rows asked for per request.
     */
    private int pageSize = 10;

    /**
     * 1-based page number. It is reset to 1 by onStart, by a tab switch and by a cancel in the all
     * tab, and it grows by one for each online pull-up.
     */
    private int pageIndex = 1;

    /**
     * Index into orders of the row whose button was last clicked. Messages 2, 3 and 4 act on this
     * index, so it must be set before a cancel or accept request is made.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedStanceBundle) {
        super.onCreate(savedStanceBundle);
        setContentView(R.layout.orderlist_layout);
        context = this;

        setTitle(context.getResources().getText(R.string.all_order));
        // readIntent must run before initTabs, since initTabs highlights the tab from orderType.
        // initListView must run before onStart, which uses loadingView.
        readIntent(getIntent());
        initTabs();
        initListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading view covers the list until UiHandler either hides it (messages 0, 2 to 5) or
        // replaces it with an error view (message 1).
        loadingView.showLoading();
        // Each return to the screen requests the first page again. updateUI then decides from
        // listView.isRefreshing() whether the page replaces or extends the list.
        pageIndex = 1;
        verifySignature();
    }

    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued result messages so none reach the activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with only a weak reference to the activity, so queued messages do not keep a closed
     * activity alive. A message is ignored once the activity is collected or finishing.
     */
    static private class UiHandler extends Handler {
        WeakReference<OrderListActivity> activityRef;

        public UiHandler(Looper looper, OrderListActivity activity) {
            super(looper);
            activityRef = new WeakReference<OrderListActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OrderListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Logger.logDebug(TAG6, "msg.what:" + msg.what);
            // Codes: 0 page loaded, 1 request failed, 2 remove the selected row (all orders: reload
            // page 1), 3 and 4 change the selected row, 5 order info ready for payment.
            switch (msg.what) {
                case 0: // 获取订单列表成功
                // Messages 3 and 4 are sent empty, so msg.obj is null for them. updateUI only
                // reads the list for code 0.
                case 3:
                case 4: // 取消订单状态非法
                    if (activity.loadingView.isLoading()) {
                        activity.loadingView.hideLoading();
                    }
                    // For code 0 this is the result object passed to orderCallback under
                    // get_order_status, cast without a check to a list of orders.
                    ArrayList<Order> arrayList = (ArrayList<Order>) msg.obj;
                    // Made visible first; updateUI hides it again if the resulting list is empty.
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.updateUI(arrayList, msg.what);
                    break;
                case 2: // 移除选中的订单
                    if (activity.loadingView.isLoading()) {
                        activity.loadingView.hideLoading();
                    }
                    // All orders still lists a cancelled order, so that tab is read again from
                    // page 1 instead.
                    if (activity.orderType == 4) {
                        activity.pageIndex = 1;
                        activity.verifySignature();
                    } else {
                        // Other tabs remove the selected row locally without a new request; a null
                        // list is passed because case 2 of updateUI does not read it.
                        activity.updateUI(null, msg.what);
                    }
                    break;
                case 5: // 获取订单信息成功
                    if (activity.loadingView.isLoading()) {
                        activity.loadingView.hideLoading();
                    }
                    Order order = (Order) msg.obj;
                    // A null order only hides the loading view; no payment screen opens.
                    if (order != null) {
                        Logger.logDebug(TAG6, "toOnlinePaymentActivityFromOrder");
                        NetworkUtils.toOnlinePayment(activity, order);
                    }
                    break;
                case 1: // 请求失败
                    // The list is hidden so the loading view's error state is what the user sees.
                    // A description string shows as text; no description shows the generic failed
                    // view.
                    activity.listView.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        Logger.logDebug(TAG6, "error msg:" + msg.obj.toString());
                        activity.loadingView.showErrorMessage(msg.obj.toString());
                    } else {
                        activity.loadingView.showFailedView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one page request for the current orderType and pageIndex. orderCallback posts the
     * reply as message 0 or the failure as message 1. Any orderType outside 1 to 4 sends nothing.
     */
    public void verifySignature() { // 请求对应的Adapter数据
        Logger.logDebug(TAG6, "requestData type:" + orderType);
        switch (orderType) {
            case 1:
            case 2:
            case 3:
            case 4:
                BrowseService.INSTANCE.getOrderStatusByState(orderCallback,
                        String.valueOf(orderType), pageSize, pageIndex,
                        Account.INSTANCE.getTokenId());
                break;
            default:
                break;
        }
    }

    private void readIntent(Intent intent) {
        // With no type extra the screen opens on the all tab (4).
        orderType = intent.getIntExtra("type", 4);
    }

    private void initTabs() {
        Logger.logDebug(TAG6, "");
        allOrderTab = (TextView) findViewById(R.id.all_order);
        allOrderTab.setOnClickListener(this);
        allOrderLine = findViewById(R.id.all_order_line);
        pendingPaymentTab = (TextView) findViewById(R.id.pending_payment);
        pendingPaymentTab.setOnClickListener(this);
        pendingPaymentLine = findViewById(R.id.pending_payment_line);
        pendingOrderTab = (TextView) findViewById(R.id.pending_order);
        pendingOrderTab.setOnClickListener(this);
        pendingOrderLine = findViewById(R.id.pending_order_line);
        completeOrderTab = (TextView) findViewById(R.id.complete_order);
        completeOrderTab.setOnClickListener(this);
        completeOrderLine = findViewById(R.id.complete_order_line);
        // An unknown type highlights the all tab, but orderType keeps its value, so
        // verifySignature sends no request until a tab is clicked.
        switch (orderType) {
            case 1:
                pendingPaymentTab.setTextColor(Color.RED);
                pendingPaymentLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                pendingOrderTab.setTextColor(Color.RED);
                pendingOrderLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                completeOrderTab.setTextColor(Color.RED);
                completeOrderLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                allOrderTab.setTextColor(Color.RED);
                allOrderLine.setVisibility(View.VISIBLE);
                break;
            default:
                allOrderTab.setTextColor(Color.RED);
                allOrderLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListView() {
        orders = new ArrayList<Order>();
        // The handler is created here, before any request, because orderCallback posts to it.
        handler = new UiHandler(getMainLooper(), this);
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        // Only pulling from the end triggers loading, so onPullDownToRefresh never needs to do
        // anything.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline the page number is left unchanged, and the refresh indicator is
                // closed at once because no reply will close it.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Logger.logInfo(TAG6, "onPullUpToRefresh if offline!");
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    listView.onRefreshComplete();
                } else {
                    // While this pull is in progress listView.isRefreshing() is true, so updateUI
                    // appends the next page instead of replacing the list.
                    pageIndex++;
                    verifySignature();
                }
            }
        });
        adapter = new OrderAdapter(this.getLayoutInflater());
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry from the error view asks for the same pageIndex again.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                } else {
                    loadingView.showLoading();
                    verifySignature();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        orders.clear();
        pageIndex = 1;
        loadingView.showLoading();
        listView.setVisibility(View.GONE);
        ListView lv = listView.getRefreshableView();
        // 重置ListView滚动位置
        if (!lv.isStackFromBottom()) {
            lv.setStackFromBottom(true);
        }
        lv.setStackFromBottom(false);
        allOrderTab.setTextColor(Color.BLACK);
        allOrderLine.setVisibility(View.GONE);
        pendingPaymentTab.setTextColor(Color.BLACK);
        pendingPaymentLine.setVisibility(View.GONE);
        pendingOrderTab.setTextColor(Color.BLACK);
        pendingOrderLine.setVisibility(View.GONE);
        completeOrderTab.setTextColor(Color.BLACK);
        completeOrderLine.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.all_order:
                allOrderTab.setTextColor(Color.RED);
                allOrderLine.setVisibility(View.VISIBLE);
                orderType = 4;
                verifySignature();
                break;
            case R.id.pending_payment:
                pendingPaymentTab.setTextColor(Color.RED);
                pendingPaymentLine.setVisibility(View.VISIBLE);
                orderType = 1;
                verifySignature();
                break;
            case R.id.pending_order:
                pendingOrderTab.setTextColor(Color.RED);
                pendingOrderLine.setVisibility(View.VISIBLE);
                orderType = 2;
                verifySignature();
                break;
            case R.id.complete_order:
                completeOrderTab.setTextColor(Color.RED);
                completeOrderLine.setVisibility(View.VISIBLE);
                orderType = 3;
                verifySignature();
                break;
            default:
                break;
        }
    }

    /**
     * type is the handler's message code. For 0, arrayList is the received page; for 2, 3 and 4 it
     * is unused and the row at selectedPosition is changed.
     */
    private void updateUI(ArrayList<Order> arrayList, int type) {
        Logger.logDebug(TAG6, "updateUI command:" + type);
        switch (type) {
            case 0:
                // Example: a first page of 10 while not refreshing becomes orders. A pull-up that
                // returns 3 more appends them for 13 rows and then closes the refresh indicator.
                if (arrayList != null && arrayList.size() > 0) {
                    // When listView.isRefreshing() is true the page is appended. Otherwise orders is replaced
                    // by the received list itself, not a copy.
                    if (listView.isRefreshing()) {
                        orders.addAll(arrayList);
                    } else {
                        orders = arrayList;
                    }
                    Logger.logDebug(TAG6, "arrayList size:" + arrayList.size());
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page during a pull-up keeps the rows already shown. An empty first
                    // page clears them, and the next check then shows the empty view.
                    if (!listView.isRefreshing()) {
                        orders.clear();
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The empty-view text depends on whether the all tab (4) or a state tab is open.
                if (orders == null || orders.size() < 1) {
                    loadingView.showErrorWithIcon(orderType == 4 ? R.string.no_order
                            : R.string.no_order_type);
                    listView.setVisibility(View.GONE);
                }
                // Checked while isRefreshing() is still true, before onRefreshComplete below
                // clears it. An empty next page therefore tells the user there is nothing more.
                if (listView.isRefreshing() && (arrayList == null || arrayList.size() < 1)) {
                    XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                break;
            case 2:
                if (orders == null) {
                    loadingView.showFailedView();
                    listView.setVisibility(View.GONE);
                } else {
                    // The remove only happens for an index below the current size. An emptied list
                    // then switches to the empty view as for a first page.
                    if (selectedPosition < orders.size())
                        orders.remove(selectedPosition);
                    if (orders.size() < 1) {
                        loadingView.showErrorWithIcon(orderType == 4 ? R.string.no_order
                                : R.string.no_order_type);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                // Status 125 makes bindStatus show the row as finished with the logistics button.
                orders.get(selectedPosition).setOrderStatus(125);
                adapter.notifyDataSetChanged();
                break;
            case 4: // 取消订单状态非法
                XToast.showToast(context.getString(R.string.order_not_allow_cancel),
                        Toast.LENGTH_SHORT);
                // Status 121 makes bindStatus show the row as awaiting receipt with logistics and
                // confirm buttons.
                orders.get(selectedPosition).setOrderStatus(121);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * One listener per bound row, holding that row's position. Buttons are told apart by view id
     * and then by their current label, which bindStatus set, so the labels and the string
     * resources must match.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position = 0;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Recorded before any dialog or request so the later result message edits this row.
            selectedPosition = position;
            switch (v.getId()) {
                case R.id.btn_order_1:
                    // btn_order_1 either opens the cancel confirmation or, when labelled for
                    // logistics, opens LookLogisticsActivity with the order's sn.
                    if (((Button) v).getText().toString()
                            .equals(context.getResources().getString(R.string.order_cancel))) {
                        showConfirmDialog(((Button) v).getText().toString(), position);
                    }
                    if (((Button) v).getText().toString()
                            .equals(context.getResources().getString(R.string.order_folow))) {
                        Logger.logDebug("folow");
                        intent.putExtra("order_sn", orders.get(position).getOrderSn());
                        intent.setClass(AppContext.getAppContext(), LookLogisticsActivity.class);
                        Logger.logDebug(TAG6, "onclick start LookLogisticsActivity");
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_order_2:
                    if (((Button) v).getText().toString()
                            .equals(context.getResources().getString(R.string.pay))) {
                        // Pay first fetches the order's full info; message 5 then opens online
                        // payment with it. A fast repeat click does nothing.
                        if (!NetworkUtils.isFastDoubleClick()) { // 去支付
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                loadingView.showLoading();
                                if (position < orders.size())
                                    BrowseService.INSTANCE.getOrderInfo(orderCallback,
                                            orders.get(position).getOrderId(),
                                            Account.INSTANCE.getTokenId());
                            } else {
                                XToast.showToast(R.string.network_is_invalid,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    } else if (((Button) v).getText().toString()
                            .equals(context.getResources().getString(R.string.confirm_accept))) { // 确认收货
                        Logger.logDebug("confirm accept");
                        if (position < orders.size()) {
                            // Confirm is only offered when the shipping status is 158; otherwise a
                            // not-delivered toast shows and break leaves without the dialog.
                            if (orders.get(position).getOrdeShippingStatus() != 158) {
                                XToast.showToast(R.string.not_delivered, Toast.LENGTH_SHORT);
                                break;
                            }
                        }
                        showConfirmDialog(((Button) v).getText().toString(), position);
                    } else if (((Button) v).getText().toString()
                            .equals(context.getResources().getString(R.string.look_prize))) { // 查看奖品
                        // Prize and detail screens both receive the order's id under order_id.
                        intent.putExtra("order_id", orders.get(position).getOrderId());
                        intent.setClass(AppContext.getAppContext(), MyLookPrizeActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.product_list: // 查看订单详情
                    intent.putExtra("order_id", orders.get(position).getOrderId());
                    intent.setClass(AppContext.getAppContext(), OrderDetailActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * An inner class that reads the activity's orders field on every call, so a list swapped in by
     * updateUI is seen after notifyDataSetChanged.
     */
    private class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private OrderAdapter(LayoutInflater inflater) {
            super();
            // A null inflater is rejected at construction, so getView can inflate without checks.
            if (inflater == null) {
                throw new UnsupportedOperationException();
            }
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return orders != null ? orders.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return orders != null ? orders.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder cache;
            if (view == null) {
                view = inflater.inflate(R.layout.order_item, null);
                cache = new ViewHolder();
                cache.actionButton1 = (Button) view.findViewById(R.id.btn_order_1);
                cache.actionButton2 = (Button) view.findViewById(R.id.btn_order_2);
                cache.orderSnView = (TextView) view.findViewById(R.id.order_sn);
                cache.stateView = (TextView) view.findViewById(R.id.order_state);
                cache.productContainer = (LinearLayout) view.findViewById(R.id.product_list);
                cache.infoView = (TextView) view.findViewById(R.id.order_info);
                cache.dateView = (TextView) view.findViewById(R.id.order_date);
                cache.buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
                view.setTag(cache);
            } else {
                cache = (ViewHolder) view.getTag();
            }

            if (orders == null) {
                view = null;
            } else {
                try {
                    bindOrder(position, orders.get(position), cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return view;
        }

        /**
         * Rebinds every view of a possibly recycled row, including a fresh ItemClickListener, so
         * clicks use this row's position and not the one it last showed.
         */
        private void bindOrder(int position, Order order, ViewHolder cache) { // 显示订单Item信息
            if (order != null) {
                Logger.logDebug("postion:" + position + ",orderPaystatus:"
                        + order.getOrderPayStatus() + "orderStatus:" + order.getOrderStatus()
                        + ",orderDeliverStatus:" + order.getOrdeShippingStatus());
                String orderSn = String.format(
                        context.getResources().getString(R.string.order_sn), order.getOrderSn());
                cache.orderSnView.setText(orderSn);
                ItemClickListener listener = new ItemClickListener(position);
                cache.productContainer.setOnClickListener(listener);
                cache.actionButton1.setOnClickListener(listener);
                cache.actionButton2.setOnClickListener(listener);
                // 订单状态
                bindStatus(order, cache);
                // 商品列表
                // Product views left from a recycled row are removed before this order's
                // products are added.
                cache.productContainer.removeAllViews();
                // Each product adds its own inflated view to the container; both flags are false,
                // so no extra margin is applied.
                if (order.getMerchandiseList() != null && order.getMerchandiseList().size() > 0) {
                    for (int j = 0; j < order.getMerchandiseList().size(); j++) {
                        addProductView(order.getMerchandiseList().get(j), cache, false, false);
                    }
                }

                // 共件商品 应付总额
                String productInfo = context.getResources().getString(R.string.order_info);
                // Two fixed decimals, e.g. 1999.5 becomes "1999.50" and 0 becomes "0.00".
                DecimalFormat df2 = new DecimalFormat("0.00");
                String allPrice = df2.format(order.getOrdeAmount());
                String freightPrice = df2.format(order.getShippingAmount());
                // The order_info format takes the product count, the total and the freight, in
                // that order.
                String prodcutInfo = String.format(productInfo, order.getMerchandiseList().size(),
                        allPrice, freightPrice);
                SpannableStringBuilder style = new SpannableStringBuilder(prodcutInfo);
                TextAppearanceSpan span1 = new TextAppearanceSpan(context,
                        R.style.TextStyle_14sp_red_alpha100);
                // Each span starts one character before the amount, so that character is styled
                // with it. For example, total "1999.50" found at index 12 gives a span from 11 to
                // 19. The total is searched from the start and the freight from the end, so equal
                // strings such as "0.00" and "0.00" still get different spans.
                int firstNum = prodcutInfo.indexOf(allPrice);
                style.setSpan(span1, firstNum - 1, firstNum + allPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextAppearanceSpan span2 = new TextAppearanceSpan(context,
                        R.style.TextStyle_10sp_red_alpha100);
                int spFreightNum = prodcutInfo.lastIndexOf(freightPrice);
                style.setSpan(span2, spFreightNum - 1, spFreightNum + freightPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cache.infoView.setText(style);
                // 日期
                String date = String.format(
                        context.getResources().getString(R.string.create_time),
                        NetworkUtils.formatDate(Long.parseLong(order.getOrderCreateTime())));
                cache.dateView.setText(date);
            }
        }

        /**
         * Inflates one product row into the holder's container. When another is true the image
         * gets a left margin of ns_10_dp.
         */
        private void addProductView(Merchandise product, ViewHolder cache, boolean another,
                                    boolean isAttendant) {
            View view = inflater.inflate(R.layout.order_product_item, null);
            ImageView phoneIoc = (ImageView) view.findViewById(R.id.phone_image);
            Logger.logDebug("name+++url:" + product.getName() + "," + product.getPic());
            if (another) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) phoneIoc.getLayoutParams();
                llp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.ns_10_dp), 0,
                        0, 0);
                phoneIoc.setLayoutParams(llp);
            }
            NeoImageLoader.getInstance().displayImage(product.getPic(), phoneIoc,
                    NetworkUtils.getDisplayImageOptions(AppContext.getAppContext()));

            TextView phoneSubName = (TextView) view.findViewById(R.id.phone_feature);
            // The feature line is only filled when getPhoneFeature returns something other than
            // the full name; otherwise the freshly inflated layout's own text stays.
            if (!NetworkUtils.getPhoneFeature(product.getName()).equals(product.getName()))
                phoneSubName.setText(NetworkUtils.getPhoneFeature(product.getName()));
            TextView phoneName = (TextView) view.findViewById(R.id.phone_name);
            phoneName.setText(NetworkUtils.getPhoneName(product.getName()));
            TextView phonePrice = (TextView) view.findViewById(R.id.phone_price);
            String productPrice = context.getResources().getString(R.string.sale_price);
            DecimalFormat df2 = new DecimalFormat("0.00");
            // Shows the product's unit price from calculatePrice, formatted to two decimals into
            // the sale_price string.
            phonePrice.setText(String.format(productPrice, df2.format(product.calculatePrice())));
            String quantity = String.valueOf(product.getNumber());
            String number = String.format(context.getResources().getString(R.string.product_numner),
                    quantity);
            TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
            phoneNumber.setText(number);
            cache.productContainer.addView(view);
        }

        /**
         * The first matching branch wins, and order status is checked before pay status. Order
         * status 121 with pay status 134 therefore shows as awaiting receipt, not refunding.
         * Status 120 only counts as awaiting payment with pay status 130; otherwise it falls
         * through to the later checks. Each branch sets the button layout's visibility because the
         * row may be recycled.
         */
        private void bindStatus(Order order, ViewHolder cache) { // 显示商品状态
            if (order.getOrderStatus() == 125) { // 订单已完成状态
                cache.stateView.setText(context.getString(R.string.finished));
                cache.buttonLayout.setVisibility(View.VISIBLE);
                cache.actionButton1.setText(context.getResources().getString(R.string.order_folow));
                cache.actionButton2.setVisibility(View.GONE);

                try {
                    long num = Long.parseLong(order.getOrderCreateTime());
                    // Only orders whose create time value exceeds 1510156800 get the prize button.
                    // A parse failure is swallowed and leaves the second button hidden.
                    if (num > 1510156800) {
                        cache.actionButton2.setVisibility(View.VISIBLE);
                        cache.actionButton2.setText(context.getResources().getString(R.string.look_prize));
                    }
                } catch (Exception e) {

                }

            } else if (order.getOrderStatus() == 120
                    && order.getOrderPayStatus() == 130) {// 订单待付款
                cache.actionButton2.setVisibility(View.VISIBLE);
                // Pay code cod rows get logistics and confirm buttons instead of cancel and pay,
                // even while unpaid.
                if ("cod".equals(order.getOrderPayCode())) { // 货到付款不显示去支付按钮
                    cache.stateView.setText(context.getString(R.string.to_receive));
                    cache.buttonLayout.setVisibility(View.VISIBLE);
                    cache.actionButton1.setText(context.getResources()
                            .getString(R.string.order_folow));
                    cache.actionButton2.setText(context.getResources().getString(
                            R.string.confirm_accept));
                } else {
                    cache.stateView.setText(context.getString(R.string.to_pay));
                    cache.buttonLayout.setVisibility(View.VISIBLE);
                    cache.actionButton1.setText(context.getResources().getString(
                            R.string.order_cancel));
                    cache.actionButton2.setText(context.getResources().getString(
                            R.string.pay));
                }
            } else if (order.getOrderStatus() == 121
                    || order.getOrderStatus() == 122) { // 订单待收货
                cache.actionButton2.setVisibility(View.VISIBLE);
                cache.stateView.setText(context.getString(R.string.to_receive));
                cache.buttonLayout.setVisibility(View.VISIBLE);
                cache.actionButton1.setText(context.getResources().getString(R.string.order_folow));
                cache.actionButton2.setText(context.getResources().getString(
                        R.string.confirm_accept));
            } else if (order.getOrderPayStatus() == 134) { // 退款中
                cache.buttonLayout.setVisibility(View.GONE);
                cache.stateView.setText(context.getString(R.string.quiting));
            } else if (order.getOrderPayStatus() == 135
                    || order.getOrderStatus() == 126
                    || order.getOrderStatus() == 127) {
                cache.buttonLayout.setVisibility(View.GONE);
                cache.stateView.setText(context.getString(R.string.quited));
            } else if (123 == order.getOrderStatus()) {
                cache.stateView.setText(context.getString(R.string.cancle));
                cache.buttonLayout.setVisibility(View.GONE);
            } else {
                cache.buttonLayout.setVisibility(View.GONE);
                cache.stateView.setText(context.getString(R.string.unknown_state));
            }

        }

        /**
         * Child views of one order_item row, cached in the row's tag by getView.
         */
        private class ViewHolder {
            public TextView orderSnView;

            public TextView stateView;

            public LinearLayout productContainer;

            public TextView infoView;

            public TextView dateView;

            public LinearLayout buttonLayout;

            public Button actionButton1;

            public Button actionButton2;
        }
    }

    /**
     * Posts message 1 with the description so the handler shows it in the loading view.
     */
    private void sendNetError(String des) {
        Logger.logDebug(TAG6, " sendNetErrorMessage des:" + des);
        Message message = handler.obtainMessage(1);
        message.obj = des;
        handler.sendMessage(message);
    }

    /**
     * Maps each request code to a handler message: an order page to 0, an order info to 5, and a
     * cancel success to 2. Other request codes are ignored on success.
     */
    private IOrderCallback orderCallback = new IOrderCallback() {

        @Override
        public void onComplete(Object result, String requestCode) {
            Logger.logDebug(TAG6, "orderCallback requestCode:" + requestCode);
            // The result object is passed on as it is; the handler treats it as the page's order
            // list.
            if (requestCode.equals("get_order_status")) {
                Message message = handler.obtainMessage(0);
                message.obj = result;
                handler.sendMessage(message);
            } else if (requestCode.equals("cancel_order")) {
                handler.sendEmptyMessage(2);
            } else if (requestCode.equals("accept_order")) {
                // Accept success drops the row from its tab, except for all orders (type 4),
                // where the selected row is marked finished (message 3).
                handler.sendEmptyMessage(orderType == 4 ? 3 : 2);
            } else if (requestCode.equals("get_order_info")) {
                Message message = handler.obtainMessage(5);
                message.obj = result;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(AppException e, String requestCode) {
            Logger.logDebug(TAG6, " orderCallback onError:" + requestCode);
            if (requestCode.equals("cancel_order")) {
                // 10013 on cancel is handled like a successful cancel: the selected row is removed.
                if (e.getCode() == 10013) {
                    handler.sendEmptyMessage(2);
                } else if (e.getCode() == 10015) {
                    // 10015 on cancel outside type 1 shows a toast and marks the selected row with
                    // status 121 (message 4). On type 1 the selected row is removed instead.
                    handler.sendEmptyMessage(orderType != 1 ? 4 : 2);
                } else {
                    sendNetError(e.getDescription());
                }
            } else if (requestCode.equals("accept_order")) {
                // 10014 on accept is handled like an accept success.
                if (e.getCode() == 10014) {
                    handler.sendEmptyMessage(orderType == 4 ? 3 : 2);
                } else {
                    sendNetError(e.getDescription());
                }
            } else {
                // Failures of any other request, including page and order info loads, show the
                // error view through message 1.
                sendNetError(e.getDescription());
            }
        }
    };

    /**
     * s is the clicked button's label and picks both the dialog text and the request. A label
     * other than cancel or confirm returns without a dialog.
     */
    private void showConfirmDialog(final String s, final int position) {
        View confirmOrderCancle = LayoutInflater.from(context).inflate(
                R.layout.remove_cartitem_layout, null);
        if (s.equals(context.getResources().getString(R.string.order_cancel))) {
            ((TextView) confirmOrderCancle.findViewById(R.id.message))
                    .setText(R.string.confirm_cancel_order);
        } else if (s.equals(context.getResources().getString(R.string.confirm_accept))) {
            ((TextView) confirmOrderCancle.findViewById(R.id.message))
                    .setText(R.string.confirm_accept_order);
        } else {
            return;
        }

        DialogPlus.newDialog(context)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(confirmOrderCancle))
                .setCancelable(true)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.confirm:
                                // Loading is shown before the request. The reply reaches
                                // orderCallback, which posts 2, 3 or 4 to edit the row at
                                // selectedPosition.
                                loadingView.showLoading();
                                if (s.equals(context.getResources().getString(R.string.order_cancel))) {
                                    // The position is checked again because the list may have been
                                    // replaced while the dialog was open.
                                    if (position < orders.size())
                                        orders.get(position).cancelOrder(orderCallback,
                                                orders.get(position).getOrderSn(),
                                                Account.INSTANCE.getTokenId());
                                } else if (s
                                        .equals(context.getResources().getString(
                                                R.string.confirm_accept))) {
                                    if (position < orders.size())
                                        orders.get(position).acceptOrder(orderCallback,
                                                orders.get(position).getOrderSn(),
                                                Account.INSTANCE.getTokenId());
                                }
                                dialog.dismiss();
                                break;

                            // The dialog's cancel button only closes it; no request is made.
                            case R.id.cancle:
                                dialog.dismiss();
                                break;
                        }

                    }
                })
                .setFooter(R.layout.remove_cart_item_footer)
                .create()
                .show();
    }

}
