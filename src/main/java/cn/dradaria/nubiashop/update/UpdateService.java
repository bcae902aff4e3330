/*
 * Background service that downloads an app update package, shows its progress in a notification,
 * checks its MD5 and hands it to the system installer. onStartCommand reads the URL, package name
 * and ApkInfo from the intent, checks free space, and either installs a matching package already
 * on disk or starts DownloadTask. The task resumes a partial file through an HTTP Range request
 * and reports progress on the main thread; onDownloadFinished verifies the checksum before
 * installApk runs. UpdateHandler receives message codes 3 (progress), 4 (download error) and 5 (no
 * space); codes 4 and 5 show a toast and stop the service.
 */
package cn.dradaria.nubiashop.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.ActivityStackManager;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.XToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Static flag set once a start request has been handled and cleared in onDestroy; while it is
     * set, further start requests only log.
     */
    public static boolean running = false;
    /**
     * Local apk file, set by fileExists and then used for the resume length, deletion, writing and
     * the install URI.
     */
    private File apkFile;
    private String downloadUrl;
    private DownloadTask downloadTask;
    private NotificationManager notificationManager;
    private Notification notification;
    private Context context;
    private Handler handler;
    private Drawable icon;
    private String packageName;
    private PackageManager packageManager;
    private String apkPath;
    private ApkInfo apkInfo;
    private ApkStorage storage;
    /**
     * Counts progress callbacks so that only every twentieth one reaches the notification.
     */
    private int progressCounter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageManager = context.getPackageManager();
        // Created on the main thread, so its messages are handled there; DownloadTask posts its
        // error and progress messages through it.
        handler = new UpdateHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) {
            Logger.e(TAG, "update service running");
        } else if (intent == null) {
            stopSelf();
        } else {
            // All three extras are needed: apkInfo is dereferenced right away, and packageName
            // feeds both the icon lookup and the RemoteViews in showNotification.
            downloadUrl = intent.getStringExtra("download_url_string");
            packageName = intent.getStringExtra("package_name_string");
            apkInfo = (ApkInfo) intent.getSerializableExtra("apk_info");
            Logger.e(TAG, "info:" + apkInfo.getAppSize() + "," + apkInfo.getAppName()
                    + "," + apkInfo.getMD5());

            // A missing package only leaves icon null, so the notification is shown without its
            // image.
            try {
                icon = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Example for the space check below: a size of "12.5M" parses to 13107200 bytes, which
            // integer division turns into 12, so at least 22 must be available.
            storage = ApkStorage.getInstance(context);
            // available space is compared in MB, with 10 MB to spare
            if (storage.getAvailableSize() < (10 + (parseSize(apkInfo.getAppSize()) / 1024 / 1024))) {
                Logger.e(TAG, "space not enough");
                handler.sendEmptyMessage(5);
            } else {
                // The apk file name is appended to this per-app directory both for the
                // cached-package check and as the download target.
                apkPath = storage.getDownloadPath(apkInfo.getAppName());
                // 存在完整的安装包则直接安装
                if (fileExists(apkPath + apkInfo.getApkName())
                        && Md5Utils.getFileMd5(apkPath + apkInfo.getApkName())
                        .equalsIgnoreCase(apkInfo.getMD5())) {
                    Logger.e(TAG, "install package is exist, not to download");
                    installApk(apkPath + apkInfo.getApkName());
                } else {
                    Logger.e(TAG, "start new DownloadTask");
                    // An AsyncTask can be executed only once, so each download gets a new
                    // instance.
                    downloadTask = new DownloadTask();
                    downloadTask.execute(downloadUrl, apkPath + apkInfo.getApkName());
                }
            }
            // Set in every branch of a handled request, including the no-space and direct-install
            // ones; onDestroy resets it after those paths call stopSelf.
            running = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelling lets the read loop's isCancelled check end the download after the current
        // chunk.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        if (notificationManager != null) {
            // Id 3 is the single notification id this service posts and cancels.
            notificationManager.cancel(3);
        }
        if (handler != null) {
            // Drops pending progress or error messages so none is handled after the service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        running = false;
        super.onDestroy();
    }

    private boolean fileExists(String files) {
        // The File is built from the first path passed only; later calls check that same file
        // whatever argument they give.
        if (apkFile == null) {
            apkFile = new File(files);
        }
        return apkFile.exists();
    }

    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        // Ten-second limits for connecting and for each socket read; a timeout surfaces as an
        // IOException in downloadApk.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return new DefaultHttpClient(params);
    }

    /**
     * Turns a size text into bytes: the last character is the unit and the rest must parse as a
     * float. "12.5M" gives 13107200 and "300K" gives 307200; any other unit character is dropped
     * and the number taken as bytes, so "512B" gives 512. Empty or null input gives 0, and a
     * non-numeric prefix throws NumberFormatException.
     */
    private long parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return 0;
        } else {
            long mTotalSize;
            int length = size.length();
            float mSize = Float.parseFloat(size.substring(0, length - 1));
            String unit = size.substring(length - 1);
            if (unit.equalsIgnoreCase("k")) {
                mSize = mSize * 1024;
            } else if (unit.equalsIgnoreCase("m")) {
                mSize = mSize * 1024 * 1024;
            }
            // The cast truncates fractional bytes.
            mTotalSize = (long) mSize;
            return mTotalSize;
        }
    }

    /**
     * Runs downloadApk off the main thread with (url, target path) and returns the saved path, or
     * null on failure or cancel; the other callbacks run on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadApk(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressChanged(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNotification();
        }

        /**
         * this method will use httpClient download file
         **/
        protected String downloadApk(String... params) {

            String url = params[0];
            String file = params[1];

            InputStream is = null;
            RandomAccessFile out = null;
            long alreadyCount = 0;
            // Expected size plus 10240 bytes of slack; it is the end of the requested range and
            // the divisor for progress.
            long totalSize = 10240L + parseSize(apkInfo.getAppSize());
            if (url != null && file != null) {

                // Resume rules: an existing file is continued from its length when its version
                // code matches the last recorded attempt and deleted when this version is newer.
                // When the recorded version is higher, the file is kept but written again from
                // offset 0.
                if (fileExists(file)) {
                    int preVersionCode = PrefEditor.readPublicInt(context, "toVersionCode", 0);
                    if (apkInfo.getVerCode() == preVersionCode) {
                        alreadyCount = apkFile.length();
                    } else if (apkInfo.getVerCode() > preVersionCode) {
                        apkFile.delete();
                    }
                }

                // Recorded before the request so the next attempt can tell whether an existing
                // file belongs to this version.
                PrefEditor.writePublicInt(context, "toVersionCode", apkInfo.getVerCode());
                HttpClient httpClient = createHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                    // 设置从Range指定长度开始下载
                    BasicHeader header = new BasicHeader("Range", "bytes=" + alreadyCount + "-" + totalSize);
                    // Example: with 500000 bytes already on disk and a "12.5M" package, the header
                    // is bytes=500000-13117440.
                    httpGet.addHeader(header);
                    HttpResponse response = httpClient.execute(httpGet);
                    Logger.debug(TAG, header.toString() + ", state=" + response.getStatusLine().getStatusCode());
                    // Only a 206 partial response is accepted; a plain 200 or any other status is
                    // reported as message 4.
                    if (response.getStatusLine().getStatusCode() == 206) {
                        is = response.getEntity().getContent();
                        // Opened without truncation, so the bytes already on disk before
                        // alreadyCount are kept.
                        out = new RandomAccessFile(apkFile, "rw");
                        // 将写入的位置移动到开始位置
                        out.seek(alreadyCount);
                        // read buffer size 4k
                        byte[] buffer = new byte[4 * 1024];
                        int readCount = 0;
                        float readSum = 0;
                        // Progress is the share of totalSize written so far: with a totalSize of
                        // 13117440, 6558720 bytes give 50, and the 10240-byte slack makes a
                        // complete 12.5M file report 99.
                        while ((readCount = is.read(buffer)) != -1) {
                            out.write(buffer, 0, readCount);
                            readSum += readCount;
                            // update progress
                            publishProgress((int) ((alreadyCount + readSum) / totalSize * 100));
                            // if task is cancelled, exit
                            if (isCancelled()) {
                                // A cancelled task returns null, so nothing is installed.
                                is.close();
                                out.close();
                                httpClient.getConnectionManager().shutdown();
                                return null;
                            }
                        }
                        is.close();
                        out.close();
                        httpClient.getConnectionManager().shutdown();
                    } else {
                        handler.sendEmptyMessage(4);
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                    return null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    httpClient.getConnectionManager().shutdown();
                }
                // The file is returned unverified; its checksum is checked on the main thread in
                // onDownloadFinished.
                return file;
            }
            return null;
        }

        /**
         * Removes the progress notification in every case; a null result stops here, since
         * failures have already posted message 4. A file whose MD5 cannot be read or differs from
         * apkInfo is deleted, so the next run starts from zero, and is reported as a download
         * error.
         */
        protected void onDownloadFinished(String result) {
            if (notificationManager != null) {
                notificationManager.cancel(3);
            }
            if (result != null) {
                String fileMd5 = Md5Utils.getFileMd5(result);
                if (fileMd5 == null || !fileMd5.equalsIgnoreCase(apkInfo.getMD5())) {
                    Logger.e(TAG, "downloaded package md5 mismatch: " + result);
                    new File(result).delete();
                    handler.sendEmptyMessage(4);
                    return;
                }
                Logger.e(TAG, "onPostExecute install:" + result);
                installApk(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the main thread for each publishProgress call, made after every read of up to 4
         * KB, so one refresh covers at most about 80 KB of reads.
         */
        protected void onProgressChanged(Integer... values) {
            super.onProgressUpdate(values);
            // only refresh the notification every 20 progress updates
            progressCounter++;
            if (progressCounter == 20) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.arg1 = values[0];
                handler.sendMessage(msg);
                progressCounter = 0;
            }
        }
    }

    /**
     * Opens the system package installer on apkFile and stops the service; for a forced update,
     * every activity tracked by ActivityStackManager is also finished.
     */
    private void installApk(String apkPath) {
        if (fileExists(apkPath)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            startActivity(installIntent);
            stopSelf();
            if (apkInfo.getForceUpdate()) {
                ActivityStackManager.getInstance().finishAll();
            }
        }
    }

    private void showNotification() {

        // Called from onPreExecute, so the manager exists only once a download starts; other code
        // checks it for null before cancelling.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ns_icon, null, System.currentTimeMillis());
        // Auto-cancel lets a tap dismiss the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = new RemoteViews(packageName, R.layout.download_notification_layout);
        notification.contentView.setTextViewText(R.id.download_apk_name, context.getString(R.string.update_version_doing));
        if (icon != null) {
            // The cast requires the app icon to be a BitmapDrawable.
            notification.contentView.setImageViewBitmap(R.id.download_noti_image, ((BitmapDrawable) icon).getBitmap());
        }
        notificationManager.notify(3, notification);
    }

    /**
     * Holds the service weakly so that queued messages do not keep a destroyed service alive.
     */
    private static class UpdateHandler extends Handler {

        WeakReference<UpdateService> serviceRef;

        public UpdateHandler(UpdateService service) {
            serviceRef = new WeakReference<UpdateService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.e(TAG, "handleMessage what:" + msg.what);
            switch (msg.what) {
                case 3:
                    Logger.debug(TAG, "mHandler  msg.arg1:" + msg.arg1);
                    serviceRef.get().notification.contentView.setTextViewText(R.id.download_noti_text, msg.arg1 + "%");
                    serviceRef.get().notification.contentView.setProgressBar(R.id.download_noti_progressbar, 100, msg.arg1, false);
                    serviceRef.get().notificationManager.notify(3, serviceRef.get().notification);
                    // The notification is removed once a progress of 100 arrives.
                    if (100 == msg.arg1) {
                        serviceRef.get().notificationManager.cancel(3);
                    }
                    break;

                case 4:
                    if (serviceRef.get().notificationManager != null) {
                        serviceRef.get().notificationManager.cancel(3);
                    }
                    XToast.showToast(serviceRef.get().context.getString(R.string.download_apk_exception), Toast.LENGTH_SHORT);
                    serviceRef.get().stopSelf();
                    break;

                case 5:
                    XToast.showToast(serviceRef.get().context.getString(R.string.update_version_no_storage), Toast.LENGTH_SHORT);
                    serviceRef.get().stopSelf();
                    break;

                default:
                    break;
            }
        }
    }
}
