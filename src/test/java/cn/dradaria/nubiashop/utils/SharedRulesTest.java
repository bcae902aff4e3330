package cn.dradaria.nubiashop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference files and deep-link types that the start, login and home shortcuts rely on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void splashFlagAndLastAccountAreReadWhereTheyAreWritten() {
        Context context = RuntimeEnvironment.getApplication();
        // SplashManager writes the flag; ShopStartActivity reads it before showing the splash.
        PrefEditor.writePrivateBoolean(context, "splash_exist", true);
        assertTrue(PrefEditor.readPrivateBoolean(context, "splash_exist", false));
        // Account.saveLastAccount writes the pair; getLastAccount prefills the login screen.
        PrefEditor.writePrivateString(context, "account_file", "lastaccount", "13800000000");
        assertEquals("13800000000", PrefEditor.readPrivateString(context, "account_file", "lastaccount", ""));
        // Public values (consent, first start) are kept apart from private ones.
        PrefEditor.writePublicInt(context, "permissions_check", 1);
        assertEquals(1, PrefEditor.readPublicInt(context, "permissions_check", 0));
        assertEquals(0, PrefEditor.readPrivateInt(context, "permissions_check", 0));
        assertFalse(PrefEditor.readPublicBoolean(context, "splash_exist", false));
    }

    @Test
    public void linkTypesOpenTheMainScreensTabs() {
        Intent cart = NetworkUtils.getLinkIntent(3);
        assertEquals("cn.dradaria.nubiashop.MainActivity", cart.getComponent().getClassName());
        assertEquals("cn.dradaria.action.SHORTCUT_CART", cart.getAction());
        assertEquals("classification", NetworkUtils.getLinkIntent(2).getAction());
        assertEquals("cn.dradaria.action.SHORTCUT_ACCOUNT", NetworkUtils.getAppLinkIntent(4).getAction());
        assertEquals("cn.dradaria.action.SHORTCUT_SERVICE", NetworkUtils.getLinkIntent(5).getAction());
        assertNull(NetworkUtils.getAppLinkIntent(99));
    }
}
