package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** The account centre tests' way in: the main screen, signed in, on its account tab. */
final class Screens {

    private Screens() {
    }

    /** A fresh server and the main screen with the user signed in, showing the account tab. */
    static MainActivity startSignedIn() throws Exception {
        // The start screen copies the region database before it opens the main screen.
        RegionDbHelper.copyRegionDb(RuntimeEnvironment.getApplication());
        MainActivity main = signedInMain();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getDatabasePath("region.db").length() > 0;
            }
        });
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
        T activity = open(from, type);
        settle();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnTo(Activity from, Activity child) throws Exception {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    /** The text of the last toast shown, plain or with the app's own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return text(toast.getView());
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Taps a view of the screen. */
    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A fresh server and the main screen, signed in through the login screens from the account tab. */
    static MainActivity signedInMain() throws Exception {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignIn.signIn(main);
        return main;
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The next screen of the type given started since the last look, waited for as for a reply;
     * the screens the main screen opens meanwhile on its own (the new members' gift page) are
     * passed over.
     */
    static Intent started(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                    if (type.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        return found[0];
    }

    /** Starts the screen of the type given that was started last (see started). */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * A tap after a second's pause, so that the guard against double taps does not take it for
     * one. The guard's last tap may be left from an earlier test, whose clock ran further than this
     * one's, which starts anew: it is forgotten first.
     */
    static void tap(View view) throws Exception {
        Field last = NetworkUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The list of a pull-to-refresh view. */
    static ListView list(View parent, int id) {
        return ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
    }

    /** The number of rows of a list, headers and footers left out. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of a list, made by its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }
}
