/*
 * Wraps typed SharedPreferences reads and writes. Every method opens its file through open().
 * Reads return the stored value or the caller's default, and writes go through edit().apply(). The
 * public forms always use PUBLIC_FILE. The private forms without a file argument use PRIVATE_FILE,
 * so the same key in the two files holds separate values.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference reads and writes. The public values share one file; the private ones go to one
 * default private file, or to the file named by the four-argument forms.
 */
public class PrefEditor {
    private static final String PUBLIC_FILE = "shop_public";
    private static final String PRIVATE_FILE = "shop_private";

    /**
     * Both the "public" and the "private" files are opened with MODE_PRIVATE; the names only
     * choose which file is used.
     */
    private static SharedPreferences open(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean readPublicBoolean(Context context, String key, boolean def) {
        return open(context, PUBLIC_FILE).getBoolean(key, def);
    }

    public static void writePublicBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure, so a read right after it sees the new value.
        open(context, PUBLIC_FILE).edit().putBoolean(key, value).apply();
    }

    public static int readPublicInt(Context context, String key, int def) {
        // getInt throws ClassCastException when the key was stored with another type, for example
        // through writePublicString.
        return open(context, PUBLIC_FILE).getInt(key, def);
    }

    public static void writePublicInt(Context context, String key, int value) {
        open(context, PUBLIC_FILE).edit().putInt(key, value).apply();
    }

    public static String readPublicString(Context context, String key, String def) {
        return open(context, PUBLIC_FILE).getString(key, def);
    }

    public static void writePublicString(Context context, String key, String value) {
        open(context, PUBLIC_FILE).edit().putString(key, value).apply();
    }

    public static boolean readPrivateBoolean(Context context, String key, boolean def) {
        return readPrivateBoolean(context, PRIVATE_FILE, key, def);
    }

    public static boolean readPrivateBoolean(Context context, String file, String key, boolean def) {
        return open(context, file).getBoolean(key, def);
    }

    public static void writePrivateBoolean(Context context, String key, boolean value) {
        writePrivateBoolean(context, PRIVATE_FILE, key, value);
    }

    public static void writePrivateBoolean(Context context, String file, String key, boolean value) {
        open(context, file).edit().putBoolean(key, value).apply();
    }

    public static int readPrivateInt(Context context, String key, int def) {
        return readPrivateInt(context, PRIVATE_FILE, key, def);
    }

    public static int readPrivateInt(Context context, String file, String key, int def) {
        return open(context, file).getInt(key, def);
    }

    public static void writePrivateInt(Context context, String key, int value) {
        // Writes PRIVATE_FILE directly, the same file that the three-argument readPrivateInt
        // reads.
        open(context, PRIVATE_FILE).edit().putInt(key, value).apply();
    }

    /**
     * Longs have only the file-naming form, so callers must pass the file name themselves.
     */
    public static long readPrivateLong(Context context, String file, String key, long def) {
        return open(context, file).getLong(key, def);
    }

    public static String readPrivateString(Context context, String key, String def) {
        return readPrivateString(context, PRIVATE_FILE, key, def);
    }

    public static String readPrivateString(Context context, String file, String key, String def) {
        return open(context, file).getString(key, def);
    }

    public static void writePrivateString(Context context, String key, String value) {
        writePrivateString(context, PRIVATE_FILE, key, value);
    }

    /**
     * A null value removes the key, so a later read returns the caller's default.
     */
    public static void writePrivateString(Context context, String file, String key, String value) {
        open(context, file).edit().putString(key, value).apply();
    }
}
