/*
 * Sets up and hands out the shared Universal Image Loader, configured with an LRU memory cache, a
 * size-capped disk cache in an app-owned cache directory, and a five-thread FIFO task queue. Setup
 * can run on a background thread through initImageLoaderAsync or lazily on the first getInstance
 * call. Both routes lock on the class and skip configuration when the library already reports
 * itself initialized, so the configuration is applied at most once. getInstance keeps the library
 * singleton in a volatile field, and reset clears that field so the next call repeats the check.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;

import cn.dradaria.nubiashop.AppContext;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class NeoImageLoader {
  private static volatile ImageLoader instance;
  /**
   * Resolved once when the class loads, from the application context; the disk cache and
   * getCacheDir both use this directory.
   */
  public static File mCacheDir = StorageUtils.getOwnCacheDirectory(AppContext.getAppContext(), "nubiaShop/cache");

  public static void initImageLoaderAsync(final Context context) {
    new Thread(new Runnable() {
      public void run() {
        initImageLoader(context);
      }
    }).start();
  }

  private static void initImageLoader(Context context) {
    synchronized (NeoImageLoader.class) {
      if (!ImageLoader.getInstance().isInited()) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // The memory cache holds 16 MB (16 * 1024 * 1024 bytes), and images kept in memory are
        // bounded to 720 by 1280.
        builder.threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new LruMemoryCache(16 * 1024 * 1024))
            .memoryCacheExtraOptions(720, 1280).threadPoolSize(5).tasksProcessingOrder(QueueProcessingType.FIFO);
        // If the disk cache cannot be created, the IOException is printed and the build goes on
        // without this disk cache setting.
        try {
          // Disk cache.
          builder.diskCache(new LruDiskCache(mCacheDir, new Md5FileNameGenerator(), 128L * 1024 * 1024));
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(builder.build());
      }
    }
  }

  public static ImageLoader getInstance() {
    if (instance == null) {
      synchronized (NeoImageLoader.class) {
        if (instance == null) {
          // Second null check inside the lock stops two first callers from both running setup;
          // instance is published only after init returns.
          initImageLoader(AppContext.getAppContext());
          instance = ImageLoader.getInstance();
        }
      }
    }
    return instance;
  }

  public static String getCacheDir() {
    return mCacheDir.getAbsolutePath();
  }

  public static void reset() {
    instance = null;
  }
}
