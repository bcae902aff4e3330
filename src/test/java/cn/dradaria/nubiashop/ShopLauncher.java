package cn.dradaria.nubiashop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/**
 * The start: runs the app as its host would, with the stub server running. Robolectric has
 * created the Application; the launcher activity of the manifest starts, the user answers the
 * consent dialog and the permission request, and each activity the app starts is followed until
 * the main screen. Each screen's visible texts are printed and the last one is drawn to
 * target/shop-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopLauncher {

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
    public void firstStart() throws Exception {
        Activity main = launch(true);
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), main.findViewById(R.id.tabView) != null);
        // The home tab holds the server's shortcut icons and its limit-sale prices.
        assertTrue(texts.toString(), texts.contains("手机"));
        assertTrue(texts.toString(), texts.contains("¥1599.00"));
        screenshot(main, new File("target/shop-main.png"));
    }

    /**
     * Starts the manifest's launcher activity and follows the app to its main screen, answering
     * consent as accept says. Returns the main screen, or the start screen when it closes.
     */
    static Activity launch(boolean accept) throws Exception {
        shown.clear();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(intent);
        while (true) {
            if (activity.findViewById(R.id.tabView) != null) {
                waitForReplies(activity);
                print(activity);
                return activity;
            }
            if (activity.findViewById(R.id.shop_welcome_viewpager) != null) {
                swipeWelcomePages(activity);
            } else if (!answerStartScreen(activity, accept)) {
                return activity;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("== " + type.getSimpleName());
        print(activity);
        return activity;
    }

    /**
     * The start screen: the consent dialog, the permission request and the splash countdown,
     * answered as a user does, until the screen starts the next one. False when it closes.
     */
    static boolean answerStartScreen(Activity activity, boolean accept) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 100; step++) {
            Intent next = shadow.peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                break;
            } else if (next != null) {
                // The system's permission screen, answered below.
                shadow.getNextStartedActivity();
            }
            if (activity.isFinishing()) {
                return false;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (dialog != null && dialog.isShowing()
                    && dialog.findViewById(R.id.footer_confirm_button) != null) {
                dialog.findViewById(accept ? R.id.footer_confirm_button : R.id.footer_close_button)
                        .performClick();
            } else if (request != null && request != answered) {
                // The user allows each permission the system asks for.
                String[] permissions = request.requestedPermissions;
                System.out.println("-- permissions asked: " + String.join(", ", permissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                // PERMISSION_GRANTED is 0.
                int[] granted = new int[permissions.length];
                answered = request;
                activity.onRequestPermissionsResult(request.requestCode, permissions, granted);
            } else {
                // The splash counts down on the clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                printTexts(activity.getWindow().getDecorView());
            }
            idle();
        }
        return !activity.isFinishing() || shadow.peekNextStartedActivity() != null;
    }

    /** The user swipes through the intro pages and taps the start button on the last one. */
    static void swipeWelcomePages(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.shop_welcome_viewpager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            idle();
            System.out.println("-- page " + page);
            print(activity);
        }
        activity.findViewById(R.id.start).performClick();
        idle();
    }

    /** Lets the server's replies arrive until the screen rests a second (ten at most). */
    static void waitForReplies(Activity activity) throws InterruptedException {
        String last = null;
        int still = 0;
        for (int i = 0; i < 200 && still < 20; i++) {
            idle();
            String now = visibleTexts(activity.getWindow().getDecorView()).toString();
            still = now.equals(last) ? still + 1 : 0;
            last = now;
            Thread.sleep(50);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(Activity activity) {
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    /** Every text printed since the last launch, in order. */
    static final List<String> shown = new ArrayList<String>();

    static void printTexts(View root) {
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text);
            shown.add(text);
        }
    }

    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("== screenshot " + file);
    }
}
