/*
 * Tests login from the account tab of a main screen built afresh for each test, against a reset
 * stub server and the AccountFullClient account service. Password login goes through SignIn.signIn
 * and then checks the account tab, the closed login screen and the session cookie handed to the
 * shop's web pages. SMS login first fails for an unregistered number and for a wrong code, then
 * succeeds with the code that was sent. The last test checks the login screen's field rules in the
 * order they fire and a wrong password. After each test the Account singleton is emptied, so no
 * test starts signed in.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShopServer;

/** Login from the account tab through the login gate, against the account stand-in and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Unlike Screens.signedInMain, setUp stops after building the main screen, so each test
        // starts signed out.
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        // The permissions_check preference is written before the main screen is built and started.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private View accountTab() {
        // The account page is looked up anew on each call, through the fragment the main screen
        // holds.
        return SignIn.fragment(main, AccountFragment.class).getView();
    }

    @Test
    public void passwordLoginShowsTheUserOnTheAccountTab() throws Exception {
        SignIn.signIn(main);

        assertTrue(Account.INSTANCE.getLoginStatus());
        // 10001 is the uid the server gives the signed-in account, shown on the tab as 星河用户.
        assertEquals(10001, Account.INSTANCE.getUid());
        assertEquals(View.GONE, accountTab().findViewById(R.id.btn_login).getVisibility());
        TextView name = (TextView) accountTab().findViewById(R.id.tv_account);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("星河用户", name.getText().toString());
        // The login gate has closed by the time signIn returns.
        assertTrue(SignIn.gate().isFinishing());

        // The session is handed to the shop's web pages as their cookie.
        final String token = Account.INSTANCE.getTokenId();
        // The cookie is set some time after login, so the looper is idled until it carries the
        // token, then asserted.
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String cookie = CookieManager.getInstance().getCookie(Urls.getServerUrl());
                return cookie != null && cookie.contains("token_id=" + token);
            }
        });
        assertTrue(CookieManager.getInstance().getCookie(Urls.getServerUrl()).contains("token_id=" + token));
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhone() throws Exception {
        // The login tap asks for the gate, and openGate builds the login screen from that request.
        final NubiaLoginActivity login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
        login.findViewById(R.id.sms_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.sms).getVisibility());
        ((TextView) login.findViewById(R.id.user_name)).setText("13700137000");
        // An unregistered number is refused before any code is sent.
        login.findViewById(R.id.send_sms_code).performClick();
        assertEquals("手机号未注册", SignIn.latestToast());
        ((TextView) login.findViewById(R.id.user_name)).setText(SignIn.ACCOUNT);
        login.findViewById(R.id.send_sms_code).performClick();
        assertEquals(login.getString(R.string.verification_code_success), SignIn.latestToast());
        // The code recorded for the account's number, used below.
        String code = AccountFullClient.sentCode(SignIn.ACCOUNT);

        TextView codeEdit = (TextView) login.findViewById(R.id.sms_code);
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        // The code is checked asynchronously, so the error toast is awaited.
        awaitToast("验证码错误");
        assertFalse(Account.INSTANCE.getLoginStatus());

        codeEdit.setText(code);
        login.findViewById(R.id.login).performClick();
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Closes the finished login screen so the main screen shows the signed-in account.
        SignIn.close(login);
        assertEquals(10001, Account.INSTANCE.getUid());
        assertEquals("星河用户", ((TextView) accountTab().findViewById(R.id.tv_account)).getText().toString());
    }

    private static void awaitToast(final String text) throws Exception {
        // Polls first, then asserts so that a timeout shows the toast actually seen.
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(SignIn.latestToast());
            }
        });
        assertEquals(text, SignIn.latestToast());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsKeepTheLoginScreen() throws Exception {
        NubiaLoginActivity login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
        TextView user = (TextView) login.findViewById(R.id.user_name);
        TextView password = (TextView) login.findViewById(R.id.user_password);

        // The checks fire in order: an empty name, then an empty password, then a short one.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.user_name_empty), SignIn.latestToast());
        user.setText(SignIn.ACCOUNT);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.password_null), SignIn.latestToast());
        // Five characters are too short, while the six-character 123456 below passes the length
        // check.
        password.setText("12345");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.password_length_short), SignIn.latestToast());
        // A name made only of spaces is refused once the password is long enough.
        user.setText("   ");
        password.setText("123456");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.all_space_invalid), SignIn.latestToast());

        user.setText(SignIn.ACCOUNT);
        password.setText("wrong-password");
        login.findViewById(R.id.login).performClick();
        awaitToast("账号或密码错误");
        // A wrong password leaves the login screen open and the user signed out.
        assertFalse(login.isFinishing());
        assertFalse(Account.INSTANCE.getLoginStatus());
    }
}
