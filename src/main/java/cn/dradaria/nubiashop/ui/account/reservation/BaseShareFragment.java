/*
 * Runs a paged pull-to-refresh list of share records. onCreateView builds the views and calls
 * requestData; a subclass request reports through requestListener, onRequestResult converts the
 * reply, and onDataLoaded merges it into items and picks the pull mode. A pull-down or reloadData
 * resets pageOffset to 0 so the next reply replaces the list, while a pull-up keeps it so the
 * reply is appended. When the view is destroyed the adapter is told to unregister.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Same paging base as the reservation list, but for share records with a BaseShareAdapter and its
 * own empty message.
 */
@SuppressLint("ValidFragment")
public abstract class BaseShareFragment<T> extends Fragment {

	private final String logTag = "BaseShareFragment";

	private PullToRefreshListView listView;
	protected Context context;
	private LoadingView loadingView;
	protected int type;
	private TextView emptyView;
	protected int pageSize = 10;// 设置每页显示条目数
	protected int pageOffset = 0;// 请求数据时使用的页面偏移量，请求第一页时该值为0，请求下一页数据时，该值值为上次请求到的数据条数
	/**
	 * Raised by refresh when the fragment is not visible, and cleared by onResume after it
	 * reloads.
	 */
	private boolean needRefresh = false;
	BaseShareAdapter<T> adapter;
	/**
	 * All rows loaded so far; this single list is emptied or extended in place, and those changes
	 * are what the adapter from createAdapter is notified about.
	 */
	protected List<T> items = new ArrayList<T>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setUserVisibleHint(true);
		View content = inflater.inflate(R.layout.reservation_list_layout,
				container, false);

		// Only the TextView from the parentless empty layout is kept, with the no-record message,
		// and it becomes the list's empty view in initViews.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.empty_listview_layout, null, false);
		emptyView = (TextView) layout.findViewById(R.id.empty_view);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ns_no_content, 0, 0);
		emptyView.setText(R.string.no_record_msg);

		// initViews has to run first, because requestListener and onDataLoaded use listView,
		// loadingView and adapter without null checks.
		initViews(content);
		requestData();

		return content;
	}

	protected abstract void requestData();

	/**
	 * On error the pull indicator and the loading view are stopped and the paging state is left as
	 * it was, so the next pull repeats the same request.
	 */
	protected final IRequestListener requestListener = new IRequestListener() {

		@Override
		public void onError(AppException e, String requestCode) {
			// 数据加载错误
			Logger.log(logTag, "IRequestListener onError:" + e.getDescription());
			XToast.showToast(R.string.error_try_again, Toast.LENGTH_SHORT);
			listView.onRefreshComplete();
			if (loadingView.isLoading()) {
				loadingView.hideLoading();
			}
		}

		@Override
		public void onComplete(Object result, String requestCode) {
			// 数据加载完成
			Logger.log(logTag, "IRequestListener onComplete");
			onRequestResult(result, requestCode);
		}
	};

	protected abstract void onRequestResult(Object result, String requestCode);

	protected void onDataLoaded(List<T> list, int count) {
		if (list == null) {
			// no content
			Logger.log(logTag, "list is null  count:" + count);
		} else {
			Logger.log(logTag, "list:" + list.size() + "  count:" + count);
		}
		if (loadingView.isLoading()) {
			loadingView.hideLoading();
		}
		listView.onRefreshComplete();
		// pageOffset is 0 only for a first-page request, so earlier rows are discarded here before
		// the reply is appended.
		if (pageOffset == 0) {
			items.clear();
			// 将值重置
		}
		if (list != null) {
			items.addAll(list);// 刷新数据
		}
		// Example with pageSize 10: two full pages leave 20 rows and offset 20 in Mode.BOTH; an
		// empty or null third reply keeps the 20 rows and switches to Mode.PULL_FROM_START, so
		// pull-up is no longer offered.
		pageOffset = items.size();
		Logger.log(logTag, " mPageOffset:" + pageOffset);
		listView.setMode((list != null && list.size() >= pageSize) ? Mode.BOTH
				: Mode.PULL_FROM_START);
		adapter.notifyDataSetChanged();
	}

	private void initViews(View content) {
		listView = (PullToRefreshListView) content
				.findViewById(R.id.reservation_list);
		listView.setMode(Mode.BOTH);

		loadingView = (LoadingView) content.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();

		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				Logger.log(logTag, "onPullDownToRefresh to set pageset = 0");
				// Offline, the pull is closed straight away and both the offset and the rows stay
				// as they were.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid,
							Toast.LENGTH_SHORT);
					return;
				}
				pageOffset = 0;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载数据
				Logger.log(logTag, "onPullUpToRefresh pageSet=" + pageOffset);
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid,
							Toast.LENGTH_SHORT);
					return;
				}
				// pageOffset is not touched, so the request continues from the current row count.
				requestData();
			}

		});
	}

	protected abstract BaseShareAdapter<T> createAdapter();

	public void refresh() {
		// When hidden, the reload is postponed to onResume instead of running with no visible
		// list.
		if (isVisible()) {
			// 若当前可见, 则执行刷新
			Logger.log(logTag, "refresh isVisble:true  refresh right now");
			needRefresh = false;
			reloadData();
		} else {
			// 否则,则设置标志位
			Logger.log(logTag, "refresh isVisble:false  refresh waitting");
			needRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			Logger.log(logTag, "onResume mNeedRefresh:true  refreshing");
			reloadData();
			needRefresh = false;
		} else {
			Logger.log(logTag, "onResume mNeedRefresh:false  no refresh");
		}
	}

	/**
	 * This differs from a pull-down by showing the loading view and not checking the network
	 * first.
	 */
	public void reloadData() {
		// 刷新数据
		Logger.log(logTag, "onRefresh now");
		pageOffset = 0;
		loadingView.showLoading();
		requestData();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onDestroyView() {
		// adapter is assigned only in initViews, so this call expects onCreateView to have run for
		// the view being destroyed.
		super.onDestroyView();
		// The next view gets a new adapter, which registers anew.
		adapter.unregisterReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
