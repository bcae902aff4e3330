package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.PrefEditor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/**
 * The ways into the main screen (a launcher shortcut) and its update check against the stub
 * server. The activity is never destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Before
    public void setUp() {
        ShopServer.reset();
        // The user has accepted the start screen's consent before.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
    }

    /** The replies still in flight arrive before the test ends, as they would on the device. */
    @After
    public void settle() throws Exception {
        SignIn.settle();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cartShortcutOpensTheCartTab() throws Exception {
        Intent shortcut = new Intent("cn.dradaria.action.SHORTCUT_CART");
        shortcut.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);

        // A cold start opens the shortcut's tab once the update check has answered.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 3;
            }
        });
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersionAndInstallsIt() throws Exception {
        ShopServer.holdVersion(2, "2.0", false, "修复已知问题");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("新版本号：2.0\n修复已知问题",
                ((TextView) dialog.findViewById(R.id.update_context)).getText().toString());

        // "Update now" downloads the server's package and hands it to the installer.
        dialog.findViewById(R.id.update_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update package 2.0", new String(Files.readAllBytes(
                new File(install.getData().getPath()).toPath()), "UTF-8"));
    }
}
