package cn.dradaria.nubiashop.update;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where update packages are downloaded: the app's folder on external storage when it is mounted,
 * else its internal files folder.
 */
public class ApkStorage {
    private static ApkStorage instance;
    private final File root;

    private ApkStorage(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        root = dir != null ? dir : context.getFilesDir();
    }

    public static synchronized ApkStorage getInstance(Context context) {
        if (instance == null) {
            instance = new ApkStorage(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Free space of the download folder, in MB.
     */
    public long getAvailableSize() {
        StatFs stat = new StatFs(root.getAbsolutePath());
        return stat.getAvailableBytes() / 1024 / 1024;
    }

    /**
     * The folder for an app's packages, created when missing; the path ends with a separator.
     */
    public String getDownloadPath(String appName) {
        File dir = new File(root, "update" + File.separator + appName);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
