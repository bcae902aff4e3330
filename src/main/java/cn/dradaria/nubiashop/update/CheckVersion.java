/*
 * Checks a server for a newer build of the given package and offers it to the user. checkUpdate
 * starts a background thread that fetches mUpdateUrlStr, parses the reply with VersionParser into
 * mApkInfo and posts CHECK_VERSION or CHECK_ERROR to a main-looper handler. The handler decides
 * with isVersionUpdate, then either shows the upgrade dialog or reports false to the
 * IUpdateCallBack. Confirming starts UpdateService with the download URL, package name and
 * ApkInfo. Declining during an automatic check stores that version in preferences so it is not
 * offered again.
 */
package cn.dradaria.nubiashop.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.ActivityStackManager;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.IUpdateCallBack;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersion {

    /**
     * What the fetch thread reports: CHECK_VERSION after a 200 response has been parsed,
     * CHECK_ERROR for any other status or a thrown exception.
     */
    private static final int CHECK_VERSION = 1;
    private static final int CHECK_ERROR = 2;
    private static final String TAG = CheckVersion.class.getSimpleName();
    private Handler mHandler;
    private Context mContext;
    /**
     * Written by the fetch thread and read on the main thread after the message arrives; it stays
     * null until a fetch succeeds.
     */
    private ApkInfo mApkInfo;
    private String mUpdateUrlStr; // 获取升级信息的url
    private String mDownloadUrlStr; // 下载安装包的url
    private DialogPlus mDialog;
    private IUpdateCallBack mCallback;
    /**
     * True when the user asked for the check: toasts are shown for each outcome, and a declined
     * version is neither skipped nor recorded.
     */
    private boolean mIsManualCheck = false;
    private String mPackageName; // 应用包名

    /**
     * context must be an Activity if the dialog may be shown, because showUpdateVersionDialog
     * casts it to get a LayoutInflater.
     */
    public CheckVersion(Context context,boolean isManualCheck,
            String updateUrlStr, String downloadUrlStr,String packagename) {
        mContext = context;
        mIsManualCheck = isManualCheck;
        mUpdateUrlStr = updateUrlStr;
        mDownloadUrlStr = downloadUrlStr;
        mPackageName = packagename;
        // Tied to the main looper, so dialog and toast work runs on the UI thread even though the
        // result comes from a worker thread.
        mHandler = new UIHandler(Looper.getMainLooper(), this);
    }

    /**
     * Holds CheckVersion only weakly, so a message that arrives after the object has been
     * collected is dropped without effect.
     */
    private static class UIHandler extends Handler {

        WeakReference<CheckVersion> mRef;

        public UIHandler(Looper looper, CheckVersion service) {
            super(looper);
            mRef = new WeakReference<CheckVersion>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NeoLog.o(TAG, " what:" + msg.what);
            switch (msg.what) {
            case CHECK_VERSION:
                if (mRef.get() != null) {
                    if (mRef.get().isVersionUpdate()) {
                        mRef.get().showUpdateVersionDialog();
                    } else {
                        // No newer version: automatic checks stay silent, while manual ones tell
                        // the user the app is up to date.
                        if (mRef.get().mIsManualCheck) {
                            XToast.showToast(
                                    mRef.get().mContext.getString(R.string.update_version_alreadyrefresh),
                                    Toast.LENGTH_SHORT);
                        }
                        if (mRef.get().mCallback != null) {
                            mRef.get().mCallback.onUpdateCallBack(false);
                        }
                    }
                }
                break;
            case CHECK_ERROR:
                if (mRef.get() != null) {
                    if (mRef.get().mIsManualCheck) {
                        XToast.showToast(
                                mRef.get().mContext.getString(R.string.update_version_net_error),
                                Toast.LENGTH_SHORT);
                    }
                    if (mRef.get().mCallback != null) {
                        mRef.get().mCallback.onUpdateCallBack(false);
                    }
                }
            default:
                break;
            }
        }
    }

    /**
     * With no network nothing is fetched, and the callback gets false at once, with a toast only
     * for manual checks.
     */
    public void checkUpdate(IUpdateCallBack callBack) {
        mCallback = callBack;
        if (CommonUtils.isConnectingToInternet(mContext)) {
            new GetApkVersinThread().start();
        } else {
            if (mIsManualCheck) {
                XToast.showToast(mContext.getString(R.string.update_version_nonet),
                        Toast.LENGTH_SHORT);
            }
            if (mCallback != null) {
                mCallback.onUpdateCallBack(false);
            }
        }
    }

    /**
     * 判断是否需要升级 1.从服务器获取到的版本大于当前安装的版本才提示升级 2.如果对该服务器版本选择了忽略，则不提示
     * @return 是否升级
     */
    private boolean isVersionUpdate() {
        if (mApkInfo != null) {
            int serVerCode = mApkInfo.getVerCode();
            int currVerCode = getVersionCode(mContext);
            // A server code equal to or below the installed one is never offered. Above it, forced
            // updates and manual checks are always offered.
            if (serVerCode > currVerCode) {
                if (mApkInfo.getForceUpdate()) {
                    return true;
                } else if (mIsManualCheck) {
                    return true;
                } else {
                    // Automatic, non-forced case: the version is skipped only if the user declined
                    // exactly this server version. For example, with server 12 and installed 10, a
                    // stored now_version_code of 12 with ignore 1 gives false, while a stored 11
                    // gives true because 12 > 11 and 12 > 10. With nothing stored (0), the
                    // installed code is the baseline.
                    int ignore = PrefEditor.readPublicInt(mContext,
                            "ignore_version_flag", 0);
                    int nowVerCode = PrefEditor.readPublicInt(mContext,
                            "now_version_code", 0);
                    if ((serVerCode == nowVerCode) && (ignore == 1)) {
                        return false;
                    } else {
                        int oldVerCode = 0;
                        if (nowVerCode == 0) {
                            oldVerCode = getVersionCode(mContext);
                        } else {
                            oldVerCode = nowVerCode;
                        }
                        if ((serVerCode > oldVerCode)
                                && (serVerCode > getVersionCode(mContext))) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the package is not found, so any positive server code then counts as newer.
     */
    private int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void showUpdateVersionDialog() {
        if (mApkInfo != null) {
            // In manual mode the callback is invoked before the dialog appears and without a null
            // check, so manual callers must pass a callback.
            if (mIsManualCheck) {
                mCallback.onUpdateCallBack(mApkInfo.getForceUpdate());
            }
            // 获取当前Activity下的布局,第二个参数是：该View的父层元素--如果不设父层元素设为null并且是layout文件的父元素
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View view = inflater.inflate(R.layout.upgrade_content, null);
            TextView tx = (TextView) view.findViewById(R.id.content);
            tx.setText(mApkInfo.getContent());
            mDialog = DialogPlus.newDialog(mContext)
                    .setContentHolder(new ViewHolder(view))
                    .setHeader(R.layout.upgrade_head)
                    .setFooter(R.layout.upgrade_footer)
                    .setGravity(android.view.Gravity.CENTER)
                    .setCancelable(false)
                    .setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogPlus dialog) {
                            // Any dismissal of a forced-update dialog clears the ignore flag and
                            // finishes every activity in ActivityStackManager. A non-forced
                            // dismissal reports true to the callback.
                            if(mApkInfo.getForceUpdate()){
                                PrefEditor.writePublicInt(mContext,
                                        "ignore_version_flag", 0);
                                ActivityStackManager.getInstance().finishAll();
                            }else{
                                if(mCallback!=null){
                                    mCallback.onUpdateCallBack(true);
                                }
                            }
                        }
                    }
                    )
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, final View view) {
                            switch (view.getId()) {
                                case R.id.confirm:
                                    // A forced update keeps the dialog open on confirm, because
                                    // dismissing it would finish all activities.
                                    if (!mApkInfo.getForceUpdate()) {
                                        dialog.dismiss();
                                    }
                                    if (mCallback != null) {
                                        mCallback.onUpdateCallBack(mApkInfo.getForceUpdate());
                                    }
                                    // true is passed as the show_notification extra, asking
                                    // UpdateService to show a notification.
                                    startUpdateService(true);
                                    break;
                                case R.id.cancel:
                                    // Only automatic checks remember the decline; this pair of
                                    // values is what isVersionUpdate compares on the next
                                    // automatic check.
                                    if (!mIsManualCheck) {
                                        PrefEditor.writePublicInt(mContext,
                                                "ignore_version_flag", 1);
                                        PrefEditor.writePublicInt(mContext,
                                                "now_version_code", mApkInfo.getVerCode());
                                    }
                                    // For a forced update, this dismissal runs the finishAll
                                    // branch of the dismiss listener.
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
            mDialog.show();
        }
    }
    
    private class GetApkVersinThread extends Thread {

        @Override
        public void run() {
            super.run();
            InputStream in = null;
            HttpURLConnection httpURLConn = null;
            try {
                URL url = new URL(mUpdateUrlStr);
                httpURLConn = (HttpURLConnection) url.openConnection();
                // Reading the response is limited to 2 seconds (2 * 1000 ms).
                httpURLConn.setReadTimeout(2 * 1000);
                httpURLConn.setRequestMethod("GET");
                httpURLConn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
                NeoLog.d(TAG, "getApkVersinThread  ResponseCode:" + httpURLConn.getResponseCode());
                if (httpURLConn.getResponseCode() == 200) {
                    in = httpURLConn.getInputStream();
                    IHttpResponseParser p = new VersionParser();
                    mApkInfo = (ApkInfo) p.parseResponse(in);
                    // If the parser returned null, this line throws, and the catch below reports
                    // CHECK_ERROR instead of CHECK_VERSION.
                    NeoLog.d(TAG, "getApkVersinThread:  " + mApkInfo.getVerCode() + ","
                            + mApkInfo.getAppSize());
                    mHandler.sendEmptyMessage(CHECK_VERSION);
                } else {
                    mHandler.sendEmptyMessage(CHECK_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(CHECK_ERROR);
            } finally {
                // The nested finally blocks disconnect the connection even when closing the stream
                // throws.
                try {
                    if (in != null) {
                        in.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (httpURLConn != null) {
                            httpURLConn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void startUpdateService(boolean userNotification) {
        Intent upgradeIntent = new Intent(mContext, UpdateService.class);
        upgradeIntent.putExtra("download_url_string", mDownloadUrlStr);
        upgradeIntent.putExtra("package_name_string", mPackageName);
        // mApkInfo travels as an intent extra, so ApkInfo has to be Parcelable or Serializable for
        // putExtra to accept it.
        upgradeIntent.putExtra("apk_info", mApkInfo);
        upgradeIntent.putExtra("show_notification", userNotification);
        mContext.startService(upgradeIntent);
    }
}
