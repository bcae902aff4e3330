/*
 * Shows one type of netflow coupons as a paged list that loads more when pulled from the bottom.
 * Each request goes through BrowseService.getNetflow with pageSize and offset. couponCallback
 * turns each result or error into a message for NetflowHandler, which runs showCoupons or
 * showLoadError on the main looper and then ends any pending pull refresh. The offset field is
 * shared by all these steps: a pull adds one page, an empty or failed pull takes it back, and
 * resume or the host activity's update callback resets it to zero. Tapping a usable, unexpired
 * coupon opens UseNetflowActivity with its name, serial and id.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NetflowFragment extends Fragment {

    private Context context;

    private NetflowHandler handler;

    private ArrayList<Coupon> coupons;

    private PullToRefreshListView listView;

    private NetflowAdapter adapter;

    private LoadingView loadingView;

    /**
     * Number of coupons asked for per request, and also the step by which offset moves on each
     * pull.
     */
    private int pageSize = 10;

    /**
     * Start position of the next request. It stays a multiple of pageSize, since it only moves by
     * pageSize or is reset to 0.
     */
    private int offset = 0;

    /**
     * Sent to the service as a string. It is read from the "type" argument in onCreateView, before
     * the first load.
     */
    private int couponType;

    /**
     * Registered with MyNetflowActivity while the view exists. When fired, it shows the loading
     * view and reloads from the first page.
     */
    private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {
        @Override
        public void onUpdate() {
            loadingView.showLoading();
            offset = 0;
            loadNetflow();
        }
    };

    /**
     * Stores type in the arguments bundle so it is restored with the fragment. onCreateView reads
     * it back, with 0 as the default.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new NetflowFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The handler is bound to the activity's main looper, so results forwarded by
        // couponCallback are handled on the UI thread.
        this.handler = new NetflowHandler(this.getActivity().getMainLooper(), this);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netflowfragment_layout, container, false);
        // initViews must run first. It creates loadingView, listView and adapter, which the line
        // below and the result handlers use.
        initViews(view, inflater);
        ((MyNetflowActivity) context).addUpdateCallback(updateCallback);
        // Read before loadNetflow, because the request sends couponType.
        couponType = getArguments().getInt("type", 0);
        loadingView.showLoading();
        loadNetflow();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MyNetflowActivity) context).removeUpdateCallback(updateCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the shown list is emptied and page one is requested again. coupons is
        // null only before initViews has run.
        if (coupons != null) {
            coupons.clear();
            adapter.notifyDataSetChanged();
        }
        offset = 0;
        loadNetflow();
    }

    private void loadNetflow() {
        // The answer comes back through couponCallback, which acts only on results whose tag is
        // "get_netflow".
        BrowseService.INSTANCE.getNetflow(couponCallback, String.valueOf(couponType), pageSize, offset, Account.INSTANCE.getTokenId());
    }

    private void initViews(View view, LayoutInflater inflater) {
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
        }
        listView = (PullToRefreshListView) view.findViewById(R.id.netflowlist);
        // Only pulling up from the list end loads more, so onPullDownToRefresh does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                return;
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取网络状态
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // Without network, no request is made and offset is left unchanged. The
                    // indicator is closed here because no handler message will come to close it.
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();

                } else {
                    // Moves to the next page before loading. For example, offset 0 becomes 10, and
                    // showCoupons or showLoadError sets it back to 0 if that page is empty or
                    // fails.
                    offset = offset + pageSize;
                    loadNetflow();
                }
            }
        });
        adapter = new NetflowAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Coupon item = (Coupon) parent.getItemAtPosition(position);
                if (item != null) {
                    // A coupon opens only when getCanUse() is not "0" and getIsExpired() is 0.
                    // This is the same rule the adapter uses for the use label; other rows ignore
                    // taps.
                    if (!item.getCanUse().equals("0") && item.getIsExpired() == 0) {
                        Intent intent = new Intent(getActivity(), UseNetflowActivity.class);
                        intent.putExtra("netflow_name", item.getNetflowDisplayName());
                        intent.putExtra("netflow_sn", item.getNetflowSn());
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                }
            }

        });
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads with the current offset, which a failed pull has already stepped
                // back.
                loadNetflow();
            }
        });
    }

    /**
     * During a pull, the page step is undone and only a toast is shown, so the coupons already
     * listed stay visible. Otherwise the full-screen loading view shows the error with its retry
     * click.
     */
    private void showLoadError() {
        if (listView.isRefreshing()) {
            // The guard keeps offset from going negative. For example, a failed pull from 10 goes
            // back to 0.
            if (offset >= pageSize) {
                offset = offset - pageSize;
            }
            XToast.showToast(R.string.load_fail, Toast.LENGTH_SHORT);
        } else {
            loadingView.showErrorMessage(context.getString(R.string.load_fail));
        }
        listView.onRefreshComplete();
    }

    /**
     * A pull that returns nothing shows a no-more-data toast and undoes the page step. Otherwise,
     * a non-empty pull is appended and a non-empty first page replaces the list, while an empty
     * first page keeps whatever is already held. The loading view is hidden if anything is listed;
     * if not, it shows the empty-state icon.
     */
    private void showCoupons(ArrayList<Coupon> coupons) {
        if (listView.isRefreshing() && (coupons == null || coupons.size() < 1)) {
            XToast.showToast(R.string.no_more_data,
                    Toast.LENGTH_SHORT);
            listView.onRefreshComplete();
            if (offset >= pageSize) {
                offset = offset - pageSize;
            }
        } else {
            if (coupons != null && coupons.size() > 0) {
                if (listView.isRefreshing()) {
                    this.coupons.addAll(coupons);
                } else {
                    // Replaces the field itself. The adapter reads this field on each call, so it
                    // picks up the new list after notifyDataSetChanged.
                    this.coupons = coupons;
                }
            }
            if (this.coupons != null && this.coupons.size() > 0) {
                loadingView.hideLoading();
            } else {
                loadingView.showErrorWithIcon(R.string.no_netflow);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the fragment alive.
     * Messages that arrive after the fragment is collected are dropped.
     */
    private static class NetflowHandler extends Handler {

        WeakReference<NetflowFragment> fragmentRef;

        public NetflowHandler(Looper looper, NetflowFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<NetflowFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetflowFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // what 0 carries the coupon list from onComplete, and what 1 comes from
                    // onError. These codes must match the ones couponCallback sends.
                    case 0:
                        fragment.showCoupons((ArrayList<Coupon>) msg.obj);
                        break;
                    case 1:
                        fragment.showLoadError();
                        break;
                    default:
                        break;
                }
                // Ends the pull indicator after either message, including the success path where
                // showCoupons leaves it running.
                if (fragment.listView.isRefreshing()) {
                    fragment.listView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it always reads the fragment's current coupons field, which
     * showCoupons may swap for a new list.
     */
    private class NetflowAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private NetflowAdapter(LayoutInflater inflater) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are looked up once and cached in a ViewHolder tag. Recycled rows reuse
            // them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.netflow_fragment_item,
                        null);
                holder = new ViewHolder();
                holder.numberText = (TextView) convertView
                        .findViewById(R.id.number_txt);
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.price_txt);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.date_txt);
                holder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired);
                holder.useText = (TextView) convertView
                        .findViewById(R.id.use_netflow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (coupons != null && coupons.size() >= 1) {
                // The title joins display name and serial through the coupon_number format.
                // getEndTime must be a decimal number string, since it is parsed to long before
                // formatDate.
                String temp = String.format(
                        AppContext.getAppContext().getResources().getString(R.string.coupon_number),
                        coupons.get(position).getNetflowDisplayName(), coupons.get(position).getNetflowSn());
                holder.numberText.setText(temp);
                temp = String.format(context.getResources().getString(R.string.netflow_price), coupons.get(position)
                        .getNetflowValue());
                holder.priceText.setText(temp);
                temp = String.format(context.getResources().getString(R.string.valid_time), NetworkUtils.formatDate(Long.parseLong(coupons.get(position).getEndTime())));
                holder.dateText.setText(temp);
                // Both branches set every color and the icon visibility, because a recycled row
                // may still carry the previous coupon's expired look.
                if (coupons.get(position).getIsExpired() != 0) {
                    holder.dateText.setTextColor(ResourceUtils.getColor(context, R.color.color_red_light_transparent_26));
                    holder.priceText.setTextColor(ResourceUtils.getColor(context, R.color.color_red_light_transparent_26));
                    holder.numberText.setTextColor(ResourceUtils.getColor(context, R.color.color_black_transparent_26));
                    holder.expiredIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setTextColor(ResourceUtils.getColor(context, R.color.color_black_transparent_54));
                    holder.priceText.setTextColor(ResourceUtils.getColor(context, R.color.ark_color_red_light));
                    holder.numberText.setTextColor(ResourceUtils.getColor(context, R.color.color_black_87));
                    holder.expiredIcon.setVisibility(View.GONE);
                }
                // Follows the click rule in onItemClick, so only rows that open UseNetflowActivity
                // show the use label.
                if (!coupons.get(position).getCanUse().equals("0") && coupons.get(position).getIsExpired() == 0) {
                    holder.useText.setVisibility(View.VISIBLE);
                } else {
                    holder.useText.setVisibility(View.GONE);
                }
            } else {
                convertView = null;
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView numberText;
            public TextView priceText;
            public TextView dateText;
            public ImageView expiredIcon;
            public TextView useText;
        }
    }

    /**
     * Forwards results to handler instead of touching views, so the list and loading view change
     * only on the main looper. Results with any other tag are ignored.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {
        @Override
        public void onComplete(Object couponsObj, String tag) {
            if (tag.equals("get_netflow")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = couponsObj;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(AppException exception, String tag) {
            if (tag.equals("get_netflow")) {
                Message msg = handler.obtainMessage(1);
                msg.obj = exception.getDescription();
                handler.sendMessage(msg);
            }
        }
    };

}
