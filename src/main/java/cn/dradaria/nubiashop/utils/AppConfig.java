package cn.dradaria.nubiashop.utils;

/**
 * Build settings read by the account client.
 */
public class AppConfig {

    public static boolean isDebug() {
        return DebugUtils.isDebug();
    }
}
