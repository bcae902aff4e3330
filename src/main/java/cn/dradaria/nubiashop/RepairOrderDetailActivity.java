/*
 * Displays one repair order passed in as extra "repair_detail", normally from the order list, and
 * lets the user cancel it when allowed. The bottom bar with the cancel button is shown only for
 * orders that report themselves cancelable. A cancel goes to the API with the account token and
 * the order id. Its success posts message 2 to DetailHandler, which closes this screen and opens
 * the order list again.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.util.CommonUtils;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.RepairOrder;

public class RepairOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RepairOrder repairOrder;
	private LinearLayout bottomLayout;

	private TextView conditionText;
	private TextView typeText;
	private TextView imeiText;
	private TextView centerIdText;
	private TextView centerAddressText;
	private TextView mobileText;
	private TextView descriptionText;
	private TextView commitTimeText;
	private Button cancelButton;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_orderdetail);
		setTitle(R.string.repair_detail);
		// The intent must have extras, or getExtras() returns null and this throws.
		repairOrder = (RepairOrder) getIntent().getExtras().get("repair_detail");
		handler = new DetailHandler();

		conditionText = (TextView) findViewById(R.id.condition);
		typeText = (TextView) findViewById(R.id.type);
		imeiText = (TextView) findViewById(R.id.imei);
		centerIdText = (TextView) findViewById(R.id.centerid);
		centerAddressText = (TextView) findViewById(R.id.center_address);
		mobileText = (TextView) findViewById(R.id.mobile_num);
		descriptionText = (TextView) findViewById(R.id.description);
		commitTimeText = (TextView) findViewById(R.id.commit_time);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
	
		bottomLayout  = (LinearLayout)findViewById(R.id.bottom);
		
		// Hiding the bottom layout hides the cancel button too, so non-cancelable orders cannot
		// send a cancel request.
		if (repairOrder.isCancelable()) {
			bottomLayout.setVisibility(View.VISIBLE);
		}else {
			bottomLayout.setVisibility(View.GONE);
		}
		

		conditionText.setText(repairOrder.getCondition());
		typeText.setText(repairOrder.getType());
		imeiText.setText(repairOrder.getImei());
		centerIdText.setText(repairOrder.getCenterId());
		centerAddressText.setText(repairOrder.getCenterAddress());
		mobileText.setText(repairOrder.getMobile());
		descriptionText.setText(repairOrder.getDescription());
		// The commit time goes through the same formatTime helper that the description screen
		// feeds a seconds-since-epoch string.
		commitTimeText.setText(CommonUtils.formatTime(repairOrder.getCommitTime(), "yyyy-MM-dd HH:mm:ss"));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// The cancel uses the order's own id. The success screen sends the appointment id from
			// the submit response instead.
			ApiClient.getInstance().cancelRepairAppointment(new ResultCallback() {
				
				@Override
				public void onError(ApiError error, String msg) {
					
				}
				
				@Override
				public void onSuccess(Object data, String id) {
					// The callback only posts to the handler. The UI work happens in
					// DetailHandler.
					handler.sendEmptyMessage(2);
				}
			}, AccountManager.INSTANCE.getToken(), repairOrder.getId());
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	final class DetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Finishing and then starting RepairOrderListActivity gives a fresh list instance,
				// which loads orders in its onStart.
				RepairOrderDetailActivity.this.finish();
				Intent intent = new Intent(getApplicationContext(), RepairOrderListActivity.class);
				RepairOrderDetailActivity.this.startActivity(intent);
				break;
			}
		}
	}


}
