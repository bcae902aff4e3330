/*
 * Final step of booking a repair: collects a free-text problem description and submits it with the
 * appointment details gathered on earlier screens, passed in as extra "yy". The API response
 * becomes a Message for SubmitHandler, with 2 carrying the new appointment id and 3 carrying an
 * error text. On success, the description and id are stored on the same appointment object, an
 * analytics event is logged, and this screen is replaced by RepairAppointSuccessActivity with the
 * appointment under "zz". The commit time is stamped locally when the request is sent.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.util.CommonUtils;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.RepairAppointment;
import cn.dradaria.nubiashop.view.XToast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RepairDescriptionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button commitButton;
	private EditText contentEdit;

	private Handler handler;
	private RepairAppointment appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_description);
		setTitle(R.string.pre_repair);
		//需要把前阶段的数据带到此界面
		appointment = (RepairAppointment) getIntent().getExtras().get("yy");
		commitButton = (Button) findViewById(R.id.commit);
		commitButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		

		handler = new SubmitHandler();
	}

	@Override
	public void onClick(View v) {
		// Cleared by an empty description, so the request is only sent when there is text.
		boolean fieldsEnabled = true;
		switch (v.getId()) {
		case R.id.commit:
			String content = contentEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				XToast.showToast(R.string.content_error, Toast.LENGTH_SHORT);
				fieldsEnabled = false;
			}
			// The double-click check is only reached when the text is non-empty, because &&
			// short-circuits. A rapid second tap is then dropped instead of sending a second
			// submission.
			if (fieldsEnabled && !CommonUtils.isFastDoubleClick()) {
				
				ApiClient
						.getInstance()
						.submitRepairAppointment(
								new ResultCallback() {

									@Override
									public void onError(
											ApiError error, String msg) {
										Message m = new Message();
										m.obj = msg;
										m.what = 3;
										handler.sendMessage(m);
									}

									@Override
									public void onSuccess(
											Object data,
											String id) {
										Message msg = new Message();
										msg.obj = data;
										msg.what = 2;
										handler.sendMessage(msg);
									}
								},
								AccountManager.INSTANCE.getToken(),
								appointment.getImei(),
								appointment.getRepairTypeId(),
								appointment.getServiceCenter(),
								appointment.getServiceCenterId(),
								appointment.getProductModel(),
								appointment.getMobile(),
								contentEdit
										.getEditableText()
										.toString());
				// Milliseconds are turned into whole seconds as a string, e.g. 1234567 ms gives
				// "1234". That is the form CommonUtils.formatTime is given here and in the order
				// detail screen.
				long ss = System.currentTimeMillis() / (long) 1000;
				String strSysDate = String.valueOf(ss);
				String formatTime = CommonUtils.formatTime(strSysDate,
						"yyyy-MM-dd HH:mm:ss");
				// This runs as soon as the request is dispatched, before any response. It records
				// the local send time.
				appointment.setCommitTime(formatTime);
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	final class SubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// The description is taken from the field at the time the message is handled, not
				// from the value sent.
				appointment.setDescription(contentEdit.getEditableText().toString());
				// The success data is cast to String, so any other type would throw
				// ClassCastException here.
				String result = (String) msg.obj;
				appointment.setAppointmentId(result);
				HashMap<String, String> map = new HashMap<String, String>();
				// The analytics event is keyed by the chosen service center id.
				map.put("key_appointment", appointment.getServiceCenterId());
				MobclickAgent.onEvent(AppContext.getAppContext(), "appointment", map);
				RepairDescriptionActivity.this.finish();
				Intent intent = new Intent(RepairDescriptionActivity.this, RepairAppointSuccessActivity.class);
				// The updated appointment, with id, description and commit time, is the object the
				// success screen reads under "zz".
				intent.putExtra("zz", appointment);
				RepairDescriptionActivity.this.startActivity(intent);
				break;
			case 3:
				// Error code 3 shows the server's message text as a toast and keeps the screen
				// open so the user can retry.
				Toast.makeText(RepairDescriptionActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
