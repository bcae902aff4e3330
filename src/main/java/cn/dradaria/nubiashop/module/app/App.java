package cn.dradaria.nubiashop.module.app;

import cn.dradaria.nubiashop.network.Urls;

/**
 * Settings of the init module: the base of its server (the server_url setting) and the
 * memorial-day theme switch that CheckKit reads from that server.
 */
public class App {

    public static String baseUrl = Urls.getServerUrl();

    /** "is_show" of the last theme answer; null until one has come. */
    public static String themeSwitch;
}
