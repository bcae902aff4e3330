/*
 * Fetches colors and drawables by resource id through ContextCompat, which uses the theme-aware
 * platform call where the API level has one.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
