package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** What the account screens' tests share: the signed-in main screen and the screens it opens. */
final class Screens {

    private Screens() {
    }

    /** The main screen of a signed-in user who accepted the consent before, on a fresh server. */
    static MainActivity signedInMain() throws Exception {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // TODO the shared sign-in helper
    private static void signIn() throws Exception {
        ApiController.getInstance().login(new RequestCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                if (requestCode.equals("request_login_user_center")) {
                    Account.INSTANCE.onLoginSuccess(data, 0);
                }
            }

            @Override
            public void onError(AppException exception, String requestCode) {
            }
        }, "13800138000", "shop1234");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.INSTANCE.getLoginStatus();
            }
        });
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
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

    /** Starts the screen the activity started last, which must be of the type given. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** A tap after a second's pause, so that no guard against double taps takes it for one. */
    static void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
