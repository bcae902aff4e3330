package cn.dradaria.nubiashop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.ShopServer;

/** The start screen on a later start, and when the user refuses consent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServer() {
        ShopServer.reset();
    }

    /** The replies still in flight arrive before the test ends, as they would on the device. */
    @After
    public void settle() throws Exception {
        SignIn.settle();
    }

    @Test
    public void laterStartCountsDownTheStoredSplashThenShowsTheMainScreen() throws Exception {
        ShopLauncher.launch(true);
        // The first start stores the server's splash image in the background.
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && app.getSharedPreferences("splash", Context.MODE_PRIVATE)
                .getLong("begintime", 0) == 0; i++) {
            ShopLauncher.idle();
            Thread.sleep(50);
        }
        assertTrue(new File(app.getFilesDir(), "splash.jpg").length() > 0);

        Activity main = ShopLauncher.launch(true);
        assertTrue(ShopLauncher.shown.toString(), ShopLauncher.shown.contains("跳过 2"));
        assertFalse(ShopLauncher.shown.toString(), ShopLauncher.shown.contains("同意"));
        assertNotNull(main.findViewById(R.id.tabView));
    }

    @Test
    public void refusingConsentClosesTheStartScreen() throws Exception {
        Activity start = ShopLauncher.launch(false);
        assertTrue(start.isFinishing());
        assertNull(start.findViewById(R.id.tabView));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
