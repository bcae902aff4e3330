package cn.dradaria.neopush.sdk;

import android.content.Context;

import cn.dradaria.neopush.InterClient;

import java.util.List;

/**
 * The push client's entry for an app: registers the app with the push service and names its
 * alias; results and messages come back to the app's PushMessageReceiver.
 */
public class NeoPushClient {

    public static void registerPush(Context context, String appId, String appKey, List<String> topics, String alias) {
        InterClient.registerPush(context, context.getPackageName(), appId, appKey, topics, alias);
    }

    /** 0 sent, -1 not registered yet, 1 too many calls, 2 bad argument (see InterClient). */
    public static int setAlias(Context context, String alias) {
        return InterClient.setAlias(context, alias, context.getPackageName());
    }
}
