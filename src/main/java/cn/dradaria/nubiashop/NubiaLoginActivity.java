/*
 * Runs the account login screen. It checks the entered name and password, stores the name with an
 * encrypted password through AccountManager, and starts the login with loginCallback. The callback
 * turns results into LoginHandler messages, 2 for an error and 5 for success. The handler hides
 * the loading view and shows a toast; on success it also sets RESULT_OK, finishes and broadcasts
 * "cn.dradaria.loginstate.change". onResume closes the screen when an account is already logged
 * in, and onDestroy clears and nulls the handler so late callbacks are dropped.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.f.CryptoUtil;
import cn.dradaria.nubiashop.f.CommonUtils;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.Credentials;
import cn.dradaria.nubiashop.model.LoginCallback;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NubiaLoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button loginButton;
    private boolean passwordVisible = false;
    private ImageView showPasswordButton;
    private TextView forgetPasswordText;
    private EditText userNameInput;
    private EditText passwordInput;
    private TextView registerText;
    private LoginHandler handler;
    /**
     * Looked up from the same R.id.user_password as passwordInput, so both refer to one field; the
     * visibility toggle works through this reference.
     */
    private EditText passwordInputCopy;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, setup is skipped and handler and
        // loadingView stay null, which is why onDestroy checks both.
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_nubia_account_login);
        setTitle(R.string.login);
        Logger.verbose("login_tag", "loginFragment initArgs");
        userNameInput = (EditText) findViewById(R.id.user_name);
        userNameInput.setHint(R.string.login_hint);
        passwordInput = (EditText) findViewById(R.id.user_password);
        passwordInput.setHint(R.string.password);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        forgetPasswordText = (TextView) findViewById(R.id.tx_forget_password);
        forgetPasswordText.setOnClickListener(this);

        registerText = (TextView) findViewById(R.id.register);
        registerText.setOnClickListener(this);

        passwordInputCopy = (EditText) findViewById(R.id.user_password);
        showPasswordButton = (ImageView) findViewById(R.id.show_psw);
        showPasswordButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        fillSavedCredentials();
        // LoginHandler uses the default Handler constructor, so it binds to the looper of the
        // thread running onCreate.
        handler = new LoginHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen once an account is logged in
        // closes it.
        if (AccountManager.INSTANCE.isLoggedIn()) {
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
        // Runs after the base restore, so the saved user name replaces whatever name text was
        // restored.
        fillSavedCredentials();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With the handler null, loginCallback drops any later result instead of posting it.
            handler =null;
        }
        if (loadingView != null) {
            hideLoading();
        }
    }

    /**
     * Fills only the user name, and only when stored credentials exist and the name is not empty;
     * the password field is left as it is.
     */
    private void fillSavedCredentials() {
        Credentials cre = AccountManager.INSTANCE.loadCredentials(this);
        if (cre != null && cre.getUserName().length() > 0) {
            userNameInput.setText(cre.getUserName());
        }
    }

    @Override
    public void onClick(View v) {
        boolean isLegal = true;
        switch (v.getId()) {
            case R.id.login:
                // The checks run in order and the first failure wins: network, empty name, empty
                // password, password under six characters, then an all-space name. A name of two
                // spaces with the password "abcdef" fails only the trimmed-name test, while the
                // password "abc" fails on length.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    isLegal = false;
                } else {
                    if (userNameInput.getText().toString().length() == 0) {
                        XToast.showToast(R.string.user_name_empty, Toast.LENGTH_SHORT);
                        isLegal = false;
                    } else if (passwordInput.getText().toString().length() == 0) {
                        XToast.showToast(R.string.password_null, Toast.LENGTH_SHORT);
                        isLegal = false;
                    } else if (passwordInput.getText().toString().length() < 6 && passwordInput.getText().toString().length() > 0) {
                        XToast.showToast(R.string.password_length_short, Toast.LENGTH_SHORT);
                        isLegal = false;
                    } else if (userNameInput.getText().toString().trim().length() == 0) {
                        XToast.showToast(R.string.all_space_invalid, Toast.LENGTH_SHORT);
                        isLegal = false;
                    }
                    if (isLegal) {
                        // The credentials are saved before the server answers, with the password
                        // encrypted, while login itself gets the plain text.
                        Credentials cre = new Credentials();
                        cre.setUserName(userNameInput.getText().toString());
                        cre.setPassword(CryptoUtil.getInstance().encrypt(passwordInput.getText().toString()));
                        Logger.debug("login_tag",cre.toString());
                        AccountManager.INSTANCE.saveCredentials(this,cre);
                        String userName = userNameInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        AccountManager.INSTANCE.login(userName, password, loginCallback);
                        loadingView.showLoading();
                    }
                }
                // The keyboard is hidden after every login click, whether or not the input passed.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.show_psw:
                // Switching the input type changes how the same text is shown, and the image then
                // offers the opposite action.
                if (!passwordVisible) {
                    passwordInputCopy.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordButton.setImageResource(R.drawable.ns_passwd_hide);
                } else {
                    passwordInputCopy.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordButton.setImageResource(R.drawable.ns_passwd_see);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                Editable editable = passwordInputCopy.getText();
                if (editable != null) {
                    Selection.setSelection(editable, editable.length());
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.tx_forget_password:
                startActivity(new Intent(this, ForgetPswActivity.class));
                //forget password
                HashMap<String, String> forgetPswMap = new HashMap<String, String>();
                forgetPswMap.put("key_forget_psw", "forget_psw");
                MobclickAgent.onEvent(AppContext.getAppContext(), "forget_psw", forgetPswMap);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the handler for results and by onDestroy.
     */
    public final synchronized void hideLoading() {
        loadingView.hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginError(String loginError) {
            Logger.debug("login_tag", "loginError:" + loginError);
            // The handler is null after onDestroy, so errors that arrive later are only logged.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = loginError;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onLoginSuccess(){
            Logger.debug("login_tag", "loginShop:");
            if (handler != null) {
                handler.sendEmptyMessage(5);
            }
        }

    };

    /**
     * An inner class, so handleMessage reaches the activity's views directly; messages that arrive
     * once the activity is finishing are ignored.
     */
    final class LoginHandler extends android.os.Handler {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 2: // login error
                    hideLoading();
                    Logger.debug("login_tag","LOGIN_ERROR_MSG");
                    XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 3: // authorized, continues as a successful login
                    Logger.debug("login_tag","AUTHORIZE_SUCCESS");
                    // The loading view shown here is hidden again by the success steps that
                    // follow.
                    loadingView.showLoading();
                case 5: // login success
                    // The result is set before finish so the caller receives RESULT_OK; the
                    // broadcast then tells other components that the login state changed.
                    setResult(RESULT_OK);
                    finish();
                    hideLoading();
                    Intent loginIntent = new Intent("cn.dradaria.loginstate.change");
                    AppContext.getAppContext().sendBroadcast(loginIntent);
                    XToast.showToast(R.string.login_success, Toast.LENGTH_SHORT);
                    break;
                case 4: // login cancelled
                    Logger.debug("login_tag","LOGIN_CANCEL");
                    hideLoading();
                    break;
                default:
                    break;
            }

        }
    }
}
