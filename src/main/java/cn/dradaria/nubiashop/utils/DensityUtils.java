package cn.dradaria.nubiashop.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes from the display's metrics, in pixels.
 */
public class DensityUtils {
    /** Left and right margins of the page content, 15 dp each. */
    private static final float CONTENT_MARGIN_DP = 15.0F;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5F);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getContentWidth() {
        return getScreenWidth() - 2 * dp2px(CONTENT_MARGIN_DP);
    }
}
