/*
 * Lists the user's gift vouchers in a pull-to-refresh list that pages only from the end. Each
 * pull-up requests the next pageSize items, starting after those already loaded, and appends them.
 * Network callbacks become Messages handled by VoucherHandler, which calls showVouchers or
 * showError on the main thread, where the handler was created during onCreate. giftVoucherList is
 * the single accumulated list that VoucherAdapter reads. Each row can expand its exchange
 * description, and the open state is stored on the voucher itself.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.GiftVoucher;
import cn.dradaria.nubiashop.gson.GiftVoucherList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class GiftVoucherActivity extends BaseFragmentActivity {

    private LayoutInflater inflater;
    private VoucherHandler messageHandler;
    private PullToRefreshListView voucherListView;
    private ListView listView;
    private GiftVoucherList giftVoucherList;
    private VoucherAdapter adapter;
    private LoadingView loadingView;
    /**
     * Number of vouchers requested per call. The next offset is the count already loaded, so with
     * 10 per page the third request starts at 20.
     */
    private int pageSize = 10;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory, and messages arriving after it has been collected are dropped. Code 1 carries a
     * result list and code 2 an error description.
     */
    private static class VoucherHandler extends Handler {
        private WeakReference<GiftVoucherActivity> activityRef;

        public VoucherHandler(GiftVoucherActivity activity) {
            activityRef = new WeakReference<GiftVoucherActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (activityRef.get() != null) {
                GiftVoucherActivity activity = activityRef.get();
                switch (message.what) {
                    case 1:
                        // A null result is treated as an empty page, so the empty message is shown
                        // only when nothing has been loaded.
                        if (message.obj == null) {
                            activity.showVouchers(null);
                        } else {
                            GiftVoucherList vouchers = (GiftVoucherList) message.obj;
                            activity.showVouchers(vouchers);
                        }
                        break;
                    case 2:
                        // A null description does nothing, leaving the loading view and the
                        // refresh indicator as they are.
                        String error = (String) message.obj;
                        if (error != null)
                            activity.showError(error);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_voucher_activity);
        setTitle(getText(R.string.my_gift_voucher));
        initViews();
        loadVouchers();
    }

    private void initViews() {
        messageHandler = new VoucherHandler(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        inflater = LayoutInflater.from(this);
        voucherListView = (PullToRefreshListView) findViewById(R.id.lv_gift_voucher);
        // Pull-down is a no-op. Only pulling from the end triggers a load, so the first page comes
        // from onCreate.
        voucherListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = voucherListView.getRefreshableView();
        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
        voucherListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh indicator is closed at once and no request is
                // made.
                if (!NetworkUtils.isNetworkAvailable(GiftVoucherActivity.this)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                    return;
                }
                loadVouchers();
            }
        });
    }

    private void loadVouchers() {
        loadingView.showLoading();
        // The offset equals the number of items already held, which is 0 on the first load or
        // while nothing has been loaded.
        int start = 0;
        if (giftVoucherList != null && giftVoucherList.getList() != null)
            start = giftVoucherList.getList().size();
        ApiController.getInstance().getGiftVouchers(new RequestCallback() {

            @Override
            public void onError(AppException ex, String url) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                msg.obj = ex.getDescription();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object result, String url) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                // A null result passes through as null and is then handled as an empty page.
                msg.obj = (GiftVoucherList) result;
                messageHandler.sendMessage(msg);
            }
        }, pageSize, start);
    }

    /**
     * Shows the failed state and closes the refresh indicator. Vouchers already loaded stay in the
     * adapter's list.
     */
    private void showError(String error) {
        loadingView.showFailedView();
        voucherListView.onRefreshComplete();
        XToast.showToast(error, Toast.LENGTH_LONG);
    }

    /**
     * Appends the new page when a list already exists. Otherwise the page itself becomes the list,
     * which stays null if the first result is null.
     */
    private void showVouchers(GiftVoucherList vouchers) {
        loadingView.hideLoading();
        if (giftVoucherList != null && giftVoucherList.getList() != null) {
            if (vouchers != null && vouchers.getList() != null)
                giftVoucherList.getList().addAll(vouchers.getList());
        } else
            giftVoucherList = vouchers;
        // isRefreshing separates a pull-up page from the initial load, so only a pull-up that
        // returns zero items shows the no-more-data toast.
        if (voucherListView.isRefreshing()) {
            voucherListView.onRefreshComplete();
            // size of the page just loaded
            int size = vouchers == null || vouchers.getList() == null ? 0 : vouchers.getList().size();
            if (size == 0) {
                XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            }
        }
        // With no vouchers at all, the list is hidden and the empty message is shown. Otherwise
        // the adapter is notified so that appended items appear.
        if (giftVoucherList == null || giftVoucherList.getList() == null || giftVoucherList.getList().size() == 0) {
            voucherListView.setVisibility(View.GONE);
            loadingView.showErrorWithIcon(R.string.no_gift_voucher);
        } else {
            voucherListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads giftVoucherList directly, so appended pages show up once notifyDataSetChanged is
     * called.
     */
    private class VoucherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftVoucherList != null && giftVoucherList.getList() != null ?
                    giftVoucherList.getList().size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // Called only for positions below getCount, which is 0 while the list is null.
            return giftVoucherList.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through the ViewHolder tag, so every text, visibility and
            // listener below is set again on each binding.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gift_voucher_item, null);
                holder.priceView = (TextView) convertView.findViewById(R.id.gift_price);
                holder.nameView = (TextView) convertView.findViewById(R.id.gift_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.gift_time);
                holder.numberView = (TextView) convertView.findViewById(R.id.gift_number);
                holder.copyNumberView = (TextView) convertView.findViewById(R.id.copy_number);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail_info);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_up_down);
                holder.detailItem = (RelativeLayout) convertView.findViewById(R.id.gift_detail_item);
                holder.explainLayout = (LinearLayout) convertView.findViewById(R.id.explain);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            final GiftVoucher voucher = (GiftVoucher) getItem(position);
            holder.priceView.setText(voucher.getCouponValue());
            holder.nameView.setText(voucher.getDisplayName());
            holder.timeView.setText(voucher.getValidityDesc());
            holder.numberView.setText("编号：  " + voucher.getCouponSn());
            // Without an exchange description the expandable part is hidden and the checkbox
            // listener is removed, so restoring the checked state below writes to no voucher.
            if (TextUtils.isEmpty(voucher.getExchangeDesc())) {
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.detailItem.setVisibility(View.GONE);
            } else {
                holder.detailView.setText(voucher.getExchangeDesc());
                holder.detailItem.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked, so a recycled checkbox acts on this
                // row's voucher. Toggling stores the state on the voucher and rebinds the rows to
                // show or hide the explanation.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        voucher.setChecked(isChecked);
                        notifyDataSetChanged();
                    }
                });
            }
            // Restores the expansion from the voucher, so it survives row recycling and list
            // updates.
            holder.checkBox.setChecked(voucher.getChecked());
            if (voucher.getChecked()) {
                holder.explainLayout.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.explainLayout.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
            }
            // Copies the coupon serial to the system clipboard as plain text and confirms with a
            // toast that shows it.
            holder.copyNumberView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", voucher.getCouponSn());
                    cmb.setPrimaryClip(clip);
                    XToast.showToast("已复制到剪切板:" + voucher.getCouponSn(), Toast.LENGTH_SHORT);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so that getView does not look them up again for recycled rows.
     */
    private class ViewHolder {
        private TextView priceView;
        private TextView nameView;
        private TextView timeView;
        private TextView numberView;
        private TextView copyNumberView;
        private TextView detailView;
        private ImageView arrowView;
        private CheckBox checkBox;
        private RelativeLayout detailItem;
        private LinearLayout explainLayout;
    }

    /**
     * Removes pending handler messages so that no voucher result or error is applied after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
