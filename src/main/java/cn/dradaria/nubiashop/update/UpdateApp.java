/*
 * Compares the server's version with the installed versionCode and asks the user before starting
 * the download service. The constructor must run first, because both static methods read the
 * context it stores, and that context must be able to show a dialog.
 */
package cn.dradaria.nubiashop.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.module.initmain.bean.VersionData;

/**
 * The init module's update: a version newer than the installed one is offered in a dialog, and
 * accepting it starts DownloadServices, which downloads the package into getApkPath().
 */
public class UpdateApp {
    /**
     * Static and replaced by each new instance, so the most recently constructed context is the
     * one used.
     */
    private static Context sContext;

    public UpdateApp(Context context) {
        sContext = context;
    }

    public static String getApkPath() {
        return sContext.getFilesDir().getAbsolutePath();
    }

    public static void isVersion(VersionData.VersionBean version) {
        // Stays 0 when the package lookup fails, so any version_code above 0 is then offered.
        int installed = 0;
        try {
            installed = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Equal codes count as up to date, and no dialog is shown.
        if (version.version_code <= installed) {
            return;
        }
        new AlertDialog.Builder(sContext)
                .setTitle(sContext.getString(R.string.update_title) + " " + version.latest)
                .setMessage(version.message)
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sContext.startService(new Intent(sContext, DownloadServices.class));
                    }
                }).show();
    }
}
