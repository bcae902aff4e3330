/*
 * Signs a user in by one of three routes: user name and password, phone number and SMS code, or a
 * grant from the weibologin or weixinlogin button. onClick is the hub. The tabs switch loginMode
 * between 1 (password) and 2 (SMS) and show the matching input layout, and the login button then
 * calls attemptPasswordLogin or submitSmsLogin, both of which end in loginWithCredentials. The
 * third-party buttons go through ThirdLoginManager into loginWithThirdPartyInfo. Each success path
 * calls Account.INSTANCE.onLoginSuccess and sets loginResult to 1, and the overridden finish()
 * hands loginResult to setResult, so the caller sees 1 after a login and 0 otherwise.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.LoginedAccount;
import cn.dradaria.nubiashop.third.login.BindNubiaAccountActivity;
import cn.dradaria.nubiashop.third.login.ThirdPartyInfoListener;
import cn.dradaria.nubiashop.third.login.ThirdLoginManager;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CredentialManager;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录Activity，显示第三方登录方式，调用登录SDK进行登录认证;
 * 登录成功，则调用商城认证接口进行登录;
 */
public class NubiaLoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText smsCodeEdit;
    private TextView sendSmsCodeText;
    private Button loginButton;
    private TextView weiboLoginText;
    private TextView weixinLoginText;
    private TextView forgetPasswordText;
    private TextView registerText;
    private EditText pswToggleEdit;
    private ImageView showPasswordImage;
    private final static String TAG = NubiaLoginActivity.class.getSimpleName();
    private final int smsCodeType = 17;
    /**
     * Selects the form the login button submits: 1 means the password form and 2 the SMS form; the
     * two tab branches of onClick write it.
     */
    private int loginMode = 1;
    /**
     * Result code that finish() passes to setResult. It starts at 0 and is only ever set to 1, by
     * a successful login callback or by onResume finding an account already logged in.
     */
    private int loginResult = 0;
    private LoadingView loadingView;
    private TextView accountLoginTab;
    private TextView smsLoginTab;
    private LinearLayout passwordLayout;
    private LinearLayout smsLayout;
    /**
     * True while the password field shows clear text; each tap on showPasswordImage flips it after
     * the input type has been switched.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, the layout and views are not
        // set up at all.
        if(isFinishing()){
            return;
        }
        setContentView(R.layout.activity_nubia_account_login);
        setTitle(R.string.login);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so whenever Account reports a logged-in state at
        // that point the screen closes at once with result 1.
        if (Account.INSTANCE.getLoginStatus()) {
            //if logined, return prev activity
            this.loginResult = 1;
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the last saved user name back into the field after a state restore.
        verifySignature();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the loading view from being left showing when the activity is destroyed.
        if (loadingView != null) {
            hideLoading();
        }
    }

    private void initViews() {
        accountLoginTab = (TextView) findViewById(R.id.account_login);
        accountLoginTab.setOnClickListener(this);
        smsLoginTab = (TextView) findViewById(R.id.sms_login);
        smsLoginTab.setOnClickListener(this);
        passwordLayout = (LinearLayout) findViewById(R.id.password);
        smsLayout = (LinearLayout) findViewById(R.id.sms);

        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (EditText) findViewById(R.id.user_password);
        // Starts masked; the show_psw branch of onClick swaps between this type and the
        // visible-password type.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code);
        sendSmsCodeText = (TextView) findViewById(R.id.send_sms_code);
        sendSmsCodeText.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        weiboLoginText = (TextView) findViewById(R.id.weibologin);
        weiboLoginText.setOnClickListener(this);
        weixinLoginText = (TextView) findViewById(R.id.weixinlogin);
        weixinLoginText.setOnClickListener(this);
        forgetPasswordText = (TextView) findViewById(R.id.tx_forget_password);
        forgetPasswordText.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.register);
        registerText.setOnClickListener(this);
        // Looked up by the same user_password id as passwordEdit, so the show-password toggle acts
        // on the very field that attemptPasswordLogin reads.
        pswToggleEdit = (EditText) findViewById(R.id.user_password);
        showPasswordImage = (ImageView) findViewById(R.id.show_psw);
        showPasswordImage.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }
    public NubiaLoginActivity() {

    }

    /**
     * Prefills the user name with the last account saved by attemptPasswordLogin, and skips a
     * missing account or an empty name; here it is called from onRestoreInstanceState.
     */
    public void verifySignature() {
        LoginedAccount account = Account.INSTANCE.getLastAccount(this);
        if (account != null && (account.getAccount().length() > 0)) {
            userNameEdit.setText(account.getAccount());
        }
    }

    @Override
    public void finish() {
        // The login callbacks, the bind-account path and onResume all close through this override,
        // so the result code is whatever loginResult holds at that moment.
        setResult(loginResult);
        super.finish();
    }

    @Override
    public void onClick(android.view.View v) {
        // Fetched up front for the login branch, which hides the soft keyboard once the login has
        // been started.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.account_login:
                loginMode = 1;
                // ARGB colours: the selected tab turns red and the other tab black.
                accountLoginTab.setTextColor(0xffff0000);
                smsLoginTab.setTextColor(0xff000000);
                passwordLayout.setVisibility(View.VISIBLE);
                smsLayout.setVisibility(View.GONE);
                forgetPasswordText.setVisibility(View.VISIBLE);
                registerText.setVisibility(View.VISIBLE);
                // The password form accepts a phone number or an email address, while the SMS form
                // below asks only for a phone number.
                userNameEdit.setHint("手机号 / 邮箱");
                break;
            case R.id.send_sms_code:
                requestSmsCode();
                break;
            case R.id.sms_login:
                loginMode = 2;
                smsLoginTab.setTextColor(0xffff0000);
                accountLoginTab.setTextColor(0xff000000);
                smsLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                forgetPasswordText.setVisibility(View.GONE);
                registerText.setVisibility(View.GONE);
                userNameEdit.setHint("手机号");
                break;
            case R.id.login:
                if (loginMode == 1) {
                    attemptPasswordLogin();
                } else {
                    submitSmsLogin();
                }
                // The keyboard is hidden even when validation stops the login, because this runs
                // after both login paths return.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.tx_forget_password:
                startActivity(new Intent(this, ForgetPswActivity.class));

                //统计忘记密码次数
                HashMap<String, String> forgetPswmap = new HashMap<>();
                forgetPswmap.put("key_forget_psw", "forget_psw");
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "forget_psw", forgetPswmap);

                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.weibologin:
                // Platform code 1 belongs to the weibologin button and 2 to weixinlogin; the code
                // is passed straight on to ThirdLoginManager.doAuth.
                loginWithThirdParty(1);
                break;
            case R.id.weixinlogin:
                loginWithThirdParty(2);
                break;
            case R.id.show_psw:
                if (!passwordVisible) {
                    pswToggleEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    this.showPasswordImage.setImageResource(R.drawable.ns_passwd_see);
                } else {
                    // The same masked type set in initViews.
                    pswToggleEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    this.showPasswordImage.setImageResource(R.drawable.ns_passwd_hide);
                }
                // Changing the input type can move the caret, so the caret is put back at the end
                // of the text the user has typed.
                Editable etable = pswToggleEdit.getText();
                if (etable != null) {
                    Selection.setSelection(etable, etable.length());
                }
                passwordVisible = !passwordVisible;
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        // Checks run in order: an empty field first, then a number that NetworkUtils does not
        // accept as a mobile number. Only a number that passes both sends the request.
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (!NetworkUtils.isMobileNumber(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // Request type 17 is sent. The callback only shows a toast: code 0 confirms the code
            // was sent, 2015 gets the fixed unregistered-number message, and any other code shows
            // the server's own message. No loading view is shown for this request.
            AccountApi.getInstance(this).sendSmsCode(userNameEdit.getText().toString(), 17, new HttpCallback<HttpResponse2>() {
                @Override
                public void onResponse(HttpResponse2 response) {
                    if (response.getCode() == 0) {
                        XToast.showCenterToast(R.string.verification_code_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else if(response.getCode() == 2015){
                        XToast.showCenterToast("手机号未注册", Gravity.CENTER, Toast.LENGTH_LONG);
                    } else{
                        XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Applies the same two phone checks as requestSmsCode plus a non-empty SMS code. The login
     * then goes out with an empty password and the code as the last argument.
     */
    private void submitSmsLogin() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (!NetworkUtils.isMobileNumber(userNameEdit.getText().toString())) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(smsCodeEdit.getText().toString())) {
            XToast.showCenterToast(R.string.verification_code_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            loginWithCredentials(userNameEdit.getText().toString(), "", smsCodeEdit.getText().toString());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null from getForegroundProcessName means no running process passed its foreground
        // test, and the user then gets a toast saying the app has moved to the background.
        Logger.log(TAG, "life" + getForegroundProcessName());
        if (getForegroundProcessName()==null)
            XToast.showToast("努比亚商城已切换到后台",Toast.LENGTH_LONG);
    }

    public void loginWithThirdParty(int platform) {
        // On success the third-party info is stored in Account before the shop login runs. The
        // loading view stays up until a callback in loginWithThirdPartyInfo hides it.
        ThirdLoginManager.INSTANCE.doAuth(platform, this, new ThirdPartyInfoListener() {
            @Override
            public void onThirdPartyInfo(ThirdLoginInfo info) {
                //跟商城服务器进行对接
                XToast.showToast("登录成功",Toast.LENGTH_SHORT);
                Account.INSTANCE.saveAccountThirdLoginInfo(info);
                showLoading();
                loginWithThirdPartyInfo(info);
            }
        });
    }

    /**
     * Reads the processState field of RunningAppProcessInfo by reflection. It returns the name of
     * the first running process that has IMPORTANCE_FOREGROUND importance and a processState of 2,
     * or null if there is none.
     */
    private String getForegroundProcessName() {

        Field field = null;
        try {
            // If this lookup fails, field stays null and each getInt call below throws inside its
            // own try. state then stays null, no process matches, and the method returns null.
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundProcess = null;

        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                try {
                    state = field.getInt(process);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The null check covers a failed reflective read, so that process is skipped
                // rather than unboxed.
                if (state != null && state == 2) {
                    foregroundProcess = process;
                    break;
                }
            }
        }

        if(null !=foregroundProcess)
            return foregroundProcess.processName;
        else
            return null;

    }

    /**
     * Logs each outcome of a tauth UI flow. onComplete logs the response's class names and also
     * logs the text when the response is a String or a JSONObject.
     */
    IUiListener uiListener = new IUiListener() {
        @Override
        public void onError(UiError uiError) {
            Logger.e(TAG, "onError");
        }

        @Override
        public void onComplete(Object response) {
            Logger.e(TAG, " onComplete:" + response.getClass().getName() + "   " + response.getClass().getSimpleName());
            if (response instanceof String)
                Logger.e(TAG, ((String) response).toString());
            else if (response instanceof JSONObject)
                Logger.e(TAG, ((JSONObject) response).toString());

        }

        @Override
        public void onCancel() {
            Logger.e(TAG, "onCancel");
        }
    };

    /**
     * Trades the third-party access token, openid and type (sent as a string) for a shop login
     * through ApiController.thirdLogin.
     */
    private void loginWithThirdPartyInfo(ThirdLoginInfo info) {
        ApiController.getInstance().thirdLogin(new RequestCallback() {
            @Override
            public void onComplete(Object item, String message) {
                // A null item still closes the screen, but loginResult keeps its value, so the
                // caller does not see a login.
                if (item != null) {
                    Account.INSTANCE.onLoginSuccess(item, 1);
                    loginResult = 1;
                    XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                }
                hideLoading();
                finish();
            }

            @Override
            public void onError(AppException error, String message) {
                // Error 2121 opens BindNubiaAccountActivity and closes this screen. Any other
                // error keeps the user here with the error description in a toast. The loading
                // view is hidden in both cases.
                if(error.getCode()==2121){
                    Intent intent = new Intent(NubiaLoginActivity.this, BindNubiaAccountActivity.class);
                    startActivity(intent);
                    finish();
                }else
                    XToast.showCenterToast(error.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
                hideLoading();
            }
        }, info.getAccess_token(), info.getOpenid(), info.getType() + "");
    }

    private void attemptPasswordLogin() {
        // The network check comes first, so an offline device gets no validation toasts and sends
        // no request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return;
        }

        if (!validateInput()) {
            return;
        }

        String acc = userNameEdit.getText().toString();
        String pass = passwordEdit.getText().toString();
        // The stored copy holds the password encrypted by CredentialManager, while the request
        // itself receives the plain text.
        LoginedAccount loginedAccount = new LoginedAccount();
        loginedAccount.setAccount(acc);
        loginedAccount.setPassword(CredentialManager.getInstance().encrypt(pass));
        loginWithCredentials(acc, pass, "");
        // The account is saved as soon as the request is made, whatever its outcome, so
        // verifySignature can offer the name next time.
        Account.INSTANCE.saveLastAccount(this, loginedAccount);
        showLoading();
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    public synchronized void hideLoading() {
        loadingView.hideLoading();
    }

    /**
     * Stops at the first failing rule and shows only that rule's toast. Example: user "bob" with
     * password "abc" fails on length 3 < 6. A user name of three spaces with a valid password
     * passes the empty check but then fails the trimmed check.
     */
    private boolean validateInput() {

        boolean isValid = true;

        if (userNameEdit.getText().toString().length() == 0) {
            XToast.showToast(R.string.user_name_empty, Toast.LENGTH_SHORT);
            isValid = false;
        } else if (passwordEdit.getText().toString().length() == 0) {
            XToast.showToast(R.string.password_null, Toast.LENGTH_SHORT);
            isValid = false;
        } else if (passwordEdit.getText().toString().length() < 6 && passwordEdit.getText().toString().length() > 0) {
            XToast.showToast(R.string.password_length_short, Toast.LENGTH_SHORT);
            isValid = false;
        }
        //验证所有输入是否全是空格
        else if (userNameEdit.getText().toString().trim().length() == 0) {
            XToast.showToast(R.string.all_space_invalid, Toast.LENGTH_SHORT);
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so that ThirdLoginManager can complete an auth flow it started
        // through doAuth with this activity.
        ThirdLoginManager.INSTANCE.onAuthResult(requestCode, resultCode, data);
    }

    private void loginWithCredentials(String user, String password,String randNum){
        ApiController.getInstance().login(new RequestCallback() {
            @Override
            public void onComplete(Object item, String message) {
                // After a successful login, the setResult(1) here agrees with finish(), which sets
                // loginResult, which is then also 1.
                if (item != null) {
                    Account.INSTANCE.onLoginSuccess(item, 1);
                    setResult(1);
                    XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                    // Set only when item is present, so finish() reports 1.
                    loginResult = 1;
                }
                // The screen closes whether or not an item came back, and only an item counts as a
                // login.
                finish();
                hideLoading();
            }

            @Override
            public void onError(AppException error, String message) {
                // On error the screen stays open with the form intact, so the user can correct the
                // input and try again.
                hideLoading();
                XToast.showCenterToast(error.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }, user, password, randNum);
    }
}
