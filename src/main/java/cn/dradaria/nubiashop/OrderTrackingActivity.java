/*
 * Shows the shipping route of one order. The order id comes from the launching intent, and the
 * tracking request carries the account token. The callback stores the result in trackingInfo and
 * posts a message to a handler made on the calling thread. That handler either fills the header
 * fields and refreshes the list, or shows a no-tracking message. RouteAdapter reads trackingInfo
 * directly, so the list shows whatever result was stored last.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.OrderTrackingInfo;
import cn.dradaria.nubiashop.model.RouteInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;

public class OrderTrackingActivity extends BaseFragmentActivity {

    private TextView paymentView = null;
    private TextView orderSnView = null;
    private TextView carrierView = null;
    private ListView routeListView = null;
    private RouteAdapter routeAdapter;
    private String orderId;

    /**
     * Written by the request callback and read by updateView and RouteAdapter; it is replaced on
     * each successful request.
     */
    private OrderTrackingInfo trackingInfo;
    private View orderView;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        orderId = getIntent().getStringExtra("order_id");
        verifySignature();
        requestTrackingInfo();
    }

    private void verifySignature() {
        setTitle(R.string.tracking_order);
        orderView = findViewById(R.id.content_view);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestTrackingInfo();
            }
        });
        paymentView = (TextView) findViewById(R.id.payment);
        orderSnView = (TextView) findViewById(R.id.order_sn);
        carrierView = (TextView) findViewById(R.id.carrier);

        // The header is added before setAdapter, the order ListView required before API 19.
        View header = LayoutInflater.from(this).inflate(R.layout.tracking_order_header, null);
        routeListView = (ListView) findViewById(R.id.lv_route_list);
        routeListView.addHeaderView(header);
        routeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        routeAdapter = new RouteAdapter();
        routeListView.setAdapter(routeAdapter);
    }

    private void updateView() {
        if (trackingInfo != null) {
            // A result with an empty route list gets the no-tracking message, even when payment,
            // carrier and order number are present.
            if (null != trackingInfo.mRouterList && trackingInfo.mRouterList.size() > 0) {
                orderView.setVisibility(View.VISIBLE);
                paymentView.setText(trackingInfo.mPayment);
                // The carrier name is indented by four leading spaces.
                carrierView.setText("    " + trackingInfo.mCarrier);
                orderSnView.setText(trackingInfo.mOrderSn);
                routeAdapter.notifyDataSetChanged();
                loadingView.hideLoading();
            } else {
                loadingView.showErrorWithIcon(R.string.no_tracking_info);
            }
        } else {
            loadingView.showFailedView();
        }
    }

    private void requestTrackingInfo() {
        loadingView.showLoading();
        // A Handler made with no looper binds to the calling thread's looper. Both callers,
        // onCreate and the retry click, run on the main thread, so updateView runs there as well.
        // Message 1 means data was stored, and message 2 covers both a null result and an error.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateView();
                } else if (msg.what == 2) {
                    loadingView.showErrorWithIcon(R.string.no_tracking_info);
                }
            }
        };
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(Object data, String tag) {
                Logger.log("abc", "order tracking onComplete->");
                if (data != null) {
                    // Stored before message 1 is sent, so updateView and the adapter see the new
                    // data when the message is handled.
                    trackingInfo = (OrderTrackingInfo) data;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(AppException exception, String tag) {
                Logger.log("abc", "order tracking onError->");
                handler.sendEmptyMessage(2);
            }
        };
        BrowseService.INSTANCE
                .getOrderTrackingInfo(callback, orderId, Account.INSTANCE.getTokenId());
    }

    private class RouteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until a result with a route list has been stored.
            return (trackingInfo == null || trackingInfo.mRouterList == null) ? 0 : trackingInfo.mRouterList.size();
        }

        @Override
        public Object getItem(int i) {
            return (trackingInfo == null || trackingInfo.mRouterList == null) ? null : trackingInfo.mRouterList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            RouteViewHolder holder = null;
            // Rows are recycled: a new row caches its views in a holder kept as the view tag, and
            // a reused row takes the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(OrderTrackingActivity.this,
                        R.layout.view_route_item, null);
                holder = new RouteViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.leftAddressView = (TextView) convertView.findViewById(R.id.left_address);
                holder.rightAddressView = (TextView) convertView.findViewById(R.id.right_address);
                holder.leftTimeView = (TextView) convertView.findViewById(R.id.left_time);
                holder.rightTimeView = (TextView) convertView.findViewById(R.id.right_time);
                holder.leftInfoView = convertView.findViewById(R.id.left_info);
                holder.rightInfoView = convertView.findViewById(R.id.right_info);
                holder.lineView = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (RouteViewHolder) convertView.getTag();
            }
            // The index is checked against the current list, because the list can change between
            // layout passes.
            if (null != trackingInfo && trackingInfo.mRouterList != null && i < trackingInfo.mRouterList.size()) {
                RouteInfo info = trackingInfo.mRouterList.get(i);
                // Entries alternate sides: index 0 is on the right, 1 on the left, 2 on the right,
                // and so on. INVISIBLE rather than GONE keeps the hidden side's space, so the
                // columns stay aligned.
                if (i % 2 == 0) {
                    holder.leftInfoView.setVisibility(View.INVISIBLE);
                    holder.rightInfoView.setVisibility(View.VISIBLE);
                    holder.rightAddressView.setText(info.getRemark());
                    holder.rightTimeView.setText(info.getAcceptTime());
                } else {
                    holder.leftInfoView.setVisibility(View.VISIBLE);
                    holder.rightInfoView.setVisibility(View.INVISIBLE);
                    holder.leftAddressView.setText(info.getRemark());
                    holder.leftTimeView.setText(info.getAcceptTime());
                }

                // The connector line is hidden only on the last entry; with three entries, index 2
                // has none.
                if (i == trackingInfo.mRouterList.size() - 1) {
                    holder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }

            // Row 0 gets the notice icon and the highlight color, and every other row gets the
            // grey dot and muted colors. Both branches set every color, so a recycled row never
            // keeps the styling of its previous position.
            if (i == 0) {
                holder.icon.setImageResource(R.drawable.ns_message_notice);
                holder.leftAddressView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
                holder.leftTimeView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.ff4d4d));

                holder.rightAddressView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
                holder.rightTimeView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
            } else {
                holder.icon.setImageResource(R.drawable.ns_dot_gray);
                holder.leftAddressView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_87));
                holder.leftTimeView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_54));

                holder.rightAddressView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_87));
                holder.rightTimeView.setTextColor(ResourceUtils.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_54));
            }
            return convertView;
        }

        private class RouteViewHolder {
            private ImageView icon;
            private TextView leftAddressView;
            private TextView rightAddressView;
            private TextView leftTimeView;
            private TextView rightTimeView;
            private View leftInfoView;
            private View rightInfoView;
            private View lineView;
        }
    }

}
