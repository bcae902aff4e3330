/*
 * Hosts the registration flow in the R.id.register_main container, starting with the fragment from
 * RegisterFragments.newInstance, which receives this activity's handler. When a message with what
 * 0 carries a RegisterInfo, the handler swaps in a VerifyCodeFragment built from its password,
 * request id and account plus the value 1, and retitles the screen for entering the code.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.f;

import cn.dradaria.nubiashop.model.RegisterInfo;

public class RegisterActivity extends BaseFragmentActivity {

    private Fragment registerFragment;
    private Fragment verifyCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register_main);
	setTitle(R.string.register_title);
	registerFragment = RegisterFragments.newInstance(handler);
	f fm = d().a();
	fm.a(R.id.register_main, registerFragment);
	fm.d();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Clears every queued message and callback so no fragment swap runs after the activity is
	// destroyed.
	handler.removeCallbacksAndMessages(null);
	handler = null;
    }

    public Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 0:
		// msg.obj must be a RegisterInfo here, or the cast throws.
		RegisterInfo info = (RegisterInfo) msg.obj;
		verifyCodeFragment = VerifyCodeFragment.newInstance(info.getPassword(),
			info.getRequestId(), info.getAccount(), 1);
		f fm = d().a();
		fm.b(R.id.register_main, verifyCodeFragment);
		fm.b();
		fm.d();
		setTitle(R.string.input_verifycode);
		break;
	    default:
		break;
	    }
	}
    };
}
