/*
 * Lists the user's bean records page by page: either income entries or spending entries, chosen by
 * the "isIncome" argument. onCreateView builds the list, reads that flag and calls loadBeans,
 * which asks BrowseService for one page using the account token. BrowseService answers through
 * beansCallback, which posts to a Handler. The Handler appends the rows, shows an empty or error
 * state, and closes any running pull-up. A pull-up raises page and loads the next block. The retry
 * button on the loading view re-requests the current page.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.CowBeanItem;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CowBeansDetailFragment extends Fragment {
    private Context context;
    private PullToRefreshListView listView;
    private BeansAdapter adapter;
    /**
     * Fixed for the fragment. It selects the request type and how every row is bound.
     */
    private boolean isIncome;
    private LoadingView loadingView;
    private int pageSize = 10;
    private int page = 1;
    /**
     * Only ever grows. Each non-empty response is appended, and nothing clears or replaces it.
     */
    private List<CowBeanItem> beanItems = new ArrayList<CowBeanItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beans_detail_layout, container, false);
        initViews(view);
        // Read before loadBeans, which needs it to choose the request type.
        isIncome = getArguments().getBoolean("isIncome");
        loadingView.showLoading();
        loadBeans();
        return view;
    }

    private void loadBeans() {
        // Income lists send "2" and all others send "3"; together with page and pageSize, this is
        // all that separates the requests.
        String incomeType = (isIncome) ? "2" : "3";
        BrowseService.INSTANCE.getCowBeansList(beansCallback, pageSize, page, incomeType, Account.INSTANCE.getTokenId());
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.beans_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry keeps the current page. A failure has already lowered a raised page, so
                // retry repeats the page that failed; after a failed first load that is page 1.
                loadingView.showLoading();
                loadBeans();
            }
        });
        adapter = new BeansAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline: the refresh closes at once and page does not move.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                } else {
                    // page advances before the request. A failed request lowers it again, but an
                    // empty page does not.
                    page++;
                    loadBeans();
                }
            }
        });
    }

    private class BeansAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BeansAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Rows come straight from beanItems; the adapter keeps no copy.
            return beanItems.size();
        }

        @Override
        public Object getItem(int position) {
            return beanItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BeansItemViewHolder holder;
            if (convertView == null) {
                holder = new BeansItemViewHolder();
                convertView = inflater.inflate(R.layout.beans_detail_item, null);
                holder.buildTime = (TextView) convertView.findViewById(R.id.build_time);
                holder.changeTime = (TextView) convertView.findViewById(R.id.change_time);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.invalidIcon = (ImageView) convertView.findViewById(R.id.invalid);
                convertView.setTag(holder);
            } else {
                holder = (BeansItemViewHolder) convertView.getTag();
            }
            bindItem(position, beanItems, holder);
            return convertView;
        }

    }

    /**
     * isIncome never changes, so the rows hidden by GONE in spending lists never need to be made
     * visible again when a row is recycled. Income rows show the income time and the effective
     * time. Spending rows show only the income time, under the use-time label.
     */
    private void bindItem(int position, List<CowBeanItem> items, BeansItemViewHolder holder) {
        if (items != null) {
            final CowBeanItem beanItem = items.get(position);
            if (isIncome) {
                holder.buildTime.setText(context.getText(R.string.get_beans_time) + ":" + beanItem.getIncomeTime());
            } else {
                holder.buildTime.setVisibility(View.GONE);
            }
            String time;
            if (isIncome) {
                time = context.getText(R.string.valid_beans_time) + ":" + beanItem.getEffectiveTime();
            } else {
                time = context.getText(R.string.use_beans_time) + ":" + beanItem.getIncomeTime();
            }
            holder.changeTime.setText(time);
            // The absolute value is shown, so an entry with income -50 displays "50".
            holder.number.setText(String.valueOf(Math.abs(beanItem.getIncome())));
            // The expired icon appears only in income lists, and only for entries whose isExpire
            // is non-zero.
            holder.invalidIcon.setVisibility((isIncome && beanItem.getIsExpire() != 0) ? View.VISIBLE : View.GONE);
        }
    }

    private class BeansItemViewHolder {
        TextView buildTime;
        TextView changeTime;
        TextView number;
        ImageView invalidIcon;
    }

    /**
     * Message codes that beansCallback posts and the Handler below switches on.
     */
    protected static final int BEANS_LIST = 1;
    protected static final int REQUEST_FAIL = 0;

    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    String error = (String) msg.obj;
                    XToast.showToast(error, Toast.LENGTH_SHORT);
                    // Undo the increment made by the pull-up that failed; page never drops below
                    // 1.
                    if (page > 1) {
                        page--;
                    }
                    // The full error screen appears only when nothing is shown yet. With rows
                    // already on screen, the toast alone reports the failure.
                    if (beanItems.isEmpty()) {
                        loadingView.showErrorMessage(context.getString(R.string.load_fail));
                    }
                    break;
                case BEANS_LIST:
                    CowBeans cowBeans = (CowBeans) msg.obj;
                    Logger.log("mListView.isRefreshing():" + listView.isRefreshing());
                    // A pull-up that returns nothing shows the no-more-data toast and keeps the
                    // rows. page stays raised, and the early return closes the refresh itself.
                    if (listView.isRefreshing() && (cowBeans == null || cowBeans.getCowBeanItemList() == null || cowBeans.getCowBeanItemList().size() < 1)) {
                        XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                        listView.onRefreshComplete();
                        return;
                    }
                    if (cowBeans != null && cowBeans.getCowBeanItemList() != null && cowBeans.getCowBeanItemList().size() > 0) {
                        // Results are always appended, even outside a pull-up; after a retry the
                        // list is still empty, so nothing is duplicated.
                        beanItems.addAll(cowBeans.getCowBeanItemList());
                    }
                    if (beanItems != null && beanItems.size() > 0) {
                        loadingView.hideLoading();
                    } else {
                        // Reached only when no response so far has had any rows.
                        loadingView.showErrorWithIcon(R.string.no_couponbean_type);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Closes the pull-up indicator after a failure or a successful append.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }

    };

    private final ICowBeansCallback beansCallback = new ICowBeansCallback() {

        // The operation type is not read; every error is handled as a list failure.
        @Override
        public void onGetError(ICowBeansCallback.CowBeansOperationType operation, String error) {
            Message msg = handler.obtainMessage(REQUEST_FAIL);
            msg.obj = error;
            handler.sendMessage(msg);
        }

        @Override
        public void onBeansList(CowBeans list) {
            Message msg = handler.obtainMessage(BEANS_LIST);
            msg.obj = list;
            handler.sendMessage(msg);
        }

        // This screen only shows the list, so instructions and counts are ignored.
        @Override
        public void onBeansInstructions(String list) {
        }

        @Override
        public void onBeansCount(BeanCount beanCount) {
        }

    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results, so the Handler does not update views after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
