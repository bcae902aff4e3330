/*
 * Static helpers for a push client, sharing state only through SharedPreferences files, private
 * files and one wake-lock field. Crash traces are written by SaveCrashInfo as "neoPushCrash_*"
 * files. UploadLogs later lists them, joins them into one capped payload with getCanUploadLogs,
 * posts it on a new thread, and then deletes only the files getHaveUploadLogs counts as sent.
 * UploadVersion posts app, SDK and device facts until a stored SDK number and success flag say
 * they were accepted. getDeviceId builds an id from IMEIs, the Android ID or a stored random UUID
 * plus a hash of the model; saveDeviceID and getHasSavedDeviceID keep it. The remaining methods
 * read identifiers, addresses, location and system properties, choose the push service component,
 * and derive notification ids.
 */
package cn.dradaria.neopush.commons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.http.RequestParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class has a single field, so callers use it without an instance.
 */
public class AppUtil {

    /**
     * Holds only the lock made by the most recent acqureLock call; releaseLock and isHasLock read
     * it, and it is not synchronized.
     */
    public static WakeLock wakelock = null;

    /**
     * Returns false until setCanUpload has stored a value in the "SaveCrashLog" file.
     */
    public static boolean isCanUpload(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "SaveCrashLog", Context.MODE_PRIVATE);
        return settings.getBoolean("iscanupload", false);
    }

    /**
     * Every call also stamps "firstuploadTime" with the current time, whether the flag is set to
     * true or false. That restarts the four-day window that UploadLogs measures.
     */
    public static void setCanUpload(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(
                "SaveCrashLog", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("iscanupload", value);
        editor.putLong("firstuploadTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Stamps the "time" key that UploadLogs compares with its throttle interval. UploadLogs calls
     * it on the worker thread before anything is sent.
     */
    public static void setLogsUploadTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "SaveCrashLog", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns 0 when no window has been started; UploadLogs treats 0 as "no window" and goes on
     * with the upload.
     */
    public static long getFirstUploadTime(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getLong(
                "firstuploadTime", 0);
    }

    /**
     * Returns 0 when nothing was ever uploaded, so the first UploadLogs call always passes its
     * interval test.
     */
    public static long getLastLogsUploadTime(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getLong("time", 0);
    }

    /**
     * Writes the time, the attempt result and the SDK number 158 in one commit. isSdkChange
     * compares the stored number with 158, so after any recorded attempt only a failed result
     * makes UploadVersion send again.
     */
    public static void setUploadVersionTime(Context context, boolean result) {
        SharedPreferences settings = context.getSharedPreferences(
                "SaveCrashLog", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong("UploadVersionTime", System.currentTimeMillis());
        // This literal has to match the 158 in isSdkChange and the "sdkversion" and "version"
        // parameters. If it differs, UploadVersion sees a change on every call.
        editor.putInt("SDKVersion", 158);
        editor.putBoolean("result", result);
        editor.commit();
    }

    /**
     * Returns 0 when no attempt has been recorded.
     */
    public static long getLastUploadVersionTime(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getLong(
                "UploadVersionTime", 0);
    }

    /**
     * Defaults to false, so a fresh install reports "not uploaded" and UploadVersion runs.
     */
    public static boolean isUploadVersionSuccess(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getBoolean(
                "result", false);
    }

    /**
     * Stamps "RequestUpdateTime" in the same "SaveCrashLog" file; getLastRequestUpdateTime reads
     * it back and returns 0 when it was never set.
     */
    public static void setRequestUpdateTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "SaveCrashLog", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong("RequestUpdateTime", System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastRequestUpdateTime(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getLong(
                "RequestUpdateTime", 0);
    }

    /**
     * Builds the trace text from the direct cause when there is one, otherwise from the exception
     * itself. The walk down the chain only logs each deeper cause's message and adds nothing to
     * the returned text.
     */
    public static String getErrorinfo(Throwable ex) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = ex.getCause();
        NeoLog.i("pushtrace", "error total " + ex.getMessage());
        if (cause != null) {
            // printStackTrace on the cause also prints that cause's own "Caused by" sections, so
            // deeper causes still appear in the text. The outer exception's frames do not.
            cause.printStackTrace(printWriter);
            while (cause != null) {
                cause = cause.getCause();
                if (cause != null) {
                    NeoLog.i("pushtrace", "error cause " + cause.getMessage());
                }
            }
        } else {
            ex.printStackTrace(printWriter);
        }
        // Closing the PrintWriter flushes it into the StringWriter before toString reads the
        // buffer.
        printWriter.close();
        String error = result.toString();
        NeoLog.i("pushtrace", "error result" + error);
        return error;
    }

    /**
     * Fills the caller's Properties with the trace, the package name, the device model (under the
     * key "Version") and the epoch millis. It then writes them to a private file that getCrashLogs
     * can find by its prefix. Failures are printed and swallowed, so a crash in the handler path
     * never propagates.
     */
    public static void SaveCrashInfo(Context context, String errorinfo, Properties mCrashInfo) {
        String packagename = context.getPackageName();
        if (errorinfo != null) {
            // The "CrashInfo" key is set only for a non-null trace that has at least one newline,
            // and each newline becomes '#'. The remaining keys are added in every case.
            if(errorinfo.contains("\n")){
            mCrashInfo.put("CrashInfo", errorinfo.replace("\n", "#"));
            }
        }
        mCrashInfo.put("packagename", packagename);
        NeoLog.i("pushtrace", "Crash info devicemodel " +getDeviceModel());
        mCrashInfo.put("Version",getDeviceModel());
        mCrashInfo.put("time", System.currentTimeMillis() + "");
        // The file name carries a second-level timestamp in the pattern shown, for example
        // "neoPushCrash_2001-02-03-04:05:06.log". Two saves that format to the same text open the
        // same name with MODE_PRIVATE and replace the earlier file.
        SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");
        String mDate = sdate.format(new java.util.Date());
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(
                    "neoPushCrash_" + mDate + ".log", Context.MODE_PRIVATE);
            // Properties.store writes a comment header plus one key=value line per entry, escaping
            // special characters.
            mCrashInfo.store(outputStream, "");
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns bare file names relative to the app's files directory, not full paths, in no
     * particular order. File.list gives null if the directory cannot be listed.
     */
    public static String[] getCrashLogs(Context context) {
        File filesdir = context.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                NeoLog.i("pushtrace", "has file name" + name);
                // Matching by prefix alone means any file in the files directory whose name starts
                // with "neoPushCrash" is treated as a crash log.
                return name.startsWith("neoPushCrash");
            }
        };
        return filesdir.list(filter);
    }

    /**
     * Names are resolved against the files directory, as getCrashLogs returns them. A null array
     * does nothing, and a failed delete is ignored.
     */
    public static void deleteLogs(Context context, String[] logsname) {
        try {
            File filesdir = context.getFilesDir();
            if (logsname != null) {
                for (int i = 0; i < logsname.length; i++) {
                    File file = new File(filesdir, logsname[i]);
                    file.delete();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the stream as UTF-8 and rebuilds it line by line. Any exception is printed and gives
     * null.
     */
    public static String InputStream2String(InputStream in) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    in, "utf-8"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                buffer.append(line).append("\n");
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Concatenates the given files in array order, each prefixed by the "&*&" separator, and stops
     * at about 204800 bytes (200 * 1024). Any exception, including a missing file, gives null
     * instead of a partial string.
     */
    public static String getCanUploadLogs(Context context, String[] logsname) {
        String errorinfo = "";
        try {
            int i = 0;
            for (i = 0; i < logsname.length; i++) {
                FileInputStream fileInputStream = context.openFileInput(logsname[i]);
                String result = InputStream2String(fileInputStream);
                fileInputStream.close();
                // For example, two files holding "A\n" and "B\n" give "&*&A\n&*&B\n".
                errorinfo = errorinfo + "&*&" + result;
                // getBytes uses the platform default charset. The size test runs after the file is
                // appended, so the file that crosses the limit is cut back off before the loop
                // stops.
                if (errorinfo.getBytes().length > 200 * 1024) {
                    int lastindex = errorinfo.lastIndexOf("&*&");
                    // lastindex is 0 only when the single file read so far crossed the limit. That
                    // file is then kept whole. The non-short-circuit & evaluates both sides but
                    // yields the same result as &&.
                    boolean suc = (lastindex != 0) & (lastindex != -1);
                    if (suc) {
                        errorinfo = errorinfo.substring(0, lastindex);
                    }
                    break;
                } else {
                    continue;
                }
            }
            return errorinfo;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Entry point for crash upload. It does nothing when there are no log files. Otherwise it runs
     * at most once per throttle interval, unless isnow forces it, and does the file reading and
     * network work on a new thread.
     */
    public static void UploadLogs(final Context context, final boolean isnow) {
        final String[] logs = AppUtil.getCrashLogs(context);
        if (logs != null && logs.length > 0) {
            // The elapsed time since the last stamp is compared with a fixed millisecond interval.
            // A stamp of 0, meaning never uploaded, always passes.
            if (System.currentTimeMillis() - AppUtil.getLastLogsUploadTime(context) > 500654080L
                    || isnow) {
                new Thread() {
                    public void run() {
                        super.run();
                        // The stamp is written before sending, so a failed post still waits a full
                        // interval before the next unforced try.
                        AppUtil.setLogsUploadTime(context);
                        long time = AppUtil.getFirstUploadTime(context);
                        // 4 * 24 * 3600 * 1000 = 345,600,000 ms, which is four days and fits in an
                        // int. Once a started window is older than that, nothing is sent and
                        // setCanUpload(false) restarts the window.
                        if (time != 0
                                && (System.currentTimeMillis() - time > 4 * 24 * 3600 * 1000)) {
                            AppUtil.setCanUpload(context, false);
                        } else {
                            String errorinfo = AppUtil.getCanUploadLogs(context, logs);
                            NeoLog.i("pushtrace",
                                    "upload info " + errorinfo);

                            // An empty string means no file was appended; null means reading
                            // failed. Neither is posted.
                            if (errorinfo != null && !errorinfo.equals("")) {
                              ArrayList<RequestParam> parmaList = new ArrayList<RequestParam>();
                              RequestParam param = new RequestParam(
                                      "errorinfo", errorinfo);
                              RequestParam param2 = new RequestParam(
                                      "version", "158");
                              parmaList.add(param);
                              parmaList.add(param2);

                                // The payload travels as the "errorinfo" form parameter next to
                                // the fixed "version". The post blocks this worker thread until
                                // HttpUtils returns.
                                String result = HttpUtils.post(
                                    BuildConfig.serverUrl(context, BuildConfig.UPLOAD_CRASH_URL), parmaList);
                            NeoLog.i("pushtrace", "上传crash 返回" + result);
                                // The sent set is recomputed with the same array and size cut, so
                                // only files that went into the payload are deleted. A file cut
                                // off by the limit stays for the next round.
                                String[] havesend = AppUtil.getHaveUploadLogs(context, logs);
                                if(havesend!=null){
                                    AppUtil.deleteLogs(context, havesend);
                            }
                        }
                    }
                    }
                }.start();
            }
        }
    }

    /**
     * Returns true on first run, when the default 0 differs from 158, and after an SDK update that
     * changes the constant.
     */
    public static boolean isSdkChange(Context context) {
        return 158 != context.getSharedPreferences("SaveCrashLog",
                Context.MODE_PRIVATE).getInt("SDKVersion", 0);
    }

    /**
     * Runs when the SDK number changed or the last attempt was not recorded as accepted. Each such
     * call starts its own thread, so rapid calls can post more than once.
     */
    public static void UploadVersion(final Context context) {
        if (AppUtil.isSdkChange(context)
                || !AppUtil.isUploadVersionSuccess(context)) {
            new Thread() {
                public void run() {
                    super.run();
                    // Stays "" if the package cannot be found, and is sent as an empty
                    // "appversion".
                    String versionname = "";
                    PackageManager packgemanage = context.getPackageManager();
                    try {
                        PackageInfo packageinfo = packgemanage.getPackageInfo(
                                context.getPackageName(),
                                PackageManager.GET_CONFIGURATIONS);
                        versionname = packageinfo.versionName;
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ArrayList<RequestParam> parmaList = new ArrayList<RequestParam>();
                    RequestParam param1 = new RequestParam("packagename",
                            context.getPackageName());
                    parmaList.add(param1);
                    RequestParam param2 = new RequestParam("model",
                            AppUtil.getDeviceModel());
                    parmaList.add(param2);
                    RequestParam param3 = new RequestParam(
                            "appversion", versionname);
                    parmaList.add(param3);
                    RequestParam param4 = new RequestParam(
                            "sdkversion", "158");
                    parmaList.add(param4);
                    RequestParam param5 = new RequestParam(
                            "device_id", AppUtil.getDeviceId(context));
                    parmaList.add(param5);
                    RequestParam param6 = new RequestParam(
                            "imei", AppUtil.getImei(context));
                    parmaList.add(param6);
                    RequestParam param7 = new RequestParam(
                            "brand", AppUtil.getDeviceManufature());
                    parmaList.add(param7);
                    RequestParam param8 = new RequestParam(
                            "software", AppUtil.getDeviceInternal());
                    parmaList.add(param8);
                    // getPackageCode returns 0 when that package is not installed, so
                    // "pushversion" is sent as "0".
                    RequestParam param9 = new RequestParam(
                            "pushversion",
                            AppUtil.getPackageCode(context, "cn.dradaria.neopush")
                                    + "");
                    parmaList.add(param9);
                    RequestParam param10 = new RequestParam(
                            "romversion", AppUtil.getUiVersion());
                    parmaList.add(param10);
                    // The blocking post runs on this worker thread; the reply is expected to be
                    // JSON with an integer "code".
                    String result = HttpUtils.post(
                            BuildConfig.serverUrl(context, BuildConfig.UPLOAD_SDK_VERSION), parmaList);
                    NeoLog.i("pushtrace",
                            "上传信息 返回" + result);
                    JSONObject obj;
                    try {
                        // A reply that does not parse as JSON throws, so nothing is recorded. The
                        // success flag stays as it was and the next call tries again.
                        obj = new JSONObject(result);
                        if (obj != null) {
                            int code = obj.getInt("code");
                            // Only code 0 counts as accepted. Any other code records false, which
                            // keeps UploadVersion retrying.
                            if (code == 0) {
                                AppUtil.setUploadVersionTime(context, true);
                            } else {
                                AppUtil.setUploadVersionTime(context, false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }


    /**
     * Reads versionCode through the package manager and returns 0 when the package is not
     * installed.
     */
    static int getPackageCode(Context context, String Packagename) {

        int versioncode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageinfo = packageManager.getPackageInfo(
                    Packagename, PackageManager.GET_CONFIGURATIONS);
            versioncode = packageinfo.versionCode;
            NeoLog.i("pushtrace", "neopush packageinfo  " + packageinfo.versionCode
                    + "   " + packageinfo.packageName);

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * Returns the leading files that getCanUploadLogs fitted whole into the upload, so only those
     * get deleted. It must read the same array in the same order and use the same 200 * 1024 cut.
     * A later file that crossed the limit is not counted and stays on disk for the next round. If
     * the first file alone crosses the limit, it was sent whole, so it is counted and deleted.
     * A failure while reading returns null.
     */
    public static String[] getHaveUploadLogs(Context context, String[] logsname) {
        String errorinfo = "";
        try {
            int i = 0;
            int num = 0;
            for (i = 0; i < logsname.length; i++) {
                FileInputStream fileInputStream = context.openFileInput(logsname[i]);
                String result = InputStream2String(fileInputStream);
                fileInputStream.close();
                errorinfo = errorinfo + "&*&" + result;
                if (errorinfo.getBytes().length > 200 * 1024) {
                    int lastindex = errorinfo.lastIndexOf("&*&");
                    // This mirrors the cut in getCanUploadLogs: a file that crossed the limit
                    // after others is dropped and not counted.
                    boolean suc = (lastindex != 0) & (lastindex != -1);
                    if (suc) {
                        errorinfo = errorinfo.substring(0, lastindex);
                    } else if (lastindex == 0) {
                        num = (num + 1);
                    }
                    break;
                } else {
                    num = (num + 1);
                }
            }
            // num counts leading files in array order, so copying the first num names gives
            // exactly the sent ones. num 0 falls through to null.
            if (num != 0) {
                String[] reshave = new String[num];
                for (int x = 0; x < reshave.length; x++) {
                    // num never exceeds logsname.length, so this guard always holds and every slot
                    // is filled.
                    if (logsname.length >= x + 1) {
                        reshave[x] = logsname[x];
                    }
                }
                return reshave;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the "hour" int from "SaveCrashLog" and returns -1 when the key is absent.
     */
    public static int getUploadCrashLogMin(Context context) {
        return context.getSharedPreferences("SaveCrashLog", Context.MODE_PRIVATE).getInt("hour", -1);
    }

    /**
     * True only when the ROM check passes and the external push package is installed. An exception
     * during the check leaves false.
     */
    public static boolean shouldUseNubiaPush(Context context) {
        boolean shouldUseNubiaPush = false;
        try {
            if (isNubiaRom(context) && isAppInstall(context, "cn.dradaria.neopush")) {
                shouldUseNubiaPush = true;
            } else {
                shouldUseNubiaPush = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NeoLog.i("shouldUseNubiaPush = " + shouldUseNubiaPush);
        return shouldUseNubiaPush;
    }

    /**
     * Writes empty strings rather than removing the keys, so afterwards getAppID, getAppKey and
     * getAppPackName return "" instead of null. MODE_MULTI_PROCESS lets other processes of the app
     * reload the file.
     */
    public static void clearAppInfo(Context context) {
        SharedPreferences ticketpreferences = context.getSharedPreferences("save_ticket_info",
                Context.MODE_MULTI_PROCESS);
        Editor editor = ticketpreferences.edit();
        editor.putString("client_appid", "");
        editor.putString("client_appkey", "");
        editor.putString("client_packname", "");
        editor.commit();
    }

    /**
     * Returns null only when the key was never written; after clearAppInfo it returns "".
     */
    public static String getAppID(Context context) {
        SharedPreferences ticketpreferences = context.getSharedPreferences("save_ticket_info",
                Context.MODE_MULTI_PROCESS);
        return ticketpreferences.getString("client_appid", null);
    }

    public static String getAppKey(Context context) {
        SharedPreferences ticketpreferences = context.getSharedPreferences("save_ticket_info",
                Context.MODE_MULTI_PROCESS);
        return ticketpreferences.getString("client_appkey", null);
    }

    public static String getAppPackName(Context context) {
        SharedPreferences ticketpreferences = context.getSharedPreferences("save_ticket_info",
                Context.MODE_MULTI_PROCESS);
        return ticketpreferences.getString("client_packname", null);
    }

    /**
     * Passes when either the vendor account package is installed or Build.MANUFACTURER matches the
     * literal, ignoring case. The null test guards against a missing manufacturer string.
     */
    public static boolean isNubiaRom(Context context) {
        return isAppInstall(context, "cn.dradaria.accounts") || (getDeviceManufature() != null && "nubia".toLowerCase().equals(getDeviceManufature().toLowerCase()));
    }

    /**
     * Hook to keep the process off the system's background limits while a command is sent;
     * nothing to do for a push service hosted by the app itself.
     */
    public static void addWhiteList() {
    }

    /**
     * Counterpart of addWhiteList and also does nothing.
     */
    public static void resumeWhiteList() {
    }

    /** The device id saved once made, or a new one. */
    public static String getSolidDeviceID(Context context) {
        String saved = getHasSavedDeviceID(context);
        // A freshly built id is returned without being stored as "DeviceIDs"; saveDeviceID does
        // that.
        return saved != null ? saved : getDeviceId(context);
    }

    public static String getNubiaUid(Context context) {
        // Gives "0" when no account user id could be read.
        return String.valueOf(getNubiaId(context));
    }

    /**
     * Scans every running process's package list for an exact name match; a process can host
     * several packages. Returns false when none matches.
     */
    public static boolean isAppRuning(Context context, String packagename) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : infos) {
            String[] pkglist = rapi.pkgList;
            boolean iscontain = false;
            for (int i = 0; i < pkglist.length; i++) {
                NeoLog.i("pushtrace", "get progress package name " + pkglist[i]);
                if (pkglist[i] != null) {
                    if (pkglist[i].equals(packagename))
                        iscontain = true;
                }
            }
            // The whole list of one process is scanned before this test, so the log above shows
            // every package name of that process.
            if (iscontain) {
                NeoLog.i("pushtrace",
                        packagename + "   isrunning");
                return true;
            }
        }

        return false;
    }

    /**
     * Installed means getPackageInfo found it; any lookup exception counts as not installed.
     */
    static boolean isAppInstall(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    /**
     * Uses the application context's package manager. A missing package throws
     * NameNotFoundException, which is printed and turned into null.
     */
    static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo info = null;
        try {
            info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The service class name is the same in both cases; only the owning package changes. When the
     * vendor check passes, the external push package hosts the service; otherwise the calling
     * app's own copy is used.
     */
    public static ComponentName getPushServiceComponentName(Context context) {
        if (shouldUseNubiaPush(context)) {
            return new ComponentName("cn.dradaria.neopush", "cn.dradaria.neopush.service.NeoPushService");
        } else {
            return new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService");
        }
    }

    /**
     * Finds the package by a linear scan of all installed packages and renders its icon into a new
     * bitmap. Returns null when the package is not found.
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        PackageInfo packageInfo = null;
        Bitmap bmp = null;
        if (packageInfos != null) {
            for (PackageInfo info : packageInfos) {
                if (packageName.equals(info.packageName)) {
                    packageInfo = info;
                    break;
                }
            }
        }
        if (packageInfo != null) {
            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
            // The bitmap takes the icon's intrinsic size. It uses ARGB_8888 when the drawable
            // reports any transparency and RGB_565 when it is opaque, which halves the memory.
            bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight(),
                    icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight());
            icon.draw(canvas);
        }

        return bmp;
    }

    /**
     * Returns the icon resource id from the package's ApplicationInfo, or -1 when the package is
     * not among the installed ones.
     */
    public static int getAppIconResourceId(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        PackageInfo packageInfo = null;
        int resId = -1;
        if (packageInfos != null) {
            for (PackageInfo info : packageInfos) {
                if (packageName.equals(info.packageName)) {
                    packageInfo = info;
                    break;
                }
            }
        }
        if (packageInfo != null) {
            resId = packageInfo.applicationInfo.icon;
        }
        return resId;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties.get(key, default) via
     * reflection. Any failure leaves "unknown".
     */
    public static String getUiVersion() {
        String version = "unknown";
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            version = (String) method.invoke(cls, "ro.build.rom.id", "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NeoLog.e("getUiVersion:" + version);
        return version;
    }

    /**
     * Each call makes a new partial wake lock, tagged with the caller's class name, and overwrites
     * the field. Earlier locks are then only freed by their own timeout.
     */
    public static void acqureLock(Context context) {
        NeoLog.i("pushtrace", "acqure lock");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                context.getClass().getCanonicalName());
        // The 15000 ms timeout releases the lock by itself if releaseLock is never called.
        wakelock.acquire(15000);
    }

    /**
     * Releases only while the lock is still held. After the timeout has already let it go, isHeld
     * is false and the field keeps the old object.
     */
    public static void releaseLock() {
        if (wakelock != null
                && wakelock.isHeld()) {
            NeoLog.i("pushtrace", "release lock");
            wakelock.release();
            wakelock = null;
        }
    }

    /**
     * True only between acquire and release or timeout, because isHeld turns false when the
     * 15-second timeout fires.
     */
    public static boolean isHasLock() {
        return wakelock != null && wakelock.isHeld();
    }


    /*
     * 获取设备型号
     */
    public static String getDeviceModel() {
        // Build.MODEL can be empty on some builds, and getDeviceId then falls back to the build
        // id.
        String model = Build.MODEL;
        NeoLog.i("getDeviceModel:" + model);
        return model;
    }

    /*
     * 获取设备品牌
     */
    public static String getDeviceManufature() {
        // Build.MANUFACTURER; isNubiaRom lowercases it before comparing.
        String brand = Build.MANUFACTURER;
        NeoLog.i("getDeviceManufature:" + brand);
        return brand;
    }

    /*
     * 获取Nubia ID
     */
    public static int getNubiaId(Context context) {
        // Reads the "userId" user data of the first account of the given type and parses it as an
        // int. Returns 0 when there is no account, no data, a non-number or any exception.
        int result = 0;
        try {
            String uid = null;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.ztemt");
            if (accounts != null && accounts.length > 0) {
                final Account account = accounts[0];
                String userdata = accountManager.getUserData(account, "userId");
                uid = userdata;
                NeoLog.e("getNubiaId uid:" + uid);
            }
            if (!TextUtils.isEmpty(uid)) {
                // A value outside int range throws NumberFormatException, which the empty catch
                // turns into 0.
                result = Integer.parseInt(uid);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /*
    * 获取手机唯一标识
    */
    public static String getImei(Context context) {
        // Prefers a value cached in "nubiapush_extra". When none is cached it tries the telephony
        // device id and then the Android ID, and caches the first non-empty result.
        String imei = null;
        //存储的imei
        SharedPreferences preferences = context.getSharedPreferences("nubiapush_extra",
                Context.MODE_PRIVATE);
        // Both reads load the same key; savedImei is kept for the "changed" test before saving.
        String savedImei = preferences.getString("imei", null);
        imei = preferences.getString("imei", null);
        NeoLog.i("getImei local=" + imei);

        if (TextUtils.isEmpty(imei)) {
            //获取Telephony imei
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without the phone-state permission this throws, and the empty catch moves on to
                // the Android ID.
                imei = tm.getDeviceId();
            } catch (Exception e) {
            }
            //AndroidID
            if (TextUtils.isEmpty(imei)) {
                imei = getAndroidId(context);
            }

            // Ensures a non-null return. An empty result is never cached, so the lookup repeats on
            // the next call.
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }

            //保存
            if (!TextUtils.isEmpty(imei) && !imei.equals(savedImei)) {
                NeoLog.i("getImei save= " + imei);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("imei", imei);
                editor.commit();
            }
        }
        return imei;
    }

    /**
     * Above API 22 (LOLLIPOP_MR1) it reads the hardware address of the "wlan0" interface directly;
     * older releases use WifiInfo.
     */
    private static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getMacHighM();
        } else {
            return getMacLowM(context);
        }
    }

    /**
     * Returns "unknown" when Wi-Fi info is missing, empty, or the lookup throws.
     */
    public static String getMacLowM(Context context) {
        String mac = "unknown";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }

            // Also replaces a null from getMacAddress, since TextUtils.isEmpty treats null as
            // empty.
            if (TextUtils.isEmpty(mac)) {
                mac = "unknown";
            }
        } catch (Exception e) {
            NeoLog.e("getMacLowM  " + e.toString());
        }
        NeoLog.i("getMacLowM:" + mac);
        return mac;
    }

    /*
    * 设备唯一标识
    */
    public static String getDeviceId(Context context) {
        // The id is "<number>_<model hash>". The number is the smallest parseable IMEI, or else
        // the Android ID, or else a random UUID stored in "SaveDeviceID".
        long imei = 0;
        List<String> imeiList = getAllImei(context);
        if(imeiList != null && imeiList.size() >0){
            long minid = 0;
            // Takes the minimum of the parseable IMEIs, with 0 meaning "none yet". For example,
            // ["860000000000002", "860000000000001"] gives 860000000000001. A non-numeric entry is
            // skipped.
            for(int i=0;i<imeiList.size();i++){
                String currentImei = imeiList.get(i);
                try{
                    long currentid = Long.parseLong(currentImei);
                    if(minid != 0 && currentid < minid){
                        minid = currentid;
                    }else if (minid == 0){
                        minid = currentid;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // An empty list, or one with no parseable entry, leaves imei at 0, which sends the
            // code to the Android ID path below.
            if(minid != 0){
                imei = minid;
            }
        }else{
            imei = 0;
        }
        
        // hashCode of the model can be negative, giving ids such as "860000000000001_-123456".
        String deviceStr = getDeviceModel();
        if (TextUtils.isEmpty(deviceStr)) {
            deviceStr = getBuildId();
        }

        // fall back to a stored random id when neither model nor build id is known
        if(deviceStr == null){
            SharedPreferences deviceidpreferences = context.getSharedPreferences("SaveDeviceID",
                    Context.MODE_PRIVATE);
            String uuid = deviceidpreferences.getString("uuid","");
            if (uuid != null && !uuid.equals("")) {
            } else {
                uuid = getUUID();
                Editor editor = deviceidpreferences.edit();
                editor.putString("uuid", uuid);
                editor.commit();
            }
            if (uuid != null && !uuid.equals("")) {
                deviceStr = uuid;
            }else{
                deviceStr = "nubia";
            }
        }

        String deviceId = null;
        NeoLog.e("getDeviceId:" + imei +"_" + deviceStr.hashCode());
        // Numeric IMEI ids take precedence. Only when imei is still 0 do the Android ID and then
        // the stored UUID supply the first part.
        if (imei != 0) {
            deviceId = imei +"_" + deviceStr.hashCode();
        } else {
            String androidId = getAndroidId(context);
            if (androidId != null && !androidId.equals("")) {
                deviceId = androidId +"_" + deviceStr.hashCode();
            } else {
                // Reuses the UUID already stored under "uuid" or creates and commits one, so this
                // id stays stable across calls on the same install.
                SharedPreferences deviceidpreferences = context.getSharedPreferences("SaveDeviceID",
                        Context.MODE_PRIVATE);
                String uuid = deviceidpreferences.getString("uuid","");
                if (uuid != null && !uuid.equals("")) {
                } else {
                    uuid = getUUID();
                    Editor editor = deviceidpreferences.edit();
                    editor.putString("uuid", uuid);
                    editor.commit();
                }
                deviceId = uuid +"_" + deviceStr.hashCode();
                
            }
        }
        
        return deviceId;
    }

    /**
     * Writes deviceid only when nothing is stored, or the stored value starts with "0_". A stored
     * id in any other form is never replaced by later calls.
     */
    public static void saveDeviceID(Context context,String deviceid) {
        SharedPreferences deviceidpreferences = context.getSharedPreferences("SaveDeviceID",
                Context.MODE_PRIVATE);
        String DeviceIDs = deviceidpreferences.getString("DeviceIDs","");
        // isHasDeviceID uses the same test, so the two agree on what counts as already saved.
        if(DeviceIDs!=null && !DeviceIDs.equals("") &&!DeviceIDs.startsWith("0_")){
            
        }else{
            //如果之前没有deviceid
            String devices = deviceid;
            Editor editor = deviceidpreferences.edit();
            editor.putString("DeviceIDs", devices);
            editor.commit();
            NeoLog.i("pushtrace", "deviceid is null ,deviceid save success");
        }
    }
    
    /**
     * True only for a stored id that is non-empty and does not start with "0_".
     */
    public static boolean isHasDeviceID(Context context) {
        SharedPreferences deviceidpreferences = context.getSharedPreferences("SaveDeviceID",
                Context.MODE_PRIVATE);
        String DeviceIDs = deviceidpreferences.getString("DeviceIDs","");
        if(DeviceIDs!=null && !DeviceIDs.equals("") &&!DeviceIDs.startsWith("0_")){
            return true;
        }else{
            return false;
        }
    }
    
    public static String getHasSavedDeviceID(Context context) {
        // Unlike isHasDeviceID, this returns a stored value even if it starts with "0_"; it
        // returns null only when the value is absent or empty.
        SharedPreferences deviceidpreferences = context.getSharedPreferences("SaveDeviceID",
                Context.MODE_PRIVATE);
        String DeviceIDs = deviceidpreferences.getString("DeviceIDs","");
        if(DeviceIDs==null || DeviceIDs.equals("")){
            return null;
        }else{
            return DeviceIDs;
        }
    }

    /**
     * Takes a random UUID without dashes, hashes it with getmd5 into 32 uppercase hex characters,
     * and keeps characters 8 to 23. The result is 16 hex characters, or null if hashing failed.
     */
    public static String getUUID() {
        String serial = null;
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String md5 = getmd5(uuid);
        if (md5 != null && md5.length() > 24) {
            // The length test needs more than 24 characters; an MD5 hex string always has 32.
            serial = md5.substring(8, 24);
        }
        return serial;
    }

    /**
     * Settings.Secure.ANDROID_ID through the application context's resolver. It may be null, which
     * getDeviceId and getImei treat as missing.
     */
    private static String getAndroidId(Context context) {
        String androidId = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        NeoLog.i("getAndroidId:" + androidId);
        return androidId;
    }

    private static String getBuildId() {
        return Build.ID;
    }

    /**
     * On Wi-Fi it uses WifiInfo.getIpAddress, otherwise the first octet-packed IPv4 found on the
     * interfaces. Returns 0 when none is found.
     */
    public static int getIpAddress(Context context) {
        int ip = 0;
        if (NetworkUtils.isWifi(context)) {
            ip = getIpFromWifi(context);
        } else {
            ip = getIpFromNetworkInterface();
        }
        NeoLog.i("getIpAddress=" + ip);
        return ip;


    }

    /**
     * Walks every interface and address and keeps the last non-loopback IPv4 seen, so with several
     * interfaces the result depends on enumeration order. Any exception returns what was found so
     * far, or 0.
     */
    private static int getIpFromNetworkInterface() {
        int LocalIpAddress = 0;
        try {
            Enumeration<?> en = null;
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration<?> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr
                            .nextElement();
                    // Inet4Address alone excludes IPv6 addresses, whose 16-byte form bytesToInt
                    // would otherwise read as IPv4.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        LocalIpAddress = bytesToInt(inetAddress.getAddress());
                    }
                }
            }

        } catch (Exception ex) {
            NeoLog.e("getIpFromNetworkInterface  " + ex.toString());
        }
        NeoLog.i("getIpFromNetworkInterface:" + LocalIpAddress);
        return LocalIpAddress;
    }

    private static int bytesToInt(byte[] ip) {
        int result = 0;
        NeoLog.i("bytesToInt length=" + ip.length);
        if (ip.length >= 4) {
            // Each byte is masked after shifting because Java bytes are signed; without the masks
            // 192 (-64) would sign-extend into the upper bits.
            result = ip[3] & 0xFF;
            result |= ((ip[2] << 8) & 0xFF00);
            result |= ((ip[1] << 16) & 0xFF0000);
            result |= ((ip[0] << 24) & 0xFF000000);
        }
        return result;
    }

    /**
     * Returns WifiInfo's own int form of the address, not bytesToInt's, and 0 when not connected
     * or on error.
     */
    private static int getIpFromWifi(Context context) {
        int ip = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ip = wifiInfo.getIpAddress();
            }
        } catch (Exception e) {
            NeoLog.e("getIpFromWifi  " + e.toString());
        }
        NeoLog.i("getIp:" + ip);
        return ip;
    }

    /**
     * Picks the first enabled provider in the order GPS, network, passive, and returns its cached
     * last fix as "latitude" and "longitude". Returns null when no provider is enabled, there is
     * no cached fix, or anything throws, such as a missing location permission.
     */
    public static Map<String, Double> getLocation(Context context) {
        try {
            String locationProvider = null;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            if (providers != null) {
                for (String provider : providers) {
                    NeoLog.i("getLocation provicer=" + provider);
                }
                // Only the single chosen provider is asked. If GPS is enabled but has no cached
                // fix, the network provider is not tried.
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                    locationProvider = LocationManager.PASSIVE_PROVIDER;
                }
            }

            if (locationProvider != null) {
                Location location = lm.getLastKnownLocation(locationProvider);
                if (location != null) {
                    Map<String, Double> loc = new HashMap<String, Double>();
                    loc.put("latitude", location.getLatitude());
                    loc.put("longitude", location.getLongitude());
                    return loc;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Flattens the top-level keys of a JSON object into strings; optString gives nested objects
     * and arrays their JSON text. A null or unparsable input returns an empty map, never null.
     */
    public static Map<String, String> parseExtra(String extra) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(extra);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Formats the "wlan0" hardware address as colon-separated uppercase hex. Returns "" when the
     * interface is missing, which shows up as a caught exception, or when it has no hardware
     * address.
     */
    public static String getMacHighM() {
        StringBuilder buf = new StringBuilder();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            byte[] mac = networkInterface.getHardwareAddress();

            if (mac == null) {
                return "";
            }
            for (byte aMac : mac) {
                // Formatter prints a negative Byte with %X as its unsigned value, so bytes {0xAB,
                // 0x01} give "AB:01:" before the trailing colon is removed.
                buf.append(String.format("%02X:", aMac));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }

        } catch (Exception ex) {
            NeoLog.e("getMacHighM  " + ex.toString());
        }
        NeoLog.i("getMacHighM:" + buf.toString());
        return buf.toString();
    }

    /**
     * Concatenates the decimal hashCodes of the two halves of the name and parses the result as an
     * int. For "ab": "a" hashes to 97 and "b" to 98, giving 9798. A null name gives 0, and so does
     * "", since "00" parses to 0.
     */
    public static int generateNotifyId(String packageName) {
        int id = 0;

        if (packageName != null) {
            try {
                // For odd lengths the second half is one character longer, e.g. "abc" splits into
                // "a" and "bc".
                int firstHalfLength = packageName.length() / 2;
                String localFilename = String.valueOf(packageName.substring(0,
                        firstHalfLength).hashCode());
                id = Integer.parseInt(localFilename
                        + String.valueOf(packageName.substring(firstHalfLength)
                        .hashCode()));
            } catch (Exception e) {
                // Parsing fails whenever the joined digits exceed int range or the second hash is
                // negative, as in "97-123". The id is then the sum of the name's char codes, e.g.
                // "ab" would give 97 + 98 = 195.
                int len = packageName.length();
                for (int i = 0; i < len; i++) {
                    char c = packageName.charAt(i);
                    id += c;
                }
            }
        }
        return id;
    }


    public static int generateActualNotifyId(String packname, int notifyId, int notifyType) {
        // Adds the type and a non-negative notify id to the package base. For example, base 9798,
        // type 2 and id 5 give 9805, and id -1 counts as 0, giving 9800. Different combinations
        // can collide, and the int sum can wrap.
        return generateNotifyId(packname) + notifyType + (notifyId >= 0 ? notifyId : 0);
    }


    /**
     * Uses the device's local time zone through Calendar.getInstance().
     */
    public static boolean isNight() {

        final int HOUR_NIGHT_START = 23;
        final int HOUR_NIGHT_END = 6;

        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(now));

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        NeoLog.e("nighttrace", "isNight " + hour);

        // hour > 22 together with hour < 6 makes the night span 23:00 to 05:59; 06:00 through
        // 22:59 count as day.
        return hour < HOUR_NIGHT_END || hour > (HOUR_NIGHT_START - 1);
    }

    public static boolean isScreenOn(Context context) {
        // PowerManager.isScreenOn, the interactive state of the display.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static boolean isKeyguardLocked(Context context) {
        // Reports the inverse of the screen state from PowerManager and does not query the
        // keyguard.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    /**
     * Reads "ro.build.internal.id" through the hidden SystemProperties.get. An empty value or a
     * reflection failure gives "unKnown", spelled differently from getUiVersion's "unknown".
     */
    public static String getDeviceInternal() {

        String internal = "unKnown";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", new Class[]{String.class, String.class});
            internal = (String) method.invoke(cls, "ro.build.internal.id", "");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(internal)) {
            internal = "unKnown";
        }

        return internal;
    }

    /**
     * Gets the default instance of a platform telephony adapter class by reflection and asks it
     * for the MEID of the preferred SIM slot. Returns null when the class or method is absent or
     * anything throws.
     */
    public static String getMEID(Context context) {
        String meid = null;
        try {
            // The preferred slot comes from a global setting and defaults to 0 when it is unset.
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            NeoLog.i("simtrace", "primarySlot=" + primarySlot);
            Class<?> clz = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
            NeoLog.i("simtrace", "clz=" + clz.getName());
            Method method = clz.getDeclaredMethod("getDefault", null);
            NeoLog.i("simtrace", "method=" + method.getName());
            Object instance = method.invoke(null, null);
            NeoLog.i("simtrace", "instance=" + String.valueOf(instance.getClass()));
            Method getMeidMethod = clz.getDeclaredMethod("getMeid", int.class);
            meid = (String) getMeidMethod.invoke(instance, primarySlot);
            NeoLog.i("simtrace", "meid = " + meid);
        } catch (Exception e) {
            e.printStackTrace();
            NeoLog.i("simtrace", "exceoption=" + e.getMessage());
        }
        return meid;
    }


    /**
     * Returns the distinct non-empty IMEIs from hidden TelephonyManager methods reached by
     * reflection, with the preferred slot first. The list is never null and is empty on any
     * failure, which makes getDeviceId fall back to the Android ID.
     */
    public static List<String> getAllImei(Context context) {
        List<String> allImeis = new ArrayList<String>();
        try {
            //获取当前优先卡槽(卡1：0，卡2：1)
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            NeoLog.i("simtrace", "primarySlot=" + primarySlot);
            Class<?> clz = Class.forName("android.telephony.TelephonyManager");
            NeoLog.i("simtrace", "clz=" + clz.getName());
            Class[] paramType = new Class[1];
            paramType[0] = Context.class;
            Object[] params = new Object[1];
            params[0] = context.getApplicationContext();
            Constructor<?> constructor = clz.getConstructor(paramType);
            Object instance = constructor.newInstance(params);
            NeoLog.i("simtrace", "instance=" + String.valueOf(instance.getClass()));
            Method isMultiSimEnabledMethod = clz.getDeclaredMethod("isMultiSimEnabled", null);
            boolean isMultiSimEnabled = (boolean) isMultiSimEnabledMethod.invoke(instance, null);
            NeoLog.i("simtrace", "isMultiSimEnabled = " + isMultiSimEnabled);
            // Both getImei overloads are looked up before branching, so if either is missing the
            // whole call fails and returns an empty list, even on single-SIM devices.
            Method getImeiMethod1 = clz.getDeclaredMethod("getImei", int.class);
            Method getImeiMethod2 = clz.getDeclaredMethod("getImei", (Class[]) null);
            if (isMultiSimEnabled) {
                String imei1 = (String) getImeiMethod1.invoke(instance, primarySlot);
                if(!TextUtils.isEmpty(imei1)){
                    allImeis.add(imei1);
                }
                // The other slot is 1 when the preferred slot is 0 and 0 otherwise; a duplicate of
                // the first IMEI is skipped.
                String imei2 = (String) getImeiMethod1.invoke(instance, (primarySlot == 0) ? 1 : 0);
                if (!TextUtils.isEmpty(imei2) && !allImeis.contains(imei2)) {
                    allImeis.add(imei2);
                }
            } else {
                String imei = (String) getImeiMethod2.invoke(instance, (Object[]) null);
                if (!TextUtils.isEmpty(imei) && !allImeis.contains(imei)) {
                    allImeis.add(imei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NeoLog.i("simtrace", "exceoption=" + e.getMessage());
        }
        return allImeis;
    }

    /**
     * MD5 of the input's platform-default-charset bytes, as 32 uppercase hex characters. A null
     * input or a missing algorithm prints the error and returns null.
     */
    public static String getmd5(String sInput) {

        String algorithm = "MD5";

        char[] encodeChars = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        MessageDigest messageDigest = null;

        try {

            byte[] input = sInput.getBytes();

            messageDigest = MessageDigest.getInstance(algorithm);

            messageDigest.update(input);

            byte[] output = messageDigest.digest();

            int encodeLen = output.length;

            char[] encodeData = new char[encodeLen * 2];

            int cnt = 0;

            for (int i = 0; i < encodeLen; i++) {

                byte b = output[i];

                // The byte is sign-extended to an int first, but masking after the unsigned shift
                // keeps only the high nibble. For 0xA5 (-91), 0xFFFFFFA5 >>> 4 & 0xF gives 0xA,
                // then b & 0xF gives 0x5, producing "A5".
                encodeData[cnt++] = encodeChars[b >>> 4 & 0xF];

                encodeData[cnt++] = encodeChars[b & 0xF];

            }

            return new String(encodeData);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }
    /**
     * Increments the "can_not_connect_count" counter in "nubiapush_extra" by reading and then
     * writing it. Two concurrent calls can both read the same count.
     */
    public static void  addCanNotConnect(Context context){
        SharedPreferences preferences = context.getSharedPreferences("nubiapush_extra",
                Context.MODE_PRIVATE);
        int count = preferences.getInt("can_not_connect_count",0);
        Editor edit = preferences.edit();
        edit.putInt("can_not_connect_count", count+1);
        edit.commit(); 
    }
    
    /**
     * Resets the counter to 0; getCanNotConnect also reports 0 before the first increment.
     */
    public static void clearCanNotConnect(Context context){
        SharedPreferences preferences = context.getSharedPreferences("nubiapush_extra",
                Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putInt("can_not_connect_count", 0);
        edit.commit();
    }
    
    /**
     * Returns the number of increments since the last clear, defaulting to 0.
     */
    public static int getCanNotConnect(Context context){
        SharedPreferences preferences = context.getSharedPreferences("nubiapush_extra",
                Context.MODE_PRIVATE);
        return preferences.getInt("can_not_connect_count",0);
    }
}
