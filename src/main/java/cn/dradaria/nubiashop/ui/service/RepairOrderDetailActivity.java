/*
 * Shows the details of one repair appointment passed in under "repair_detail" and lets the user
 * cancel it. onCreate fills the views from that order before anything else happens. Both the
 * cancel button and the loading view's retry click call cancelOrder, which shows the loading view
 * and asks ApiController to cancel using the account token and the order id. The request callbacks
 * only post message 1 (failure) or 2 (success) to CancelHandler, which updates views on the main
 * looper. On success it closes this screen and opens the order list.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class RepairOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Handler handler;

	private TextView conditionView;

	private TextView typeView;

	private TextView imeiView;

	private TextView centerIdView;

	private TextView centerAddressView;

	private TextView mobileView;

	private TextView descriptionView;

	private TextView commitTimeView;

	private TextView outletsMessageView;

	private Button cancelButton;

	private LinearLayout bottomLayout;

	private RelativeLayout serverTipLayout;

	/**
	 * Set once in onCreate from the intent and read by both the view setup and cancelOrder.
	 */
	private RepairNewOrder order;

	private LoadingView loadingView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.repair_orderdetail);
		
		setTitle(R.string.repair_detail);
		
		loadingView = (LoadingView) findViewById(R.id.loading);

		// The extras must hold a RepairNewOrder under "repair_detail"; verifySignature
		// dereferences it right away.
		order = (RepairNewOrder) getIntent().getExtras().get("repair_detail");

		handler = new CancelHandler();

		// Must run after order is assigned, because every view is filled from it here.
		verifySignature();
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});

	}

	private void verifySignature() {

		conditionView = (TextView) findViewById(R.id.condition);

		typeView = (TextView) findViewById(R.id.type);

		imeiView = (TextView) findViewById(R.id.imei);

		centerIdView = (TextView) findViewById(R.id.centerid);

		centerAddressView = (TextView) findViewById(R.id.center_address);

		mobileView = (TextView) findViewById(R.id.mobile_num);

		descriptionView = (TextView) findViewById(R.id.description);

		commitTimeView = (TextView) findViewById(R.id.commit_time);

		outletsMessageView = (TextView) findViewById(R.id.outletsmessage);

		cancelButton = (Button) findViewById(R.id.cancel_btn);

		cancelButton.setOnClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom);

		serverTipLayout = (RelativeLayout) findViewById(R.id.rl_server_tip);
		//服务中心留言信息
		if (!TextUtils.isEmpty(order.getOutletsmessage())) {
			// Without a message the tip row keeps whatever visibility the layout gives it.
			serverTipLayout.setVisibility(View.VISIBLE);

			outletsMessageView.setText(order.getOutletsmessage());
		}

		// A cancel status of 0 shows the bottom bar holding the cancel button. Any other value
		// hides it, so an already cancelled order offers no second cancel.
		if (order.getCancelStatus() == 0) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		
		//预约状态
		conditionView.setText(order.getAppointmentstatus());
		//产品型号
		typeView.setText(order.getNcode());
		//imei
		imeiView.setText(order.getImei());
		//服务中心
		centerIdView.setText(order.getServiceCenterName());
		//服务中心地址
		centerAddressView.setText(order.getDetailaddress());
		//联系电话
		mobileView.setText(order.getClientphone());
		//问题描述
		descriptionView.setText(order.getDescription());
		//提交时间
		commitTimeView.setText(order.getAppointmentdatestr());

	}

	@Override
    public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Disabled to block a second cancel request while one is pending; both handler
			// branches enable it again.
			cancelButton.setEnabled(false);
			cancelOrder();
			break;
		default:
			break;
	    }
    }

	private void cancelOrder() {
		loadingView.showLoading();
		// The callbacks post to the handler instead of changing views themselves, so the UI work
		// runs on the main looper.
		ApiController.getInstance().cancelRepairOrder(new RequestCallback() {
			@Override
            public void onError(AppException exception, String info) {
				handler.sendEmptyMessage(1);
			}

			@Override
            public void onComplete(Object data, String info) {
				handler.sendEmptyMessage(2);
			}
		}, Account.INSTANCE.getTokenId(), order.getId());
	}

	@SuppressLint("HandlerLeak")
	class CancelHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hideLoading();
				XToast.showToast("取消预约失败，请退出后再次尝试", Toast.LENGTH_SHORT);
				// Re-enabling lets the user retry, either here or through the loading view's retry
				// click.
				cancelButton.setEnabled(true);
				break;

			case 2:
				XToast.showToast(R.string.cancel_order_success,
				        Toast.LENGTH_SHORT);
				cancelButton.setEnabled(true);
				loadingView.hideLoading();
				// The screen is finished first so that back from the list does not return to a
				// cancelled order. If the list screen receives this as a new intent, its
				// onNewIntent reloads the orders.
				finish();
				Intent intent = new Intent(RepairOrderDetailActivity.this,
						RepairOrderListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
