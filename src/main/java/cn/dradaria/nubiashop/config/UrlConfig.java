package cn.dradaria.nubiashop.config;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

/**
 * App settings read at start (the installed version, filled in by AppContext; the server
 * environment; the analytics and push credentials) and the shop's web pages, all on the server
 * that the server_url setting names.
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

    /** Service pages linked from the page footers. */
    public static String findStoreUrl = getBaseUrl() + "h5/stores.html";
    public static String aboutCookieUrl = getBaseUrl() + "h5/cookie.html";
    public static String returnGoodsUrl = getBaseUrl() + "h5/return.html";
    public static String exchangeGoodsUrl = getBaseUrl() + "h5/exchange.html";
    public static String freeShopUrl = getBaseUrl() + "h5/freeshipping.html";

    public static int getEnvironment() {
        return ENVIRONMENT;
    }

    public static String getReYunAppId() {
        return REYUN_APP_ID;
    }

    public static String getReYunAppKey() {
        return REYUN_APP_KEY;
    }

    /**
     * The shop's web root, ending with "/".
     */
    public static String getBaseUrl() {
        return AppContext.getAppContext().getString(R.string.server_url) + "/";
    }

    /**
     * Images of the search results are given as paths under this host.
     */
    public static String getImageHost() {
        return getBaseUrl();
    }

    /**
     * A page link as the server gives it: absolute links stay, paths go under the web root.
     */
    public static String buildUrl(String link) {
        if (link == null || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return getBaseUrl() + (link.startsWith("/") ? link.substring(1) : link);
    }

    public static String getDiscoverUrl() {
        return getBaseUrl() + "h5/discover.html";
    }

    public static String getMorePhonesUrl() {
        return getBaseUrl() + "h5/phones.html";
    }

    public static String getMoreAccessoriesUrl() {
        return getBaseUrl() + "h5/accessories.html";
    }
}
