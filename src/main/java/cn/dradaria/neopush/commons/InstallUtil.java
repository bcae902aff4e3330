/*
 * Installs an APK through the platform PackageInstaller session API and turns the asynchronous
 * outcome into a blocking int result. installAPI28 creates a session, streams the file into it,
 * then commits it. Each helper opens the session by id and closes only its own handle, so the
 * session survives between steps. The commit result arrives as a broadcast at
 * InstallResultReceiver, which passes the intent through the shared static SynchronousQueue to the
 * thread waiting in execInstallCommand.
 */
package cn.dradaria.neopush.commons;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class InstallUtil {

    private static String TAG = "InstallUtil";

    /**
     * Returns INSTALL_RESULT_SUCCESS only when the system reports the package installed (or the
     * wait for its answer times out); an empty file, a failed session, copy or commit returns
     * INSTALL_RESULT_FAILURE, and exceptions are logged, not rethrown.
     */
    @TargetApi(28)
    public static int installAPI28(Context context, String filePath) {
        int flag = INSTALL_RESULT_FAILURE;
        NeoLog.d(TAG, "installAPI28 "+filePath);
        try {
            File apkFile = new File(filePath);

            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // 获取安装包的大小
            long apkLength = apkFile.length();
            // File.length() returns 0 for a missing file as well as an empty one, so both end here
            // without creating a session.
            if (apkLength <= 0) {
                flag = INSTALL_RESULT_FAILURE;
            } else {
                // The declared total size lets the installer check for enough space before any
                // bytes are written.
                params.setSize(apkLength);
                int sessionId = createInstallSession(packageInstaller, params);
                // -1 is the value createInstallSession returns when the system refused the
                // session; nothing is copied or committed then.
                if (sessionId != -1) {
                    boolean copySuccess = copyInstallFile(packageInstaller, sessionId, filePath);
                    if (copySuccess && execInstallCommand(context, packageInstaller, sessionId)) {
                        flag = INSTALL_RESULT_SUCCESS;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @TargetApi(28)
    private static int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    @TargetApi(28)
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String originPath) {
        boolean success = true;
        OutputStream out = null;
        InputStream in = null;
        PackageInstaller.Session session = null;
        long sizeBytes = 0;
        try {
            // Closing this handle in finally releases it but keeps the session, so
            // execInstallCommand can reopen it by id to commit.
            session = packageInstaller.openSession(sessionId);
            File file = new File(originPath);
            String splitName = "base.apk";
            // The whole file goes in as one entry, with the declared length taken from the same
            // file.
            out = session.openWrite(splitName, 0, file.length());
            in = new FileInputStream(file);

            // Copies in 64 KiB chunks; c is the count actually read, so a short final chunk writes
            // only its real bytes.
            byte[] buffer = new byte[65536];

            int c;
            while ((c = in.read(buffer)) != -1) {
                sizeBytes += c;
                out.write(buffer, 0, c);
            }
            // Flushes the written bytes to storage before the stream closes, so the commit sees
            // complete data.
            session.fsync(out);
            NeoLog.d(TAG, "copyInstallFile streamed " + sizeBytes + " bytes");

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    @TargetApi(28)
    private static boolean execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        boolean flag = false;
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            Intent i = new Intent();
            i.setAction(ACTION_INSTALL_COMMAND_RESULT);
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, 1, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            IntentSender intentSender = contentPendingIntent.getIntentSender();
            session.commit(intentSender);
            NeoLog.d(TAG, "execInstallCommand... blocked until received result");

            // Blocks for up to 180 seconds until the receiver hands over the result. onReceive
            // normally runs on the main thread, so this method must be called from another thread
            // or the hand-off cannot happen before the wait ends.
            Intent intent = mInstallResults.poll(180, TimeUnit.SECONDS);// wait for BroadcastReceiver finished
            if (intent != null) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                // 0 is PackageInstaller.STATUS_SUCCESS; any other status, or a missing extra (read
                // as STATUS_FAILURE), counts as failure.
                if(status == 0) {
                    NeoLog.d(TAG, "execInstallCommand success");
                    flag = true;
                }
                else {
                    NeoLog.d(TAG, "execInstallCommand Failure ["+
                            intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)+"]");
                    flag = false;
                }
            } else {
                NeoLog.d(TAG, "execInstallCommand wait timeout");
                // A timeout is reported as success although no status was seen.
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return flag;
    }

    /**
     * Null-tolerant close that drops close errors, so a failing close in a finally block cannot
     * replace the copy result.
     */
    private static void closeQuietly(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    private static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * A SynchronousQueue stores nothing, so an intent passes only while a thread is already
     * polling in execInstallCommand.
     */
    private static SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<>();
    public static final String ACTION_INSTALL_COMMAND_RESULT = "cn.dradaria.upgrade.action.InstallResultReceiver";
    public static final int INSTALL_RESULT_SUCCESS = 1;
    public static final int INSTALL_RESULT_FAILURE = 2;

    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NeoLog.d(TAG, "InstallResultReceiver.onReceive "+intent.toString());
            if (ACTION_INSTALL_COMMAND_RESULT.equals(intent.getAction())) {
                try {
                    // Waits up to 5 seconds for a poller; if none is waiting, for example after
                    // its 180-second wait ran out, offer returns false and the result is dropped.
                    mInstallResults.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
