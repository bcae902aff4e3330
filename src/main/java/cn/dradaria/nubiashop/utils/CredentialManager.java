package cn.dradaria.nubiashop.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the remembered login password out of plain text: encrypt gives the form that is stored
 * with the last account, removePassword forgets it again.
 */
public class CredentialManager {
    private static final String ACCOUNT_FILE = "account_file";
    private static final String PASSWORD_KEY = "lastpsw";
    private static CredentialManager instance;

    public static synchronized CredentialManager getInstance() {
        if (instance == null) {
            instance = new CredentialManager();
        }
        return instance;
    }

    /**
     * A one-way digest of the password; the same password always gives the same text.
     */
    public String encrypt(String password) {
        return Md5Utils.md5(password, null);
    }

    /**
     * Forgets the remembered password when it is the one given.
     */
    public void removePassword(String encrypted) {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
        if (encrypted != null && encrypted.equals(prefs.getString(PASSWORD_KEY, null))) {
            prefs.edit().remove(PASSWORD_KEY).apply();
        }
    }
}
