/*
 * Lists the signed-in user's repair orders and is the way into both order details and new
 * appointments. Orders are fetched on every onStart and again from the LoadingView retry button.
 * The callback results become ListHandler messages: 1 means failure or no data and shows the
 * failed view, and 2 replaces the order list and adapter. Item clicks index into the same orders
 * list that backs the adapter.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.RepairOrder;
import cn.dradaria.nubiashop.view.LoadingView;

import java.io.Serializable;
import java.util.List;

/**
 * 售后订单列表
 */
@SuppressWarnings("unused")
public class RepairOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {


	private Button repairButton;
	private ListView listView;
	private RepairOrderAdapter adapter;
	private LoadingView loadingView;
	/**
	 * Set only by message 2. It stays null until the first successful load, but no rows exist to
	 * click before an adapter is set.
	 */
	List<RepairOrder> orders;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_orderlist);
		setTitle(R.string.pre_repair);
		listView = (ListView) findViewById(R.id.repair_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), RepairOrderDetailActivity.class);
				// RepairOrder must be Serializable for this cast. Otherwise a click throws
				// ClassCastException.
				intent.putExtra("repair_detail", (Serializable) orders.get(position));
				startActivity(intent);
			}
		});

		loadingView = (LoadingView) findViewById(R.id.loading);
		repairButton = (Button) findViewById(R.id.repair_btn);
		repairButton.setOnClickListener(this);

		loadingView.setRefreshClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadRepairOrders();
			}
		});

		handler = new ListHandler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart refreshes the list each time the user comes back from the detail or
		// appointment screens.
		loadRepairOrders();
	}

	final void loadRepairOrders() {
		loadingView.showLoading();
		ApiClient.getInstance().getRepairOrders(new ResultCallback() {

			@Override
			public void onError(ApiError error, String msg) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(Object data, String id) {
				// A null result is treated the same as an API error and shows the failed view.
				if (data != null) {
					Message msg = new Message();
					msg.obj = data;
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}, AccountManager.INSTANCE.getToken());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repair_btn:
			// Opens the first screen of a new appointment. The description and success screens
			// follow it.
			startActivity(new Intent(this, RepairAppointMentActivity.class));
			break;

		default:
			break;
		}

	}
	
	@SuppressLint("HandlerLeak")
	final class ListHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.setVisibility(View.GONE);
				// The LoadingView's retry button, wired in onCreate, calls loadRepairOrders again.
				loadingView.showFailedView();
				break;
			case 2:
				listView.setVisibility(View.VISIBLE);
				loadingView.hideLoading();
				// An unchecked cast: the API is expected to deliver a List of RepairOrder for this
				// call.
				orders = (List<RepairOrder>) msg.obj;
				// A new adapter is built on each load, so rows always match the current orders
				// list.
				adapter = new RepairOrderAdapter(getApplicationContext(), orders);
				listView.setAdapter(adapter);
				break;
			}
		}
	}


}
