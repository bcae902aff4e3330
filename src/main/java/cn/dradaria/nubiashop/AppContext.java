/*
 * An Application subclass that holds process-wide static state: the app Context, a lazily built
 * Gson, the WeChat API handle, the current query and the last push message. onCreate first gives
 * the WebView data directory a per-process suffix, then does everything else only in the UI
 * process, the one whose name equals the package name. In other processes appContext stays null,
 * so getAppContext, getAppResources, initReYun and registerPush need the UI process after
 * onCreate.
 */
package cn.dradaria.nubiashop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.google.gson.Gson;
import com.nubia.reyun.sdk.ReYunSDK;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppContext extends Application {
    private static String TAG = AppContext.class.getName();
    private static Context appContext;
    private static IWXAPI wxApi;
    private static Gson gson = null;
    private static String currentQuery = null;
    private static PushMessage pushMessage;

    /**
     * Builds one Gson on the first call and returns the same instance afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android P, processes may not share a WebView data directory, so each process uses
        // its own name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            WebView.setDataDirectorySuffix(processName);
        }
        // Setting appContext and all the steps below happen only in the UI process.
        if (isUiProcess(this)) {
            appContext = this;
            initPackageInfo();
            initWxApi();
            // Restores the last push message, saved as JSON under "push_message" in the public
            // preferences.
            String data = PrefEditor.readPublicString(appContext, "push_message", "");
            pushMessage = getGson().fromJson(data, PushMessage.class);
            StrictMode.VmPolicy.Builder b = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(b.build());
            b.detectFileUriExposure();
            Logger.log("PushMessageReceiver", "registerPush");
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    private void initWxApi() {
        // Creates the WeChat API client on the application context and registers the app id with
        // it. wxApi stays null until this runs in the UI process.
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }


    /**
     * Copies the installed versionCode and versionName into UrlConfig's static fields. A missing
     * package is only logged and leaves those fields unchanged.
     */
    private void initPackageInfo() {
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
            UrlConfig.versionCode = info.versionCode;
            UrlConfig.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The process-wide current query is stored as given and is null until set.
     */
    public static String getCurrentQuery() {
        return currentQuery;
    }

    public static void setCurrentQuery(String query) {
        currentQuery = query;
    }

    /**
     * Sets the ReYun environment, and in debug builds turns off SDK encryption and turns on
     * send-by-self. It then initialises the SDK with the account uid as text. It reads appContext,
     * so it must run after onCreate in the UI process.
     */
    public static void initReYun() {
        ReYunSDK.setEnvironment(UrlConfig.getEnvironment());
        if (DebugUtils.isDebug()) {
            ReYunSDK.getInstance().setSdkIsEncrypt(false);
            ReYunSDK.getInstance().setSendBySelf(true);
        }
        ReYunSDK.getInstance().init(appContext, UrlConfig.getReYunAppId(), UrlConfig.getReYunAppKey(), "nubia", Account.INSTANCE.getUid() + "");
    }

    /**
     * Registers for push with UrlConfig's app id and secret and the account uid as text; like
     * initReYun, it needs appContext.
     */
    public static void registerPush() {
        NeoPushClient.registerPush(appContext, UrlConfig.pushAppId, UrlConfig.pushAppSecret, null, Account.INSTANCE.getUid() + "");
    }

    /**
     * Finds this process's name by matching its pid in the running-process list. It returns an
     * empty string if nothing matches or any Throwable is caught, and isUiProcess then treats that
     * as not the UI process.
     */
    private static String getProcessName2(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return "";
    }


    /**
     * True only when the current process name equals the package name, which is the name of the
     * app's default process; any other process gets false.
     */
    private static boolean isUiProcess(Context context) {
        String packageName = context.getPackageName();

        boolean flag = false;
        String currProcessName = getProcessName2(context);
        LogUtil.i(TAG, "packageName:" + packageName + " proces:" + currProcessName);
        if (currProcessName.equals(packageName)) {
            flag = true;
            LogUtil.i(TAG, "UI process");
        } else {
            flag = false;
            LogUtil.i(TAG, "not UI process");
        }
        return flag;
    }

    /**
     * Only the in-memory copy changes here; nothing writes it back to preferences.
     */
    public static void setPushMessage(PushMessage data)
    {
        pushMessage = data;
    }

    public static PushMessage getPushMessage() {
        return pushMessage;
    }

}
