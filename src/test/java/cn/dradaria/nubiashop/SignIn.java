package cn.dradaria.nubiashop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.VolleyApi;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signs in through the app's screens: SignIn.signIn(mainActivity); call SignIn.settle() in @After. */
public final class SignIn {

    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "shop1234";

    private static Activity sCaller;
    private static Intent sGateIntent;
    private static InitActivity sGate;
    private static Intent sLoginIntent;
    private static ActivityController<NubiaLoginActivity> sLogin;

    private SignIn() {
    }

    /** From the main screen: the account tab, its login button and the password form. */
    public static void signIn(MainActivity main) throws Exception {
        NubiaLoginActivity login = openGate(tapLoginOnAccountTab(main));
        withPassword(login, ACCOUNT, PASSWORD);
    }

    /** Taps the account tab and its login button; returns the main screen, which started the gate. */
    public static MainActivity tapLoginOnAccountTab(MainActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        idle();
        fragment(main, AccountFragment.class).getView().findViewById(R.id.btn_login).performClick();
        idle();
        return main;
    }

    /** Starts the login gate (InitActivity) that the caller has just started, up to its login screen. */
    public static NubiaLoginActivity openGate(Activity caller) {
        sCaller = caller;
        sGateIntent = shadowOf(caller).getNextStartedActivity();
        sGate = Robolectric.buildActivity(InitActivity.class, sGateIntent).setup().get();
        idle();
        sLoginIntent = shadowOf(sGate).getNextStartedActivity();
        sLogin = Robolectric.buildActivity(NubiaLoginActivity.class, sLoginIntent).setup();
        idle();
        return sLogin.get();
    }

    /** Types the account and password, taps login and, once the screen has closed, goes back. */
    public static void withPassword(final NubiaLoginActivity login, String account, String password)
            throws Exception {
        ((TextView) login.findViewById(R.id.user_name)).setText(account);
        ((TextView) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        close(login);
        settle();
        if (!Account.INSTANCE.getLoginStatus()) {
            throw new AssertionError("not signed in: " + latestToast());
        }
    }

    /** Hands the closed login screen's result to the gate, and the gate's to its caller. */
    public static void close(Activity login) {
        shadowOf(sGate).receiveResult(sLoginIntent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        idle();
        shadowOf(sCaller).receiveResult(sGateIntent, shadowOf(sGate).getResultCode(),
                shadowOf(sGate).getResultIntent());
        idle();
    }

    /** The user comes back to the login screen from a screen that it opened. */
    public static void backToLogin() {
        sLogin.pause().stop().restart().start().resume();
        idle();
    }

    /** Starts the screen that the activity has just started. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        ActivityController<T> next = Robolectric.buildActivity(type,
                shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return next;
    }

    /** The gate of the last openGate. */
    public static InitActivity gate() {
        return sGate;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no fragment " + type.getSimpleName());
    }

    /** The text of the last toast shown, or null. */
    public static String latestToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Lets every request in flight deliver its reply. Volley holds back each POST to the same URL
     * until the one before it has been delivered on the main thread, and a test's end drops what
     * is queued there.
     */
    public static void settle() throws Exception {
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        final Set<?> current = (Set<?>) field.get(VolleyApi.getInstance().getRequestQueue());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (current) {
                    return current.isEmpty();
                }
            }
        });
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
