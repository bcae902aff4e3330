package cn.dradaria.neopush.commons;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The push client's HTTP addresses, on the host of the app's server setting (server_url).
 */
public class BuildConfig {
    public static final String UPLOAD_SDK_VERSION = serverUrl() + "/push/uploadVersion";
    public static final String UPLOAD_CRASH_URL = serverUrl() + "/push/uploadCrash";
    public static final String PUSH_TICKET_URL = serverUrl() + "/push/ticket";

    private static String serverUrl() {
        Application app = ActivityThread.currentApplication();
        return app.getString(app.getResources().getIdentifier("server_url", "string", app.getPackageName()));
    }
}
