/*
 * Shows one page-by-page list of the user's coupons for a single coupon type, given in the
 * arguments by newInstance. onCreateView builds the list, registers an update callback with the
 * host MyCouponActivity and asks BrowseService for page 1. BrowseService answers through
 * couponCallback, which forwards only "get_coupon" results to CouponHandler on the main looper.
 * The handler then calls handleCoupons or showLoadError and closes any running pull-up. A pull-up
 * raises page and appends the next block. A request made while the list is not refreshing, the
 * first load or a host-triggered onUpdate, replaces the list. When a coupon is usable, its button
 * opens CanUseCouponActivity with that coupon's ids and name.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CouponFragment extends Fragment {
    /**
     * Backing data for the adapter. The first non-empty response replaces it with that response's
     * own list object, which later pages are then appended to.
     */
    private ArrayList<Coupon> coupons;
    private PullToRefreshListView couponListView;
    private CouponAdapter adapter;
    private LoadingView loadingView;
    /**
     * Read from the arguments. It is sent to BrowseService and also picks the styling and button
     * of every row.
     */
    private int couponType;
    private CouponHandler handler;
    private int pageSize = 10;
    private int page = 1;
    private Context context;

    /**
     * The type goes into the arguments Bundle under "type", so onCreateView can read it.
     */
    public static Fragment newInstance(int couponType) {
        Fragment couponFragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putInt("type", couponType);
        couponFragment.setArguments(args);
        return couponFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bound explicitly to the main looper and created in onAttach, so it exists before
        // onCreateView starts the first request.
        handler = new CouponHandler(getActivity().getMainLooper(), this);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.couponfragment_layout, container, false);
        initViews(rootView, inflater);
        ((MyCouponActivity) context).addUpdateCallback(updateCallback);
        // The type is read after initViews, which is fine because the adapter reads couponType
        // only when rows are bound, after data arrives.
        couponType = getArguments().getInt("type", 0);
        loadingView.showLoading();
        BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, page);
        return rootView;
    }

    private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {

        // A host-triggered reload starts again from the first page. The list is not refreshing at
        // that point, so the response replaces the whole list.
        @Override
        public void onUpdate() {
            loadingView.showLoading();
            page = 1;
            BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, page);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyCouponActivity) context).removeUpdateCallback(updateCallback);
    }

    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onError(AppException error, String method) {
            // Errors and results are forwarded only for the tag "get_coupon". Any other tag is
            // ignored and the loading view keeps its state.
            if (method.equals("get_coupon")) {
                // Message codes 1 and 0 must match the switch in CouponHandler.handleMessage.
                Message msg = handler.obtainMessage(1);
                msg.obj = error.getDescription();
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Object object, String method) {
            if (method.equals("get_coupon")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = object;
                handler.sendMessage(msg);
            }
        }
    };

    private void initViews(View rootView, LayoutInflater inflater) {
        // The list survives in this fragment instance between onDestroyView and a later
        // onCreateView. It is only created when missing.
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
        }
        couponListView = (PullToRefreshListView) rootView.findViewById(R.id.couponlist);
        couponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline: the refresh indicator closes at once and page is not touched.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                } else {
                    // The page is raised before the request and lowered again if it fails. With
                    // pageSize 10, page 3 requests the third block of ten.
                    page++;
                    BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, page);
                }
            }
        });
        // The adapter reads the coupons field directly, so replacing that field in handleCoupons
        // is seen on the next notifyDataSetChanged.
        adapter = new CouponAdapter(inflater);
        couponListView.setAdapter(adapter);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
    }

    private class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CouponAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return coupons != null ? coupons.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return coupons != null ? coupons.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CouponViewHolder itemHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coupon_fragment_item, null);
                itemHolder = new CouponViewHolder();
                itemHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_item);
                itemHolder.couponExplain = (TextView) convertView.findViewById(R.id.coupon_explain);
                itemHolder.priceText = (TextView) convertView.findViewById(R.id.price_txt);
                itemHolder.minUseMoney = (TextView) convertView.findViewById(R.id.min_use_money);
                itemHolder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
                itemHolder.couponNumber = (TextView) convertView.findViewById(R.id.coupon_number);
                itemHolder.useButton = (Button) convertView.findViewById(R.id.coupon_to_use);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (CouponViewHolder) convertView.getTag();
            }
            if (coupons == null || coupons.size() < 1) {
                return null;
            }
            // couponType is fixed for the fragment, so every row takes the same branch. Recycled
            // rows never keep a listener or colors from another branch. Types 1 and 3 get a gray
            // background and gray label with no click action. Any other type gets a red background
            // and a button that opens CanUseCouponActivity.
            if (couponType == 1) {
                itemHolder.useButton.setText("已使用");
                itemHolder.useButton.setTextColor(Color.GRAY);
                itemHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.coupon_gray_bg));
            } else if (couponType == 3) {
                itemHolder.useButton.setText("已失效");
                itemHolder.useButton.setTextColor(Color.GRAY);
                itemHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.coupon_gray_bg));
            } else {
                itemHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.coupon_red_bg));
                itemHolder.useButton.setText("去使用");
                itemHolder.useButton.setTextColor(Color.RED);
                itemHolder.useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent useIntent = new Intent(context, CanUseCouponActivity.class);
                        // position is final and captured, and coupons is read at click time, so
                        // the extras come from whatever list the field holds when the button is
                        // pressed.
                        useIntent.putExtra("package_item_ids", coupons.get(position).getPackageItemIds());
                        useIntent.putExtra("product_spec_ids", coupons.get(position).getProductSpecIds());
                        useIntent.putExtra("coupon_name", coupons.get(position).getCouponDisplayName());
                        startActivity(useIntent);
                    }
                });
            }
            itemHolder.priceText.setText(coupons.get(position).getCouponValue());
            itemHolder.couponExplain.setText(coupons.get(position).getCouponName());
            // The minimum amount is placed into the min_use_money resource's format pattern.
            String amount = String.format(context.getResources().getString(R.string.min_use_money), coupons.get(position).getMinAmount());
            itemHolder.minUseMoney.setText(amount);
            // Start and end times arrive as strings and must parse as long; a non-numeric value
            // throws NumberFormatException while the row is being bound.
            long startTime = Long.parseLong(coupons.get(position).getStartTime());
            long endTime = Long.parseLong(coupons.get(position).getEndTime());
            String dataTerm = String.format(context.getResources().getString(R.string.term_of_validity), NetworkUtils.formatDate(startTime),
                    NetworkUtils.formatDate(endTime));
            itemHolder.dateText.setText(dataTerm);
            String couponSN = String.format(context.getResources().getString(R.string.number_coupon), coupons.get(position).getCouponSn());
            itemHolder.couponNumber.setText(couponSN);
            return convertView;
        }

        private class CouponViewHolder {
            public RelativeLayout itemLayout;
            public TextView couponExplain;
            public TextView priceText;
            public TextView minUseMoney;
            public TextView dateText;
            public TextView couponNumber;
            public Button useButton;
        }
    }

    private void showLoadError() {
        loadingView.showErrorMessage(context.getString(R.string.load_fail));
    }

    private void handleCoupons(ArrayList<Coupon> couponList) {
        // An empty page during a pull-up only shows the no-more-data toast. The list is kept, and
        // CouponHandler closes the refresh afterwards.
        if (couponListView.isRefreshing() && (couponList == null || couponList.size() < 1)) {
            XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            couponListView.onRefreshComplete();
            return;
        }
        if (couponList != null && couponList.size() > 0) {
            if (couponListView.isRefreshing()) {
                // A pull-up appends: 10 coupons plus a page of 4 gives 14.
                coupons.addAll(couponList);
            } else {
                // The first load or an onUpdate reload takes the response list object itself as
                // the new backing list.
                coupons = couponList;
            }
        } else {
            // An empty response outside a pull-up empties the list. For example, onUpdate after
            // the last coupon of this type is gone shows the no-coupon state.
            coupons.clear();
        }
        if (coupons != null && coupons.size() > 0) {
            loadingView.hideLoading();
        } else {
            loadingView.showErrorWithIcon(R.string.no_coupon_type);
        }
        adapter.notifyDataSetChanged();
    }

    private static class CouponHandler extends Handler {
        WeakReference<CouponFragment> fragmentRef;

        public CouponHandler(Looper looper, CouponFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<CouponFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CouponFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The cast is unchecked; it relies on BrowseService delivering an ArrayList of
                    // Coupon for "get_coupon".
                    ArrayList<Coupon> couponList = (ArrayList<Coupon>) msg.obj;
                    fragment.handleCoupons(couponList);
                    break;
                case 1:
                    // Undo the page increment only for a failed pull-up, so the next pull-up asks
                    // for the same page again.
                    if (fragment.couponListView.isRefreshing()) {
                        fragment.page--;
                    }
                    fragment.showLoadError();
                    break;
                default:
                    break;
            }
            // Closing the refresh here covers both outcomes, since neither showLoadError nor a
            // non-empty handleCoupons closes it.
            if (fragment.couponListView.isRefreshing()) {
                fragment.couponListView.onRefreshComplete();
            }
        }
    }
}
