package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** The browsing tests' start: a fresh stub server, consent given, logged out at the end. */
public abstract class BrowseTestBase {

    @Before
    public void startServer() {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity started last, of the expected type. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The main screen, as the start reaches it. */
    static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the screen as the intent names it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
