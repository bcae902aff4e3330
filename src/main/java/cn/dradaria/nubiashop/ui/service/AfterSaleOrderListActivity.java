/*
 * Lists the user's after-sale orders ten at a time with pull-up paging, and sends each row to
 * editing, the detail screen or payment. Requests go through ApiController with the current
 * pageOffset and pageSize. Callbacks post messages to OrderListHandler, which calls bindOrders or
 * showLoadError on the main thread. pageOffset is advanced before a pull request and stepped back
 * when that page fails or comes back empty, so it points back at the last page that loaded. The
 * adapter reads the held orderList directly, so bindOrders only swaps or extends that list and
 * then calls notifyDataSetChanged.
 */
package cn.dradaria.nubiashop.ui.service;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.AfterSaleOrderInfo;
import cn.dradaria.nubiashop.gson.AfterSaleOrderList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class AfterSaleOrderListActivity extends BaseFragmentActivity {
	private PullToRefreshListView listView;
	private LoadingView loadingView;
	private OrderListAdapter orderAdapter;
	private OrderListHandler handler;
	/**
	 * Accumulated result: replaced by a load made outside a pull and extended by each pull; null
	 * until the first non-empty page arrives.
	 */
	private AfterSaleOrderList orderList;
	/**
	 * Page step: with 10, pages start at offsets 0, 10, 20 and so on.
	 */
	private int pageSize = 10;
	private int pageOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_sale_order_layout);
		setTitle(R.string.after_sale_order);
		initViews();
		loadOrders();
	}
	
	/**
	 * Reloads from the first page, resetting pageOffset. A result that arrives while not
	 * refreshing replaces the held list with that page.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pageOffset = 0;
		loadOrders();
	}

	private void initViews() {
		// Constructed on the main thread during onCreate, so its messages are handled where the
		// list and loading views may be changed.
		handler = new OrderListHandler(getMainLooper(), this);
		listView = (PullToRefreshListView) findViewById(R.id.sale_order_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadingView.showLoading();
				// A retry after an error restarts paging from the first page.
				pageOffset = 0;
				loadOrders();
			}
		});
		// Only pulling from the end is enabled, which is why the pull-down callback is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a network the offset is left unchanged and the pull indicator is
				// dismissed at once, so no page is skipped.
				if (!NetworkUtils.isNetworkAvailable(AfterSaleOrderListActivity.this)) {
					XToast.showToast(R.string.network_is_invalid,
							Toast.LENGTH_SHORT);
					refreshView.onRefreshComplete();
				} else {
					// Advances to the next page before requesting it, e.g. from 0 to 10 on the
					// first pull; showLoadError and bindOrders undo this step when that page fails
					// or is empty.
					pageOffset += pageSize;
					loadOrders();
				}
			}
		});
		Button button = (Button) findViewById(R.id.sale_order_btn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AfterSaleOrderListActivity.this, 
						AddAfterSaleOrderActivity.class);
				startActivity(intent);
			}
		});
		orderAdapter = new OrderListAdapter(getLayoutInflater());
		listView.setAdapter(orderAdapter);
	}
	
	private void loadOrders(){
		// Callbacks only post messages: what 0 carries the AfterSaleOrderList and what 1 signals
		// failure, matching OrderListHandler.
		RequestCallback callback = new RequestCallback() {
			@Override
			public void onError(AppException e, String address) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = e.getDescription();
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Object bean, String address) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = (AfterSaleOrderList) bean;
				handler.sendMessage(msg);
			}
		};
		ApiController.getInstance().getAfterSaleOrderList(callback, pageOffset, pageSize);
	}
	
	private void showLoadError() {
		// Only a pull advances the offset, so only then is it stepped back: a failed pull at 20
		// returns to 10, while a failed first-page load at 0 leaves it at 0.
		if (listView.isRefreshing() && pageOffset >= pageSize) {
			pageOffset -= pageSize;
		}
		listView.onRefreshComplete();
		loadingView.showErrorMessage(getString(R.string.load_fail));
	}
	
	/**
	 * An empty page during a pull shows a toast and moves the offset back. At offset 20 it returns
	 * to 10, at offset 10 to 0.
	 */
	private void bindOrders(AfterSaleOrderList orderList){
		if (listView.isRefreshing()
				&& (orderList.getList() == null || orderList
						.getList().size() < 1)) {
			XToast.showToast(R.string.no_more_data,
					Toast.LENGTH_SHORT);
			listView.onRefreshComplete();
			// Roll the offset back since the next page was empty
			if (pageOffset >= pageSize) {
				pageOffset -= pageSize;
			}
		} else {
			// A non-empty page is appended during a pull and replaces the held list otherwise. A
			// result outside a pull with an empty list keeps the previous list, as can happen
			// after onNewIntent.
			if (orderList != null && orderList.getList().size() > 0) {
				if (listView.isRefreshing()) {
					this.orderList.getList().addAll(orderList.getList());
				} else {
					this.orderList = orderList;
				}
			}
			// The empty-order indicator appears only when the held list is missing or empty;
			// otherwise the spinner is hidden and the list shows.
			if (this.orderList != null && this.orderList.getList().size() > 0) {
				loadingView.hideLoading();
				listView.onRefreshComplete();
			} else {
				loadingView.showErrorWithIcon(R.string.no_order);
				listView.onRefreshComplete();
			}
			orderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Static and weakly referencing the activity, so queued messages do not keep it alive; a
	 * message that arrives after the activity is collected is ignored.
	 */
	private static class OrderListHandler extends Handler{
		WeakReference<AfterSaleOrderListActivity> activityRef;

		public OrderListHandler(Looper looper, AfterSaleOrderListActivity act) {
			activityRef = new WeakReference<AfterSaleOrderListActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AfterSaleOrderListActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					activity.bindOrders((AfterSaleOrderList) msg.obj);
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
	
	private class OrderListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public OrderListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return orderList != null ? orderList.getList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return orderList != null ? orderList.getList().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the OrderViewHolder tag, and sets every listener again on
		 * each call because a recycled row may have shown a different order.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder holder = null;
			if (convertView == null) {
				holder = new OrderViewHolder();
				convertView = inflater.inflate(R.layout.after_sale_order_item, null);
				holder.orderIdView = (TextView) convertView.findViewById(R.id.order_id);
				holder.orderStateView = (TextView) convertView.findViewById(R.id.order_state);
				holder.serverNameView = (TextView) convertView.findViewById(R.id.server_name);
				holder.serverPriceView = (TextView) convertView.findViewById(R.id.server_price);
				holder.editDetailView = (TextView) convertView.findViewById(R.id.look_edit_detail);
				holder.payOrderView = (TextView) convertView.findViewById(R.id.pay_order);
				holder.phoneImage = (ImageView) convertView.findViewById(R.id.phone_image);
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}
			final AfterSaleOrderInfo info = orderList.getList().get(position);
			holder.orderIdView.setText("订单号: " + info.getOrderSn());
			holder.orderStateView.setText(info.getStatusDesc());
			holder.serverNameView.setText(info.getInsuranceName());
			holder.serverPriceView.setText(info.getOrderAmount());
			NeoImageLoader.getInstance().displayImage(info.getImage(), holder.phoneImage, 
					NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			// Editable orders open AddAfterSaleOrderActivity with the order number and the edit
			// flag; others open AfterSaleOrderDetailActivity, which reads the same "order_sn"
			// extra.
			if (info.isCanedit()) {
				holder.editDetailView.setText("编辑");
				holder.editDetailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AfterSaleOrderListActivity.this, AddAfterSaleOrderActivity.class);
						intent.putExtra("order_sn", info.getOrderSn());
						intent.putExtra("after_sale_order_state", info.isCanedit());
						startActivity(intent);
					}
				});
			} else {
				holder.editDetailView.setText("查看详情");
				holder.editDetailView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AfterSaleOrderListActivity.this, AfterSaleOrderDetailActivity.class);
						intent.putExtra("order_sn", info.getOrderSn());
						startActivity(intent);
					}
				});
			}
			// The pay button shows only when the order has a payment link. It opens
			// SelectPayActivity with order type 3, the id as a string and the amount to pay.
			if (TextUtils.isEmpty(info.getPaymentLink())) {
				holder.payOrderView.setVisibility(View.GONE);
			} else {
				holder.payOrderView.setVisibility(View.VISIBLE);
				holder.payOrderView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AfterSaleOrderListActivity.this, SelectPayActivity.class);
						intent.putExtra("order_sn", info.getOrderSn());
						intent.putExtra("order_id", String.valueOf(info.getId()));
						intent.putExtra("order_type", 3);
						intent.putExtra("price", info.getPayAmount());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
	
	private class OrderViewHolder{
		TextView orderIdView;
		ImageView phoneImage;
		TextView orderStateView;
		TextView serverNameView;
		TextView serverPriceView;
		TextView editDetailView;
		TextView payOrderView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so a late response is not bound after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
