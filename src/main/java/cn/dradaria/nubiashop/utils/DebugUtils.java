package cn.dradaria.nubiashop.utils;

/**
 * The build type: this is a release build, so the debug switches (SDK debug modes, WebView
 * debugging, test server checks) stay off.
 */
public class DebugUtils {
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static boolean isDebuggable() {
        return DEBUG;
    }

    public static boolean isReleaseBuild() {
        return !DEBUG;
    }
}
