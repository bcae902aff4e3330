/*
 * Lists the current account's repair appointments and links each one to its detail screen. The
 * repair button starts a new appointment. loadOrders shows the loading view and requests the
 * orders with the account token. Its callback turns the outcome into message 1 (error or null
 * data) or 2 (data) for OrderListHandler. The handler switches between the list and the scroll
 * area holding the loading view. Loading runs from onCreate, from the loading view's retry click
 * and from onNewIntent.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.io.Serializable;
import java.util.List;

public class RepairOrderListActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button repairButton;

	private ListView listView;
	
	/**
	 * Replaced on every successful load; item clicks index into it, so it must match the list the
	 * adapter shows.
	 */
	private List<RepairNewOrder> orders;
	
	private RepairOrderAdapter adapter;
	
	private Handler handler;
	
	private LoadingView loadingView;
	
	private ScrollView loadingScroll;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_orderlist);
		setTitle(R.string.pre_repair);
		verifySignature();
		// Created before loadOrders so the callbacks always have a target.
		handler = new OrderListHandler();
		loadOrders();
	}

	private void verifySignature() {
		listView = (ListView) findViewById(R.id.repair_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position, final long id) {
							  Intent intent = new Intent(getApplicationContext(), RepairOrderDetailActivity.class);
							  // The position comes from the adapter built over this same list. The
							  // cast needs each RepairNewOrder to be Serializable at runtime.
							  intent.putExtra("repair_detail", (Serializable)(orders.get(position)));
					          startActivity(intent);
						}
					});

		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingScroll = (ScrollView) findViewById(R.id.loadingscroll);
		repairButton = (Button) findViewById(R.id.repair_btn);
		repairButton.setOnClickListener(this);
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOrders();
			}
		});
	}
	
	/**
	 * Reloads when an existing instance is handed a new intent, for example after a cancel on the
	 * detail screen.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		loadOrders();
	}

	private void loadOrders() {
	    loadingView.showLoading();
		ApiController.getInstance().getRepairOrders(
                new RequestCallback() {
                    
                    @Override
                    public void onError(AppException exception, String info) {
                    	  handler.sendEmptyMessage(1);
                    }
                    
                    @Override
                    public void onComplete(Object data, String info) {
                        // A null result is handled like an error, showing the failed view with its
                        // retry click.
                        if (data != null) {
                           Message msg = new Message();
                           msg.obj = data;
                           msg.what = 2;
                           handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, Account.INSTANCE.getTokenId());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.repair_btn:
			startActivity(new Intent(this, RepairAppointMentActivity.class));
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class OrderListHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// The loading view lives in this scroll area, so it is shown and the list hidden
				// to expose the failed view.
				loadingScroll.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				loadingView.showFailedView();
				break;
			case 2:
				// Unchecked cast: the request is expected to deliver a List of RepairNewOrder.
				orders = (List<RepairNewOrder>) msg.obj;
				loadingView.hideLoading();
				// An empty or null list shows the no-record message rather than an empty ListView.
				if (orders != null && orders.size() != 0) {
					loadingScroll.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// A fresh adapter is built on each load instead of updating the old one.
					adapter = new RepairOrderAdapter(getApplicationContext(), 
							orders);
					listView.setAdapter(adapter);
				} else {
					loadingScroll.setVisibility(View.VISIBLE);
					loadingView.showErrorWithIcon(R.string.no_record_msg);
					listView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}

	}
}
