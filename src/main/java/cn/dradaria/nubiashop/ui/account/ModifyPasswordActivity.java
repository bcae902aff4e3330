/*
 * Lets a logged-in user change the account password. The three fields are checked locally, then
 * the old and new passwords are sent with the current token through AccountClient. On a zero
 * response code the shop session is logged out, and the screen finishes with result code 4 only
 * when that logout succeeds. Any other code shows the server's message, and the cancel button
 * simply finishes.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.ResponseListener;
import cn.dradaria.accountsdk.http.response.CommonResponse;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountClient;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

/**
 * 显示修改密码
 *
 */
public class ModifyPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_password);
        setContentView(R.layout.modify_password_activity);
        verifySignature();
    }

    /**
     * 填充布局后初始化各个view
     */
    private void verifySignature() {
        oldPasswordInput = (EditText) findViewById(R.id.input_old_password);
        newPasswordInput = (EditText) findViewById(R.id.input_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only success does anything: result 4 is set before finish so the caller receives it. On a
     * logout error nothing happens and the screen stays open.
     */
    private INormalCallback logoutCallback = new INormalCallback() {
        @Override
        public void onError(String errString) {

        }

        @Override
        public void onSuccess() {
            ModifyPasswordActivity.this.setResult(4);
            finish();
        }
    };

    /**
     * 修改密码向服务端发送信息
     */

    private void submitPasswordChange() {
        // validateInputs returns true on error, so the request is sent only when it returns false;
        // otherwise a toast has already been shown.
        if (!validateInputs()) {
            AccountClient.getInstance(AppContext.getAppContext()).modifyPassword(Account.INSTANCE.getTokenId(),
                    oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(), new ResponseListener<CommonResponse>() {
                        @Override
                        public void onResponse(CommonResponse response) {
                            // Code 0 is treated as success and starts the logout, which ends the
                            // screen through logoutCallback.
                            if (response.getCode() == 0) {
                                Account.INSTANCE.logoutNubiaShop(logoutCallback);
                                XToast.showCenterToast(R.string.change_password_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                            } else {
                                XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }

    }

    /**
     * 校验输入的密码
     * @return 输入有误时返回true
     */
    private boolean validateInputs() {
        // Starts as true so every failing branch leaves the error set. Checks stop at the first
        // failure and show a single toast; for example, an old password of three characters fails
        // the six-character minimum and nothing else is checked.
        boolean hasError = true;
        if (TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.old_pwd_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (oldPasswordInput.getText().toString().length() < 6) {
            XToast.showCenterToast(R.string.old_pwd_length, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.new_pwd_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (newPasswordInput.getText().toString().length() < 6) {
            XToast.showCenterToast(R.string.new_pwd_length, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.confirm_pwd_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (confirmPasswordInput.getText().toString().length() < 6) {
            XToast.showCenterToast(R.string.confirm_pwd_length, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (!NetworkUtils.isValidPassword(confirmPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.psw_check_two, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.psw_not_same, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            hasError = false;
        }
        return hasError;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; cancel finishes without setting a result.
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitPasswordChange();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
}
