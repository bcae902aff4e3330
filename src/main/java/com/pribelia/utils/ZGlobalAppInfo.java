/*
 * Keeps app and user details in public mutable static fields shared by all code in the process,
 * plus constant key strings.
 */
package com.pribelia.utils;

/**
 * this class implies the global variables
 */
public class ZGlobalAppInfo {

    public static String packageName;
    public static String android_id;
    public static String appDisplayName;
    public static String app_version;
    public static String userEmail;
    /**
     * Starts false; this class never changes any field, so callers set it themselves.
     */
    public static boolean initialized = false;

    public static final String APPDISPLAYNAME_KEY = "";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String MODEL_KEY = "model";
    public static final String SYSTEM_VERSION_KEY = "system_version";
    public static final String ANDROID_ID_KEY = "release_version";
    public static final String PACKAGENAME_KEY = "package_name";
    public static final String USEREMAIL_KEY = "email";

    public static final String CONTENT_KEY = "content";
}
