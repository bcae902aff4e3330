package cn.dradaria.nubiashop.utils;

import android.content.Context;

import cn.dradaria.nubiashop.controler.ApiParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the request code (parameter sort and sign digest, the device headers) and of a few
 * adapters.
 */
public class CommonUtils {

    /**
     * The fields sorted by name and joined as "k1=v1&k2=v2"; the text the request sign is taken
     * over.
     */
    public static String sortParms(ApiParams params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The request sign: MD5 of the text (UTF-8) as lower-case hex.
     */
    public static String getDigestSign(String text) {
        return Md5Utils.md5(text, null);
    }

    public static String getIMEI() {
        return NetworkUtils.getImei();
    }

    public static String getMac() {
        return NetworkUtils.getMac();
    }

    public static String getPhoneModel() {
        return NetworkUtils.getModel();
    }

    public static String getAppVersionName(Context context) {
        return NetworkUtils.getVersionName(context);
    }

    public static boolean isConnectingToInternet(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isFastDoubleClick() {
        return NetworkUtils.isFastDoubleClick();
    }

    public static int dpToPx(Context context, int dp) {
        return NetworkUtils.dip2px(context, dp);
    }

    public static DisplayImageOptions getImageOptions(Context context) {
        return NetworkUtils.getDisplayOptions(context);
    }

    public static DisplayImageOptions getDefaultPhotoDisplayOptions(Context context) {
        return NetworkUtils.getDisplayOptions(context);
    }

    /**
     * A message time in seconds since the epoch as "yyyy-MM-dd HH:mm".
     */
    public static String makeDisplayDate(long seconds) {
        return NetworkUtils.formatTime(seconds);
    }
}
