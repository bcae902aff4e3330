/*
 * Shows the full detail of one after-sale order, chosen by the "order_sn" intent extra. onCreate
 * binds the views and starts a request through ApiController. The request callback never touches
 * views itself; it posts a message to DetailHandler, which either fills the views through
 * bindDetail or shows the failure state. The detail block stays hidden until a successful bind
 * makes it visible, and onDestroy drops queued messages so no result reaches a destroyed activity.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.AfterSaleOrderDetail;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;

public class AfterSaleOrderDetailActivity extends BaseFragmentActivity {
	private LinearLayout detailLayout;
	private TextView orderNumberView;
	private TextView orderTimeView;
	private TextView orderStateView;
	private TextView userNameView;
	private TextView phoneNumberView;
	private TextView buyPhoneTimeView;
	private TextView paymentMethodView;
	private TextView paymentTimeView;
	private TextView paymentStateView;
	private TextView machineShopView;
	private TextView auditTimeView;
	private TextView auditTipView;
	private TextView imeiView;
	private TextView guaranteeServicesView;
	private TextView serverPriceView;
	private TextView phoneModelView;
	private ImageView screenPictureView;
	private RelativeLayout auxiliaryScreenLayout;
	private ImageView auxiliaryScreenPictureView;
	private ImageView billPictureView;
	private LoadingView loadingView;
	private DetailHandler handler;
	private String orderSn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_sale_order_detail);
		// Null when the launching intent has no such extra, because getStringExtra then returns
		// null; loadDetail treats null and empty alike and sends no request.
		orderSn = getIntent().getStringExtra("order_sn");
		setTitle(R.string.after_sale_order_detail);
		
		initViews();
		loadDetail();
	}

	private void initViews() {
		// Built during onCreate on the main thread; DetailHandler's constructor uses Handler's
		// no-argument constructor, so it binds to the looper of the constructing thread, and
		// handleMessage runs where views may be changed. It must exist before loadDetail posts to
		// it.
		handler = new DetailHandler(getMainLooper(), this);
		detailLayout = (LinearLayout) findViewById(R.id.after_order_detail_layout);
		orderNumberView = (TextView) findViewById(R.id.after_order_number);
		orderTimeView = (TextView) findViewById(R.id.after_order_time);
		orderStateView = (TextView) findViewById(R.id.after_order_state);
		userNameView = (TextView) findViewById(R.id.user_name);
		phoneNumberView = (TextView) findViewById(R.id.phone_number);
		buyPhoneTimeView = (TextView) findViewById(R.id.buy_phone_time);
		paymentMethodView = (TextView) findViewById(R.id.payment_method);
		paymentTimeView = (TextView) findViewById(R.id.payment_time);
		paymentStateView = (TextView) findViewById(R.id.payment_state);
		machineShopView = (TextView) findViewById(R.id.machine_shop);
		auditTimeView = (TextView) findViewById(R.id.audit_time);
		auditTipView = (TextView) findViewById(R.id.audit_tip);
		imeiView = (TextView) findViewById(R.id.imei);
		guaranteeServicesView = (TextView) findViewById(R.id.guarantee_services);
		serverPriceView = (TextView) findViewById(R.id.server_price);
		phoneModelView = (TextView) findViewById(R.id.phone_model);
		screenPictureView = (ImageView) findViewById(R.id.screen_picture);
		auxiliaryScreenLayout = (RelativeLayout) findViewById(R.id.rl_auxiliary_screen_picture);
		auxiliaryScreenPictureView = (ImageView) findViewById(R.id.auxiliary_screen_picture);
		billPictureView = (ImageView) findViewById(R.id.bill_picture);
		loadingView = (LoadingView) findViewById(R.id.loading);
		// Retry after a failure: shows the spinner again and repeats the same request for the same
		// orderSn.
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingView.showLoading();
				loadDetail();
			}
		});
	}
	private void loadDetail() {
		// With no order number nothing is requested, and the loading view is left in whatever
		// state it already has.
		if (!TextUtils.isEmpty(orderSn)) {
			loadingView.showLoading();
			RequestCallback callback = new RequestCallback() {

				// Both callbacks only package the outcome into a message: what 1 means failure and
				// what 0 carries the parsed AfterSaleOrderDetail, matching the cases in
				// DetailHandler.handleMessage.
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
					msg.obj = (AfterSaleOrderDetail) bean;
					handler.sendMessage(msg);
				}
			};
			ApiController.getInstance().getAfterSaleOrderDetail(callback, orderSn);
		}
	}
	
	/**
	 * Copies each response field into its view and loads the three pictures with the shared
	 * display options. The back-screen picture row is hidden entirely when its URL is empty rather
	 * than showing an empty image. Making detailLayout visible last keeps the block hidden until
	 * every field is set.
	 */
	private void bindDetail(AfterSaleOrderDetail detail){
		orderNumberView.setText(detail.getOrderSn());
		orderTimeView.setText(detail.getAddTime());
		orderStateView.setText(detail.getStatusDesc());
		userNameView.setText(detail.getUsername());
		phoneNumberView.setText(detail.getMobile());
		buyPhoneTimeView.setText(detail.getBuydate());
		paymentMethodView.setText(detail.getPaymentName());
		paymentTimeView.setText(detail.getPayTime());
		paymentStateView.setText(detail.getPaymentdesc());
		machineShopView.setText(detail.getBuysourcedesc());
		auditTimeView.setText(detail.getCheckTime());
		auditTipView.setText(detail.getCheckRemark());
		imeiView.setText(detail.getImei());
		guaranteeServicesView.setText(detail.getInsuranceName());
		serverPriceView.setText(detail.getProductAmount());
		phoneModelView.setText(detail.getPhonemodel());
		NeoImageLoader.getInstance().displayImage(detail.getPhoneImg(), screenPictureView, 
				NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		if (TextUtils.isEmpty(detail.getPhoneBackImg())) {
			auxiliaryScreenLayout.setVisibility(View.GONE);
		} else {
			auxiliaryScreenLayout.setVisibility(View.VISIBLE);
			NeoImageLoader.getInstance().displayImage(detail.getPhoneBackImg(), auxiliaryScreenPictureView, 
					NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		}
		NeoImageLoader.getInstance().displayImage(detail.getReceiptImg(), billPictureView, 
				NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		detailLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Static and holding only a WeakReference, so a queued message does not keep a finished
	 * activity alive; once the reference is cleared, messages are dropped.
	 */
	private static class DetailHandler extends Handler{
		WeakReference<AfterSaleOrderDetailActivity> activityRef;
		public DetailHandler(Looper looper, AfterSaleOrderDetailActivity act) {
			activityRef = new WeakReference<AfterSaleOrderDetailActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AfterSaleOrderDetailActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				// Success hides the spinner before binding the detail.
				case 0:
					activity.loadingView.hideLoading();
					activity.bindDetail((AfterSaleOrderDetail) msg.obj);
					break;
				// Failure swaps in the failed view and hides the detail block, so no empty or
				// earlier fields show beneath it.
				case 1:
					activity.loadingView.showFailedView();
					activity.detailLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}	
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// A null token matches every pending message and callback, so a response that arrives
			// after destruction is never handled.
			handler.removeCallbacksAndMessages(null);
		}
			
	}
}
