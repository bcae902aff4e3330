/*
 * Runs one HTTP GET on whatever thread it is handed to and streams the body to the file in 8 KB
 * chunks. interuptThread only sets a flag, and the read loop checks it between chunks, so a stop
 * takes effect once the current read returns or times out.
 */
package cn.dradaria.nubiashop.update;

import android.os.Handler;

import cn.dradaria.nubiashop.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into the file at path and reports to the handler: msg.what is the progress in
 * percent while it runs, MyNotification.DOWNLOAD_COMPLETE at the end, DOWNLOAD_FAIL on an error.
 * An interrupted download reports nothing more.
 */
public class DownFileThread implements Runnable {
    private static final String TAG = DownFileThread.class.getSimpleName();

    private final Handler mHandler;
    private final String mUrl;
    private final File mApkFile;
    /**
     * Volatile so that the read loop sees a flag set from another thread.
     */
    private volatile boolean mInterrupted = false;

    public DownFileThread(Handler handler, String url, String path) {
        mHandler = handler;
        mUrl = url;
        mApkFile = new File(path);
    }

    public void interuptThread() {
        mInterrupted = true;
    }

    public File getApkFile() {
        return mApkFile;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Any status other than 200 becomes an IOException, which the catch reports as
            // DOWNLOAD_FAIL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("response " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and then every progress value is 0.
            long total = conn.getContentLength();
            mApkFile.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(mApkFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starting at -1 makes the first chunk always send a message, even at 0 percent.
                int lastProgress = -1;
                int n;
                while (!mInterrupted && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, a total of 2,000,000 with 24,576 bytes done gives 2,457,600 /
                    // 2,000,000 = 1 percent, and a message is sent only when this value changes.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mHandler.sendEmptyMessage(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (mInterrupted) {
                // A stopped download leaves no partial file behind.
                mApkFile.delete();
            } else {
                mHandler.sendEmptyMessage(MyNotification.DOWNLOAD_COMPLETE);
            }
        } catch (Exception e) {
            Logger.e(TAG, "download failed: " + e);
            // After a stop, errors stay silent as well, so the handler gets no further message at
            // all.
            if (!mInterrupted) {
                mHandler.sendEmptyMessage(MyNotification.DOWNLOAD_FAIL);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
