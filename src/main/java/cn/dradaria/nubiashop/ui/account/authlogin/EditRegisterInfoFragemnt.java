/*
 * Fragment for the registration form, where the user enters a phone number or e-mail address and a
 * password and must tick the agreement box. The register button runs validateInput, asks
 * AccountApi whether the account already exists, and, when the response code is 0 and is_exist is
 * 0, sends a RegisterInfo to the Handler given to newInstance as message 0. Static fields carry
 * the typed account, password and agreement state from onCreate's saved bundle into createView, so
 * they outlive a single instance. rootView is kept once built, so a later onCreateView hands back
 * the same widgets. The inner handler maps message codes to toasts or to the same hand-off.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.account.AccountHelper;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.model.RegisterInfo;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

public class EditRegisterInfoFragemnt extends Fragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText userNameEdit;
    private EditText pswEdit;
    private TextView serverProtocolView;
    private TextView privacyProtocolView;
    private CheckBox protocolCheckBox;
    private View rootView;
    private ImageView showPswView;
    /**
     * False while the password is masked; onClick flips it only after applying the new input type,
     * so it always matches what is shown.
     */
    private boolean pswVisible = false;
    /**
     * Static, so every instance shares them: onCreate fills them from the saved bundle and
     * createView copies them into the widgets. Until a bundle is restored they are null, null and
     * false.
     */
    private static String savedAccount;
    private static String savedPsw;
    private static boolean agreeChecked = false;

    /**
     * Set by newInstance before construction and shared by all instances, so the most recent call
     * wins. While it is null, sendRegisterInfo, the register button and handler message 2 send
     * nothing.
     */
    private static Handler callbackHandler;

    public static EditRegisterInfoFragemnt newInstance(Handler callback) {
        // Stored statically rather than in arguments, so a fragment recreated by the system
        // without newInstance still uses the last handler set.
        callbackHandler = callback;
        return new EditRegisterInfoFragemnt();
    }
    private Button regButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the three keys written by onSaveInstanceState; a missing key leaves the
        // static value from before unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("name")) {
                savedAccount = savedInstanceState.getString("name");
            }
            if (savedInstanceState != null && savedInstanceState.containsKey("mima")) {
                savedPsw = savedInstanceState.getString("mima");
            }
            if (savedInstanceState != null && savedInstanceState.containsKey("changer")) {
                agreeChecked = savedInstanceState.getBoolean("changer");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the widgets directly, so it relies on createView having run for this instance.
        outState.putString("name", phoneEdit.getText().toString());
        outState.putString("mima", pswEdit.getText().toString());
        outState.putBoolean("changer", protocolCheckBox.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container;
        // otherwise adding it to the new container throws IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.reginster_edit_info, container, false);
        userNameEdit = (EditText)rootView.findViewById(R.id.user_name);
        // The separate user-name field is hidden; only the phone or e-mail field and the password
        // are used.
        userNameEdit.setVisibility(View.GONE);
        phoneEdit = (EditText)rootView.findViewById(R.id.phone_email);
        pswEdit = (EditText)rootView.findViewById(R.id.psw1);
        showPswView = (ImageView)rootView.findViewById(R.id.show_psw);
        showPswView.setOnClickListener(this);
        regButton = (Button)rootView.findViewById(R.id.reg_btn);
        regButton.setOnClickListener(this);
        // On the first creation both static values are null, which TextView shows as an empty
        // field.
        phoneEdit.setText(savedAccount);
        pswEdit.setText(savedPsw);
        serverProtocolView = (TextView)rootView.findViewById(R.id.server_protocol);
        // setFlags replaces the paint flags with the underline flag so the two agreement links
        // look like links.
        serverProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serverProtocolView.setOnClickListener(this);
        privacyProtocolView = (TextView)rootView.findViewById(R.id.private_protocol);
        privacyProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyProtocolView.setOnClickListener(this);
        protocolCheckBox = (CheckBox)rootView.findViewById(R.id.read_protocol);
        protocolCheckBox.setChecked(agreeChecked);
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d("AuthLogin", "argi " + isChecked);
                protocolCheckBox.setChecked(isChecked);
            }
        });
        return rootView;
    }

    private void sendRegisterInfo() {
        // Validation runs again here, so the fields are checked against what they hold when the
        // existence check answers, and the phone and password sent are read at that moment, not at
        // the click.
        if(validateInput() && callbackHandler != null){
            RegisterInfo registerInfo = new RegisterInfo();
            registerInfo.setPhone(phoneEdit.getText().toString());
            registerInfo.setPsw(pswEdit.getText().toString());
            // Message what 0 with the RegisterInfo as obj is the contract with the owner's
            // handler.
            Message msg = callbackHandler.obtainMessage(0);
            msg.obj = registerInfo;
            msg.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                Logger.i("AuthLogin", " reg btn press");
                // validateInput shows its own toast on failure, so a rejected click ends here
                // without any network call.
                if (validateInput()) {
                    if (validateInput() && callbackHandler != null) {
                        AccountApi.getInstance(AppContext.getAppContext()).checkAccountExist(phoneEdit.getText().toString(), new HttpCallback<HttpResponse2>() {
                            @Override
                            public void onResponse(HttpResponse2 response) {
                                // Code 0 means the check itself worked; only then is is_exist
                                // read.
                                int code = response.getCode();
                                if (code == 0) {
                                    Object obj = (Object) response.getValue("is_exist");
                                    // The cast unboxes, so is_exist must arrive as an Integer: 0
                                    // leads to sendRegisterInfo, any other value, for example 1,
                                    // shows the already-registered toast.
                                    int isExit = (int)obj;
                                    if (isExit == 0) {
                                        sendRegisterInfo();
                                    } else {
                                        XToast.showToast(R.string.user_name_register_already, Toast.LENGTH_LONG);
                                    }
                                } else {
                                    // A non-zero response code is turned into a message by
                                    // AccountHelper, with regist_fail_title passed alongside.
                                    XToast.showToast(AccountHelper.getErrorMsgId(code, R.string.regist_fail_title), Toast.LENGTH_LONG);
                                }
                            }
                        });

                    }

                }
                break;
            case R.id.server_protocol:
                Intent i = new Intent(getActivity(), PrivacyStatementActivity.class);
                // Both links open PrivacyStatementActivity and pass the page under the extra
                // "url"; the account pages are on the host of the server setting.
                String noValue = UrlConfig.getBaseUrl() + "res/html/agreement.html";
                i.putExtra("url", noValue);
                startActivity(i);
                break;
            case R.id.private_protocol:
                Intent iPrivacy = new Intent(getActivity(), PrivacyStatementActivity.class);
                String proValue = UrlConfig.getBaseUrl() + "res/html/privacy.html";
                iPrivacy.putExtra("url", proValue);
                startActivity(iPrivacy);
                break;
            case R.id.show_psw: {
                if (!pswVisible) {
                    // The visible-password variation keeps the text in one line without masking;
                    // the else branch restores the masked variation.
                    pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPswView.setImageResource(R.drawable.ns_passwd_see);
                } else {
                    pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPswView.setImageResource(R.drawable.ns_passwd_hide);
                }
                // Changing the input type can move the cursor, so it is set after the last
                // character; for "abc123" the selection goes to 6.
                Editable s = pswEdit.getText();
                if (s != null) {
                    Selection.setSelection(s, s.length());
                }
                pswVisible = !pswVisible;
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages before the reference is cleared, so none is delivered after
        // destruction; handler is null from then on.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private boolean validateInput() {
        // The agreement box is checked first, so an unticked box gives only that centred toast
        // even if the fields are also wrong.
        if (!protocolCheckBox.isChecked()) {
            XToast.showCenterToast(R.string.nubia_authorize, Gravity.CENTER, Toast.LENGTH_SHORT);
            return false;
        }
        // && stops at the first false, so each call shows at most one toast; checkPhoneFormat
        // accepts both kinds, 1 and 2 being greater than 0.
        return isOnline() && checkPhoneFormat() > 0 && isPasswordValid();
    }

    private boolean isOnline() {
        // Always true, so the result rests on the agreement, format and password checks.
        return true;
    }

    private boolean isPasswordValid() {
        String password = pswEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            XToast.showToast(R.string.password_null, Toast.LENGTH_SHORT);
            return false;
        } else if (password.length() < 6) {
            XToast.showToast(R.string.password_length_short, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    // Returns 1 for an e-mail address, 2 for a phone number, 0 if invalid
    private int checkPhoneFormat() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            XToast.showToast(R.string.mobile_phone_empty, Toast.LENGTH_SHORT);
            return 0;
        } else if (NetworkUtils.isEmail(phoneNum)) {
            return 1;
        } else if (NetworkUtils.isPhone(phoneNum)) {
            return 2;
        } else {
            XToast.showToast(R.string.mobile_phone_wrong_format, Toast.LENGTH_SHORT);
            return 0;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 carries a sub-status in arg1: 0 passes text in obj, 1 a failure kind in
                // obj, 2 a network error; other arg1 values do nothing.
                case 0: {
                    switch (msg.arg1) {
                        case 0:
                            String phoneOrEmail = (String)msg.obj;
                            final int type = checkPhoneFormat();
                            // checkPhoneFormat may show its own toast here; whether the return or
                            // the break is taken, nothing else follows.
                            if ("username".equals(phoneOrEmail) || type == 2 || type != 1 || getActivity() == null) {
                                return;
                            }
                            break;
                        case 1:
                            String fail = (String)msg.obj;
                            // The failure kind is compared with each literal in turn; an unmatched
                            // or null obj shows nothing.
                            if ("number".equals(fail)) {
                                XToast.showToast("phone_account_register", Toast.LENGTH_SHORT);
                            }
                            if ("username".equals(fail)) {
                                XToast.showToast("bbs_username_in_use", Toast.LENGTH_SHORT);
                            }
                            if ("email".equals(fail)) {
                                XToast.showToast("login_fail_email_used", Toast.LENGTH_SHORT);
                            }
                            break;
                        case 2:
                            XToast.showToast("network_error", Toast.LENGTH_SHORT);
                            break;
                        default:
                    }
                } break;
                case 1:
                    // Only arg1 0 and 10004 produce a toast; any other value is ignored.
                    if (msg.arg1 == 0) {
                        XToast.showToast("network_error", Toast.LENGTH_SHORT);
                    } else if (msg.arg1 == 10004) {
                        XToast.showToast("phone_invaild", Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    // Builds and sends the same RegisterInfo message as sendRegisterInfo but
                    // without running validateInput first.
                    if (callbackHandler != null) {
                        RegisterInfo registerInfo = new RegisterInfo();
                        registerInfo.setPhone(phoneEdit.getText().toString());
                        registerInfo.setPsw(pswEdit.getText().toString());
                        Message msgSuc = callbackHandler.obtainMessage(0);
                        msgSuc.obj = registerInfo;
                        msgSuc.sendToTarget();
                    }
                    break;
                case 3: {
                    String errorMsg = (String)msg.obj;
                    // Text in obj takes priority and ends the method; a null obj falls back to the
                    // fixed already-registered message.
                    if (null != errorMsg) {
                        XToast.showToast(errorMsg, Toast.LENGTH_SHORT);
                        return;
                    }
                    XToast.showToast("手机已经注册过", Toast.LENGTH_SHORT);
                }
                break;
                case 4: {
                    Boolean result = (Boolean)msg.obj;
                    // Only a non-null true counts as registered; false or null goes on to
                    // sendRegisterInfo, which validates again.
                    if (result != null && result) {
                        XToast.showToast("手机已经注册过", Toast.LENGTH_SHORT);
                    } else {
                        sendRegisterInfo();
                    }
                }
                break;
            }
        }
    };
}
