/*
 * Shows the paged list of products that one coupon applies to, and opens a product's page in
 * WebActivity when its row is tapped. onCreate reads the package item ids, product spec ids and
 * coupon name from the launching Intent, builds the views and requests page 1 from ApiController.
 * The request callback posts a message to CanUseCouponHandler, which calls handleCoupons or
 * showLoadError on the thread that created it, the main thread here. A pull-up from the list end
 * raises page and fetches the next block, which is appended; a request made while the list is not
 * refreshing replaces the list instead. The adapter keeps no data of its own and reads couponList,
 * so every change ends with notifyDataSetChanged.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CanUseCouponInfo;
import cn.dradaria.nubiashop.gson.CanUseCouponList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class CanUseCouponActivity extends BaseFragmentActivity {
    private PullToRefreshListView couponListView;
    private CanUseCouponAdapter couponAdapter;
    /**
     * Every row shown so far; null until the first non-empty response, after which later pages are
     * added into its list rather than replacing the object.
     */
    private CanUseCouponList couponList;
    private int pageSize = 10;
    /**
     * 1-based page sent with pageSize on every request; it only moves through the pull-up
     * listener, the retry click and showLoadError.
     */
    private int page = 1;
    private String packageItemIds = "";
    private String productSpecIds = "";
    private String couponName = "";
    private TextView couponTitle;
    private LoadingView loadingView;
    private CanUseCouponHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.can_use_coupon_layout);
        setTitle(R.string.can_use_coupon);
        // CouponFragment's use button supplies these three extras; the ids are passed unchanged to
        // every request made by this screen.
        packageItemIds = getIntent().getStringExtra("package_item_ids");
        productSpecIds = getIntent().getStringExtra("product_spec_ids");
        couponName = getIntent().getStringExtra("coupon_name");
        initViews();
        // The loading view covers the empty list until handleCoupons or showLoadError decides what
        // to show.
        loadingView.showLoading();
        loadCanUseCoupons();
    }

    private void initViews() {
        // Created before any request because both callback paths post to it. super() binds it to
        // the looper of the calling thread, which is the main thread since this runs from
        // onCreate.
        handler = new CanUseCouponHandler(getMainLooper(), this);
        couponTitle = (TextView) findViewById(R.id.coupon_title);
        couponTitle.setText(couponName + " 所有适用商品");
        couponListView = (PullToRefreshListView) findViewById(R.id.can_use_coupon_list);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry starts again from the first page and replaces the list.
                page = 1;
                loadingView.showLoading();
                loadCanUseCoupons();
            }
        });
        // Only the pull-up gesture is enabled, so onPullDownToRefresh is never used and stays
        // empty.
        couponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline: the refresh indicator is closed at once and page is left unchanged, so
                // nothing needs undoing.
                if (!NetworkUtils.isNetworkAvailable(CanUseCouponActivity.this)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                } else {
                    // The page number is raised before the request is sent, and a failed request
                    // lowers it again. With pageSize 10, the third pull-up asks for page 4 of size
                    // 10.
                    page++;
                    loadCanUseCoupons();
                }
            }
        });
        couponAdapter = new CanUseCouponAdapter(getLayoutInflater());
        couponListView.setAdapter(couponAdapter);
    }

    private class CanUseCouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CanUseCouponAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // The list inside couponList is assumed non-null once the object exists; handleCoupons
            // only stores responses whose list has at least one entry.
            return couponList != null ? couponList.getList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return couponList != null ? couponList.getList().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CanUseCouponViewHolder itemHolder;
            // Rows are recycled. A new row stores its child views in a holder tag so later binds
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.use_coupon_product_item, null);
                itemHolder = new CanUseCouponViewHolder();
                itemHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.product_item);
                itemHolder.productImage = (ImageView) convertView.findViewById(R.id.product_image);
                itemHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
                itemHolder.productFeature = (TextView) convertView.findViewById(R.id.product_feature);
                itemHolder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (CanUseCouponViewHolder) convertView.getTag();
            }
            final CanUseCouponInfo couponInfo = couponList.getList().get(position);
            itemHolder.productName.setText(couponInfo.getProductName());
            // Without a spec value only the color shows. With spec "64GB" and color "Black" the
            // text is "64GB  Black", joined by two spaces.
            if (TextUtils.isEmpty(couponInfo.getSpecValue())) {
                itemHolder.productFeature.setText(couponInfo.getColorName());
            } else {
                itemHolder.productFeature.setText(couponInfo.getSpecValue() + "  " + couponInfo.getColorName());
            }
            itemHolder.productPrice.setText(couponInfo.getPrice());
            NeoImageLoader.getInstance().displayImage(couponInfo.getImageFile(), itemHolder.productImage, NetworkUtils.getImageOptions(AppContext.getAppContext()), null);
            // The listener is set again on every bind, so a recycled row always opens the URL of
            // the item it currently shows.
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent productDetail = new Intent(CanUseCouponActivity.this, WebActivity.class);
                    productDetail.putExtra("title", getString(R.string.product_detail));
                    productDetail.putExtra("load_url", couponInfo.getUrl());
                    startActivity(productDetail);
                }
            });
            return convertView;
        }

        private class CanUseCouponViewHolder {
            public RelativeLayout itemLayout;
            public ImageView productImage;
            public TextView productName;
            public TextView productFeature;
            public TextView productPrice;
        }
    }

    private static class CanUseCouponHandler extends Handler {
        WeakReference<CanUseCouponActivity> activityRef;

        public CanUseCouponHandler(Looper looper, CanUseCouponActivity activity) {
            super();
            activityRef = new WeakReference<CanUseCouponActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the activity only weakly. If the activity has been collected, the
            // message is dropped.
            CanUseCouponActivity activity = activityRef.get();
            if (activity != null) {
                // 0 carries the CanUseCouponList from onComplete. 1 carries the error description,
                // which showLoadError does not read.
                switch (msg.what) {
                    case 0:
                        activity.handleCoupons((CanUseCouponList) msg.obj);
                        break;
                    case 1:
                        activity.showLoadError();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadCanUseCoupons() {
         // page and pageSize are read when the request is made, so the pull-up listener must raise
         // page before calling this.
         ApiController.getInstance().getCanUseCouponList(new RequestCallback() {

            @Override
            public void onError(AppException error, String tag) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = error.getDescription();
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object object, String tag) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = (CanUseCouponList) object;
                handler.sendMessage(msg);
            }
        } , packageItemIds, productSpecIds, page, pageSize);
    }

    private void showLoadError() {
        // A failure is undone only when it came from a pull-up; a retry from the loading view runs
        // at page 1. Example: a failed pull-up at page 3 returns page to 2, so the next pull-up
        // asks for page 3 again.
        if (couponListView.isRefreshing() && page > 1) {
            page--;
        }
        couponListView.onRefreshComplete();
        loadingView.showErrorMessage(getString(R.string.load_fail));
    }

    private void handleCoupons(CanUseCouponList couponList) {
        // A pull-up that returns no rows only shows the no-more-data toast. The list stays as it
        // was, and page stays raised.
        if (couponListView.isRefreshing() && (couponList.getList() == null || couponList.getList().size() < 1)) {
            XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            couponListView.onRefreshComplete();
            return;
        }
        if (couponList != null && couponList.getList() != null && couponList.getList().size() > 0) {
            if (couponListView.isRefreshing()) {
                // Pull-up results are appended to the rows already held: 10 rows plus a page of 7
                // gives 17.
                this.couponList.getList().addAll(couponList.getList());
            } else {
                // A first load or a retry replaces whatever was held.
                this.couponList = couponList;
            }
        }
        // An empty response outside a pull-up keeps any earlier list. The empty-state icon appears
        // only when nothing has been loaded at all.
        if (this.couponList != null && this.couponList.getList().size() > 0) {
            loadingView.hideLoading();
            couponListView.onRefreshComplete();
        } else {
            loadingView.showErrorWithIcon(R.string.no_coupon_product_type);
            couponListView.onRefreshComplete();
        }
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any result still queued, so handleCoupons and showLoadError never touch views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
