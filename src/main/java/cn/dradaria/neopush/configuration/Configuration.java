package cn.dradaria.neopush.configuration;

import android.content.Context;

import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat strategy the server configured (pass-through type 1):
 * {"switch_on":1, "lock_time":n, "strategy":{...}}, where the strategy's keys name its kind:
 * "fixed" an even interval, "delay_min"/"delay_max"/"interval" a growing one,
 * "random_min"/"random_max" a random one. Until the server sends one, the interval is even.
 */
public class Configuration {
    static final long DEFAULT_INTERVAL = 240;
    private static final String PREFS = "neopush_config";

    private static Configuration sInstance;
    private Strategy mStrategy = new AverageStrategy(DEFAULT_INTERVAL);

    public static synchronized Configuration getInstance() {
        if (sInstance == null) {
            sInstance = new Configuration();
        }
        return sInstance;
    }

    public Strategy getStrategy() {
        return mStrategy;
    }

    /**
     * Takes a new configuration; one from the server (saved false) is kept for the next start,
     * one read back from the store (saved true) is not written again.
     */
    public void onNewConfiguration(String json, Context context, boolean saved) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject strategy = object.getJSONObject("strategy");
            if (strategy.has("delay_min")) {
                mStrategy = IncreaseStrategy.parse(object);
            } else if (strategy.has("random_min")) {
                mStrategy = RandomStrategy.parse(object);
            } else {
                mStrategy = AverageStrategy.parse(object);
            }
            if (!saved && context != null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("config", json).apply();
            }
        } catch (JSONException e) {
            NeoLog.e("Configuration", "bad configuration " + json);
        }
    }

    /** Reads back the configuration the server sent before, if any. */
    public void load(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("config", null);
        if (json != null) {
            onNewConfiguration(json, context, true);
        }
    }
}
