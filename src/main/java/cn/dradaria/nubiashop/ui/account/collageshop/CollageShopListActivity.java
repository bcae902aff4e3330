/*
 * Shows group-buy orders in a paged list that loads more on pull-up, with three tabs (all, pending
 * payment, completed) chosen by orderType. Each network result comes in through a RequestCallback
 * and is passed as a numbered Message to MessageHandler on the main looper, which then updates the
 * list, shows an error, opens the share dialog or starts payment. The adapter reads
 * collageShopList directly, and updateList either replaces it or appends to it; orderType and
 * pageIndex go out with every list request. Row clicks run through OrderClickListener, which
 * records selectedPosition before any order-info request so that payForOrder can read that row
 * later.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderDrawDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.gson.CollageShopList;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.Sharer;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.ShareDialog;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 拼团订单列表界面
 */
public class CollageShopListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = CollageShopListActivity.class.getSimpleName();
    private PullToRefreshListView listView;
    private CollageShopList collageShopList;
    private CollageShopAdapter adapter;
    private MessageHandler handler;
    private LoadingView loadingView;
    private Context context;
    /**
     * Number of orders asked for per page; it is sent unchanged with every list request.
     */
    private int pageSize = 10;
    /**
     * One-based page number sent by verifySignature. onStart resets it to 1, a pull-up adds one,
     * and a tab switch takes it from that tab's page field.
     */
    private int pageIndex = 1;
    private int allOrderPage = 1;
    private int pendingPaymentPage = 1;
    private int completeOrderPage = 1;
    private TextView allOrderView;
    private TextView pendingPaymentView;
    private TextView completeOrderView;
    private View allOrderLine;
    private View pendingPaymentLine;
    private View completeOrderLine;

    /**
     * 0 = all, 1 = pending payment, 2 = completed; it picks the highlighted tab and is passed to
     * the list request as the filter.
     */
    private int orderType = 0; // 订单类型

    /**
     * Row index of the last clicked button or product area; payForOrder reads unique_code and
     * item_id from this row once the order info arrives.
     */
    private int selectedPosition = -1;
    /**
     * Detail of the group buy being shared, stored by message 2 and read again each time
     * showShareDialog runs, including from the success dialog's continue button.
     */
    private CollageShopDetail collageShopDetail;

    /**
     * Shared callback for the list request and the order-info requests. It does no UI work itself;
     * it only forwards results to the handler as messages.
     */
    private RequestCallback orderCallback = new RequestCallback() {
        @Override
        public void onComplete(Object data, String requestCode) {
            Logger.error(TAG, "orderCallback requestCode:" + requestCode);
            // List pages become message 0, which hides the loading view and merges the page
            // through updateList.
            if (requestCode.equals("collage_shop_order_list")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = data;
                handler.sendMessage(msg);
            } else if (requestCode.equals("get_order_info")
                    || requestCode.equals("request_draw_order_info")) {
                // Both order-info request codes become message 5, which starts payment once the
                // Order object is there.
                Message msg = handler.obtainMessage(5);
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(AppException exception, String requestCode) {
            // Every request on this callback, the payment order-info lookup included, ends in the
            // same message 1 error view, which hides the list.
            Logger.error(TAG, " orderCallback onError:" + requestCode);
            sendNetError(exception.getDescription());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_shop_list_layout);
        context = this;
        setTitle(context.getResources().getText(R.string.my_collage_shop));

        // Must run before initTabs, because initTabs highlights the tab from the orderType that
        // readIntent sets; it also registers the share receiver.
        readIntent(getIntent());

        initTabs();
        initList();

    }


    /**
     * Reloads the first page each time the activity becomes visible, for example after coming back
     * from payment, so a changed order status shows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadingView.showLoading();
        pageIndex = 1;
        verifySignature();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no list update or dialog work runs after destroy; the weak
        // reference in MessageHandler covers messages that arrive later.
        handler.removeCallbacksAndMessages(null);

        // Pairs with the registration in readIntent, which runs once in onCreate.
        unregisterReceiver(shareReceiver);
    }

    /**
     * Asks for one page of orders filtered by orderType. The reply reaches orderCallback under the
     * request code collage_shop_order_list.
     */
    public void verifySignature() {
        Logger.error(TAG, "requestData type:" + orderType);
        switch (orderType) {
        case 0: // 全部
        case 1: // 待付款
        case 2: // 已完成
            ApiController.getInstance().requestCollageOrderList(orderCallback, orderType, pageIndex, pageSize);
            break;

        // Any orderType outside 0 to 2 sends no request.
        default:
            break;
        }
    }

    /**
     * Reads the starting tab from the type extra, default 0 (all), and registers the receiver that
     * shows the share success dialog.
     */
    private void readIntent(Intent intent) {
        orderType = intent.getIntExtra("type", 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        registerReceiver(shareReceiver, filter);
    }

    private void initTabs() {
        Logger.error(TAG, "");
        allOrderView = (TextView) findViewById(R.id.all_order);
        allOrderView.setOnClickListener(this);
        allOrderLine = findViewById(R.id.all_order_line);
        pendingPaymentView = (TextView) findViewById(R.id.pending_payment);
        pendingPaymentView.setOnClickListener(this);
        pendingPaymentLine = findViewById(R.id.pending_payment_line);
        completeOrderView = (TextView) findViewById(R.id.complete_order);
        completeOrderView.setOnClickListener(this);
        completeOrderLine = findViewById(R.id.complete_order_line);
        // Highlights the starting tab in red and shows its underline; the other tabs keep their
        // layout defaults.
        switch (orderType) {
        case 0:
            allOrderView.setTextColor(Color.RED);
            allOrderLine.setVisibility(View.VISIBLE);
            break;
        case 1:
            pendingPaymentView.setTextColor(Color.RED);
            pendingPaymentLine.setVisibility(View.VISIBLE);
            break;

        case 2:
            completeOrderView.setTextColor(Color.RED);
            completeOrderLine.setVisibility(View.VISIBLE);
            break;

        // An unknown type highlights the all tab, but orderType keeps its value, so
        // verifySignature sends nothing for it.
        default:
            allOrderView.setTextColor(Color.RED);
            allOrderLine.setVisibility(View.VISIBLE);
            break;
        }

    }

    /**
     * Creates the empty list holder and the handler before the adapter and callbacks can use them,
     * then sets up paging and the retry button.
     */
    private void initList() {
        collageShopList = new CollageShopList();
        handler = new MessageHandler(getMainLooper(), this);
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        // Only the pull from the end of the list triggers loading, so the pull-down handler below
        // stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Moves to the next page. updateList sees isRefreshing() true and appends the
                    // results instead of replacing them.
                    pageIndex++;
                    verifySignature();
                } else {
                    Logger.debug(TAG, "onPullUpToRefresh if offline!");
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    // Ends the refresh animation here, because no request will arrive to end it.
                    listView.onRefreshComplete();
                }
            }

        });
        adapter = new CollageShopAdapter(getLayoutInflater());
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry from the error view sends the same request again with the current pageIndex and
        // orderType.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadingView.showLoading();
                    verifySignature();
                } else {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Starts payment using only the list row's data; this is the path for rows whose group type is
     * 2.
     */
    private void startPayForItem(CollageShopList.Datas datas) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPayActivity.class);
        intent.putExtra("order_sn", datas.getOrderSn());
        // If the price cannot be parsed, 0.00 is sent, a toast is shown, and payment still starts.
        // For example, "99.00" gives 99.0f.
        float price = 0.00f;
        try {
            price = Float.parseFloat(datas.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
            XToast.showToast("价格数据异常", Toast.LENGTH_SHORT);
        }
        intent.putExtra("price", price);
        intent.putExtra("order_type", datas.getPayType());

        startActivity(intent);

    }

    /**
     * Builds the payment extras from the Order that message 5 returns, plus unique_code and
     * item_id taken from the row at selectedPosition.
     */
    private void payForOrder(Order order) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPayActivity.class);
        intent.putExtra("order_sn", order.getOrderSn());
        intent.putExtra("order_id", order.getOrderId());
        Address address = order.getAddress();
        intent.putExtra("Consignee", order.getAddress().getConsignee());
        intent.putExtra("Time", order.getShippingTime());
        intent.putExtra("Bill", order.getReceiptTitle());
        intent.putExtra("PayType", order.getOrderPayName());
        intent.putExtra("phone", address.getMobile());
        // The product name is sent only when the order has at least one item, and the first item
        // is used.
        if (order.getMerchandiseList().size() > 0) {
            intent.putExtra("productName", order.getMerchandiseList().get(0).getName());
        }
        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        intent.putExtra("address", address.getRegionName() + address.getAddress());

        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("unique_code", collageShopList.getDatas().get(selectedPosition).getUniqueCode());
        intent.putExtra("item_id", collageShopList.getDatas().get(selectedPosition).getItemId() + "");
        intent.putExtra("source", "order");

        startActivity(intent);

    }

    /**
     * Tab click handler. It clears the current rows and hides the list so that old data never
     * shows under the new tab, then loads that tab's page.
     */
    @Override
    public void onClick(View view) {
        collageShopList.getDatas().clear();
        loadingView.showLoading();
        listView.setVisibility(View.GONE);

        // Switches stacking from the bottom on and then off, ending in the normal top-anchored
        // layout for the new rows.
        ListView listView1 = listView.getRefreshableView();
        if (!listView1.isStackFromBottom()) {
            listView1.setStackFromBottom(true);
        }
        listView1.setStackFromBottom(false);

        // Resets all three tabs to unselected before the switch below highlights the one that was
        // clicked.
        allOrderView.setTextColor(Color.BLACK);
        allOrderLine.setVisibility(View.GONE);
        pendingPaymentView.setTextColor(Color.BLACK);
        pendingPaymentLine.setVisibility(View.GONE);
        completeOrderView.setTextColor(Color.BLACK);
        completeOrderLine.setVisibility(View.GONE);
        switch (view.getId()) {
        case R.id.all_order:
            allOrderView.setTextColor(Color.RED);
            allOrderLine.setVisibility(View.VISIBLE);
            orderType = 0;
            // Each tab takes its page number from its own field. Because the list is not
            // refreshing, updateList replaces the rows rather than appending.
            pageIndex = allOrderPage;
            verifySignature();
            break;
        case R.id.pending_payment: // 待付款
            pendingPaymentView.setTextColor(Color.RED);
            pendingPaymentLine.setVisibility(View.VISIBLE);
            orderType = 1;
            pageIndex = pendingPaymentPage;
            verifySignature();
            break;
        case R.id.complete_order:
            completeOrderView.setTextColor(Color.RED);
            completeOrderLine.setVisibility(View.VISIBLE);
            orderType = 2;
            pageIndex = completeOrderPage;
            verifySignature();
            break;
            
        default:
            break;
        }
    }

    /**
     * Merges one page of results into collageShopList and then decides whether to show the list,
     * the empty message or a no-more-data toast.
     */
    private void updateList(CollageShopList order) {
        if (order != null && order.getDatas().size() > 0) {
            // A pull-up is in progress, so the new page goes after the existing rows. For example,
            // 10 rows plus a page of 4 gives 14.
            if (listView.isRefreshing()) {
                collageShopList.getDatas().addAll(order.getDatas());
            } else {
                // A first load or tab load replaces the holder object; the adapter reads the
                // field, so it sees the new list at once.
                collageShopList = order;
            }
            Logger.error(TAG, "arrayList size:" + order.getDatas().size());
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if(!listView.isRefreshing()) {
            collageShopList.getDatas().clear();
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        // With no rows left, the list is hidden and the loading view shows a message with an icon:
        // no orders on the all tab, and a per-type message on the others.
        if (collageShopList == null || collageShopList.getDatas().size() < 1) {
            int resId = R.string.no_order;
            if (orderType != 0) {
                resId = R.string.no_order_type;
            }
            loadingView.showErrorWithIcon(resId);

            listView.setVisibility(View.GONE);
        }

        // A pull-up that brought nothing tells the user there is no more data.
        if (listView.isRefreshing() && (order == null || order.getDatas().size() < 1)) {
            XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
        }
        // Ends the pull-up animation only when one is running, after the checks above have read
        // isRefreshing().
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

    }

    /**
     * Sends an error description to the handler as message 1. A null description makes the handler
     * show the generic failed view.
     */
    private void sendNetError(String des) {
        Logger.error(TAG, " sendNetErrorMessage des:" + des);
        Message msg = handler.obtainMessage(1);
        msg.obj = des;
        handler.sendMessage(msg);
    }

    /**
     * Runs all UI updates on the main looper, whatever thread a callback uses. It holds the
     * activity weakly so queued messages do not keep a destroyed activity alive.
     */
    private static class MessageHandler extends Handler {
        WeakReference<CollageShopListActivity> activityRef;

        public MessageHandler(Looper looper, CollageShopListActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<CollageShopListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CollageShopListActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or is finishing are ignored.
            if (activity != null && !activity.isFinishing()) {
                Logger.error(TAG, "msg.what:" + msg.what);
                switch (msg.what) {
                // List page: hide the loading view, show the list, then let updateList decide
                // whether it stays visible.
                case 0:
                    if (activity.loadingView.isLoading()) {
                        activity.loadingView.hideLoading();
                    }
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.updateList((CollageShopList) msg.obj);
                    break;
                // Network error: hide the list and show the description text, or the failed view
                // when there is none.
                case 1:
                    activity.listView.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        Logger.error(TAG, "error msg:" + msg.obj.toString());
                        activity.loadingView.showErrorMessage(msg.obj.toString());
                    } else {
                        activity.loadingView.showFailedView();
                    }
                    break;
                // Group-buy detail for an invite: store it and open the share dialog.
                case 2:
                    activity.collageShopDetail = (CollageShopDetail) msg.obj;
                    activity.showShareDialog();
                    break;
                // Order info for payment: the loading view shown by the pay button is hidden here,
                // and payment starts only when an Order arrived.
                case 5:
                    if (activity.loadingView.isLoading()) {
                        activity.loadingView.hideLoading();
                    }
                    Order orderObj = (Order) msg.obj;
                    if (orderObj != null) {
                    	Logger.error(TAG, "toOnlinePaymentActivityFromOrder");
                    	activity.payForOrder(orderObj);
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Adapter over collageShopList.getDatas(). It reads the field on every call, so replacing the
     * holder in updateList is enough before notifyDataSetChanged.
     */
    private class CollageShopAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CollageShopAdapter(LayoutInflater inflater) {
            if (inflater == null) {
                throw new UnsupportedOperationException();
            }
            this.inflater = inflater;
        }

        /**
         * Returns 0 when the data list is null or empty, otherwise its size.
         */
        @Override
        public int getCount() {

            return collageShopList.getDatas() != null && collageShopList.getDatas().size() > 0 ? collageShopList
                    .getDatas().size() : 0;
        }
        /**
         * Returns null when there is no data; otherwise returns the row at position.
         */
        @Override
        public Object getItem(int position) {
            return collageShopList.getDatas() != null && collageShopList.getDatas().size() > 0 ? collageShopList
                    .getDatas().get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses recycled row views through a ViewHolder kept in the view tag, and inflates a new
         * row only when nothing is recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_collage_order_item, null);
                holder = new ViewHolder();
                holder.firstButton = (Button) convertView.findViewById(R.id.btn_order_1);
                holder.secondButton = (Button) convertView.findViewById(R.id.btn_order_2);
                holder.orderSnView = (TextView) convertView.findViewById(R.id.order_sn);
                holder.orderStateView = (TextView) convertView.findViewById(R.id.order_state);
                holder.productListLayout = (RelativeLayout) convertView.findViewById(R.id.product_list);
                holder.phoneImageView = (ImageView) convertView.findViewById(R.id.phone_image);
                holder.phoneNameView = (TextView) convertView.findViewById(R.id.phone_name);
                holder.phonePriceView = (TextView) convertView.findViewById(R.id.phone_price);
                holder.phoneNumView = (TextView) convertView.findViewById(R.id.phone_num);
                holder.phoneTipView = (TextView) convertView.findViewById(R.id.phone_tip);

                holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.btn_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (collageShopList == null) {
                convertView = null;
            } else {
                // Any failure while binding one row is printed and skipped, so that row keeps
                // whatever the recycled view showed.
                try {
                    bindItem(position,collageShopList.getDatas().get(position), holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return convertView;
        }

        /**
         * Fills the order number, price, quantity, image, name and spec text, then attaches a
         * listener bound to this position and sets the state buttons.
         */
        private void bindItem(final int position,final CollageShopList.Datas datas, ViewHolder holder) {
            if (datas != null) {
                // 订单号
                String orderSn = String.format(context.getResources().getString(R.string.order_sn),
                        datas.getOrderSn());
                holder.orderSnView.setText(orderSn);

                holder.phonePriceView.setText("¥" + datas.getPrice());
                holder.phoneNumView.setText("x" + datas.getNum());
                NeoImageLoader.getInstance().displayImage(datas.getImage(), holder.phoneImageView,
                        NetworkUtils.getDisplayImageOptions(AppContext.getAppContext()));

                holder.phoneNameView.setText(datas.getName());
                holder.phoneTipView.setText(datas.getSpecInfo());

                // A new listener is made on each bind because a recycled view may now show a
                // different position; one listener serves the product area and both buttons.
                OrderClickListener l = new OrderClickListener(position);

                holder.productListLayout.setOnClickListener(l);
                holder.firstButton.setOnClickListener(l);
                holder.secondButton.setOnClickListener(l);            

                bindStatus(datas, holder);

            }
        }

        /**
         * Sets the status text and each button's visibility for every known status, so a recycled
         * row does not keep buttons from an earlier row.
         */
        private void bindStatus(CollageShopList.Datas datas, ViewHolder holder) {
            //状态:1待支付;2待成团;3已取消;4已成团;5已失效
            if (datas.getStatus() == 1) {
                holder.orderStateView.setText("待支付");
                
                holder.firstButton.setVisibility(View.GONE);
                
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.secondButton.setText(context.getResources().getString(R.string.pay_immediately));

            } else if (datas.getStatus() == 2) {
                holder.orderStateView.setText("待成团");
                
                holder.firstButton.setVisibility(View.VISIBLE);
                //展示拼团信息
                holder.firstButton.setText(context.getResources().getString(R.string.collage_shop_order_detail));

                holder.secondButton.setVisibility(View.VISIBLE);
                //邀请好友
                holder.secondButton.setText(context.getResources().getString(R.string.invite_friends));
                
            } else if (datas.getStatus() == 3) {
                holder.orderStateView.setText("已取消");
                
                holder.firstButton.setVisibility(View.GONE);
                holder.firstButton.setText(context.getResources().getString(R.string.collage_shop_order_detail));

                holder.secondButton.setVisibility(View.GONE); 
                
            } else if (datas.getStatus() == 4) {
                holder.orderStateView.setText("已成团");
                
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.firstButton.setText(context.getResources().getString(R.string.collage_shop_order_detail));

                holder.secondButton.setVisibility(View.GONE); 

            } else if (datas.getStatus() == 5) {
                holder.orderStateView.setText("已失效");
                
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.firstButton.setText(context.getResources().getString(R.string.collage_shop_order_detail));

                holder.secondButton.setVisibility(View.GONE); 

            }

            
            // An end tag hides both buttons, whatever the status is.
            if (datas.isEnd_tag()) {
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
            }

            // The button strip collapses when neither button is visible; for example, a cancelled
            // order has no buttons and so no empty strip.
            if (holder.firstButton.getVisibility() == View.VISIBLE || holder.secondButton.getVisibility() == View.VISIBLE) {
                holder.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.buttonLayout.setVisibility(View.GONE);
            }

        }
    }
    
    private class ViewHolder {
        public RelativeLayout productListLayout;
        private Button firstButton;
        private Button secondButton;
        private TextView orderSnView;
        private TextView orderStateView;
        private TextView phoneNameView;
        private TextView phonePriceView;
        private TextView phoneNumView;
        private TextView phoneTipView;

        private ImageView phoneImageView;

        private LinearLayout buttonLayout;
    }
    
    /**
     * Handles clicks for one row, and chooses the action from the clicked view's id and the row's
     * status and group type.
     */
    private class OrderClickListener implements View.OnClickListener {
        private int position;
        public OrderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Recorded before any request, because message 5 later reads this row in payForOrder.
            selectedPosition = position;
            final CollageShopList.Datas datas = collageShopList.getDatas().get(position);
            switch (v.getId()) {
            case R.id.btn_order_1:
                //展示拼团信息
                if (datas.getStatus() != 1 && datas.getStatus() != 3) {
                    // Opens the group-buy detail screen, but not for pending-payment or cancelled
                    // rows.
                    Intent intent = new Intent(CollageShopListActivity.this, MyCollageShopDetailActivity.class);
                    intent.putExtra("unique_code", collageShopList.getDatas().get(position).getUniqueCode());
                    intent.putExtra("item_id", collageShopList.getDatas().get(position).getItemId() + "");
                    intent.putExtra("order_sn", collageShopList.getDatas().get(position).getOrderSn());
                    startActivity(intent);
                }
                break;
            case R.id.btn_order_2:
                //待支付时去支付，待成团时邀请好友
                if (datas.getStatus() == 1) {
                    // Fast repeat clicks are ignored, so a double tap does not send two payment
                    // requests.
                    if (!NetworkUtils.isFastClick()) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadingView.showLoading();
                            
                            // Group type 2 uses the draw order request with its own callback,
                            // which ignores the response data and pays from the row; other types
                            // go through orderCallback and message 5.
                            if (datas.getGroupType() == 2) {
                            	ApiController.getInstance().requestDrawOrderInfo(new RequestCallback() {
                            		@Override
                            		public void onComplete(Object data, String requestCode) {
                            			// Starts payment from the row's price and order number.
                            			// The loading view shown above is not hidden on this path.
                            			startPayForItem(datas);
                            		}
                            		@Override
                            		public void onError(AppException exception, String requestCode) {
                            			if (loadingView.isLoading()) {
                            				loadingView.hideLoading();
                            			}
                            			XToast.showToast(exception.getDescription(), Toast.LENGTH_LONG);
                            		}
                            	}, datas.getOrderSn());            			
                            } else {
	                            ApiController.getInstance()
	                                    .requestOrderInfo(orderCallback, datas.getOrderSn() + "", Account.INSTANCE.getTokenId());
                            }
                        } else {
                            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // Pending-group rows load the group-buy detail so the invite share dialog can
                    // show how many people are still needed and how much time is left.
                    if (collageShopList.getDatas().get(position).getStatus() == 2) {
                        if (!NetworkUtils.isFastClick()) {
                            queryCollageDetail(position);
                        }
                    }

                }
                break;
            case R.id.product_list:
                //跳转订单详情
            	Intent intent = null;
            	// Group type 2 opens the draw order detail screen, and every other type opens the
            	// normal order detail; both get the same three extras.
            	if (datas.getGroupType() == 2) {
            		intent = new Intent(CollageShopListActivity.this, OrderDrawDetailActivity.class);
            	} else {
            		intent = new Intent(CollageShopListActivity.this, OrderDetailActivity.class);
            	}
                intent.putExtra("unique_code", collageShopList.getDatas().get(position).getUniqueCode());
                intent.putExtra("item_id", collageShopList.getDatas().get(position).getItemId() + "");
                intent.putExtra("order_sn", collageShopList.getDatas().get(position).getOrderSn());
                startActivity(intent);
                break;
            default:
                break;
            }
        }
        
    }

    /**
     * Requests the detail for the row's unique code and item id. On success the detail reaches the
     * share dialog through message 2; on failure a toast is shown only when there is a
     * description.
     */
    private void queryCollageDetail(int position) {
        final CollageShopList.Datas datas = collageShopList.getDatas().get(position);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onError(AppException exception, String requestCode) {
                if (!TextUtils.isEmpty(exception.getDescription())) {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                }
            }
            
            @Override
            public void onComplete(Object data, String requestCode) {

                Message msg = handler.obtainMessage(2);
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        ApiController.getInstance().requestCollageShopDetail(callback, datas.getUniqueCode(), datas.getItemId() + "");
        
    }
    
    /**
     * Builds share info from the stored detail and shows the invite dialog with the remaining
     * people and time; it does nothing until a detail has been stored.
     */
    private void showShareDialog() {
        if (collageShopDetail != null) {
            ShareInfo shareInfo = new ShareInfo(collageShopDetail.getName(),collageShopDetail.getImageId(),
                    collageShopDetail.getShareContent(),collageShopDetail.getLicenseResultUrl());
            Sharer.ShareCallback callback = new Sharer.ShareCallback() {
                @Override
                public void onSuccess() {
                    showShareSuccessDialog();
                }

                @Override
                public void onFailure() {
                    XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel() {
                    XToast.showToast("取消分享", Toast.LENGTH_SHORT);
                }
            };
            // Formats the remaining seconds as a clock value in UTC, so the time zone adds no
            // offset. For example, 3725 seconds gives 3725000 ms and "01:02:05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String remainTime = "人满发货，人不满退款 " + simpleDateFormat.format(collageShopDetail.getRemainingTime() * 1000L) + " 后结束";
            // A count of zero uses the same sentence as a count of one; any other count is put
            // into the sentence, for example 3.
            String remainNum = collageShopDetail.getRemainingNum()==0?"仅差 1 人，赶紧邀请小伙伴来拼团吧":"仅差 " + collageShopDetail.getRemainingNum() + " 人，赶紧邀请小伙伴来拼团吧";
            new ShareDialog(CollageShopListActivity.this, "拼团中", remainNum, remainTime, shareInfo, callback);
        }
    }

    /**
     * Full-screen dialog shown after a share succeeds. Close dismisses it, and continue reopens
     * the share dialog with the same detail.
     */
    private void showShareSuccessDialog() {
    	final Dialog dialog = new Dialog(this, R.style.FullDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button toContinue = (Button) view.findViewById(R.id.to_continue);
        toContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
    
    /**
     * Either share-success broadcast opens the same success dialog.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.error(TAG, "onReceive:" + action);

            if ("weixin_share_success".equals(action)) {
                showShareSuccessDialog();
            } else if ("sina_share_successe".equals(action)) {
                showShareSuccessDialog();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新浪微博授权回调
        if (requestCode == 32973) {
            Logger.info("Share", "onActivityResult weibo");
            if (ShareHelper.getInstance() != null && ShareHelper.getInstance().getSsoHandler() != null) {
                ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
