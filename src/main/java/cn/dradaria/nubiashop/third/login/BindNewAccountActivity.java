/*
 * Screen for creating a new account and binding it to the third-party login info held by Account.
 * The user enters an 11-character phone number, a password and a verification code, and ticks the
 * agreement box. The next button requests a code and then locks itself for 60 seconds through
 * CodeCountDownTimer. The register button validates the fields and sends them, with the
 * third-party token, openid and type, to ApiController. On a non-null response the user is logged
 * in, result 1 is set and the screen closes.
 */
package cn.dradaria.nubiashop.third.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.XToast;

public class BindNewAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText userNameEdit;

    private EditText passwordEdit;

    private EditText identifyingCodeEdit;

    private Button nextButton;

    private Button registerButton;

    /**
     * Null until the first successful code request; on each later success the old timer is
     * cancelled and replaced.
     */
    private CodeCountDownTimer countDownTimer;

    private CheckBox authorizeCheckBox;

    private TextView protocolView;
    private TextView privacyView;
    private ImageView showPasswordView;

    /**
     * Whether the password field currently shows plain text; flipped after each tap on the eye
     * icon.
     */
    private boolean passwordVisible = false;

    /**
     * Read once in verifySignature; stays null if that read throws, and checkRegisterInput then
     * stops registration with a toast.
     */
    private ThirdLoginInfo thirdLoginInfo;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.bind_nubia_new_account);
        setTitle(R.string.bind_new_account);
        verifySignature();
    }

    /**
     * Drives the resend wait on the next button: it shows the remaining whole seconds and
     * re-enables the button when time runs out.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left shows 59秒 and 900 ms shows
            // 0秒.
            nextButton.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        }

    }

    private String pendingText = "";

    /**
     * Binds every input, button and link view and sets this activity as their click listener, then
     * loads the third-party login info.
     */
    private void verifySignature() {
        userNameEdit = (EditText) findViewById(R.id.new_account_user_name);
        passwordEdit = (EditText) findViewById(R.id.new_account_user_password);
        identifyingCodeEdit = (EditText) findViewById(R.id.new_account_identifying_code);

        nextButton = (Button) findViewById(R.id.new_account_next);
        nextButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.new_account_register);
        registerButton.setOnClickListener(this);

        authorizeCheckBox = (CheckBox) findViewById(R.id.authorize);

        protocolView = (TextView) findViewById(R.id.user_protocol);
        protocolView.setOnClickListener(this);

        privacyView = (TextView) findViewById(R.id.privacy_policy);
        privacyView.setOnClickListener(this);

        showPasswordView = (ImageView) findViewById(R.id.new_account_show_psw);
        showPasswordView.setOnClickListener(this);

        // Any exception here is dropped and thirdLoginInfo stays null; register relies on
        // checkRegisterInput to stop in that case.
        try {
            thirdLoginInfo = Account.INSTANCE.getAccountThirdLoginInfo();
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_account_next:
                // Exceptions from sendVerifyCode and register are caught and dropped, so a failure
                // leaves the screen unchanged and shows no message.
                try {
                    sendVerifyCode();
                } catch (Exception e) {

                }
                break;
            case R.id.new_account_register:
                try {
                    register();
                } catch (Exception e) {
                }
                break;
            case R.id.user_protocol: {
                openUserProtocol();
                break;
            }
            case R.id.privacy_policy: {
                openPrivacyPolicy();
                break;
            }
            case R.id.new_account_show_psw: {
                Editable text;
                // Switches between plain and masked password input and swaps the eye icon to
                // match; passwordVisible is flipped only after both are done.
                if (!passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordView.setImageResource(R.drawable.ns_passwd_see);

                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordView.setImageResource(R.drawable.ns_passwd_hide);
                }
                // Puts the caret after the last character, so typing continues at the end after
                // the input type change.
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
     * Validates first, then asks ApiController to create and bind the account. It sends the
     * third-party token, openid and type (turned into a string), plus the phone number, password
     * and verification code.
     */
    private void register() {
        if (checkRegisterInput()) {
            return;
        }

        ApiController.getInstance().bindNewAccount(new RequestCallback() {

            @Override
            public void onComplete(Object response, String path) {
                // Login, setResult(1), the toast and finish happen only with a non-null response.
                if (response != null) {
                    Account.INSTANCE.onLoginSuccess(response, 1);
                    setResult(1);

                    XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onError(AppException e, String path) {
                // Only a non-empty server description is shown; any other error passes without a
                // message.
                if (!TextUtils.isEmpty(e.getDescription())) {
                    XToast.showCenterToast(e.getDescription(), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                }
            }
        }, thirdLoginInfo.getAccess_token(), thirdLoginInfo.getOpenid(), ""
                + thirdLoginInfo.getType(), userNameEdit.getText().toString(),
                passwordEdit.getText().toString(), identifyingCodeEdit
                        .getText().toString());

    }

    /**
     * Returns true when the input must not be sent, after showing a centred toast for the first
     * failing check. The checks run in this order: empty phone, phone length not 11, empty
     * password, password shorter than 6, empty code, agreement box unticked, missing third-party
     * info. For example, a 10-digit phone number stops at the second check.
     */
    private boolean checkRegisterInput() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        } else if (userNameEdit.getText().toString().length() != 11) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error,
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
        if (TextUtils.isEmpty(identifyingCodeEdit.getText().toString())) {
            XToast.showCenterToast(R.string.verification_code_empty, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        }

        if (!authorizeCheckBox.isChecked()) {
            XToast.showCenterToast(R.string.nubia_authorize, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;

        }
        if (thirdLoginInfo == null) {
            XToast.showCenterToast(R.string.third_login_info_err, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Starts the system Settings user agreement screen by explicit component; if it cannot be
     * started, the exception is dropped and nothing is shown.
     */
    private void openUserProtocol() {
        try {
            Intent i = new Intent();
            i.setClassName("com.android.settings",
                    "com.android.settings.UserAgreementActivity");
            startActivity(i);
        } catch (Exception e) {

        }

    }

    /**
     * Checks only the phone number (non-empty, exactly 11 characters) before requesting a code;
     * the password and code fields are not read here.
     */
    private void sendVerifyCode() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return;

        } else if (userNameEdit.getText().toString().length() != 11) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error,
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        AccountApi.getInstance(this)
                .requestVerificationCode(userNameEdit.getText().toString(),
                        2,
                        new HttpCallback<HttpResponse2>() {

                            @Override
                            public void onResponse(HttpResponse2 response) {
                                // onDestroy sets nextButton to null, so a response that arrives
                                // after the screen is gone returns here without touching views.
                                if (nextButton == null) {
                                    return;
                                }
                                // A code of 0 counts as success. Any running countdown is
                                // cancelled before a new 60-second one starts, and the button
                                // stays disabled until onFinish enables it again. Any other code
                                // shows the server message in a long toast.
                                if (response.getCode() == 0) {
                                    XToast.showCenterToast(R.string.verification_code_success,
                                            Gravity.CENTER, Toast.LENGTH_SHORT);

                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }

                                    startCountDown(60);

                                    nextButton.setEnabled(false);

                                } else {
                                    XToast.showCenterToast(response.getMessage(),
                                            Gravity.CENTER,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
    }

    /**
     * Sends the privacy action with an explicit Settings component; as with the agreement screen,
     * a failure to start is dropped silently.
     */
    private void openPrivacyPolicy() {
        try {
            Intent i = new Intent("android.settings.PRIVACY");
            i.setClassName("com.android.settings",
                    "com.android.settings.PrivacyPolicyActivity");
            startActivity(i);
        } catch (Exception e) {
        }
    }

    private void startCountDown(int time) {
        // Seconds become milliseconds as a long, so 60 gives a 60,000 ms timer that ticks every
        // 1,000 ms.
        countDownTimer = new CodeCountDownTimer(time * 1000L, 1000L);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing nextButton makes late verification-code responses return early; cancelling the
        // timer stops onTick and onFinish from touching views after destruction.
        nextButton = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
