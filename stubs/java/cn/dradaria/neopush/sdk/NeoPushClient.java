/*
 * Stand-in for the outside push SDK's client (no registry serves it). It keeps the registration
 * and alias it is given and talks to no push server.
 */
package cn.dradaria.neopush.sdk;

import android.content.Context;

public class NeoPushClient {
    private static String appId;
    private static String alias;

    public static void registerPush(Context context, String appId, String appSecret, String regId, String alias) {
        NeoPushClient.appId = appId;
        NeoPushClient.alias = alias;
    }

    public static void setAlias(Context context, String alias) {
        NeoPushClient.alias = alias;
    }
}
