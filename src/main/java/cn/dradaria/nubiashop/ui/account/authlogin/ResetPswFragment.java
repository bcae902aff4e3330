/*
 * Collects a new password twice for the reset flow and checks both entries before starting the
 * reset. newInstance stores the account, a key under "activecode" and a numeric type in the
 * arguments. onCreate maps the type to a VerifyType, and onClick uses that VerifyType to pick the
 * email or phone reset routine. The loading view shows once valid input is submitted. The handler,
 * and detaching from the activity, hide it again.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.ui.account.authlogin.VerifyCodeFragment.VerifyType;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class ResetPswFragment extends Fragment implements OnClickListener{

    /**
     * Default used when the "type" argument is missing or is a value other than 1, 2 or 3.
     */
    VerifyType verifyType = VerifyType.FORGET_EMAIL_PSW;

    private View rootView;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button resetButton;
    private LoadingView loadingView;

    public static ResetPswFragment newInstance(String key, String account, int type) {
        ResetPswFragment fragment = new ResetPswFragment();
        Bundle args = new Bundle();
        args.putString("activecode", key);
        args.putString("account", account);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        // The mapping is 1 to REGISTER, 2 to FORGET_PHONE_PSW and 3 to FORGET_EMAIL_PSW.
        // getArguments() must be set, which newInstance guarantees.
        int type = getArguments().getInt("type");
        if (type == 1) {
            verifyType = VerifyType.REGISTER;
        } else if (type == 2) {
            verifyType = VerifyType.FORGET_PHONE_PSW;
        } else if (type == 3) {
            verifyType = VerifyType.FORGET_EMAIL_PSW;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated. Because a
        // view can have only one parent, it is first removed from its old container.
        if (rootView != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_reset_psw, container, false);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.reset_psw_et1);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.reset_psw_et2);
        // Focuses the first password field so that typing starts there.
        newPasswordEdit.requestFocus();
        resetButton = (Button) rootView.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        return rootView;
    }


    /**
     * Message codes: 1 shows the reset-success toast, while 2, 3 and 4 hide the loading view, and
     * 3 also logs. Any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    XToast.showToast(R.string.reset_pwd_success, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    hideLoading();
                     break;
                case 3:
                    hideLoading();
                    Logger.log("tester", "login succ  ");
                    break;
                case 4:
                    hideLoading();
                    break;
            }
        }

    };

    private void resetByEmail() {
    }

    private void resetByPhone() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn:
                // For any valid input the loading view is shown after the branch runs, whichever
                // VerifyType applies.
                if (validateInputs()) {
                    if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
                        resetByEmail();
                    } else if (verifyType == VerifyType.FORGET_PHONE_PSW) {
                        resetByPhone();
                    }
                    showLoading();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the spinner so that it is not left running when the fragment leaves its activity.
        hideLoading();
    }

    /**
     * Checks run in order and stop at the first failure, with one toast. Example: "abcdef" and
     * "abcdeg" both pass the empty and length checks and then fail the equality check. "abc" fails
     * at once on length 3 < 6.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            XToast.showToast(R.string.password_null, Toast.LENGTH_SHORT);
        } else if (newPassword.length() < 6) {
            XToast.showToast(R.string.password_length_short, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            XToast.showToast(R.string.password_null, Toast.LENGTH_SHORT);
        } else if (confirmPwd.length() < 6) {
            XToast.showToast(R.string.password_length_short, Toast.LENGTH_SHORT);
        } else if (!newPassword.equals(confirmPwd)) {
            XToast.showToast(R.string.psw_not_same, Toast.LENGTH_SHORT);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    public void hideLoading() {
        loadingView.hideLoading();
    }

}
