/*
 * Chooses where upgrade downloads are stored and reports how much room is left there. It prefers
 * external storage when that is mounted and falls back to the app's cache directory otherwise. A
 * single instance holds the application context, so passing an Activity does not keep that
 * Activity alive.
 */
package cn.dradaria.nubiashop.update;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class UpdatePathManager {

    private final static String TAG = "upgrade/UpdatePathManager";
    private Context mContext;
    private static UpdatePathManager mPathManager;

    /**
     * The first caller creates the instance; later calls ignore their context argument.
     */
    public static UpdatePathManager getInstance(final Context context) {
        if (mPathManager == null) {
            synchronized (UpdatePathManager.class) {
                mPathManager = new UpdatePathManager(
                        context.getApplicationContext());
            }
        }
        return mPathManager;
    }

    private UpdatePathManager(Context context) {
        mContext = context;
    }

    /**
     * Example: with dir "shop" and mounted storage, the result is the external root followed by
     * /shop/upgrade/, ending in a separator. null is returned when the folder is missing and
     * cannot be created.
     */
    public String getCachePath(final String dir) {
        String cachePath = null;

        if (checkSDCard()) {
            cachePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + dir + File.separator + "upgrade"
                    + File.separator;
        } else { // 如果SD卡不在了，就存放到data/data目录
            cachePath = mContext.getCacheDir().getPath() + File.separator + dir
                    + File.separator + "upgrade" + File.separator;
        }

        File file = new File(cachePath);
        if (!file.exists() && !file.mkdirs()) {
            cachePath = null;
        } else {
            Log.d(TAG, "getCachePath  cachePath=" + cachePath);
        }

        return cachePath;
    }

    @SuppressWarnings("deprecation")
    public long getCacheFreeSize() {
        String dir;

        if (checkSDCard()) {
            dir = Environment.getExternalStorageDirectory().getPath();
        } else {
            dir = mContext.getCacheDir().getPath();
        }

        StatFs diskState = new StatFs(dir);
        long blockSize = diskState.getBlockSize();
        long blockAvailable = diskState.getFreeBlocks();
        // Shifting the byte count right by 20 gives whole megabytes. For example, 4096-byte blocks
        // times 2560 free blocks is 10485760 bytes, returned as 10; anything under 1 MB gives 0.
        long bytesAvailable = blockSize * blockAvailable;

        // 以MB为单位返回
        return bytesAvailable >> 20;
    }

    /**
     * @brief 查询当前手机的SD卡情况
     * @return boolean cardExist true or false
     */
    private boolean checkSDCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

}
