/*
 * Builds the server endpoint URLs by appending fixed paths to App.baseUrl.
 */
package cn.dradaria.nubiashop.module.http;

import cn.dradaria.nubiashop.module.app.App;

public class ApiUrl {

    public static final String TOPAPI_URL = App.baseUrl + "/index.php/topapi";
    public static final String UPDATEAPK_URL = App.baseUrl + "/upgrade/android/nubia/app-release.apk";

}
