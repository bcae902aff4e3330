/*
 * Keeps, per app package, the client's record of that package's push registration in a private
 * SharedPreferences file: app id, key, registration id, alias, subscribed topics and the times
 * (ms) of the last register, alias, subscribe and topic query. Registering writes all of it at
 * once and unregistering wipes the package's file. The time getters read back 0 where nothing was
 * recorded. Every write uses commit, so it is on disk before the method returns.
 */
package cn.dradaria.neopush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the client keeps of each package's registration: its id, alias and topics, and when each
 * command was last sent.
 */
class InterSDKPrefEditor {
    /**
     * Each package gets its own file, "neopush_" plus the package name, so clearing one leaves the
     * others untouched.
     */
    private static SharedPreferences prefs(Context context, String packageName) {
        return context.getSharedPreferences("neopush_" + packageName, Context.MODE_PRIVATE);
    }

    static void registerApp(Context context, String appId, String regId, String appKey, String packageName) {
        long now = System.currentTimeMillis();
        // registerTime and regRequestTime_<appId> share one timestamp, so right after registering
        // getLastRegRequestTime for that app id equals appRegisterTime.
        prefs(context, packageName).edit().putString("appId", appId).putString("appKey", appKey)
                .putString("regId", regId).putLong("registerTime", now)
                .putLong("regRequestTime_" + appId, now).commit();
        // registerPush reads the saved id here to send "active" instead of registering again.
        context.getSharedPreferences("SaveReg", Context.MODE_PRIVATE).edit().putString("RegID", regId).commit();
    }

    static String getRegId(Context context, String packageName) {
        return prefs(context, packageName).getString("regId", null);
    }

    static long appRegisterTime(Context context, String packageName) {
        return prefs(context, packageName).getLong("registerTime", 0);
    }

    static long aliasSetTime(Context context, String packageName) {
        return prefs(context, packageName).getLong("aliasTime", 0);
    }

    static long topicSubscribeTime(Context context, String packageName) {
        return prefs(context, packageName).getLong("topicTime", 0);
    }

    static long topicGetTime(Context context, String packageName) {
        return prefs(context, packageName).getLong("topicGetTime", 0);
    }

    static long getLastRegRequestTime(Context context, String packageName, String appId) {
        return prefs(context, packageName).getLong("regRequestTime_" + appId, 0);
    }

    static void unregisterPush(Context context, String packageName) {
        // Clears every key of the package, times included, so the getters fall back to null and 0;
        // the separate "SaveReg" id is left as it is.
        prefs(context, packageName).edit().clear().commit();
    }

    static void setAlias(Context context, String alias, String packageName) {
        prefs(context, packageName).edit().putString("alias", alias)
                .putLong("aliasTime", System.currentTimeMillis()).commit();
    }

    static void setTopic(Context context, List<String> topics, String packageName) {
        // The set getStringSet returns must not be changed in place, so it is copied before
        // adding; a topic already stored is not added twice.
        Set<String> all = new HashSet<String>(prefs(context, packageName).getStringSet("topics", new HashSet<String>()));
        all.addAll(topics);
        prefs(context, packageName).edit().putStringSet("topics", all)
                .putLong("topicTime", System.currentTimeMillis()).commit();
    }

    static void unsetTopic(Context context, List<String> topics, String packageName) {
        Set<String> all = new HashSet<String>(prefs(context, packageName).getStringSet("topics", new HashSet<String>()));
        // Topics not stored are ignored; unlike setTopic, topicTime is left unchanged.
        all.removeAll(topics);
        prefs(context, packageName).edit().putStringSet("topics", all).commit();
    }

    static void getTopics(Context context, String packageName) {
        prefs(context, packageName).edit().putLong("topicGetTime", System.currentTimeMillis()).commit();
    }
}
