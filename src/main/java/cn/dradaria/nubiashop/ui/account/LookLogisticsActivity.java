/*
 * Shows the shipping status and tracking timeline of one order. onCreate reads the order number
 * from the intent, sets up the views and sends the request through BrowseService. The callback
 * stores the response in logisticsList and sends a message code to LogisticsHandler, which updates
 * the screen on the main looper. Code 0 means a full timeline, 1 a waybill with no tracking
 * entries, 2 not yet shipped, and 3 a failure or no data. LogisticsAdapter reads the same
 * logisticsList field, so it reports an empty list until a response arrives.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.LogisticsInfo;
import cn.dradaria.nubiashop.gson.LogisticsList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;

/**
 * 订单物流详情
 *
 */
public class LookLogisticsActivity extends BaseFragmentActivity {
    private static final String TAG10 = LookLogisticsActivity.class.getSimpleName();
    /** 订单编号 **/
    private String orderSn = "";
    /** 物流数据 **/
    private LogisticsList logisticsList;
    /** 物流数量 **/
    private TextView countText;
    /** 物流公司 **/
    private TextView companyText;
    /** 运单号 **/
    private TextView numberText;
    /** 没有查询到物流信息 **/
    private TextView tipText;
    /** 物流信息 **/
    private ListView listView;
    /** 照片 **/
    private ImageView photoView;
    public LogisticsAdapter adapter;
    /** 已经发货 **/
    private RelativeLayout shippedLayout;
    private LoadingView loadingView;
    private LinearLayout logisticsLayout;
    /**
     * Bound to the main looper, so the view updates sent from the request callback run on the UI
     * thread.
     */
    private LogisticsHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.look_logistics);
        setContentView(R.layout.activity_look_logistics);
        // Replaces the empty default and is passed to the request as given; a missing extra makes
        // it null.
        orderSn = getIntent().getStringExtra("order_sn");
        initViews();
        requestLogistics();
    }

    private void initViews() {
        // Created before requestLogistics runs, because the callback sends every outcome through
        // it.
        handler = new LogisticsHandler(getMainLooper(), this);
        logisticsLayout = (LinearLayout) findViewById(R.id.ll_logistics);
        countText = (TextView) findViewById(R.id.logistics_counts);
        companyText = (TextView) findViewById(R.id.logistics_company);
        // 运单号
        numberText = (TextView) findViewById(R.id.logistics_number);
        tipText = (TextView) findViewById(R.id.tip_message);
        listView = (ListView) findViewById(R.id.logistics_message);
        shippedLayout = (RelativeLayout) findViewById(R.id.ll_shipped);
        photoView = (ImageView) findViewById(R.id.logistics_photos);
        loadingView = (LoadingView) findViewById(R.id.loading);
        adapter = new LogisticsAdapter();
        listView.setAdapter(adapter);
        // The loading state is shown before the first request. The refresh click retries only when
        // the network is available; otherwise it just shows a toast.
        loadingView.showLoading();
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                } else {
                    loadingView.showLoading();
                    requestLogistics();
                }

            }
        });

    }

    /**
     * Fills the header with the express company, waybill number, item count and image. It
     * dereferences logisticsList, so it is only called from handler codes 0 and 1, which are sent
     * after the callback's null check.
     */
    public void verifySignature() {
        loadingView.hideLoading();
        logisticsLayout.setVisibility(View.VISIBLE);
        companyText.setText(logisticsList.getExpressName());
        numberText.setText(getResources().getString(R.string.waybill_number) +
                logisticsList.getInvoiceNumber());
        // For example, a number of 2 shows "2" followed by the goods string.
        countText.setText(logisticsList.getNumber() + getResources().getString(R.string.goods));
        // The image is loaded only when a URL is present; otherwise photoView keeps its layout
        // content.
        if (!TextUtils.isEmpty(logisticsList.getImage())) {
            NeoImageLoader.getInstance().displayImage(logisticsList.getImage(),
                photoView, NetworkUtils.getImageOptions(AppContext.getAppContext()));
        }
    }

    /**
     * 请求物流信息
     */
    private void requestLogistics() {
        // Maps the response to a single handler code. Null data gives 3 and an empty invoice
        // number gives 2. Otherwise shippinginfo decides between 0 (timeline) and 1 (waybill
        // only).
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(Object data, String message) {
                Logger.debug(TAG10, "order tracking onComplete->");
                // Stored before the checks, because the adapter and verifySignature read this
                // field later on the main looper.
                logisticsList = (LogisticsList) data;
                if (logisticsList == null) {
                    Message msg = handler.obtainMessage(3);
                    handler.sendMessage(msg);
                    return;
                }
                if (TextUtils.isEmpty(logisticsList.getInvoiceNumber())) {
                    // 当没有物流信息时，显示等待商品发出
                    Message msg = handler.obtainMessage(2);
                    handler.sendMessage(msg);
                } else {
                    if (logisticsList != null && logisticsList.getShippinginfo() != null) {
                        Logger.debug(TAG10, data.toString());
                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                    }
                    if (logisticsList != null && logisticsList.getShippinginfo() == null) {
                        // 有物流信息，但是无物流物流信息
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onError(AppException e, String message) {
                Logger.debug(TAG10, "order tracking onError->");
                // Errors share code 3 with null data and show the failed view, whose refresh click
                // sends the request again.
                Message msg = handler.obtainMessage(3);
                handler.sendMessage(msg);
            }
        };
        BrowseService.INSTANCE.getOrderLogisticsInfo(callback, orderSn);
    }

    /**
     * 物流适配器
     */
    private class LogisticsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero until a response with shippinginfo arrives, so the list stays empty while
            // loading and in the code 2 case.
            return logisticsList != null && logisticsList.shippinginfo != null
                    ? logisticsList.shippinginfo.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return logisticsList != null && logisticsList.shippinginfo != null
                    ? logisticsList.shippinginfo.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh and convertView is not reused. Every style set below
            // therefore starts from the layout defaults, which is why the else branch does not
            // reset the text colours.
            View view = View.inflate(LookLogisticsActivity.this, R.layout.adapter_logistics_message,
                null);
            ViewHolder holder = new ViewHolder();
            holder.addressText = (TextView) view.findViewById(R.id.logistics_address);
            holder.timeText = (TextView) view.findViewById(R.id.logistics_time);
            holder.topLine = view.findViewById(R.id.line_top);
            holder.bottomLine = view.findViewById(R.id.line_bottom);
            // 物流进度图标
            holder.iconView = (ImageView) view.findViewById(R.id.logistics_icon);
            // 物流当前定位
            holder.locationView = (ImageView) view.findViewById(R.id.logistics_location);
            // Rows follow the order of shippinginfo.
            holder.addressText.setText(((LogisticsInfo) logisticsList.getShippinginfo().get(position)).getInfo());
            holder.timeText.setText(((LogisticsInfo) logisticsList.getShippinginfo().get(position)).getTime());
            // 如果是position == 0，则表明是最新的物流信息
            if (position == 0) {
                holder.addressText.setTextColor(getResources().getColor(R.color.color_red_100));
                holder.timeText.setTextColor(getResources().getColor(R.color.color_red_100));
                holder.iconView.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.logistics_red_dot));
                holder.topLine.setVisibility(View.GONE);
                holder.locationView.setVisibility(View.VISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.locationView.setVisibility(View.GONE);
                holder.iconView.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.logistics_ash_dot));
            }
            // With three entries, position 2 hides its bottom line. A single entry hides both
            // lines and leaves only the red dot.
            if (position == logisticsList.getShippinginfo().size() - 1) {
                // 当为最后一个时，隐藏底部的线
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private class ViewHolder {
            private View topLine;
            private View bottomLine;
            private TextView addressText;
            private TextView timeText;
            private ImageView locationView;
            private ImageView iconView;
        }
    }

    /**
     * Static, with a weak reference. Messages are ignored once the activity is collected or
     * finishing, so a late response does not touch views that are going away.
     */
    private static class LogisticsHandler extends Handler {
        WeakReference<LookLogisticsActivity> activityRef;

        public LogisticsHandler(Looper looper, LookLogisticsActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<LookLogisticsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LookLogisticsActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Logger.e(TAG10, "msg.what:" + msg.what);
                switch (msg.what) {
                    // The header is filled first, then the timeline is redrawn from logisticsList.
                    case 0:
                        activity.verifySignature();
                        activity.adapter.notifyDataSetChanged();
                        break;
                    // Waybill without tracking entries: the list is hidden and the no-logistics
                    // tip is shown, but the header is still filled.
                    case 1:
                        activity.loadingView.hideLoading();
                        activity.listView.setVisibility(View.GONE);
                        activity.shippedLayout.setVisibility(View.VISIBLE);
                        activity.tipText.setVisibility(View.VISIBLE);
                        activity.tipText.setText(R.string.no_logistics);
                        activity.verifySignature();
                        break;
                    // Not yet shipped: only the waiting tip is shown, and verifySignature is not
                    // called because there is no waybill to display.
                    case 2:
                        activity.loadingView.hideLoading();
                        activity.shippedLayout.setVisibility(View.VISIBLE);
                        activity.tipText.setVisibility(View.VISIBLE);
                        activity.tipText.setText(R.string.will_goods);
                        break;
                    // Failure view; the refresh click set in initViews sends the request again.
                    case 3:
                        activity.loadingView.showFailedView();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
