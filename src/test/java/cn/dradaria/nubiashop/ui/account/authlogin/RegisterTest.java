/*
 * Drives the register and forgotten-password screens that open from the login gate, under
 * Robolectric, against a stub shop server that is reset before each test. setUp builds a fresh
 * main screen and opens the login activity from the account tab. Each test then fills forms with
 * the type and tap helpers and reads back the verification code the account client recorded as
 * sent for a number. Teardown settles pending work and empties the Account singleton, which every
 * test shares.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ShopServer;

/** Register and forgotten password, opened from the login screen, with the account stand-in's codes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private MainActivity main;
    private NubiaLoginActivity login;

    @Before
    public void setUp() {
        // The reset comes before the activity is built, so accounts and sent codes start the same
        // in every test.
        ShopServer.reset();
        // The preference is written before setup, so the value is already stored when the main
        // screen starts.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
    }

    @After
    public void logOut() throws Exception {
        // Pending work is settled before the shared account is emptied, so no queued callback runs
        // against a half-cleared account.
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * The text is only set and the looper is not idled, because typing needs no posted work to run
     * before the next step.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        // Idling after the click lets posted callbacks and server answers run, so a toast or a
        // started screen is visible to the assertions that follow.
        root.findViewById(id).performClick();
        SignIn.idle();
    }

    /** The code step's button is enabled by its timer's first tick, a second after it shows. */
    private static void awaitCodeButton(final View root) throws Exception {
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapping a disabled view does nothing, so the test must poll until the timer
                // enables the button.
                return root.findViewById(R.id.count_down).isEnabled();
            }
        });
    }

    @Test
    public void registerSendsTheCodeAndEndsSignedIn() throws Exception {
        login.findViewById(R.id.register).performClick();
        // The screen is kept as a controller so the test can destroy it after confirming.
        ActivityController<RegisterActivity> register = SignIn.next(login, RegisterActivity.class);
        View form = register.get().findViewById(R.id.register_main);
        type(form, R.id.phone_email, "13700137000");
        type(form, R.id.psw1, "newpass1");
        ((CheckBox) form.findViewById(R.id.read_protocol)).setChecked(true);
        tap(form, R.id.reg_btn);
        awaitCodeButton(form);

        tap(form, R.id.count_down);
        assertEquals(login.getString(R.string.verification_code_success), SignIn.latestToast());
        // sentCode returns the code recorded for this number, so the test types exactly what was
        // sent.
        type(form, R.id.verify_code_et, AccountFullClient.sentCode("13700137000"));
        tap(form, R.id.confirm_btn);
        // A correct code makes the register screen finish itself. It is then destroyed before the
        // test waits for the asynchronous sign-in.
        assertTrue(register.get().isFinishing());
        register.destroy();
        // Login status turns true only after the register screen has closed, so the test polls for
        // it.
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.INSTANCE.getLoginStatus();
            }
        });

        // Back at the login screen, which closes as the user is signed in.
        SignIn.backToLogin();
        assertTrue(login.isFinishing());
        SignIn.close(login);
        TextView name = (TextView) SignIn.fragment(main, AccountFragment.class).getView()
                .findViewById(R.id.tv_account);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The last account stored locally is the newly registered number.
        assertEquals("13700137000", Account.INSTANCE.getLastAccount(main).getAccount());
    }

    @Test
    public void registerFormChecksItsInputAndItsLinksOpenThePages() throws Exception {
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = SignIn.next(login, RegisterActivity.class).get();
        View form = register.findViewById(R.id.register_main);
        type(form, R.id.phone_email, "13700137000");
        type(form, R.id.psw1, "newpass1");
        // The phone and password are valid here, so the unticked agreement box is what gives the
        // toast.
        tap(form, R.id.reg_btn);
        assertEquals(login.getString(R.string.nubia_authorize), SignIn.latestToast());
        ((CheckBox) form.findViewById(R.id.read_protocol)).setChecked(true);
        type(form, R.id.phone_email, "");
        tap(form, R.id.reg_btn);
        assertEquals(login.getString(R.string.mobile_phone_empty), SignIn.latestToast());
        // Seven digits fail the format check, not the empty check.
        type(form, R.id.phone_email, "1370013");
        tap(form, R.id.reg_btn);
        assertEquals(login.getString(R.string.mobile_phone_wrong_format), SignIn.latestToast());
        type(form, R.id.phone_email, "13700137000");
        // "short" has five characters and is rejected for length.
        type(form, R.id.psw1, "short");
        tap(form, R.id.reg_btn);
        assertEquals(login.getString(R.string.password_length_short), SignIn.latestToast());
        // SignIn.ACCOUNT already exists on the server, so the form refuses it.
        type(form, R.id.phone_email, SignIn.ACCOUNT);
        type(form, R.id.psw1, "newpass1");
        tap(form, R.id.reg_btn);
        assertEquals(login.getString(R.string.user_name_register_already), SignIn.latestToast());
        // None of these failures reach the code step, so the code field is not in the form at all.
        assertTrue(form.findViewById(R.id.verify_code_et) == null);

        tap(form, R.id.server_protocol);
        // getNextStartedActivity consumes the intent, so the second link's check reads the page
        // that link started, not the agreement page.
        Intent page = shadowOf(register).getNextStartedActivity();
        assertEquals(PrivacyStatementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Urls.getServerUrl() + "/res/html/agreement.html", page.getStringExtra("url"));
        tap(form, R.id.private_protocol);
        assertTrue(shadowOf(register).getNextStartedActivity().getStringExtra("url")
                .endsWith("/privacy.html"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndTheNewOneSignsIn() throws Exception {
        login.findViewById(R.id.tx_forget_password).performClick();
        ActivityController<ForgetPswActivity> forget = SignIn.next(login, ForgetPswActivity.class);
        View screen = forget.get().findViewById(R.id.froget_psw_view);
        type(screen, R.id.phone_email2, "13700137000");
        tap(screen, R.id.send_code_btn);
        // After the server reset this number has no account, so no code is sent.
        assertEquals(login.getString(R.string.phone_number_no_register_error), SignIn.latestToast());
        // The button takes no second press for three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(screen, R.id.phone_email2, "13900139000");
        tap(screen, R.id.send_code_btn);
        assertEquals(login.getString(R.string.verification_code_success), SignIn.latestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_password).getVisibility());

        String code = AccountFullClient.sentCode("13900139000");
        // The wrong code always differs from the sent one: a sent "000000" gives "111111", and any
        // other sent code gives "000000".
        type(screen, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.new_password, "changed99");
        tap(screen, R.id.confirm_btn);
        assertEquals(login.getString(R.string.cache_code_error), SignIn.latestToast());
        // A wrong code keeps the reset screen open, so the correct code can be retried on the same
        // screen.
        assertFalse(forget.get().isFinishing());
        type(screen, R.id.verify_code_et, code);
        tap(screen, R.id.confirm_btn);
        assertEquals(login.getString(R.string.reset_pwd_success), SignIn.latestToast());
        assertTrue(forget.get().isFinishing());
        forget.destroy();

        SignIn.backToLogin();
        // A sign-in with the new password proves the reset reached the server. The display name
        // then comes from the server's record for that number.
        SignIn.withPassword(login, "13900139000", "changed99");
        assertEquals("海岛蓝", Account.INSTANCE.getShowName());
    }
}
