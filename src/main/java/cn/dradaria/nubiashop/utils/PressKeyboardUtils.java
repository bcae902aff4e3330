/*
 * Static helpers that send Bundles to a launcher content provider at one fixed content URI through
 * ContentResolver.call. The shortcut methods send the caller's package name and an enable,
 * disable, display or hide action (enable and disable also send an ID array), all through doCall
 * under the forceTouchShortcut method. The widget and icon methods hard-code this app's package
 * and start-activity class and call the showWidget and fancyIcon methods. No method catches
 * exceptions, so a missing provider, which makes ContentResolver.call throw
 * IllegalArgumentException, reaches the caller.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class PressKeyboardUtils {

    private static final String METHOD_FORCE_TOUCH_SHORTCUT = "forceTouchShortcut";

    private static final String EXTRA_PACKAGE_NAME = "packageName";

    private static final String EXTRA_CLASS_NAME = "className";

    private static final String EXTRA_ACTION = "forcetouch_action";

    private static final String MSG_FLAG = "flagMsg";
    private static final String METHOD_FANCY_ICON = "fancyIcon";
    // 消息通知展示时间
    private static final String TIME = "time";
    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in int arithmetic before it is
     * widened to long.
     */
    private static final long ONE_DAY = 1 * 24 * 60 * 60 * 1000;
    public static final String PUSH_MESSAGE = "push_message";


    private static final String ACTION_ENABLE = "enable";

    private static final String ACTION_DISABLE = "disable";
    private static final String ACTION_DISPLAY = "display";
    private static final String ACTION_HIDE = "hide";

    private static final String EXTRA_IDS = "forcetouch_ids";

    private static final String EXTRA_ID = "forcetouch_id";

    // 显示、隐藏widget的TAG
    private static final String METHOD_SHOW_WIDGET = "showWidget";
    private static final String EXTRA_IS_SHOW_WIDGET = "showWidget";

    /**
     * Every call in this class targets this one authority, so changing it moves all shortcut,
     * widget and icon traffic at once.
     */
    private static final Uri mUri = Uri.parse("content://cn.dradaria.launcher.unreadMark");

    /**
     * The given ID array is sent unchanged under forcetouch_ids, and a null array is put as null.
     */
    public static void enableShortcut(Context context, String[] l) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        b.putString(EXTRA_ACTION, ACTION_ENABLE);
        b.putStringArray(EXTRA_IDS, l);
        doCall(context, b);
    }

    public static void disableShortcut(Context context, String[] s) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        b.putString(EXTRA_ACTION, ACTION_DISABLE);
        b.putStringArray(EXTRA_IDS, s);
        doCall(context, b);
    }

    public static void displayShortcut(Context context) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        b.putString(EXTRA_ACTION, ACTION_DISPLAY);
        doCall(context, b);
    }

    public static void hideShortcut(Context context) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        b.putString(EXTRA_ACTION, ACTION_HIDE);
        doCall(context, b);
    }

    /**
     * The hide and show widget calls differ only in the showWidget boolean, and both name the
     * start activity, not the caller's package.
     */
    public static void hideWidget(Context context) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, "cn.dradaria.nubiashop");
        b.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
        b.putBoolean(EXTRA_IS_SHOW_WIDGET, false);
        context.getContentResolver().call(mUri, METHOD_SHOW_WIDGET, null, b);
    }

    public static void showWidget(Context context) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, "cn.dradaria.nubiashop");
        b.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
        b.putBoolean(EXTRA_IS_SHOW_WIDGET, true);
        context.getContentResolver().call(mUri, METHOD_SHOW_WIDGET, null, b);
    }

    /**
     * Any bundle passed here is sent under the forceTouchShortcut method. The caller must supply
     * the package name and action keys.
     */
    public static void doCall(Context context, Bundle b) {
        context.getContentResolver().call(mUri, METHOD_FORCE_TOUCH_SHORTCUT, null, b);
    }

    /**
     * When isLocked is true, "end" is true and the time is 0. Otherwise the time is now plus one
     * day, for example T + 86,400,000 ms. The string "anim_new_activity" travels as the call's
     * argument, separate from the bundle.
     */
    public static void makeIconNewActivity(Context context, Class<?> cls, boolean isLocked,String flagMsg) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, "cn.dradaria.nubiashop");
        b.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
        b.putString(MSG_FLAG, flagMsg);
        b.putBoolean("end", isLocked);
        b.putLong(TIME, isLocked ? 0: System.currentTimeMillis() + ONE_DAY);
        context.getContentResolver().call(mUri, METHOD_FANCY_ICON, "anim_new_activity", b);
    }

}
