package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.main.FooterMenu;

/**
 * The footer menu the home page loaded, shared by every page footer, and the app's credentials
 * for the upgrade service.
 */
public class FootStyle {
    private static final String UPGRADE_APP_ID = "YOUR_UPGRADE_APP_ID";
    private static final String UPGRADE_APP_KEY = "YOUR_UPGRADE_APP_KEY";

    /** Null until the home page has loaded the menu. */
    public static FooterMenu footerMenu;

    public static String getUpgradeAppId() {
        return UPGRADE_APP_ID;
    }

    public static String getUpgradeAppKey() {
        return UPGRADE_APP_KEY;
    }

    public static String getAppKey() {
        return UPGRADE_APP_ID;
    }

    public static String getAppSecret() {
        return UPGRADE_APP_KEY;
    }
}
