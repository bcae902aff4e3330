package cn.dradaria.nubiashop.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the passwords of signed-in accounts in memory only: encrypt hands back a handle that is
 * stored in place of the password, removePassword forgets it.
 */
public class CredentialManager {

    private static CredentialManager sInstance = new CredentialManager();
    private Map<String, String> mPasswords = new HashMap<String, String>();

    public static CredentialManager getInstance() {
        return sInstance;
    }

    public synchronized String encrypt(String password) {
        String handle = UUID.randomUUID().toString();
        mPasswords.put(handle, password);
        return handle;
    }

    public synchronized void removePassword(String handle) {
        mPasswords.remove(handle);
    }
}
