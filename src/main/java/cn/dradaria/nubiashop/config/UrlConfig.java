package cn.dradaria.nubiashop.config;

/**
 * App settings read at start: the installed version (filled in by AppContext), the server
 * environment and the analytics and push credentials.
 */
public class UrlConfig {
    /** 0 is the live environment. */
    private static final int ENVIRONMENT = 0;
    private static final String REYUN_APP_ID = "YOUR_REYUN_APP_ID";
    private static final String REYUN_APP_KEY = "YOUR_REYUN_APP_KEY";

    public static int versionCode;
    public static String versionName;

    public static String pushAppId = "YOUR_PUSH_APP_ID";
    public static String pushAppSecret = "YOUR_PUSH_APP_SECRET";

    public static int getEnvironment() {
        return ENVIRONMENT;
    }

    public static String getReYunAppId() {
        return REYUN_APP_ID;
    }

    public static String getReYunAppKey() {
        return REYUN_APP_KEY;
    }
}
