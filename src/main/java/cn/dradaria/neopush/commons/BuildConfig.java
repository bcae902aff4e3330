package cn.dradaria.neopush.commons;

import android.content.Context;

/**
 * The push client's HTTP paths, on the host of the app's server setting (server_url).
 */
public class BuildConfig {
    public static final String UPLOAD_SDK_VERSION = "/push/uploadVersion";
    public static final String UPLOAD_CRASH_URL = "/push/uploadCrash";
    public static final String PUSH_TICKET_URL = "/push/ticket";

    /** The address of one of the paths above on the app's server. */
    public static String serverUrl(Context context, String path) {
        return context.getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName())) + path;
    }
}
