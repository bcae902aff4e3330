/*
 * Shows the details of a repair appointment that was just submitted and lets the user go to the
 * order list or cancel it. The appointment arrives as the intent extra "zz" and fills the text
 * views once in onCreate. The see button goes straight to the list. The cancel button calls the
 * API, and its success callback posts message 2 to ExitHandler, which closes this screen and opens
 * RepairOrderListActivity.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.RepairAppointment;

/**
 * 售后
 */
public class RepairAppointSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Handler handler;
	private Button seeButton;
	private Button cancelButton;
	private TextView commitText;
	private TextView typeText;
	private TextView mobileText;
	private TextView descriptionText;
	private TextView serviceCenterText;
	private TextView addressText;
	
	private RepairAppointment appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_appoint_success);
		setTitle(R.string.pre_repair);
		// The intent must carry extras. getExtras() returns null when there are none, and this
		// line would then throw before any view is set up.
		appointment =  (RepairAppointment) getIntent().getExtras().get("zz");
		// The handler is built here on the UI thread, so the cancel callback can post to it and
		// the finish and navigation run on that thread.
		handler = new ExitHandler();
		cancelButton=(Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		seeButton = (Button) findViewById(R.id.see_btn);
		seeButton.setOnClickListener(this);
		typeText = (TextView) findViewById(R.id.txt_type);
		serviceCenterText = (TextView) findViewById(R.id.txt_sevicecenter);
		addressText = (TextView) findViewById(R.id.txt_address);
		mobileText = (TextView) findViewById(R.id.txt_mobile);
		descriptionText = (TextView) findViewById(R.id.txt_description);
		commitText = (TextView) findViewById(R.id.txt_comit);
		// The commit time was already formatted by the description screen, so it is shown as is.
		typeText.setText(appointment.getType());
		serviceCenterText.setText(appointment.getServiceCenter());
		addressText.setText(appointment.getAddress());
		mobileText.setText(appointment.getMobile());
		descriptionText.setText(appointment.getDescription());
		commitText.setText(appointment.getCommitTime());
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_btn:
			// Finishing first keeps this screen from sitting under the order list on the back
			// stack.
			finish();
			Intent intent = new Intent(getApplicationContext(), RepairOrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.cancel_btn:
			// The appointment id sent here is the one the description screen stored from the
			// submit response.
			ApiClient.getInstance().cancelRepairAppointment(new ResultCallback() {
					
					@Override
					public void onError(ApiError error, String msg) {
						
					}
					
					@Override
					public void onSuccess(Object data, String id) {
						// Navigation is routed through the handler rather than done in the
						// callback. The screen then finishes on the handler's thread.
						handler.sendEmptyMessage(2);
					}
				}, AccountManager.INSTANCE.getToken(), appointment.getAppointmentId());
			
			break;
		}

	}
	
	@SuppressLint("HandlerLeak")
	final class ExitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				RepairAppointSuccessActivity.this.finish();
				Intent intent = new Intent(getApplicationContext(), RepairOrderListActivity.class);
				RepairAppointSuccessActivity.this.startActivity(intent);
				break;
			}
		}
	}

}
