/*
 * Lets the activity's content draw under the status bar, and gives the bar a transparent
 * background that the window paints itself.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays the activity out under a transparent status bar, for the full-screen splash.
 */
public class StatusBarUtils {

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // Translucent-status mode is cleared first, because the window only uses the colour set
        // below when it draws the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
