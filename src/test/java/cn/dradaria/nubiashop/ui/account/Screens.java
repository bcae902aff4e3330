package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShopServer;

/** The account centre tests' way in: the main screen, signed in, on its account tab. */
final class Screens {

    private Screens() {
    }

    /** A fresh server and the main screen with the user signed in, showing the account tab. */
    static MainActivity startSignedIn() throws Exception {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Account.INSTANCE.loginNubiaShop(main, "13800138000", "shop1234", null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.INSTANCE.getLoginStatus();
            }
        });
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        settle();
        return main;
    }

    /** The account tab's page. */
    static View accountTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no account tab");
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server's replies arrive and the screen's timers and animations run. */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the screen that the last tap on the given screen asked for, and lets it load. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps a view of the screen. */
    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }
}
