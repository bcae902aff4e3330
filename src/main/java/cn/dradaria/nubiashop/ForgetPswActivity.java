/*
 * Runs the first steps of password recovery for a phone account. A click on the send button
 * classifies the input, asks AccountManager whether the phone is registered, and if so requests an
 * SMS code. Each asynchronous answer reaches handler as a numbered message, which updates the
 * loading view, shows toasts, or puts VerifyCodeFragment or ResetPswFragment into froget_psw_view.
 * canSend throttles the button, and onDestroy drops any queued messages and callbacks.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.f;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.f.CommonUtils;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.CodeCallback;
import cn.dradaria.nubiashop.model.SmsVerifier;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class ForgetPswActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw_main);
		setTitle(R.string.find_passwd);
		phoneInput = (EditText) findViewById(R.id.phone_email2);
		sendCodeButton = (Button) findViewById(R.id.send_code_btn);
		sendCodeButton.setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loading);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending canSend reset and any callback messages still queued, so
		// handleMessage does not run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 用来控制点击事件
	 */
	private boolean canSend = true;
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send_code_btn:
			Logger.debug("ForgetPsw", " reg btn press");
			if (canSend) {
				Logger.debug("ForgetPsw", " reg btn press succ");
				int accountType = checkAccountType();
				// Email input is rejected with a toast saying email recovery is not yet supported.
				// Only a phone number (type 2) starts the registration check, whose answer arrives
				// as message 5 or 6.
				if (accountType == 1) {
					XToast.showToast("暂不支持邮箱找回", Toast.LENGTH_SHORT);
				} else if (accountType == 2) {
					loadingView.showLoading();
					AccountManager.INSTANCE.checkPhoneRegistered(phoneInput.getText().toString(), smsCallback);
				}
				// canSend is cleared for 3000 ms after every accepted press, whatever the outcome
				// and even for invalid input (type 0), so presses in that window are ignored.
				canSend = false;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						canSend = true;
					}
				}, 3000);
			}
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message first hides the loading view; nothing is done once the activity is
			// finishing.
			if (!isFinishing()) {
				loadingView.hideLoading();
				switch (msg.what) {
				// Cases 0 and 2 both show VerifyCodeFragment for the entered phone and differ in
				// the last newInstance argument (3 or 2); case 0 also sets the title.
				case 0:
					Logger.debug("ForgetPsw", "get code success ");
					String inputPhone = phoneInput.getText().toString();
					VerifyCodeFragment fragment = VerifyCodeFragment.newInstance(null, null, inputPhone, 3);
					f ft = d().a();
					ft.a(R.id.froget_psw_view, fragment);
					ft.b();
					ft.d();
					setTitle("input_verify_code2");
					break;
				case 3:
					Logger.error("ForgetPsw", "get code error ");
					XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
					break;
				case 5:
					Boolean isRegistered = (Boolean) msg.obj;
					// Only an explicit false stops the flow. True or a null flag proceeds to
					// sendSmsCode, whose result comes back through codeCallback as message 2 or 3.
					if(isRegistered != null&&!isRegistered){
						XToast.showToast("手机未注册过", Toast.LENGTH_SHORT);
					}else{
						loadingView.showLoading();
						AccountManager.INSTANCE.sendSmsCode(phoneInput.getText().toString(), codeCallback);
					}
					break;
				case 2:
					Logger.debug("ForgetPsw", "get code success ");
					String phone = phoneInput.getText().toString();
					VerifyCodeFragment fragment2 = VerifyCodeFragment.newInstance(null, null, phone, 2);
					f fragmentTransaction = d().a();
					fragmentTransaction.a(R.id.froget_psw_view, fragment2);
					fragmentTransaction.b();
					fragmentTransaction.d();
					
					break;
				// Message 4 carries the code in obj and a number in arg1; both are passed with the
				// phone to ResetPswFragment, and the screen is retitled.
				case 4:
					String code = (String) msg.obj;
					Logger.debug("ForgetPsw", "code received");
					Logger.debug("ForgetPsw", "account " + phoneInput.getText().toString());
					f beginTransaction = d().a();
					beginTransaction.b(R.id.froget_psw_view, ResetPswFragment.newInstance(code, phoneInput.getText().toString(), msg.arg1));
					beginTransaction.b();
					beginTransaction.a();
					beginTransaction.d();
					setTitle("reset_psw");
					break;
				// Errors from the registration check show their own text, or a default message
				// saying phone verification failed when none is given.
				case 6:
					String error = (String) msg.obj;
					if(error != null) XToast.showToast(error, Toast.LENGTH_SHORT);
					else XToast.showToast("手机号验证失败", Toast.LENGTH_SHORT);
					break;
				}
			}
		};

	};

	/**
	 * Turns the SMS send result into message 2 on success, or message 3 carrying the error text.
	 */
	private CodeCallback codeCallback = new CodeCallback() {

		@Override
		public void onSuccess() {
			handler.obtainMessage(2).sendToTarget();
		}

		@Override
		public void onError(String err) {
			Message msg = handler.obtainMessage(3);
			msg.obj = err;
			msg.sendToTarget();
		}
	};

	/**
	 * Returns 1 for an email, 2 for a phone and 0 otherwise; empty or unrecognised input also
	 * shows a toast here, so callers simply skip type 0. Email is tested before phone, so text
	 * matching both counts as email.
	 */
	private int checkAccountType() {
		String phone = phoneInput.getText().toString();
		int result = 0;
		if (TextUtils.isEmpty(phone)) {
					XToast.showToast(R.string.please_input_correct_phone,
							Toast.LENGTH_SHORT);
		} else if (CommonUtils.isEmail(phone)) {
			result = 1;
		} else if (CommonUtils.isPhone(phone)) {
			result = 2;
		} else {
			XToast.showToast(R.string.please_input_correct_phone,
					Toast.LENGTH_SHORT);
		}
		return result;
	}
	
	/**
	 * Answers of the registration check: onResult posts message 5 with the flag boxed as Boolean,
	 * onError posts 6 with the error text, and onSent does nothing.
	 */
	private final SmsVerifier.SmsCallback smsCallback = new SmsVerifier.SmsCallback() {
		
		@Override
		public void onSent() {
		}
		
		@Override
		public void onResult(boolean isPhone) {
			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = isPhone;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onError(String errorText) {
			Message msg = handler.obtainMessage();
			msg.what = 6;
			msg.obj = errorText;
			handler.sendMessage(msg);
		}
	};

	private EditText phoneInput;
	private Button sendCodeButton;
	private LoadingView loadingView;

}
