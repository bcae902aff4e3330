/*
 * Checks the two logout paths of a signed-in user: from the settings screen, and from the user
 * centre. setUp resets ShopServer, writes the public int preference "permissions_check" as 1 and
 * builds MainActivity. It then signs in and keeps the token. Each test goes through its UI path
 * and waits for the screen to finish. assertLoggedOut then checks the account, the account tab,
 * and that the server's checkToken refuses the kept token with code 40.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

/** Logout from the settings and from the user centre: the account, the account tab and the server's session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private MainActivity main;
    /**
     * Captured at sign-in, because logout empties the account and the old token could no longer be
     * read from it.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Resetting the server first means sessions or data from earlier tests cannot affect the
        // token check.
        ShopServer.reset();
        // Written before MainActivity is built, so the preference is already stored when the
        // activity is created.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignIn.signIn(main);
        token = Account.INSTANCE.getTokenId();
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private View accountTab() {
        // The fragment's view is looked up again on each call rather than cached, so the check
        // after logout sees the current view.
        return SignIn.fragment(main, AccountFragment.class).getView();
    }

    /** The account tab shows the logged-out state and the server no longer takes the token. */
    private void assertLoggedOut() throws Exception {
        assertFalse(Account.INSTANCE.getLoginStatus());
        assertEquals(View.VISIBLE, accountTab().findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, accountTab().findViewById(R.id.tv_account).getVisibility());
        // The one-element array lets the anonymous callback hand the refusal back to this method.
        // onComplete leaves it null, so only an error ends the wait.
        final AppException[] refused = new AppException[1];
        ApiController.getInstance().checkToken(new RequestCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
            }

            @Override
            public void onError(AppException exception, String requestCode) {
                refused[0] = exception;
            }
        }, token);
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused[0] != null;
            }
        });
        // Exactly code 40 is required; any other error code from the token check fails the test.
        assertEquals(40, refused[0].getCode());
    }

    @Test
    public void logoutFromTheSettings() throws Exception {
        accountTab().findViewById(R.id.iv_setting).performClick();
        // The controller is kept because its intent is needed later to hand the settings result
        // back to main.
        ActivityController<SettingActivity> controller = SignIn.next(main, SettingActivity.class);
        final SettingActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        settings.findViewById(R.id.btn_logout).performClick();
        // Lets the confirmation dialog opened by the logout button show before its footer confirm
        // button is looked up in the window.
        SignIn.idle();
        settings.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals(settings.getString(R.string.logout_suc), SignIn.latestToast());
        // Robolectric does not deliver activity results on its own. The test passes the settings
        // screen's result code to main with the intent that started it, so main can react before
        // the tab is checked.
        shadowOf(main).receiveResult(controller.getIntent(), shadowOf(settings).getResultCode(), null);
        SignIn.idle();
        assertLoggedOut();
    }

    @Test
    public void logoutFromTheUserCentreOpensTheLoginGate() throws Exception {
        accountTab().findViewById(R.id.iv_ivatar).performClick();
        final AccountUserCenterActivity centre = SignIn.next(main, AccountUserCenterActivity.class).get();
        // The logout item raises an AlertDialog; its positive button confirms the logout.
        centre.findViewById(R.id.logout_item).performClick();
        SignIn.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return centre.isFinishing();
            }
        });
        // Unlike the settings path, the user centre path starts InitActivity as the next screen
        // after logging out.
        assertTrue(shadowOf(centre).getNextStartedActivity().getComponent().getClassName()
                .equals(InitActivity.class.getName()));
        assertLoggedOut();
    }
}
