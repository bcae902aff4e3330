/*
 * Activity for the forgotten-password flow, driven by one phone field and a send-code button. A
 * phone number goes through AccountApi's existence check and then its verification-code request;
 * on success, message 2 makes the handler add a VerifyCodeFragment, which is given this same
 * handler. Message 4 replaces the shown fragment with a ResetPswFragment built from the code in
 * obj, the phone text and arg1. E-mail input is refused with a toast. A sendEnabled flag, reset by
 * a delayed runnable on the same handler, ignores repeat clicks for three seconds.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.account.AccountHelper;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class ForgetPswActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private TextView appealView;
    private Button sendCodeButton;
    private LoadingView loadingView;
    /**
     * True while a click on the send-code button is accepted; cleared on each accepted click and
     * set again 3000 ms later.
     */
    private boolean sendEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_psw_main);
        // Only sets the title and binds views and listeners, so it must run after setContentView,
        // as findViewById searches the layout just set.
        verifySignature();
    }

    private void verifySignature() {
        setTitle(R.string.find_passwd);
        phoneEdit = (EditText)findViewById(R.id.phone_email2);
        appealView = (TextView)findViewById(R.id.appeal);
        appealView.setOnClickListener(this);
        sendCodeButton = (Button)findViewById(R.id.send_code_btn);
        sendCodeButton.setOnClickListener(this);
        loadingView = (LoadingView)findViewById(R.id.loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the pending runnable that would re-enable sending, so nothing runs on this
        // activity after it is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appeal:
                Intent intent = new Intent(this, WebActivity.class);
                // The appeal page is opened in WebActivity under the extra "load_url", on the host
                // of the server setting.
                intent.putExtra("load_url", UrlConfig.getBaseUrl() + "appeal/next_step.do?step=appealStep01");
                startActivity(intent);
                break;
            case R.id.send_code_btn:
                Logger.d("AuthLogin", " reg btn press");
                // The flag is cleared after the branches whatever the input was, so even a
                // rejected or e-mail entry starts the three-second lock: a tap at 0 s blocks
                // further taps until 3 s.
                if (sendEnabled) {
                    Logger.d("AuthLogin", " reg btn press succ");
                    int inputType = checkPhoneInput();
                    if (inputType == 1) {
                        XToast.showToast("暂不支持邮箱找回", Toast.LENGTH_SHORT);
                    } else if (inputType == 2) {
                        loadingView.showLoading();
                        // The spinner is shown before the request and hidden by the code request's
                        // callback or by the handler, which hides it for every message.
                        AccountApi.getInstance(AppContext.getAppContext()).checkAccountExist(phoneEdit.getText().toString(), new HttpCallback<HttpResponse2>() {

                            @Override
                            public void onResponse(HttpResponse2 response) {
                                int code = response.getCode();
                                if (code == 0) {
                                    // A zero code from the existence check leads straight to the
                                    // verification-code request; the spinner stays shown across
                                    // both calls.
                                    loadingView.showLoading();
                                    AccountApi.getInstance(AppContext.getAppContext()).getVerifyCode(
                                            phoneEdit.getText().toString(), new HttpCallback<HttpResponse2>() {

                                                @Override
                                                public void onResponse(HttpResponse2 response) {
                                                    int code = response.getCode();
                                                    if (code == 0) {
                                                        XToast.showToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                                                        loadingView.hideLoading();
                                                        // Message 2 opens the verification step; the failure
                                                        // branch only shows the mapped error and stays on
                                                        // this screen.
                                                        handler.obtainMessage(2).sendToTarget();
                                                    } else {
                                                        XToast.showToast(AccountHelper.getErrorMsgId(code, R.string.send_ems_failed), Toast.LENGTH_SHORT);
                                                        loadingView.hideLoading();
                                                    }
                                                }
                                            });
                                } else {
                                    // Message 6 without text hides the spinner and shows the default failure toast.
                                    handler.obtainMessage(6).sendToTarget();
                                }
                            }
                        });
                    }
                    // Ignore further clicks for three seconds
                    sendEnabled = false;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sendEnabled = true;
                        }
                    }, 3000);
                }
                break;

            default:
                break;
        }
    }

    // Returns 1 for an e-mail address, 2 for a phone number, 0 if invalid
    private int checkPhoneInput() {
        String account = phoneEdit.getText().toString();

        // Empty input and unmatched input give the same toast; e-mail is tested before phone, so
        // input matching both counts as 1.
        if (TextUtils.isEmpty(account)) {
            XToast.showToast(R.string.please_input_correct_phone, Toast.LENGTH_SHORT);
            return 0;
        } else if (NetworkUtils.isEmail(account)) {
            return 1;
        } else if (NetworkUtils.isPhone(account)) {
            return 2;
        } else {
            XToast.showToast(R.string.please_input_correct_phone, Toast.LENGTH_SHORT);
        }
        return 0;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages that arrive while the activity is finishing are ignored, so no fragment
            // transaction is attempted on a closing activity.
            if (isFinishing()) {
                return;
            }
            // Runs before the switch, so every message hides the spinner; case 5 shows it again
            // when the account exists.
            loadingView.hideLoading();
            switch (msg.what) {
                case 3:
                    Logger.i("AuthLogin", "get code error ");
                    String errorMsg = (String)msg.obj;
                    XToast.showToast(errorMsg, Toast.LENGTH_SHORT);
                    break;
                case 0:
                    Logger.d("AuthLogin", "get code success ");
                    // Cases 0 and 2 both add a VerifyCodeFragment for the phone text and this
                    // handler, differing only in the mode passed (3 or 2) and in case 0 also
                    // changing the title.
                    VerifyCodeFragment fragment = VerifyCodeFragment.newInstance(null, null,
                            phoneEdit.getText().toString(), 3, handler);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // add with addToBackStack leaves this screen underneath, so Back removes the
                    // fragment and shows the phone field again; commitAllowingStateLoss lets the
                    // commit go through after state is saved, at the cost of losing it on restore.
                    transaction.add(R.id.froget_psw_view, fragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    setTitle("input_verify_code2");
                    break;
                case 2: {
                    Logger.d("AuthLogin", "get code success ");
                    VerifyCodeFragment fragment2 = VerifyCodeFragment.newInstance(null, null,
                            phoneEdit.getText().toString(), 2, handler);
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.add(R.id.froget_psw_view, fragment2);
                    transaction2.addToBackStack(null);
                    transaction2.commitAllowingStateLoss();
                }
                break;
                case 4: {
                    String code = (String)msg.obj;
                    Logger.d("AuthLogin", "code " + code);
                    Logger.d("AuthLogin", "account " + phoneEdit.getText().toString());
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    // replace swaps out the verification fragment for the reset step, passing the
                    // code from obj, the phone text and arg1; the back stack entry lets Back
                    // return to it.
                    transaction2.replace(R.id.froget_psw_view,
                            ResetPswFragment.newInstance(code, phoneEdit.getText().toString(), msg.arg1));
                    transaction2.addToBackStack(null);
                    transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction2.commitAllowingStateLoss();
                    setTitle("reset_psw");
                }
                break;
                case 5: {
                    Boolean result = (Boolean)msg.obj;
                    // Only a non-null false means not registered; true or null shows the spinner
                    // again.
                    if (result != null && !result) {
                        XToast.showToast("手机未注册过", Toast.LENGTH_SHORT);
                    } else {
                        loadingView.showLoading();
                    }
                }
                break;
                case 6: {
                    String errorMsg3 = (String)msg.obj;
                    // Text in obj is shown and ends the method; null falls back to the fixed
                    // failure message, and the case then runs into default.
                    if (null != errorMsg3) {
                        XToast.showToast(errorMsg3, Toast.LENGTH_SHORT);
                        return;
                    }
                    XToast.showToast("手机号验证失败", Toast.LENGTH_SHORT);
                }
                default:
                    break;
            }
        }
    };
}
