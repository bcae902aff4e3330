/*
 * Stand-in for the outside upgrade SDK (no registry serves it). It asks the app's server (the
 * "server_url" setting) for the newest version, POST /upgrade/getVersion, and answers
 * onGetNewVersion only when that version is newer than the installed one. A download fetches the
 * version's downloadUrl into the cache folder; install hands the file to the system installer.
 */
package cn.dradaria.upgrade.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NubiaUpgradeManager {
    private static NubiaUpgradeManager instance;

    private Context context;
    private String appKey;
    private final List<IDownLoadListener> downloadListeners = new CopyOnWriteArrayList<IDownLoadListener>();
    private NubiaUpdateConfiguration configuration;
    private boolean debug;
    private File apkFile;

    private NubiaUpgradeManager(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public static synchronized NubiaUpgradeManager getInstance(Context context, String appKey, String appSecret) {
        if (instance == null) {
            instance = new NubiaUpgradeManager(context, appKey);
        }
        // The latest application context and key are the ones asked with.
        instance.context = context.getApplicationContext();
        instance.appKey = appKey;
        return instance;
    }

    public void debug(boolean debug) {
        this.debug = debug;
    }

    public void setConfiguration(NubiaUpdateConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addDownLoadListener(IDownLoadListener listener) {
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(IDownLoadListener listener) {
        downloadListeners.remove(listener);
    }

    /** The server's reply: {"ret":0,"msg":"","data":{versionCode, version, ...} or null}. */
    static class Reply {
        int ret;
        String msg;
        VersionData data;
    }

    public void getVersion(Context ctx, final IGetVersionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    String body = "appKey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
                            + "&packageName=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                            + "&versionCode=" + installed;
                    Reply reply = new Gson().fromJson(post(serverUrl() + "/upgrade/getVersion", body), Reply.class);
                    if (reply == null || reply.ret != 0) {
                        listener.onError(reply == null ? -1 : reply.ret);
                    } else if (reply.data != null && reply.data.getVersionCode() > installed) {
                        listener.onGetNewVersion(reply.data);
                    } else {
                        listener.onGetNoVersion();
                    }
                } catch (Exception e) {
                    listener.onError(-1);
                }
            }
        }).start();
    }

    public void startDownload(Context ctx, final VersionData versionData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (IDownLoadListener l : downloadListeners) {
                    l.onStartDownload();
                }
                HttpURLConnection conn = null;
                try {
                    File file = new File(context.getCacheDir(), "upgrade_" + versionData.getVersionCode() + ".apk");
                    conn = (HttpURLConnection) new URL(versionData.getDownloadUrl()).openConnection();
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            for (IDownLoadListener l : downloadListeners) {
                                l.onDownloadProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    out.close();
                    in.close();
                    apkFile = file;
                    for (IDownLoadListener l : downloadListeners) {
                        l.onDownloadComplete(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    for (IDownLoadListener l : downloadListeners) {
                        l.onDownloadError(-1);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public void install(Activity activity, VersionData versionData) {
        if (apkFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private String serverUrl() {
        int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        return context.getString(id);
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
