package cn.dradaria.nubiashop.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image options and network state for the home page adapters.
 */
public class AppUtils {

    public static DisplayImageOptions getDisplayOptions(Context context) {
        return NetworkUtils.getDisplayOptions(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
