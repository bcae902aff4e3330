/*
 * Runs the two-step sign-up flow inside one container. onCreate places an EditRegisterInfoFragemnt
 * and hands it messageHandler. A message whose what is 0 and which carries a RegisterInfo then
 * replaces that fragment with a VerifyCodeFragment for the same user name, password and phone, in
 * mode 1.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RegisterInfo;

public class RegisterActivity extends BaseFragmentActivity {

    private Fragment registerFragment;
    private Fragment verifyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        setTitle(R.string.register_title);
        registerFragment = EditRegisterInfoFragemnt.newInstance(messageHandler);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.register_main, registerFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued messages so that no fragment transaction runs after destruction; the
        // handler reference is then cleared.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    RegisterInfo info = (RegisterInfo)msg.obj;
                    verifyFragment = VerifyCodeFragment.newInstance(info.getUsename(),info.getPsw(),info.getPhone(), 1, null);


                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.replace(R.id.register_main, verifyFragment);
                    // The back-stack entry lets Back return from code entry to the filled-in
                    // registration form.
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    setTitle(R.string.input_verifycode);
                    break;
            }
        }

    };


}
