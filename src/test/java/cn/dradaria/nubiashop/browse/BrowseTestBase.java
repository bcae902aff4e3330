package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.lang.reflect.Method;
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

    /** The screen's web page: the WebView in its R.id.webview container. */
    static WebView page(View root) {
        ViewGroup container = (ViewGroup) root.findViewById(R.id.webview);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no web page");
    }

    static WebView page(Activity activity) {
        return page(activity.getWindow().getDecorView());
    }

    /** Calls the page's bridge "shopClient" as the page's script would, and idles. */
    static Object js(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("shopClient");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                ShadowLooper.idleMainLooper();
                return result;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** Starts the screen as the intent names it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
