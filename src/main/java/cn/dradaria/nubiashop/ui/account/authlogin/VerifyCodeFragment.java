/*
 * Drives the verification-code step of phone registration and phone password reset. The arguments
 * pick a mode, and the view offers a resend button gated by a once-per-second countdown, plus a
 * confirm button that validates input and calls the account SDK. Timer ticks and several SDK
 * results are sent to the shared handler as message codes, so the countdown label, success toasts
 * and closing the host activity all happen in handleMessage on the handler's thread. After a
 * successful registration the fragment saves the account, records a statistics event and starts a
 * login with the same phone and password. The countdown state (countdown, countDownTimer,
 * countDownTask) is shared by createView, startCountdown and the tick branch of the handler.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.accountsdk.http.ResponseListener;
import cn.dradaria.accountsdk.http.response.CommonResponse;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountHelper;
import cn.dradaria.nubiashop.account.AccountSdkHelper;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.LoginedAccount;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CredentialManager;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.XToast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Both come from the arguments. phone is the account identifier for every SDK call, and
     * password is used for registration and the follow-up login.
     */
    private String password;
    private String phone;

    public enum VerifyType {
        REGISTER, FORGET_PHONE_PSW, FORGET_EMAIL_PSW
    }

    /**
     * Stays REGISTER when the type argument is not 1, 2 or 3.
     */
    VerifyType verifyType = VerifyType.REGISTER;

    private Timer countDownTimer;
    /**
     * Seconds left before the resend button is re-enabled; at 0 the next tick enables it and stops
     * the timer.
     */
    private int countdown = 0;
    private TimerTask countDownTask;
    private TextView remindInfo;
    private TextView mailLink;
    private Button countDownButton;
    private Button confirmButton;
    private EditText verifyCodeInput;
    private EditText newPasswordInput;
    private View rootView;

    /**
     * Stores the values in the argument bundle so they survive fragment re-creation; type 1 is
     * register, 2 is phone reset and 3 is email reset, as decoded by readArguments.
     */
    public static VerifyCodeFragment newInstance(String nickName, String password, String phone,
            int type, Handler handler) {
        Bundle args = new Bundle();
        args.putString("nickName", nickName);
        args.putString("psw", password);
        args.putString("phone", phone);
        args.putInt("type", type);
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here, before onCreateView, means verifyType is already set when
        // createView chooses which fields to show.
        readArguments();
    }

    private void readArguments() {
        // getArguments() must be non-null, so the fragment has to be created through newInstance
        // or given an equivalent bundle.
        Bundle args = getArguments();
        password = args.getString("psw");
        phone = args.getString("phone");
        int type = args.getInt("type");
        if (type == 1) {
            verifyType = VerifyType.REGISTER;
        } else if (type == 2){
            verifyType = VerifyType.FORGET_PHONE_PSW;
        } else if (type == 3) {
            verifyType = VerifyType.FORGET_EMAIL_PSW;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Keeps one view across onCreateView calls: a retained rootView is detached from its old
        // parent first, because a view cannot be added to a second parent.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        // Runs on every onCreateView in phone-reset mode, so a returning view restarts the
        // 60-second countdown; startCountdown cancels any running timer first.
        if (verifyType == VerifyType.FORGET_PHONE_PSW) {
            //如果是忘记密码并且是手机号密码，则不再次发送验证码。
            this.startCountdown();
        }

        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragement_verify_code, container, false);

        remindInfo = (TextView) rootView.findViewById(R.id.remind_info);

        String tip = "";
        if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
            tip = AppContext.getAppContext().getString(R.string.phone_verification_code);
        } else {
            tip = AppContext.getAppContext().getString(R.string.phone_verification_code);

        }
        SpannableString phoneInfo = new SpannableString(tip);

        remindInfo.setText(phoneInfo);
        mailLink = (TextView) rootView.findViewById(R.id.go_mail2);
        // The underlined mail link is visible only in email-reset mode; clicks on it reach the
        // default branch of onClick.
        if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
            mailLink.setVisibility(View.VISIBLE);
        }

        mailLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mailLink.setOnClickListener(this);

        countDownButton = (Button) rootView.findViewById(R.id.count_down);
        // The resend button starts disabled. With countdown still 0, the first tick of the timer
        // below, one second later, takes the zero branch in the handler, enables the button and
        // stops the timer.
        countDownButton.setEnabled(false);
        countDownButton.setOnClickListener(this);

        String countDownText = AppContext.getAppContext().getString(R.string.get_verification_code);

        countDownButton.setText(countDownText);

        // Timer threads must not touch views, so each tick only posts message 0 to handler, and
        // handleMessage updates the button on the handler's thread.
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // First tick after 1000 ms, then one every 1000 ms until the handler's zero branch cancels
        // the timer.
        countDownTimer.schedule(countDownTask, 1000, 1000);

        confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);

        verifyCodeInput = (EditText) rootView.findViewById(R.id.verify_code_et);
        verifyCodeInput.requestFocus();

        newPasswordInput = (EditText) rootView.findViewById(R.id.new_password);

        // The new-password field is shown only in phone-reset mode, which matches the extra checks
        // in validateInput.
        if (verifyType == VerifyType.FORGET_PHONE_PSW) {
            newPasswordInput.setVisibility(View.VISIBLE);
        } else {
            newPasswordInput.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling and purging the timer stops new tick messages, and removing queued messages
        // afterwards keeps pending ticks and SDK results from reaching handleMessage after
        // destroy.
        countDownTimer.cancel();
        countDownTimer.purge();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Message codes: 0 is a countdown tick, 5 and 10 show toasts, 6 shows a toast when obj parses
     * to 0, 2 shows a failure toast and closes the activity, 9 is reset success and 11 is
     * registration success.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    XToast.showToast(R.string.reset_pwd_success, Toast.LENGTH_SHORT);
                    Activity resetActivity = getActivity();
                    if (resetActivity != null) {
                        resetActivity.finish();
                    }
                    break;

                case 5:
                    Logger.info("jsmith", "get code success ");
                    XToast.showToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                    break;

                case 6:
                    // msg.obj must be a numeric String; a null or non-numeric value makes parseInt
                    // throw NumberFormatException.
                    if (Integer.parseInt((String) msg.obj) == 0) {
                        XToast.showToast("email_no_exist", Toast.LENGTH_SHORT);
                    }
                    break;

                case 0:
                    // 计时器
                    Logger.debug("jsmith", "countdowm = " + countdown);
                    // Example: after startCountdown sets 60, ticks show 59, 58 … 0. The tick after
                    // the one that shows 0 finds 0, enables the button, restores its label and
                    // stops the timer, so about 61 seconds pass in all.
                    if (countdown > 0) {
                        countdown--;
                        countDownButton.setText(AppContext.getAppContext().getString(R.string.get_countdown)
                                + countdown);
                    } else {
                        countDownButton.setEnabled(true);
                        countDownButton.setText(R.string.get_verification_code);
                        countDownTimer.cancel();
                        countDownTimer.purge();
                    }
                    break;
                case 2:
                    // A null obj falls back to the generic registration-error text. In either case
                    // the host activity is closed afterwards.
                    String info = (String) msg.obj;

                    if (info != null)
                        XToast.showToast("2131690002" + info, Toast.LENGTH_SHORT);
                    else
                        XToast.showToast(R.string.register_error, Toast.LENGTH_SHORT);

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                    break;

                case 10:
                    XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;

                case 11:
                    XToast.showToast(R.string.register_success, Toast.LENGTH_SHORT);
                    // Stores the phone and the password, encrypted by CredentialManager, as the
                    // last-used account.
                    LoginedAccount mAccount = new LoginedAccount();
                    mAccount.setAccount(phone);
                    mAccount.setPassword(CredentialManager.getInstance().encrypt(password));
                    Account.INSTANCE.saveLastAccount(AppContext.getAppContext(), mAccount);

                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("account_id", phone);
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "register_success", map1);

                    // Message 11 is posted before the login request is issued, so the activity can
                    // finish while that login is still pending. Its callback uses only
                    // Account.INSTANCE and XToast, not this fragment's views.
                    Activity activity1 = getActivity();
                    if (activity1 != null) {
                        activity1.finish();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    private void startCountdown() {
        // stop a timer that is still running so only one ticks at a time
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A cancelled Timer cannot schedule tasks again, so each countdown needs a fresh Timer and
        // TimerTask.
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // Starting value in seconds; the handler lowers it by one on each tick.
        countdown = 60;

        countDownTimer.schedule(countDownTask, 1000, 1000);
        // The button stays disabled until the countdown reaches zero, so no new code can be
        // requested in the meantime.
        countDownButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down:
                // The countdown starts before the request is sent and runs whatever the outcome; a
                // failure response only shows a toast and does not re-enable the button.
                startCountdown();
                if (verifyType == VerifyType.REGISTER) {
                    ResponseListener sendRegisterListener = new ResponseListener<CommonResponse>() {
                        @Override
                        public void onResponse(CommonResponse response) {
                            // A code of 0 means success. Any other code is looked up in
                            // AccountHelper, with send_ems_failed as the fallback text. Duration 1
                            // is Toast.LENGTH_LONG.
                            int httpCode = response.getCode();
                            if (httpCode == 0) {
                                XToast.showToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                            } else {
                                XToast.showToast(AccountHelper.getErrorMsgId(httpCode, R.string.send_ems_failed), Toast.LENGTH_LONG);
                            }
                        }
                    };
                    AccountSdkHelper.getInstance(AppContext.getAppContext())
                            .sendRegisterCode(phone, sendRegisterListener);
                } else if (verifyType == VerifyType.FORGET_PHONE_PSW) {
                    // Same handling of the response code as the register listener, but for the
                    // reset code sent by sendResetCode.
                    ResponseListener sendResetCodeListener = new ResponseListener<CommonResponse>() {
                        @Override
                        public void onResponse(CommonResponse response) {
                            int httpCode = response.getCode();
                            if (httpCode == 0) {
                                XToast.showToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                            } else {
                                XToast.showToast(AccountHelper.getErrorMsgId(httpCode, R.string.send_ems_failed), Toast.LENGTH_LONG);
                            }
                        }
                    };
                    AccountSdkHelper.getInstance(AppContext.getAppContext()).sendResetCode(phone, sendResetCodeListener);
                } else if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
                }

                break;

            case R.id.confirm_btn:
                // Nothing is sent when validateInput returns false, because it has already shown
                // the reason.
                if (validateInput()) {

                    if (verifyType == VerifyType.REGISTER) {
                        ResponseListener registerListener = new ResponseListener<CommonResponse>() {
                            @Override
                            public void onResponse(CommonResponse response) {
                                int httpCode = response.getCode();
                                if (httpCode == 0) {
                                    // Posts the success UI to the handler and then logs in right
                                    // away with the same phone and password; on completion the
                                    // login callback marks the account logged in, passing 1.
                                    handler.sendEmptyMessage(11);
                                    response.getValue("unique_code").toString();

                                    final RequestCallback listener = new RequestCallback() {

                                        @Override
                                        public void onComplete(Object obj, String text) {
                                            Account.INSTANCE.onLoginSuccess(obj, 1);
                                            XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onError(AppException e, String tip) {

                                        }
                                    };

                                    String bindPolicy = "";
                                    ApiController.getInstance().login(listener, phone,
                                            password, bindPolicy);

                                } else {
                                    XToast.showToast(AccountHelper.getErrorMsgId(httpCode, R.string.regist_fail_title), Toast.LENGTH_LONG);
                                }
                            }
                        };

                        // The code is read from the input at click time. The listener above
                        // chooses between message 11 and an error toast based on the response
                        // code.
                        AccountSdkHelper.getInstance(AppContext.getAppContext())
                                .register(phone, password, verifyCodeInput.getText().toString(),
                                                registerListener);

                    } else if (verifyType == VerifyType.FORGET_PHONE_PSW) {

                        // Both values are read at click time, after validateInput has checked
                        // them, and are sent with phone to resetPassword; code 0 posts message 9,
                        // which shows a toast and closes the activity.
                        String newPsw = newPasswordInput.getText().toString();
                        String code = verifyCodeInput.getText().toString();
                        ResponseListener resetPswListener = new ResponseListener<CommonResponse>() {
                            @Override
                            public void onResponse(CommonResponse response) {
                                int httpCode = response.getCode();
                                if (httpCode == 0) {
                                    handler.sendEmptyMessage(9);
                                } else {
                                    XToast.showToast(AccountHelper.getErrorMsgId(httpCode, R.string.reset_pwd_failed), Toast.LENGTH_LONG);
                                }
                            }
                        };
                        AccountSdkHelper.getInstance(AppContext.getAppContext()).resetPassword(phone, newPsw, code,
                                        resetPswListener);

                    } else if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, whose message alone is shown: empty code,
     * then (for phone reset only) an empty new password, then a password that
     * NetworkUtils.isValidPassword rejects. Register mode checks only the code, since its password
     * comes from the arguments.
     */
    private boolean validateInput() {
        boolean flag = false;

        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            // 验证码不能为空
            XToast.showToast(R.string.verification_code_empty, Toast.LENGTH_SHORT);
            flag = false;
        } else if ((verifyType == VerifyType.FORGET_PHONE_PSW && TextUtils.isEmpty(newPasswordInput.getText().toString()))) {
            // 新密码不能为空
            XToast.showToast(R.string.new_pwd_empty, Toast.LENGTH_SHORT);
            flag = false;
        } else if (verifyType == VerifyType.FORGET_PHONE_PSW &&
                !NetworkUtils.isValidPassword(newPasswordInput.getText().toString())) {
            XToast.showCenterToast(R.string.psw_check_two, Gravity.CENTER, Toast.LENGTH_SHORT);
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }

}
