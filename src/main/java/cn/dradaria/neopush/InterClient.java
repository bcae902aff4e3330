/*
 * Sends commands to a separate push service by starting it with explicit intents whose action is
 * SEND_COMMAND and whose extras carry a "command" name, the package name and usually a
 * registration id. Registration either reuses an id saved in the "SaveReg" preferences and sends
 * "active", or generates a new id and sends "register_app" after a short delay on the main thread.
 * setAlias, setTopic and getSubscribeTopics throttle bursts with process-wide counters measured
 * against times read from InterSDKPrefEditor. Each command that changes state is recorded through
 * InterSDKPrefEditor after the service is started. Most public calls wrap their work in
 * AppUtil.addWhiteList and AppUtil.resumeWhiteList.
 */
package cn.dradaria.neopush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InterClient {
    /**
     * Counts setAlias calls made within INTERVAL of the stored alias time; being static, it is
     * shared by every packageName in the process and starts again at zero when the process
     * restarts.
     */
    private static long SetAliasCount = 0;
    /**
     * Same burst counter for setTopic, compared against topicSubscribeTime.
     */
    private static long setTopicCount = 0;
    /**
     * Same burst counter for getSubscribeTopics, compared against topicGetTime.
     */
    private static long getSubscribeTopicsCount = 0;
    /**
     * Throttle window in milliseconds: 20 * 1000 = 20,000 ms.
     */
    private static final long INTERVAL = 20 * 1000;
    /**
     * Once a counter has reached this value inside the window, the call is refused with result 1.
     */
    private static final long MAXCOUNT = 50;

    /**
     * A single worker thread, so unRegisterPush tasks run one at a time in submission order and
     * off the caller's thread.
     */
    static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Registers or reactivates packageName with the push service after scheduling an upgrade check
     * and uploading version info. Any Exception, including the IllegalArgumentException from a
     * null check, is swallowed, and the whitelist is resumed at the end either way.
     */
    public static void registerPush(final Context context,final String packageName, final String appId,
                          final String appKey, List<String> topics,String alias) {
        AppUtil.addWhiteList();
        try {
            // requestUpgrade only schedules a delayed broadcast and uploadAppInfo catches its own
            // exceptions, so neither of them stops registration.
            requestUpgrade(context);
            uploadAppInfo(context);
        // When this is true and the installed push service has a version code of at least 153, the
        // stored reg id decides between "active" and a new registration; with a lower code,
        // including 0 when the package is missing, it registers anew.
        if (AppUtil.shouldUseNubiaPush(context)) {
            if (getPackageCode(context,"cn.dradaria.neopush") >= 153) {
                InterSDKUtils.checkNull(context, "context");
                InterSDKUtils.checkNull(appId, "appId");
                InterSDKUtils.checkNull(appKey, "appKey");
                final Context appContext = context.getApplicationContext();
                // An empty default means no earlier registration has been saved, which sends the
                // call down the fresh-registration path.
                SharedPreferences sValues = context.getSharedPreferences("SaveReg",
                        Context.MODE_PRIVATE);
                String reg_id = sValues.getString("RegID", "");
                if (reg_id == null || reg_id.equals("")) {
                    register(context,packageName,appId,appKey,topics,alias);
                } else {
                    // Reactivation path: the saved reg id goes out with command "active" together
                    // with appId, appKey, alias and topics, so the service can refresh them
                    // without a new id.
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "active");
                    bundle.putString("package_name", packageName);
                    bundle.putString("reg_id", reg_id);
                    bundle.putString("appId", appId);
                    bundle.putString("appKey", appKey);
                    bundle.putString("alias", alias);
                    // Topics travel as one JSON string built by InterSDKUtils, the same format
                    // used by register and setTopic.
                    String topic = InterSDKUtils.generateTopicListToJSON(topics);
                    bundle.putString("topics",topic);
                    // The extras also carry an int keyed by the package name itself, set to 206
                    // here and in register.
                    bundle.putInt(packageName, 206);
                    intent.putExtras(bundle);
                    NeoLog.i("SendActive push = "+intent.getComponent().getPackageName()+"   regid  "+reg_id);
                    // The component comes from AppUtil, so the intent reaches only that service
                    // and not any other handler of the action.
                    appContext.startService(intent);
                }
            } else {
                register(context,packageName,appId,appKey,topics,alias);
            }
        } else {
            // This branch repeats the same stored-id logic without the version check.
            InterSDKUtils.checkNull(context, "context");
            InterSDKUtils.checkNull(appId, "appId");
            InterSDKUtils.checkNull(appKey, "appKey");
            final Context appContext = context.getApplicationContext();
            SharedPreferences sValues = context.getSharedPreferences("SaveReg",
                    Context.MODE_PRIVATE);
                String reg_id = sValues.getString("RegID", "");
                if (reg_id == null || reg_id.equals("")) {
                    register(context,packageName,appId,appKey,topics,alias);
                } else {
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "active");
                    bundle.putString("package_name", packageName);
                    bundle.putString("reg_id", reg_id);
                    bundle.putString("appId", appId);
                    bundle.putString("appKey", appKey);
                    bundle.putString("alias", alias);
                    String topic = InterSDKUtils.generateTopicListToJSON(topics);
                    bundle.putString("topics",topic);
                    bundle.putInt(packageName, 206);
                    intent.putExtras(bundle);
                    NeoLog.i("SendActive push = "+intent.getComponent().getPackageName()+"   regid  "+reg_id);
                    appContext.startService(intent);
                }
        }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        // Runs after the try whether the body finished or an exception was swallowed; the delayed
        // task in register manages the whitelist on its own.
        AppUtil.resumeWhiteList();
    }

    /**
     * Generates a new reg id and sends "register_app" from a task posted to the main thread. Null
     * checks run here synchronously, so a null argument throws back into the caller before
     * anything is posted.
     */
    private static void register(final Context context,final String packageName, final String appId,
                          final String appKey, List<String> topics,String alias) {
        InterSDKUtils.checkNull(context, "context");
        InterSDKUtils.checkNull(appId, "appId");
        InterSDKUtils.checkNull(appKey, "appKey");
        final Context appContext = context.getApplicationContext();
        // The task runs about 30 ms later on the main thread, after registerPush has returned and
        // already resumed the whitelist, which is why the task adds and resumes it again itself.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtil.addWhiteList();
                    // A new id is generated from appId and appKey on every call, so calling
                    // register twice sends two different registrations.
                    String regId = InterSDKUtils.generateRegId(appContext, appId, appKey);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "register_app");
                    bundle.putString("appId", appId);
                    bundle.putString("appKey", appKey);
                    bundle.putString("package_name", packageName);
                    bundle.putString("reg_id", regId);
                    bundle.putString("alias", alias);
                    bundle.putInt(packageName, 206);
                    String topic = InterSDKUtils.generateTopicListToJSON(topics);
                    bundle.putString("topics",topic);
                    intent.putExtras(bundle);
                    NeoLog.i("register push = "+intent.getComponent().getPackageName()+"   regid  "+regId);
                    appContext.startService(intent);
                    // The registration is saved only after startService returns; if any earlier
                    // step throws, the catch resumes the whitelist and nothing is recorded.
                    InterSDKPrefEditor.registerApp(context, appId, regId, appKey, packageName);
                    AppUtil.resumeWhiteList();
                } catch (Exception e) {
                    AppUtil.resumeWhiteList();
                }
            }
        }, 30);
    }

    /**
     * Clears the saved id and, when a valid registration exists, asks the service to unregister;
     * all work happens on the executor thread, so the call returns before any of it is done.
     */
    public static void unRegisterPush(final Context context,final String packageName) {
        try {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InterSDKUtils.checkNull(context, "context");
                        SharedPreferences sValues = context.getSharedPreferences("SaveReg",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor sEditor = sValues.edit();
                        // The "SaveReg" id is cleared first, so the next registerPush takes the
                        // fresh-registration path even when no unregister command is sent below;
                        // commit writes synchronously, which is acceptable on this worker thread.
                        sEditor.putString("RegID", "");
                        sEditor.commit();
                        NeoLog.i("luzhi","clear regid");
                        // The id sent to the service comes from InterSDKPrefEditor, not from the
                        // "SaveReg" value cleared above.
                        String regId = InterSDKPrefEditor.getRegId(context, packageName);
                        // Sends only when checkRegId returns false, the result the other commands
                        // treat as a usable id, and a registration time greater than zero is
                        // stored for this package.
                        if (!InterSDKUtils.checkRegId(context, "unregister_app", regId, packageName)
                                && InterSDKPrefEditor.appRegisterTime(context, packageName) > 0) {
                            final Context appContext = context.getApplicationContext();
                            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                            intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                            Bundle bundle = new Bundle();
                            bundle.putString("command", "unregister_app");
                            bundle.putString("package_name", packageName);
                            bundle.putString("reg_id", regId);
                            intent.putExtras(bundle);
                            appContext.startService(intent);
                            InterSDKPrefEditor.unregisterPush(context, packageName);
                        }
                    } catch (IllegalArgumentException e) {
                        NeoLog.i("luzhi","UnregisterPush context is null");
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * @param context
     * @return 0 表示正常发送命令
     * -1 表示regid 发生错误
     * 1 表示由于频繁setAlias 取消此次操作
     */
    public static int setAlias(Context context, String alias, String packageName) {
        int result;
        try {
            AppUtil.addWhiteList();
            InterSDKUtils.checkNull(context, "context");
            InterSDKUtils.checkNull(alias, "alias");
            String regId = InterSDKPrefEditor.getRegId(context, packageName);
            // A true result from checkRegId means the reg id is unusable, so the call returns -1
            // without contacting the service.
            if (InterSDKUtils.checkRegId(context, "set_alias", regId, packageName)) {
                AppUtil.resumeWhiteList();
                return -1;
            } else {
                // Refusal needs both conditions: the stored alias time is no more than 20,000 ms
                // old and at least 50 calls have been counted.
                if ((System.currentTimeMillis() -
                        InterSDKPrefEditor.aliasSetTime(context, packageName)) <=
                        INTERVAL && SetAliasCount >= MAXCOUNT) {
                    AppUtil.resumeWhiteList();
                    return 1;
                } else {
                    // Inside the window the counter grows by one, otherwise it drops to 0; at
                    // exactly 20,000 ms the test above still applies but this one resets, since
                    // one uses <= and this one uses <.
                    if (System.currentTimeMillis() -
                            InterSDKPrefEditor.aliasSetTime(context, packageName) < INTERVAL) {
                        SetAliasCount++;
                    } else {
                        SetAliasCount = 0;
                    }
                    final Context appContext = context.getApplicationContext();
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "set_alias");
                    bundle.putString("package_name", packageName);
                    bundle.putString("alias", alias);
                    bundle.putString("reg_id", regId);
                    intent.putExtras(bundle);
                    appContext.startService(intent);
                    // The local record is updated only after the command has been handed to the
                    // service.
                    InterSDKPrefEditor.setAlias(context, alias, packageName);
                    result = 0;
                }
            }
        } catch (IllegalArgumentException e) {
            NeoLog.e("luzhi", "Illegal param………………………………………………");
            result = 2;
        }
        // The early returns above call resumeWhiteList themselves because they skip this line.
        AppUtil.resumeWhiteList();
        return result;
    }

    /**
     * @param context
     * @param topic   the string that subscribe
     * @return 0 表示正常发送命令
     * -1 表示regid 发生错误
     * 1 表示由于越过频率上限取消操作
     * 2 表示参数错误
     */
    public static int setTopic(Context context, List<String> topic, String packageName) {
        int result;
        try {
            AppUtil.addWhiteList();
            InterSDKUtils.checkNull(context, "context");
            InterSDKUtils.checkNull(topic, "topic");
            InterSDKUtils.checkTopicList(topic);
            String regId = InterSDKPrefEditor.getRegId(context, packageName);
            if (InterSDKUtils.checkRegId(context, "set_topic", regId, packageName)) {
                AppUtil.resumeWhiteList();
                return -1;
            } else {
                if (((System.currentTimeMillis() -
                        InterSDKPrefEditor.topicSubscribeTime(context, packageName)) <= INTERVAL
                        && setTopicCount >= MAXCOUNT) || topic.size() <= 0) {
                    AppUtil.resumeWhiteList();
                    return 1;
                } else {
                    if (System.currentTimeMillis() -
                            InterSDKPrefEditor.topicSubscribeTime(context, packageName) < INTERVAL) {
                        setTopicCount++;
                    } else {
                        setTopicCount = 0;
                    }
                    final Context appContext = context.getApplicationContext();
                    String topics = InterSDKUtils.generateTopicListToJSON(topic);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "set_topic");
                    bundle.putString("package_name", packageName);
                    bundle.putString("topics", topics);
                    // The reg id is read from InterSDKPrefEditor a second time here rather than
                    // reusing regId.
                    bundle.putString("reg_id", InterSDKPrefEditor.getRegId(context, packageName));
                    intent.putExtras(bundle);
                    appContext.startService(intent);
                    InterSDKPrefEditor.setTopic(context, topic, packageName);
                    result = 0;
                }
            }
        } catch (IllegalArgumentException e) {
            NeoLog.e("luzhi", "Illegal param………………………………………………");
            result = 2;
        }
        AppUtil.resumeWhiteList();
        return result;
    }

    /**
     * @param context
     * @param topic
     * @return 0 表示正常发送命令
     * -1 表示regid 发生错误
     * 1 表示由于越过频率上限取消操作
     * 2 表示参数错误
     */
    public static int unsetTopic(Context context, List<String> topic, String packageName) {
        int result;
        try {
            AppUtil.addWhiteList();
            InterSDKUtils.checkNull(context, "context");
            InterSDKUtils.checkNull(topic, "topic");
            InterSDKUtils.checkTopicList(topic);
            String regId = InterSDKPrefEditor.getRegId(context, packageName);
            if (InterSDKUtils.checkRegId(context, "unset_topic", regId, packageName)) {
                AppUtil.resumeWhiteList();
                return -1;
            } else if (((InterSDKPrefEditor.topicSubscribeTime(context, packageName) <= 0) &&
                    (InterSDKPrefEditor.topicGetTime(context, packageName) >= 0)) || topic.size() <= 0) {
                AppUtil.resumeWhiteList();
                return 1;
            } else {
                final Context appContext = context.getApplicationContext();
                String topics = InterSDKUtils.generateTopicListToJSON(topic);
                Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                Bundle bundle = new Bundle();
                bundle.putString("command", "unset_topic");
                bundle.putString("package_name", packageName);
                bundle.putString("topics", topics);
                bundle.putString("reg_id", regId);
                intent.putExtras(bundle);
                appContext.startService(intent);
                InterSDKPrefEditor.unsetTopic(context, topic, packageName);
                result = 0;
            }
        } catch (IllegalArgumentException e) {
            NeoLog.e("luzhi", "Illegal param………………………………………………");
            result = 2;
        }
        AppUtil.resumeWhiteList();
        return result;
    }

    /**
     * @param context
     * @return 0 表示正常发送命令
     * -1 表示regid 发生错误
     * 1 表示由于越过频率上限取消操作
     */
    public static int getSubscribeTopics(Context context, String packageName) {
        int result;
        try {
            AppUtil.addWhiteList();
            InterSDKUtils.checkNull(context, "context");
            String regId = InterSDKPrefEditor.getRegId(context, packageName);
            if (InterSDKUtils.checkRegId(context, "getTopics", regId, packageName)) {
                AppUtil.resumeWhiteList();
                return -1;
            } else if ((System.currentTimeMillis() -
                    InterSDKPrefEditor.topicGetTime(context, packageName)) <= INTERVAL &&
                    getSubscribeTopicsCount >= MAXCOUNT) {
                AppUtil.resumeWhiteList();
                return 1;
            } else {
                if (System.currentTimeMillis() -
                        InterSDKPrefEditor.topicGetTime(context, packageName) < INTERVAL) {
                    getSubscribeTopicsCount++;
                } else {
                    getSubscribeTopicsCount = 0;
                }
                final Context appContext = context.getApplicationContext();
                Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                Bundle bundle = new Bundle();
                bundle.putString("command", "getTopics");
                bundle.putString("package_name", packageName);
                bundle.putString("reg_id", regId);
                intent.putExtras(bundle);
                appContext.startService(intent);
                InterSDKPrefEditor.getTopics(context, packageName);
                result = 0;
            }
        } catch (Exception e) {
            result =  2;
        }
        AppUtil.resumeWhiteList();
        return result;
    }

    /**
     * Reports a click on a pass-through message with command "send_click": the message fields are
     * built in one Bundle and then copied next to the command into the intent extras. Only
     * IllegalArgumentException is caught, and it is only logged.
     */
    public static void onPassThroughMessageClick(Context context, long messageId, String packageName){
        try {
            InterSDKUtils.checkNull(context, "context");
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageName);
            bundle.putLong("message_id", messageId);
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle bd = new Bundle();
            bd.putString("command", "send_click");
            bd.putAll(bundle);
            intent.putExtras(bd);
            // The service is started through the caller's context, while the component was
            // resolved from the application context.
            context.startService(intent);
        } catch (IllegalArgumentException e){
            NeoLog.e("luzhi","Illegal param………………………………………………");
        }
    }

    /**
     * Reports that a message was shown with command "show", always using the caller's own package
     * name; every exception is ignored.
     */
    private static void sendShowMessage(Context context, long messageId){
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("message_id", messageId);
            bundle.putString("package_name", context.getPackageName());
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle b = new Bundle();
            b.putString("command", "show");
            b.putAll(bundle);
            intent.putExtras(b);
            context.startService(intent);
        }catch (Exception e){

        }
    }

    /**
     * Returns true when more than 10,000 ms separate now from the last stored registration
     * request. Math.abs makes a stored time in the future count by its distance too; for example,
     * 4,000 ms gives false and 12,000 ms gives true.
     */
    private static boolean shouldSendRegRequest(Context context, String packageName, String appId) {
        boolean ret = false;
        NeoLog.i("luzhi", "当前时间" + System.currentTimeMillis()+"       上次注册时间"+
                InterSDKPrefEditor.getLastRegRequestTime(context, packageName, appId));
                if (Math.abs(System.currentTimeMillis() - InterSDKPrefEditor.getLastRegRequestTime(context, packageName, appId)) > 10 * 1000) {
                    ret = true;
                }

        return ret;
    }

    /**
     * Returns the installed version code, or 0 when the package is not found, which callers then
     * treat as lower than every threshold they test.
     */
    private static int getPackageCode(Context context,String packageName){
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        int versionCode = 0;
        packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 16384);
            versionCode = packageInfo.versionCode;
            NeoLog.i("luzhi","neopush packageinfo  "+packageInfo.versionCode+"   "+packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static void uploadAppInfo(Context context){
        try {
            AppUtil.UploadVersion(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Schedules a CHECK_UPDATE broadcast when the push service version falls in a set range and
     * the last request is more than a week old; a null context does nothing.
     */
    private static void requestUpgrade(final Context context){
        if(context != null){
            final int codeversion = getPackageCode(context,"cn.dradaria.neopush");
            // Example: code 150 with the last request eight days ago qualifies, while code 152,
            // 118 or 160 does not; seven days is 604,800,000 ms, which still fits in an int.
            if(codeversion <= 155 && codeversion >= 119 && codeversion != 152
                    &&(System.currentTimeMillis()-
                    AppUtil.getLastRequestUpdateTime(context))> 7 * 24 * 60 * 60 * 1000 ){
                // The request time is stored before the broadcast is scheduled, so another call
                // within the next week does nothing even if the delayed broadcast never runs.
                AppUtil.setRequestUpdateTime(context);
                Handler handler = new Handler(context.getMainLooper());
                // Fires 60,000 ms later on the main thread, and any exception while sending is
                // ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Intent data = new Intent();
                            data.setAction("cn.dradaria.neopush.CHECK_UPDATE");
                            NeoLog.i("luzhi","luzhi have send update broadcast");
                            // The version is read again at send time, and the data URI is added
                            // only for code 124 or above.
                            if(getPackageCode(context,"cn.dradaria.neopush") >= 124)
                                data.setData(Uri.parse("package://"));
                            context.sendBroadcast(data);
                        }catch (Exception e){

                        }
                    }
                }, 60 * 1000);
            }
        }
    }

    /**
     * Pokes the push service with a "send_ping" intent sent to the same explicit component; a null
     * context is a no-op and exceptions are ignored.
     */
    public static void makePushActive(Context context){
        if(context != null){
            try {
                Intent intent = new Intent("send_ping");
                intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
                context.startService(intent);
            }catch (Exception e){
            }
        }
    }

    /**
     * Returns the reg id stored by InterSDKPrefEditor, or null when the context is null or the
     * lookup throws.
     */
    public static String getRegId(Context context, String pkgName){
        String regId = null;
        if(context != null){
            try {
                regId = InterSDKPrefEditor.getRegId(context,pkgName);
            }catch (Exception e){
            }
        }

        return regId;
    }
}
