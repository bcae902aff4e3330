/*
 * Lets a signed-in user replace the account phone number: they enter an 11-character number,
 * request an SMS code, type it in and confirm. Both server calls go through AccountApi with the
 * current token and the verifyCode string handed in by the launching intent. A successful code
 * request starts a 60-second countdown on the code button. A successful change logs the user out
 * of the shop account, and once that logout reports success the screen finishes with result code
 * 4.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.account.AccountHelper;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.view.XToast;

public class ModifyPhoneNumberActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private EditText mPhoneInput;
    private EditText mCodeInput;
    private CheckBox mAgreeBox;
    private TextView mProtocolTextView;
    private TextView mPrivacyTextView;
    private Button mGetCodeButton;
    private Button mCancelButton;
    private Button mConfirmButton;
    /**
     * Created anew on each successful code request, after any earlier instance is cancelled, so
     * only one timer drives the button text.
     */
    private CodeCountDownTimer mCountDownTimer;
    /**
     * Extra from the launching intent, sent unchanged with both the code request and the change
     * request; it is null if the intent did not carry it.
     */
    private String verifyCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chagne_uesr_phone);
        setContentView(R.layout.modify_phone_number);
        verifyCode = getIntent().getStringExtra("account_verify_code");
        initViews();
    }

    private void initViews() {
        mPhoneInput = (EditText) findViewById(R.id.input_phone_number);
        mCodeInput = (EditText) findViewById(R.id.input_identifying_code);
        mProtocolTextView = (TextView) findViewById(R.id.user_protocol);
        mProtocolTextView.setOnClickListener(this);
        mPrivacyTextView = (TextView) findViewById(R.id.privacy_policy);
        mPrivacyTextView.setOnClickListener(this);
        mGetCodeButton = (Button) findViewById(R.id.get_identifying_code);
        mGetCodeButton.setOnClickListener(this);
        mAgreeBox = (CheckBox) findViewById(R.id.authorize);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(this);
        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);

    }

    /**
     * Opens the settings app's user agreement screen by explicit component; if it cannot be
     * started the exception is swallowed and the tap does nothing.
     */
    private void openUserAgreement() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings",
                    "com.android.settings.UserAgreementActivity");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent("android.settings.PRIVACY");
            intent.setClassName("com.android.settings",
                    "com.android.settings.PrivacyPolicyActivity");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs after the logout started by a successful phone change: success returns result code 4 to
     * the caller and closes this screen, while an error leaves the screen open.
     */
    private INormalCallback resultCallback = new INormalCallback() {
        @Override
        public void onSuccess() {
            setResult(4);
            finish();
        }

        @Override
        public void onError(String error) {
        }

    };

    /**
     * Sends the change request only when validateInput returns false, which here means every check
     * passed; the number, the intent's verifyCode and the typed SMS code go to changePhone.
     */
    private void bindPhone() {
        if (!validateInput()) {
            AccountApi.getInstance(ModifyPhoneNumberActivity.this).changePhone(Account.INSTANCE.getTokenId(),
                    mPhoneInput.getText().toString(), verifyCode,
                    mCodeInput.getText().toString(), new HttpCallback<HttpResponse2>() {
                        @Override
                        public void onResponse(HttpResponse2 response) {
                            // Code 0 is success: the user is logged out and the screen then
                            // finishes through resultCallback. Any other code is mapped to a
                            // message resource by AccountHelper and shown for the long duration.
                            if (response.getCode() == 0) {
                                XToast.showCenterToast(R.string.chagne_uesr_phone_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                                Account.INSTANCE.logoutNubiaShop(resultCallback);
                            } else {
                                XToast.showCenterToast(AccountHelper.getErrorMsgId(response.getCode(), R.string.password_error),
                                        Gravity.CENTER,
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
        }
    }

    /**
     * Returns true when input is rejected, after toasting the first failing check in this order:
     * empty number, number not exactly 11 characters, empty code, unchecked agreement box. For
     * example, a 10-digit number passes the first check and stops at the second.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(mPhoneInput.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (mPhoneInput.getText().toString().length() != 11) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error,
                    Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        }

        if (TextUtils.isEmpty(mCodeInput.getText().toString())) {
            XToast.showCenterToast(R.string.verification_code_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        if (!mAgreeBox.isChecked()) {
            XToast.showCenterToast(R.string.nubia_authorize, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        return false;
    }

    /**
     * Repeats only the phone checks from validateInput, since asking for a code needs neither the
     * code field nor the agreement box.
     */
    private void requestVerifyCode() {
        if (TextUtils.isEmpty(mPhoneInput.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (mPhoneInput.getText().toString().length() != 11) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error,
                    Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return;
        }

        AccountApi.getInstance(ModifyPhoneNumberActivity.this).sendVerifyCode(Account.INSTANCE.getTokenId(),
                mPhoneInput.getText().toString(),
                verifyCode, new HttpCallback<HttpResponse2>() {

                    @Override
                    public void onResponse(HttpResponse2 response) {
                        if (response.getCode() == 0) {
                            XToast.showCenterToast(R.string.verification_code_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                            // onDestroy sets the button to null, so a response arriving after the
                            // screen is gone stops here without starting a timer.
                            if (mGetCodeButton == null) {
                                return;
                            }
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            // Sixty seconds, ticking once per second; the button stays disabled
                            // until CodeCountDownTimer.onFinish enables it again.
                            startCountDown(60);
                            mGetCodeButton.setEnabled(false);
                        } else {
                            XToast.showCenterToast(AccountHelper.getErrorMsgId(response.getCode(), R.string.password_error),
                                    Gravity.CENTER,
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_protocol:
            openUserAgreement();
            break;
        case R.id.privacy_policy:
            openPrivacyPolicy();
            break;
        case R.id.get_identifying_code:
            // Exceptions thrown while starting the request are caught and dropped, so the tap just
            // has no visible effect.
            try {
                requestVerifyCode();
            } catch (Exception e) {
            }
            break;
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_confirm:
            try {
                bindPhone();
            } catch (Exception e) {
            }
            break;
        default:
            break;
        }

    }

    /**
     * time is in seconds and is converted to milliseconds as a long; the tick interval is fixed at
     * one second.
     */
    private void startCountDown(int time) {
        mCountDownTimer = new CodeCountDownTimer(time * 1000L, 1000);
        mCountDownTimer.start();
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetCodeButton.setEnabled(true);
            mGetCodeButton.setText(R.string.next);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left, e.g. 42700 ms shows as 42 followed by the
            // seconds suffix.
            mGetCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the button lets a late code response bail out early, and cancelling the timer
        // stops onTick and onFinish from touching the now-null button.
        mGetCodeButton = null;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
