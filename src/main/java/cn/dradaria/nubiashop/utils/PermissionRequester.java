package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Checks runtime permissions. check returns 0 when all are granted and -1 when any is missing;
 * the caller then asks for them itself. The callback gets a Bundle of permission name to
 * granted (true/false).
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onResult(Bundle result);
    }

    public static int check(Activity activity, String packageName, String[] permissions,
            PermissionCallback callback) {
        Bundle result = new Bundle();
        int ret = 0;
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            result.putBoolean(permission, granted);
            if (!granted) {
                ret = -1;
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
        return ret;
    }
}
