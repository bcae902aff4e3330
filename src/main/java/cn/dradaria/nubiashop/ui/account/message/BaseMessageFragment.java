/*
 * Loads one type of message page by page into a pull-to-refresh list. onCreateView builds the
 * views, gives the adapter the shared items list and asks for the first page; both pull gestures
 * go through requestData, and the one callback feeds onDataLoaded, which merges the reply into
 * items, moves pageOffset and switches the pull modes. Subclasses give only the message type and
 * the adapter.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.MessageList;
import cn.dradaria.nubiashop.utils.AppException;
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
 * One page of the message centre: the messages of one type, pulled down to reload and pulled up
 * for the next page, the same way as the share and reservation lists.
 */
public abstract class BaseMessageFragment<T> extends Fragment {

	protected Context context;
	private PullToRefreshListView listView;
	private LoadingView loadingView;
	private View emptyView;
	/**
	 * Items asked for per request, and the size a reply must reach to keep pull-up on.
	 */
	protected int pageSize = 10;
	/** 0 asks for the first page; after each load it is the number of items held. */
	protected int pageOffset = 0;
	private BaseMessageAdapter<T> adapter;
	/**
	 * Shared with the adapter and changed in place, never replaced, so notifyDataSetChanged shows
	 * the new rows.
	 */
	protected List<T> items = new ArrayList<T>();

	/** 1 activities, 2 logistics, 3 notices, as MessageFragmentFactory hands them out. */
	protected abstract int getMessageType();

	protected abstract BaseMessageAdapter<T> createAdapter(List<T> list);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View content = inflater.inflate(R.layout.message_list, container, false);
		emptyView = content.findViewById(R.id.message_empty);
		loadingView = (LoadingView) content.findViewById(R.id.loading);
		// The loading view covers the list until the first reply, success or error.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
		listView = (PullToRefreshListView) content.findViewById(R.id.message_list);
		listView.setMode(Mode.BOTH);
		adapter = createAdapter(items);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no network nothing is requested, but onRefreshComplete still stops the
				// pull's spinner.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
					return;
				}
				// Offset 0 makes onDataLoaded clear items before adding the reply, so a pull-down
				// replaces the list.
				pageOffset = 0;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
					return;
				}
				// pageOffset is kept, so the request starts after the items already held.
				requestData();
			}
		});
		requestData();
		return content;
	}

	private void requestData() {
		BrowseService.INSTANCE.getMessage(callback, pageOffset, pageSize, getMessageType());
	}

	private RequestCallback callback = new RequestCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Object result, String requestCode) {
			// A reply arriving after the fragment has left its activity is dropped and touches no
			// views.
			if (getActivity() == null) {
				return;
			}
			// The result is taken as a MessageList; its list is cast unchecked to the subclass's
			// item type.
			onDataLoaded((List<T>) ((MessageList) result).getList());
		}

		@Override
		public void onError(AppException e, String requestCode) {
			if (getActivity() == null) {
				return;
			}
			// Nothing is cleared, so a retry asks for the same page again.
			listView.onRefreshComplete();
			// With no rows the failed view is shown; rows already held stay and only the loading
			// view hides.
			if (items.isEmpty()) {
				loadingView.showFailedView();
			} else {
				loadingView.hideLoading();
			}
		}
	};

	private void onDataLoaded(List<T> list) {
		loadingView.hideLoading();
		listView.onRefreshComplete();
		// Offset 0 means a first load or a pull-down, so old rows go first; a null reply then
		// leaves the list empty.
		if (pageOffset == 0) {
			items.clear();
		}
		if (list != null) {
			items.addAll(list);
		}
		// With pageSize 10, a first reply of 10 gives pageOffset 10 and Mode.BOTH; a pull-up
		// answered with 4 gives 14 items, pageOffset 14 and pull-down only.
		pageOffset = items.size();
		// Pull-up stays on only while pages come back full.
		listView.setMode((list != null && list.size() >= pageSize) ? Mode.BOTH
				: Mode.PULL_FROM_START);
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}
