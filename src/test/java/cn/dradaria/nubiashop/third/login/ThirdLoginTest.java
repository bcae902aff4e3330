/*
 * Drives third-party login from the account tab's login screen into the binding screens and checks
 * the signed-in account afterwards. `setUp` resets the shop stub, sets the `permissions_check`
 * preference and opens the main screen. `weChatAnswers` plays the WeChat app's reply through that
 * app's SDK message call, then builds the entry screen from the activity it starts.
 * `awaitFinishing` polls through `SignIn.await` until a screen finishes. A new user goes through
 * binding a new account with an SMS code; an existing account is bound once, after which the same
 * Weibo login signs in straight away.
 */
package cn.dradaria.nubiashop.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShopServer;

/** WeChat and Weibo login from the login screen, through the shop server's binding of a new user. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    private MainActivity main;

    @Before
    public void setUp() {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** The WeChat app answers the login request at the app's entry screen, as that app does. */
    private static void weChatAnswers(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        // The response is written into a bundle the way the SDK's own reply carries it, with the
        // token key the SDK's message check reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Sending starts an activity for this app; building the entry screen from that intent
        // delivers the response, and the idle runs the work it posts.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity())
                .setup();
        SignIn.idle();
    }

    private static void awaitFinishing(final Activity activity) throws Exception {
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The assert gives a clear failure if the wait ended without the screen finishing.
        assertTrue(activity.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void weChatLoginOfANewUserBindsANewAccount() throws Exception {
        NubiaLoginActivity login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
        login.findViewById(R.id.weixinlogin).performClick();
        // The user refuses first, then agrees in the WeChat app.
        weChatAnswers(-4, null);
        assertEquals(login.getString(R.string.third_login_error), SignIn.latestToast());
        login.findViewById(R.id.weixinlogin).performClick();
        weChatAnswers(0, "wechat-user-1");
        awaitFinishing(login);
        SignIn.close(login);
        // A new third-party user is not signed in yet: an account must be bound first.
        assertFalse(Account.INSTANCE.getLoginStatus());

        BindNubiaAccountActivity choice = SignIn.next(login, BindNubiaAccountActivity.class).get();
        choice.findViewById(R.id.bind_new_account).performClick();
        final BindNewAccountActivity bind = SignIn.next(choice, BindNewAccountActivity.class).get();
        type(bind, R.id.new_account_user_name, "13700137000");
        type(bind, R.id.new_account_user_password, "wxpass01");
        bind.findViewById(R.id.new_account_next).performClick();
        // Once the code is requested, the next button is disabled.
        assertFalse(bind.findViewById(R.id.new_account_next).isEnabled());
        // The code is read back from the stub account client, which records what it sent to this
        // number.
        type(bind, R.id.new_account_identifying_code, AccountFullClient.sentCode("13700137000"));
        bind.findViewById(R.id.new_account_register).performClick();
        // Registering without the authorize box ticked only shows this toast; the second try, with
        // the box ticked, goes through.
        assertEquals(bind.getString(R.string.nubia_authorize), SignIn.latestToast());
        ((CheckBox) bind.findViewById(R.id.authorize)).setChecked(true);
        bind.findViewById(R.id.new_account_register).performClick();
        awaitFinishing(bind);
        assertTrue(Account.INSTANCE.getLoginStatus());
        TextView name = (TextView) SignIn.fragment(main, AccountFragment.class).getView()
                .findViewById(R.id.tv_account);
        // The shown name ends in 7000, the last four digits of the number typed above.
        assertEquals("用户7000", name.getText().toString());
    }

    @Test
    public void weiboLoginBindsAnExistingAccountThenSignsInAtOnce() throws Exception {
        NubiaLoginActivity login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
        // No reply is played for Weibo here; the login screen finishes on its own after the click.
        login.findViewById(R.id.weibologin).performClick();
        awaitFinishing(login);
        SignIn.close(login);
        BindNubiaAccountActivity choice = SignIn.next(login, BindNubiaAccountActivity.class).get();
        choice.findViewById(R.id.bind_old_account).performClick();
        final BindOldAccountActivity bind = SignIn.next(choice, BindOldAccountActivity.class).get();
        type(bind, R.id.old_account_user_name, SignIn.ACCOUNT);
        type(bind, R.id.old_account_user_password, "wrong-password");
        bind.findViewById(R.id.old_account_login).performClick();
        SignIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "账号或密码错误".equals(SignIn.latestToast());
            }
        });
        // A wrong password keeps the bind screen open, so the right one can be typed into the same
        // screen.
        assertFalse(bind.isFinishing());
        type(bind, R.id.old_account_user_password, SignIn.PASSWORD);
        bind.findViewById(R.id.old_account_login).performClick();
        awaitFinishing(bind);
        assertEquals("星河用户", Account.INSTANCE.getShowName());

        // Bound now: the next Weibo login signs in at once and the gate reports it.
        Account.INSTANCE.emptyAccount();
        login = SignIn.openGate(SignIn.tapLoginOnAccountTab(main));
        login.findViewById(R.id.weibologin).performClick();
        awaitFinishing(login);
        SignIn.close(login);
        // The gate's result code 1 reports the direct sign-in, and the account is the one bound
        // above.
        assertEquals(1, shadowOf(SignIn.gate()).getResultCode());
        assertEquals(10001, Account.INSTANCE.getUid());
    }
}
