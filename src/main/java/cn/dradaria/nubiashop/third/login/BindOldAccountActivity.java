/*
 * Screen for binding a third-party login to an existing account. verifySignature binds the phone
 * and password fields, the login button and the eye icon, and reads the third-party info from
 * Account. login validates the input, then sends the token, openid, type and credentials to
 * ApiController. A non-null response logs the user in, sets result 1 and closes the screen; errors
 * show the server's description.
 */
package cn.dradaria.nubiashop.third.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.XToast;

public class BindOldAccountActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText userNameEdit;

	private EditText passwordEdit;

	private Button loginButton;

	private ImageView showPasswordView;

	private boolean passwordVisible = false;

	/**
	 * Null when the read in verifySignature throws; checkLoginInput then blocks the request with a
	 * toast.
	 */
	private ThirdLoginInfo thirdLoginInfo;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.bind_nubia_old_account);
		setTitle(R.string.bind_old_account);
		verifySignature();
	}

	private void verifySignature() {
		userNameEdit = (EditText) findViewById(R.id.old_account_user_name);
		passwordEdit = (EditText) findViewById(R.id.old_account_user_password);

		loginButton = (Button) findViewById(R.id.old_account_login);
		loginButton.setOnClickListener(this);

		showPasswordView = (ImageView) findViewById(R.id.old_account_show_psw);
		showPasswordView.setOnClickListener(this);
		
		try {
			thirdLoginInfo = Account.INSTANCE.getAccountThirdLoginInfo();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.old_account_login:
			// Any exception from login is caught and dropped without a message.
			try {
				login();
			} catch (Exception e) {
			}
			break;
		case R.id.old_account_show_psw: {
			Editable text;
			// Toggles between masked and plain password input with the matching eye icon;
			// passwordVisible flips only after the switch.
			if (!passwordVisible) {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				showPasswordView
						.setImageResource(R.drawable.ns_passwd_see);

			} else {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				showPasswordView
						.setImageResource(R.drawable.ns_passwd_hide);
			}
			// Moves the caret to the end of the text after the input type change.
			text = passwordEdit.getText();
			if (text != null)
				Selection.setSelection(text, text.length());
			passwordVisible = !passwordVisible;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Unlike the new-account flow, no verification code or agreement check is involved; the login
	 * type is turned into a string before sending.
	 */
	private void login() {
		if (checkLoginInput()) {
			return;
		}
		ApiController.getInstance()
				.bindOldAccount(new RequestCallback() {

							@Override
							public void onComplete(Object response, String path) {
								// Login, setResult(1), the toast and finish happen only with a
								// non-null response.
								if (response != null) {
									Account.INSTANCE
											.onLoginSuccess(
													response,
													1);
									setResult(1);
									XToast.showToast(R.string.login_success,
											Toast.LENGTH_SHORT);
									finish();
								}
							}

							@Override
							public void onError(AppException e, String path) {
								// Errors without a description are not shown.
								if (!TextUtils.isEmpty(e.getDescription())) {
									XToast.showCenterToast(e.getDescription(),
											Gravity.CENTER,
											Toast.LENGTH_SHORT);
								}
							}
						},
						thirdLoginInfo.getAccess_token(),
						thirdLoginInfo.getOpenid(),
						"" + thirdLoginInfo.getType(),
						userNameEdit.getText().toString(), passwordEdit.getText()
								.toString());

	}

	/**
	 * Returns true to stop the login, after a toast for the first failing check in this order:
	 * empty phone, phone length not 11, empty password, password under 6 characters, missing
	 * third-party info. For example, a 5-character password stops at the fourth check.
	 */
	private boolean checkLoginInput() {
		if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
			XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		} else if (userNameEdit.getText().toString().length() != 11) {
			XToast.showCenterToast(
					R.string.section_register_by_mobile_number_error,
					Gravity.CENTER, Toast.LENGTH_SHORT);
			return true;
		}
		if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			XToast.showCenterToast(R.string.password_null, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		}
		if (passwordEdit.getText().toString().length() < 6) {
			XToast.showCenterToast(R.string.password_length_short, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		}
		if (thirdLoginInfo == null) {
			XToast.showCenterToast(R.string.third_login_info_err, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
		}
		return false;
	}
}
