package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Photo and avatar helpers (scaling, JPEG file and Base64 text for uploads), plus the size and
 * clearing of the image cache directory.
 */
public class BitmapUtils {
    private static final String AVATAR_FILE = "shopavatar.jpg";

    /**
     * Scales the bitmap down so that its longer side is at most maxSide pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        double ratio = maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                (int) (bitmap.getHeight() * ratio), true);
    }

    /**
     * Writes the bitmap as a JPEG to external storage; null when it cannot be written.
     */
    public static File saveToFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), AVATAR_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static File saveBitmapToFile(Bitmap bitmap) {
        return saveToFile(bitmap);
    }

    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Total size of the files under dir, as text such as "1.25MB".
     */
    public static String getCacheSize(String dir) {
        long size = sizeOf(new File(dir));
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
    }

    /**
     * Deletes everything under dir, keeping dir itself.
     */
    public static void deleteCache(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteCache(f.getPath());
            }
            f.delete();
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
