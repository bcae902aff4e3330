/*
 * Drives the settings screen, opened from the account tab of a signed-in main screen that each
 * test builds fresh through Screens.startSignedIn. The tests check that the push switch writes
 * through to the Settings singleton and hides the quiet-hours row, and that the two hour wheels
 * store their positions as start and end hours. They also check that clearing the cache deletes a
 * file planted in the image loader's cache directory and that feedback reaches the stub server
 * only with a well-formed email. The last test covers the about page's update check, first with no
 * version held on the server and then with one held there.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.nubiashop.FeedbackActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Settings;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

/** Settings: the push switch and quiet hours, the cache, feedback and the about page's update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs after every test; Account.INSTANCE is shared across tests, so leaving it filled would
     * make the next test begin signed in.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Looks the view up under the given root, so it works on the decor view of a screen as well as
     * on a dialog's window; a view that is not a TextView fails with a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The tap only asks for the settings screen; Screens.next builds the SettingActivity from the
     * started intent and fails the test if none was started.
     */
    private static SettingActivity openSettings(MainActivity main) throws Exception {
        Screens.accountTab(main).findViewById(R.id.iv_setting).performClick();
        return Screens.next(main, SettingActivity.class);
    }

    @Test
    public void pushSwitchQuietHoursAndCache() throws Exception {
        MainActivity main = Screens.startSignedIn();
        // An image the loader has kept on disk.
        FileOutputStream out = new FileOutputStream(new File(NeoImageLoader.getCacheDir(), "kept"));
        // 300 * 1024 = 307200 zero bytes, enough that the size shown before clearing differs from
        // the size shown after it.
        out.write(new byte[300 * 1024]);
        out.close();
        SettingActivity settings = openSettings(main);
        View root = settings.getWindow().getDecorView();
        // Read before any tap, as the baseline for the check after clearing.
        String before = text(root, R.id.cache_size);

        // Off: the push code lets no message through; on again: the quiet hours come back.
        Screens.tap(settings, R.id.set_message_switch);
        // With the switch off, canReceiveMessage is false whatever the quiet hours are.
        assertFalse(Settings.INSTANCE.getMessageNotificationState());
        assertFalse(Settings.INSTANCE.canReceiveMessage());
        assertEquals(View.GONE, root.findViewById(R.id.select_time_ll).getVisibility());
        // A second tap on the same switch turns notifications back on.
        Screens.tap(settings, R.id.set_message_switch);
        assertTrue(Settings.INSTANCE.getMessageNotificationState());

        // Opens the hour picker; the wheels are set directly rather than scrolled, and positions 8
        // and 22 are indices into R.array.time_select.
        Screens.tap(settings, R.id.select_time_ll);
        ((WheelView) root.findViewById(R.id.startTime)).setCurrentItem(8);
        ((WheelView) root.findViewById(R.id.endTime)).setCurrentItem(22);
        // Confirmed with a plain click on the picker's footer button, then settled so the choice
        // is stored before the hours are read back.
        root.findViewById(R.id.footer_confirm_button).performClick();
        Screens.settle();
        assertEquals(8, Settings.INSTANCE.getStartTime());
        assertEquals(22, Settings.INSTANCE.getEndTime());
        String[] times = settings.getResources().getStringArray(R.array.time_select);
        // The label joins the two chosen entries with a hyphen, entry 8 then entry 22.
        assertEquals(times[8] + "-" + times[22], text(root, R.id.selected_time));

        // Clearing the cache: the size shown drops.
        Screens.tap(settings, R.id.clear_cache);
        // Confirms the clearing in the dialog that the clear_cache tap showed; without this
        // nothing is deleted.
        root.findViewById(R.id.footer_confirm_button).performClick();
        Screens.settle();
        String after = text(root, R.id.cache_size);
        // The message shows both sizes if the label did not change.
        assertFalse(before + " -> " + after, before.equals(after));
        assertFalse(new File(NeoImageLoader.getCacheDir(), "kept").exists());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Feedback needs a signed-in screen, so it starts from the main screen like the other
        // tests.
        MainActivity main = Screens.startSignedIn();
        SettingActivity settings = openSettings(main);
        Screens.tap(settings, R.id.feedback);
        FeedbackActivity feedback = Screens.next(settings, FeedbackActivity.class);
        // Nothing written: nothing to send.
        assertFalse(feedback.findViewById(R.id.send).isEnabled());
        ((EditText) feedback.findViewById(R.id.content_edit)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.email_edit)).setText("not-an-address");
        // A malformed address is refused with the email_error toast; the later check that the
        // server holds exactly one entry shows that this send never reached it.
        Screens.tap(feedback, R.id.send);
        assertEquals(feedback.getString(R.string.email_error), Screens.toast());
        ((EditText) feedback.findViewById(R.id.email_edit)).setText("star@example.com");
        Screens.tap(feedback, R.id.send);
        // The send is answered asynchronously, so the looper is idled until the stub server has
        // recorded something.
        Screens.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShopServer.feedback().isEmpty();
            }
        });
        Screens.settle();
        // Only the content is recorded, once.
        assertEquals(Arrays.asList("希望增加夜间模式"), ShopServer.feedback());
        assertEquals(feedback.getString(R.string.pribelia_success), Screens.toast());
        // A successful send closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutChecksForUpdates() throws Exception {
        MainActivity main = Screens.startSignedIn();
        SettingActivity settings = openSettings(main);
        Screens.tap(settings, R.id.about);
        AboutActivity about = Screens.next(settings, AboutActivity.class);
        // The version label carries a fixed prefix before the version itself.
        assertTrue(text(about.getWindow().getDecorView(), R.id.app_version).startsWith("版本号："));

        Screens.tap(about, R.id.update);
        // With no version held on the server, the check ends in the already-up-to-date toast
        // rather than a dialog.
        assertEquals(about.getString(R.string.update_version_alreadyrefresh), Screens.toast());

        // Holds version code 9999, name 9.9.9 and its change notes on the server; the next check
        // then shows a dialog with those notes instead of a toast.
        ShopServer.holdVersion(9999, "9.9.9", false, "新增夜间模式");
        Screens.tap(about, R.id.update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null check comes first so that a missing dialog fails the assertion rather than
        // throwing.
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.update_context).contains("新增夜间模式"));
    }
}
