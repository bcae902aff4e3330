/*
 * Receives a batch of pushed messages, caches each unexpired one through MessageDbHelper, and
 * shows the ones due now in one of three ways: as a click forwarded to the target app's SDK
 * service, as a system notification, or as a launcher icon mark. handlePublishMessage caches in a
 * first pass and shows in a second pass, then asks the push service to re-read the database. Every
 * show first goes through getSdkVersion, which may bind to the target package's SDK service with a
 * one-second timeout and stores its version in the reg_apps preferences before calling back. The
 * callback builds the notification, points its click and delete PendingIntents back at the push
 * service, posts it, records its id and marks the message as handled.
 */
package cn.dradaria.neopush.commons;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.MsgNotifyContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.utils.CommonUtils;
import cn.dradaria.neopush.service.aidl.IPushMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds only constants; shared state lives in
 * MessageDbHelper, the reg_apps preferences and the system notification manager, so calls from
 * several threads meet there rather than here.
 */
@SuppressLint("NewApi")
public class PublishMessageHandler {

    /**
     * Bundle keys and the call method name sent to the launcher provider by beginnotifyBreathIcon.
     */
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_CLASS_NAME = "className";
    private static final String METHOD_FANCY_ICON = "fancyIcon";
    /**
     * Authority of the provider that receives the icon-mark call; ContentResolver.call throws if
     * no such provider is installed, and beginnotifyBreathIcon catches that.
     */
    private static final Uri mUri = Uri.parse("content://cn.dradaria.launcher.unreadMark");

    /**
     * Makes two passes over the same list. The first pass caches every unexpired message and
     * changes its fields in place; the second pass reads those changed fields to decide what to
     * show at once. Both passes use messageNum as the loop bound, so the list must hold at least
     * that many entries. A null list or a count of zero skips both passes but the push service is
     * still pinged.
     */
    public static void handlePublishMessage(Context context, PublishMsg.Publish publish) {
        ArrayList<MessageContent> msgs = publish.getMsgs();
        int messageNum = publish.getMessageNum();

        if (msgs != null && messageNum > 0) {
            //缓存起来
            for (int i = 0; i < messageNum; i++) {
                MessageContent mess = msgs.get(i);
                NeoLog.i("pushdebug",  "overdateTime " + mess.overDatetime + " randomTime " + mess.randomTime);
                // overDatetime is in seconds and 0 means no expiry; a message whose overDatetime
                // is one second in the past is neither cached nor shown.
                if (0 == mess.overDatetime || mess.overDatetime >= System.currentTimeMillis() / 1000) {
                    // Sound and vibration are allowed only when the same package, notify id and
                    // type last posted more than a minute ago.
                    boolean shouldUseSoundOrVibrate = shouldUseSoundOrVibrate(context, mess);//是否使用声音震动
                    NeoLog.i("pushdebug", "showtime " + mess.showtime);
                    boolean needReturn2Server;
                    // Due now when showtime is 0 or less than 60 seconds ahead; a showtime in the
                    // past gives a negative difference and counts as due. With showtime now+30
                    // this branch runs, with now+120 the else branch stores it for later.
                    if (mess.showtime == 0 || (mess.showtime - System.currentTimeMillis() / 1000) < 60) {
                        NeoLog.i("pushdebug", "立即推送  " + mess.showtime);
                        // A positive randomTime delays the show time by a random whole number of
                        // seconds in [0, randomTime). With showtime 0 and randomTime 300 the new
                        // showtime is now plus 0 to 299 seconds, and the second pass will not show
                        // it because its randomTime is not 0.
                        if (mess.randomTime>0) {
                            if ( mess.showtime == 0) {
                                mess.showtime = (long) ((System.currentTimeMillis() / 1000) + (Math.random() * mess.randomTime));
                            } else {
                                mess.showtime = (long) (mess.showtime + (Math.random() * mess.randomTime));
                            }
                        }
                        // The boolean from the cache call goes into needReturn2Server; when it is
                        // false the message is flagged as already pushed below, which makes the
                        // second pass skip it.
                        needReturn2Server = MessageDbHelper.cacheNewMessage(context, mess);
                    } else {
                        NeoLog.i("pushdebug",  "大于一分钟，存储");
                        // A message due later keeps its own showtime but still gets the same
                        // random delay added when randomTime is positive.
                        if (mess.randomTime>0) {
                            mess.showtime = (long) (mess.showtime + (Math.random() * mess.randomTime));
                        }
                        needReturn2Server = MessageDbHelper.cacheNewMessage(context, mess);
                    }
                    if (!needReturn2Server) {
                        mess.setisAlreadypush(true);
                    }
                    if(shouldUseSoundOrVibrate){
                        mess.setShouldUseSoundOrVibrate(true);
                    }
                    if (shouldUseSoundOrVibrate||!needReturn2Server){
                        msgs.set(i, mess);
                    }
                }
            }
        }

        // Shows only messages that are unexpired, due within 60 seconds, carry no random delay and
        // were not flagged in the first pass. Messages with a random delay are left to the
        // database query triggered at the end.
        if (msgs != null && messageNum > 0) {
            //立即推送消息
            for (int i = 0; i < messageNum; i++) {
                MessageContent mess = msgs.get(i);
                NeoLog.i("pushdebug", "overdateTime " + mess.overDatetime + " randomTime " + mess.randomTime);
                if ((0 == mess.overDatetime || mess.overDatetime >= System.currentTimeMillis() / 1000) && (mess.showtime == 0 || (mess.showtime - System.currentTimeMillis() / 1000) < 60)) {
                    NeoLog.i("pushdebug", "立即推送  " + mess.showtime);
                    if (mess.randomTime == 0 && !mess.isAlreadypush) {
                        showMessage(context, mess, mess.shouldUseSoundOrVibrate);
                    }
                }
            }
        }
        // Runs even when nothing was shown, so the push service re-reads the cache after every
        // batch.
        NotifyToQueryData(context);
    }

    /**
     * Dispatches on the message type: pass-through messages go to the target app's SDK service,
     * the six notification types go to notifyMessage, and any other type does nothing. The caller
     * decides whether sound or vibration may be used.
     */
    public static void showMessage(Context context, MessageContent publish, boolean shouldUseSoundOrVibrate) {
        NeoLog.i("pushdebug_nubia_push", "showMessage MessageContent=" + publish.toString());
        switch (publish.type) {
            case PublishMsg.Publish.PASS_THROUGH_MESSAGE:
                passthroughMessage(context, publish);
                break;
            case PublishMsg.Publish.DEFAULT_NOTIFICATION_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_LAUNCH_APP:
            case PublishMsg.Publish.NOTIFICATION_LAUNCH_ACTIVITY:
            case PublishMsg.Publish.NOTIFICATION_BREATH_ICON:
                notifyMessage(context, shouldUseSoundOrVibrate, publish);
                break;
        }
    }

    /**
     * Starts the push service through its explicit component with action SHOULD_QUERY_DATABASE; a
     * null context skips it.
     */
    private static void NotifyToQueryData(Context context) {
        if(context!=null){
            Intent notifyIntent = new Intent("SHOULD_QUERY_DATABASE");
            notifyIntent.setComponent(AppUtil.getPushServiceComponentName(context));
            context.startService(notifyIntent);
        }
    }

    /**
     * Same dispatch as showMessage without its log line; neither method writes the message to the
     * cache.
     */
    public static void showMessageNotCache(Context context, MessageContent messbean, boolean shouldUseSoundOrVibrate) {
        switch (messbean.type) {
            case PublishMsg.Publish.PASS_THROUGH_MESSAGE:
                passthroughMessage(context, messbean);
                break;
            case PublishMsg.Publish.DEFAULT_NOTIFICATION_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE:
            case PublishMsg.Publish.NOTIFICATION_LAUNCH_APP:
            case PublishMsg.Publish.NOTIFICATION_LAUNCH_ACTIVITY:
            case PublishMsg.Publish.NOTIFICATION_BREATH_ICON:
                notifyMessage(context, shouldUseSoundOrVibrate, messbean);
                break;
        }
    }


    /**
     * Binds to the target app's SDK service without first checking that it is declared or running,
     * then starts the push service with CLICK_SDK_APP_BROADCAST, message_type 7 and the message's
     * id, package and type. The intent is sent from the handler callback, after the bind succeeds
     * or the one-second timeout fires.
     */
    private static void passthroughMessage(Context context,
                                           MessageContent publish) {
        getSdkVersion(context, publish.packageName, false, new getVersionListener(){

            @Override
            public void complete(boolean hassdk) {
                //通知sdk方 点击了app
                Intent intent = new Intent("CLICK_SDK_APP_BROADCAST");
                intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
                intent.putExtra("message_id", publish.messageId);
                intent.putExtra("message_type", 7);
                intent.putExtra("package_name", publish.packageName);
                intent.putExtra("message_sub_type",publish.type);
                context.startService(intent);
            }
        });
    }

    /**
     * Checks whether the target declares the SDK service and, when the app is running, reads its
     * version first; the callback then sends type 7 to the launcher icon mark and every other type
     * to beginnotify. The callback runs at once when the app is not running, otherwise after the
     * bind or the timeout. Exceptions from either path are printed and dropped, so callers never
     * see a failure.
     */
    private static void notifyMessage(final Context context, final boolean shouldUseSoundOrVibrate, final MessageContent publish) {
        getSdkVersion(context, publish.packageName, true, new getVersionListener(){

            @Override
            public void complete(boolean hassdk) {
                try {
                    NeoLog.i("PublishMessageHandler", "notifyMessage publish.type:" + publish.type);
                    if (7 != publish.type) {
                        beginnotify(context, shouldUseSoundOrVibrate, publish, hassdk);
                    } else {
                        beginnotifyBreathIcon(context, publish);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the "uri" string of the extra JSON, or an empty string when extra does not parse or
     * has no such key.
     */
    private static String getDeeplinkUri(String extra) {
		String uri = "";
		try {
			JSONObject json = new JSONObject(extra);
			uri = json.getString("uri");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}
    
    /**
     * Red is used when the key is missing, the JSON is bad or the color fails to parse. The int
     * becomes hex before parsing. For example, 16711680 gives "ff0000", which parses to opaque
     * red. 0xFF00FF00 gives "ff00ff00", which is read as ARGB. 255 gives "0000ff", which parses
     * to opaque blue.
     */
    private static int getBgColor(String extra) {
		int bgcolor = Color.RED;
		try {
			JSONObject json = new JSONObject(extra);
			if (json.has("bgcolor")) {
				int color = json.getInt("bgcolor");
				NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon getBgColor color:" + Color.RED);
				String hexString = String.format((color >>> 24) == 0 ? "%06x" : "%08x", color);
				NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon getBgColor :" + hexString);
				bgcolor = Color.parseColor("#" + hexString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bgcolor;
	}
    
    /**
     * Asks the launcher provider to mark the app icon through the "fancyIcon" call. Expiry here is
     * compared in milliseconds. An overDatetime of 0 never expires, so the provider is called for
     * it.
     */
    private static void beginnotifyBreathIcon(Context context, MessageContent publish) {
    	try {
	    	Bundle bundle = new Bundle();
			bundle.putString(EXTRA_PACKAGE_NAME, publish.packageName);
			final String clsName = CommonUtils.getLauncherActivityNameByPackageName(context, publish.packageName);
			bundle.putString(EXTRA_CLASS_NAME, clsName);
			bundle.putString("msg", publish.title);
			bundle.putBoolean("end", false);
			bundle.putLong("pushId", publish.messageId);
			final int bgColor = getBgColor(publish.extra);
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon bgcolor:" + bgColor);
			bundle.putInt("bgColor", bgColor);
			String type = getIconShowType(publish);
			// icon_show_type becomes displayStyle: "1" gives 1, "2" gives 0, and anything else,
			// including the empty string returned when the key is missing, gives 1.
			final int displayStyle = "1".equals(type) ? 1 : "2".equals(type) ? 0 : 1;
			bundle.putInt("displayStyle", displayStyle);
			String uri = getDeeplinkUri(publish.extra);
			if (TextUtils.isEmpty(uri)) {
				uri = "";
			}
			bundle.putString("deepLink", uri);
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon publish.packageName:" + publish.packageName
					+ ",clsName:" + clsName);
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon uri:" + uri + ",publish.messageId:"
					+ publish.messageId);
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon type:" + type + ",displayStyle:" + displayStyle);
			// overDatetime is in seconds and the provider gets milliseconds, so 1000 becomes
			// 1000000 while 0 stays 0.
			long endtime = publish.overDatetime * 1000;
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon overDatetime:" + endtime);
			boolean isinstall = AppUtil.isAppInstall(context, publish.packageName);
			NeoLog.i("PublishMessageHandler", "beginnotifyBreathIcon isinstall:" + isinstall);
			// An expired mark is never sent to the provider; the message is only marked as
			// handled, and the return skips the mark after the try block.
			if (publish.overDatetime != 0 && (publish.overDatetime * 1000) < System.currentTimeMillis()) {
				NeoLog.e("PublishMessageHandler", "beginnotifyBreathIcon overDatetime");
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("message_id", publish.messageId);
				paramsMap.put("message_package_name", publish.packageName);
				paramsMap.put("end_time", endtime);
				paramsMap.put("msg_event_name", "overtime");
				paramsMap.put("icon_show_type", type);
				paramsMap.put("package_install", isinstall);
				MessageDbHelper.notifyMessage(context, publish.messageId);
				return;
			}
				bundle.putLong("endTime",endtime);
				// Sends the bundle with "push_banner" as the call argument; the returned bundle is
				// not read, and a failure lands in the catch below.
				context.getContentResolver().call(mUri, METHOD_FANCY_ICON, "push_banner", bundle);

				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("message_id", publish.messageId);
				paramsMap.put("message_package_name", publish.packageName);
				paramsMap.put("end_time", endtime);
				paramsMap.put("icon_show_type", type);
				paramsMap.put("package_install", isinstall);
				paramsMap.put("msg_event_name", "begin_notify");
				MessageDbHelper.notifyMessage(context, publish.messageId);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	// Reached after a provider call and after a caught exception, but not after the expiry
    	// return, so a failed call still leaves the message marked.
    	if(publish != null){
    		MessageDbHelper.notifyMessage(context,publish.messageId);
    	}
	}

	/**
	 * True only when extra parses as JSON whose appSource equals this push app's own package
	 * string; a null extra, a missing key or malformed JSON all give false. beginnotify uses it to
	 * choose its filtered path.
	 */
	private static boolean isFromNubiaPush(MessageContent publish) {
        boolean isfrom = false;
        if (publish.extra != null) {
            try {
                JSONObject json = new JSONObject(publish.extra);
                if (json.has("appSource"))
                    isfrom = "cn.dradaria.neopush".equals(json.getString("appSource"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return isfrom;
    }

    /**
     * True only when isOpenProxy is true, proxy.isOpen is the string "true", and the installed
     * version code of proxy.packageName is at least proxy.targetVersion. For example targetVersion
     * "120" passes against code 130 and fails against 110. A missing key, a non-numeric version or
     * bad JSON is logged and gives false.
     */
    private static boolean isFromDownloadOrShowAppDetail(Context context, MessageContent publish) {

        try {
            JSONObject json = new JSONObject(publish.extra);
            boolean isOpen = json.getBoolean("isOpenProxy");
            if (isOpen) {
                String packageName = json.getString("proxy.packageName");
                String targetVersion = json.getString("proxy.targetVersion");
                String enable = json.getString("proxy.isOpen");
                int flag = Integer.valueOf(targetVersion);
                if ("true".equals(enable) && flag <= AppUtil.getPackageCode(context, packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            NeoLog.i("pushdebug", "json 异常" + e.getMessage());
        }
        return false;
    }

    /**
     * Defaults to true: only a present, non-zero push_strategy returns false, so a missing key or
     * bad JSON counts as the default strategy.
     */
    private static boolean isStrategyDefault(Context context, MessageContent publish) {
        try {
            JSONObject json = new JSONObject(publish.extra);
            int strategy = json.getInt("push_strategy");
            if (strategy != 0) {
                return false;
            }
        } catch (Exception e) {
            NeoLog.i("pushdebug", "isStrategyDefault json 异常" + e.getMessage());
        }
        return true;
    }

    /**
     * True only when push_type is exactly 1; any other value, a missing key or bad JSON gives
     * false. A true result makes beginnotify consult the per-user switch.
     */
    private static boolean isMsgTypeComm(Context context, MessageContent publish) {
    	try {
     		JSONObject json = new JSONObject(publish.extra);
    		int pushType = json.getInt("push_type");
    		if(pushType == 1){
    			return true;
    		}
     	}catch (Exception e){
     		NeoLog.i("pushdebug", "isStrategyDefault json 异常" + e.getMessage());
     	}
    	return  false;
    }

    /**
     * Returns an empty string when proxy.packageName is absent or the JSON cannot be parsed.
     */
    private static String getProxyPackage(MessageContent publish) {
        String packageName = "";
        try {
            JSONObject json = new JSONObject(publish.extra);
            packageName = json.getString("proxy.packageName");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns nb_icon_url from extra, or null on a missing key or bad JSON; the result goes
     * straight to PicUtils.getBitmapWithUrl.
     */
    private static String getPicDownUrl(MessageContent publish) {
        String picDownUrl = null;
        try {
            JSONObject json = new JSONObject(publish.extra);
            picDownUrl = json.getString("nb_icon_url");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return picDownUrl;
    }

    /**
     * Like getPicDownUrl but reads nb_mess_icon_url, the image shown as the notification's large
     * icon.
     */
    private static String getMessPicDownUrl(MessageContent publish) {
        String picDownUrl = null;
        try {
            JSONObject json = new JSONObject(publish.extra);
            picDownUrl = json.getString("nb_mess_icon_url");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return picDownUrl;
    }

    /**
     * Returns icon_show_type, or an empty string on a missing key or bad JSON;
     * beginnotifyBreathIcon maps it to a display style.
     */
    private static String getIconShowType(MessageContent publish) {
    	String url = "";
    	try{
    		JSONObject json = new JSONObject(publish.extra);
    		url = json.getString("icon_show_type");
    	}catch (JSONException e1){
    		e1.printStackTrace();
    	}
    	return url;
    }

    /**
     * Builds and posts one notification. On M and later, for messages whose extra names this app
     * as source, it applies install, strategy and user-switch filters, may swap in a proxy
     * package, and posts through this app's notification manager. Otherwise it posts through a
     * context created for the target package, and only when that package is installed. Every early
     * return marks the message handled first; reaching the end marks it too and may wake the
     * screen.
     */
    private static void beginnotify(Context context, boolean shouldUseSoundOrVibrate, MessageContent publish, boolean hasSdk) {
        NeoLog.i("pushdebug_nubia_push", "notifyMessage publish=" + publish.toString());
        // The same timestamp goes to getMsgNotify and cacheNewNotify for this message.
        long timemilles = System.currentTimeMillis();
        try {
            boolean isSearchable = true;
            boolean isowicon = false;//是否自己app的图标
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFromNubiaPush(publish)) {//6.0
                NeoLog.i("pushdebug_nubia_push", "sdk 6.0");
                boolean isApp = AppUtil.isAppInstall(context,publish.packageName);
                boolean isStrategyDefault = isStrategyDefault(context,publish);
                boolean isTypeComm = isMsgTypeComm(context,publish);
                NeoLog.i("pushdebug_nubia_push", "beginnotify isApp=" + isApp + ",isStrategyDefault:" + isStrategyDefault + ",isTypeComm:"
                        + isTypeComm);
                // An installed target with a download message needs no download prompt and is
                // dropped; an uninstalled target with a non-default strategy keeps only download
                // messages.
                if(isApp) {
                    if (publish.type == PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE) {
                        //已经安装,属于下载应用
                        MessageDbHelper.notifyMessage(context,publish.messageId);
                        return;
                    }
                }else if(!isStrategyDefault) {
                    if(publish.type != PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE){
                        MessageDbHelper.notifyMessage(context,publish.messageId);
                        return;
                    }
                }
                NeoLog.i("pushdebug_nubia_push", "beginnotify isTypeComm:"+isTypeComm);
                // For push_type 1 the per-user switch for the current uid is read from the
                // database and a value of 0 drops the message; an empty uid skips the check and
                // lets the message through.
                if(isTypeComm){
                    String uid = AppUtil.getNubiaUid(context);
                    NeoLog.i("pushdebug_nubia_push", "beginnotify uid:"+uid);
                    if(!TextUtils.isEmpty(uid)){
                        int swt = MessageDbHelper.getSwitchByUId(context,uid);
                        NeoLog.i("pushdebug_nubia_push", "beginnotify swt:"+swt);
                        if(swt == 0){
                            MessageDbHelper.notifyMessage(context,publish.messageId);
                            return;
                        }
                    }
                }
                boolean isFromDownloadOrShowAppDetail = isFromDownloadOrShowAppDetail(context, publish);
                NeoLog.i("pushdebug_nubia_push", "isApp:" + isApp + ",isFromDownloadOrShowAppDetail:" + isFromDownloadOrShowAppDetail);
                String packagename;
                // An uninstalled target whose extra meets the proxy rules is shown under the proxy
                // package instead, and isSearchable false makes a tap open the store search intent
                // built in createPendingIntent.
                if (!isApp && isFromDownloadOrShowAppDetail) {
                    packagename = getProxyPackage(publish);
                    isSearchable = false;
                } else {
                    packagename = publish.packageName;
                }

                NeoLog.i("pushdebug_nubia_push", "packagename:" + packagename + ",publish.packageName:" + publish.packageName);

                Bitmap bit2 = null;//获取图标
                String appLabelName2 = null;
                // One-element arrays serve as out-parameters for android0_icon_appname: the label
                // to show and the package whose icon was used.
                String[] mappLabelname = new String[1];
                String[] mPackagename = new String[1];
                Icon icon2 = null;
                // From O on the icon and label are chosen by message type; below O the chosen
                // package's icon is used and no label is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bit2 = android0_icon_appname(context, publish, isSearchable, packagename, mappLabelname, mPackagename);
                    appLabelName2 = mappLabelname[0];
                    if (null != bit2) {
                        icon2 = Icon.createWithBitmap(bit2);
                    }
                } else {
                    bit2 = AppUtil.getAppIcon(context, packagename);
                    mPackagename[0] = packagename;
                    if (null != bit2) {
                        icon2 = Icon.createWithBitmap(bit2);
                    }
                }

                final NotificationManager manager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                // The channel id is set only on O and later with the float bit; the channel itself
                // is created further down under the same condition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (publish.notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {//感叹号
                    builder = new Notification.Builder(context, "channel_nubiapush");
                } else {
                    builder = new Notification.Builder(context);
                }
                NeoLog.i("nubiaPush", "begin notify iconPackName=" + mPackagename[0]);
                // isowicon is true only when no proxy swap happened; only then is the settings
                // provider asked, and a true answer marks the message as visible in the
                // notification bar.
                if (null != packagename && packagename.equals(publish.packageName)) {
                    isowicon = true;
                    boolean canshow = canShow(context, publish);
                    NeoLog.i("nubiaPush", "canshow=" + canshow);
                    if (canshow) {
                        publish.isShowOnNotificationBar = true;//设置详情页可见
                    }
                }
                // Without an icon nothing is posted and sendShow is skipped; the message is still
                // marked at the end.
                if (icon2 != null) {
                    // The custom download layout is used only for download messages, when this app
                    // ships the layout and the target was not swapped for a proxy.
                    if (publish.type == PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE && isHasNotificationView(context)
                            && null != packagename && packagename.equals(publish.packageName)) {
                        builder.setSmallIcon(icon2);
                        builder.setDeleteIntent(getDelPandinIntent(context, publish.messageId));
                        ShowDownloadView(context, publish, shouldUseSoundOrVibrate, manager, builder, hasSdk, isowicon, bit2, appLabelName2, true, mPackagename[0]);
                    } else {
                        builder.setSmallIcon(icon2);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // getBitmapWithUrl returns the bitmap directly, so the large icon is
                            // fetched before the notification is built; a failed fetch leaves it
                            // unset.
                            Bitmap bitMess = PicUtils.getBitmapWithUrl(getMessPicDownUrl(publish), 1);
                            NeoLog.i("nubiaPush", "setLargeIcon bitMess=" + bitMess);
                            if (bitMess != null)
                                builder.setLargeIcon(bitMess);
                        }
                        builder.setAutoCancel(true);
                        //通知时间
                        builder.setWhen(System.currentTimeMillis());
                        builder.setShowWhen(true);
                        //通知标题
                        builder.setContentTitle(publish.title);
                        //通知内容
                        builder.setContentText(publish.description);
                        builder.setContentIntent(createPendingIntent(context, publish, packagename, hasSdk, isSearchable));
                        builder.setDeleteIntent(getDelPandinIntent(context, publish.messageId));
                        builder.setAutoCancel(true);
                        NeoLog.i("nubiaPush", "setPriority PRIORITY_MAX");
                        // Extras carry the message id, the bar-visibility flag and
                        // use_custom_icon; on O and later a non-empty label goes into
                        // android.substName, the platform's substitute app name extra.
                        Bundle ex = new Bundle();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setGroup("neopush");
                            if (!TextUtils.isEmpty(appLabelName2)) {
                                ex.putString("android.substName", appLabelName2);
                            }
                        }
                        ex.putBoolean("show_on_notification_bar", publish.isShowOnNotificationBar);
                        ex.putLong("message_id", publish.messageId);
                        ex.putBoolean("use_custom_icon", true);
                        builder.setExtras(ex);
                        int notifyType = publish.notifyType;
                        NeoLog.i("nubiaPush", "notifyMessage notifyType=" + notifyType);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Only float messages get a channel, at max importance. Sound is
                            // removed from the channel unless the sound bit is set and sound is
                            // allowed; vibration and lights follow the same test. The platform
                            // ignores later changes to sound, vibration and lights on a channel id
                            // that already exists, so the first settings created for
                            // channel_nubiapush stay in force.
                            if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                                builder.setPriority(Notification.PRIORITY_MAX);
                                NotificationChannel channel = new NotificationChannel("channel_nubiapush",
                                        "消息中心", NotificationManager.IMPORTANCE_MAX);
                                NeoLog.i("nubiaPush", "NotificationChannel IMPORTANCE_MAX");
                                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_SOUND) != 0 && shouldUseSoundOrVibrate) {
                                    NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_SOUND="
                                            + notifyType);
                                } else {
                                    channel.setSound(null, null);
                                }
                                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_VIBRATE) != 0 && shouldUseSoundOrVibrate) {
                                    channel.enableVibration(true);//震动
                                    NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                            + notifyType);
                                } else {
                                    channel.enableVibration(false);
                                }
                                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_LIGHT) != 0 && shouldUseSoundOrVibrate) {
                                    channel.enableLights(true);
                                    NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                            + notifyType);
                                } else {
                                    channel.enableLights(false);
                                }
                                manager.createNotificationChannel(channel);
                            }
                        } else {
                            // Below O priority alone raises the notification; sound, vibration and
                            // lights come from the defaults set after build.
                            if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                                builder.setPriority(Notification.PRIORITY_MAX);
                                NeoLog.i("nubiaPush", "setPriority IMPORTANCE_MAX");
                            }
                        }
                        Notification notification = builder.build();

                        //何时接收通知,声音,震动,灯光效果
                        setNotificationType(shouldUseSoundOrVibrate, notification, publish);
                        // A random id is used unless getMsgNotify finds an earlier notification
                        // for the same icon package and notify id, in which case that id is reused
                        // so the new notification replaces the old one.
                        int notificationid = UUID.randomUUID().hashCode();//生成随机的通知ID
                        MsgNotifyContent msgContent = MessageDbHelper.getMsgNotify(context, timemilles, mPackagename[0], publish.notifyId);
                        if (msgContent != null) {
                            notificationid = msgContent.notifyId;//如果之前跟这个包名，并且id也相同的消息，会被覆盖的
                        }
                        NeoLog.i("pushdebug", "notifyMessage actualid=" + notificationid);
                        // Posting happens only when the target declares the SDK service or the
                        // message launches an app, but the id is recorded in both cases.
                        if (hasSdk) {
                            manager.notify(notificationid, notification);
                        } else if (publish.type == PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {
                            manager.notify(notificationid, notification);
                        }
                        MessageDbHelper.cacheNewNotify(context, timemilles, mPackagename[0], notificationid, publish.notifyId);
                    }
                    // This runs after both kinds of post. An exception from ShowDownloadView
                    // skips it.
                    sendShow(context, publish);
                }
            } else {
                // On this path, below M or for messages not sourced from this app, the only
                // pre-build filter is the push_type 1 user switch.
                if(isMsgTypeComm(context,publish)){

                    String uid = AppUtil.getNubiaUid(context);
                    NeoLog.i("pushdebug_nubia_push", "beginnotify uid=" + uid);

                    if (!TextUtils.isEmpty(uid)) {
                        int swt = MessageDbHelper.getSwitchByUId(context,uid);
                        NeoLog.i("pushdebug_nubia_push", "beginnotify swt=" + swt);
                        if(swt == 0){
                            MessageDbHelper.notifyMessage(context,publish.messageId);
                            return;
                        }
                    }
                }

                String packagename = publish.packageName;
                NeoLog.i("pushdebug_nubia_push", "beginnotify 下载应用packageName=" + packagename);
                // When the message names this app itself, a download message whose
                // download_package is already installed is dropped; a missing key is printed and
                // the message goes on.
                if("cn.dradaria.neopush".equals(packagename)){
                    try{
                        NeoLog.i("pushdebug_nubia_push", "beginnotify type=" + publish.type);

                        if(publish.type == PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE){
                            JSONObject json = new JSONObject(publish.extra);
                            String downLoadPackage = json.getString("download_package");

                            NeoLog.i("pushdebug_nubia_push", "beginnotify 下载应用dwnlPk=" + downLoadPackage);

                            boolean	 isApp = AppUtil.isAppInstall(context,downLoadPackage);
                            NeoLog.i("pushdebug_nubia_push", "beginnotify 下载应用isApp=" + isApp);
                            if(isApp){
                                MessageDbHelper.notifyMessage(context,publish.messageId);
                                return;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The target must be installed, otherwise the message is marked and dropped. The
                // notification manager and builder come from a context created for the target
                // package; if creating it throws, the outer catch handles it and the message is
                // still marked at the end.
                if (AppUtil.isAppInstall(context, packagename)) {
                    Context pkgContext = context.createPackageContext(packagename, 0);
                    NeoLog.i("pushdebug", "notifyMessage package=" + pkgContext.getPackageName());

                    final NotificationManager manager = (NotificationManager) pkgContext.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (publish.notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {//感叹号
                        builder = new Notification.Builder(pkgContext, "channel_nubiapush");
                    } else {
                        builder = new Notification.Builder(pkgContext);
                    }

                    if (null != packagename && packagename.equals(publish.packageName)) {
                        isowicon = true;
                        boolean canshow = canShow(context, publish);
                        NeoLog.i("nubiaPush", "notifyMessage canshow2=" + canshow);
                        if (canshow) {
                            publish.isShowOnNotificationBar = true;//设置详情页可见
                        }
                    }

                    // Resource id of the target's icon, used as the small icon only when it is
                    // above 0 and no bitmap icon is set.
                    int appIconResource = AppUtil.getAppIconResourceId(context, packagename);
                    NeoLog.i("getAppIconResourceId=" + appIconResource);
                    Bitmap bit2 = null;
                    Icon icon2 = null;
                    String appLabelName2 = null;
                    String[] mappLabelname = new String[1];
                    String[] mPackagename = new String[1];
                    NeoLog.i("beginnotify packagename=" + packagename);
                    // Only messages naming this app itself go through the type-based icon choice;
                    // others use the target's own icon. Below O icon2 stays null here and is made
                    // from the bitmap later where needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if("cn.dradaria.neopush".equals(packagename)) {
                            bit2 = android0_icon_appname(context, publish, true, packagename, mappLabelname,mPackagename);
                            appLabelName2 = mappLabelname[0];
                        }else{
                            bit2 = AppUtil.getAppIcon(context, packagename);
                            mPackagename[0] = packagename;
                        }
                        if (null != bit2) {
                            icon2 = Icon.createWithBitmap(bit2);
                        }
                    } else {
                        if("cn.dradaria.neopush".equals(packagename)) {
                            bit2 = android0_icon_appname(context, publish, true, packagename, mappLabelname,mPackagename);
                            appLabelName2 = mappLabelname[0];
                        } else {
                            bit2 = AppUtil.getAppIcon(context, packagename);
                            mPackagename[0] = packagename;
                        }
                    }
                    NeoLog.i("pushdebug_nubia_push","bit2="+bit2+"&icon2="+icon2+"&&appLabelName2="+appLabelName2+",iconPackName:"+mPackagename[0]);
                    // Without a bitmap nothing is posted and sendShow is skipped.
                    if (bit2 != null) {
                        if (publish.type == PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE && isHasNotificationView(context)
                                && null != packagename && packagename.equals(publish.packageName)) {
                            // After M a bitmap small icon is preferred, with the resource id as
                            // fallback. On M and earlier the resource id is the small icon, and
                            // the bitmap becomes the large icon only on the ROM that AppUtil's
                            // check recognises.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && null != bit2) {
                                    icon2 = Icon.createWithBitmap(bit2);
                                }
                                if (null != icon2) {
                                    builder.setSmallIcon(icon2);
                                } else if (appIconResource > 0) {
                                    builder.setSmallIcon(appIconResource);
                                }
                            } else {
                                if (AppUtil.isNubiaRom(context)) {
                                    if (bit2 != null) {
                                        if (appIconResource > 0) {
                                            builder.setSmallIcon(appIconResource);
                                        }
                                        builder.setLargeIcon(bit2);
                                    }
                                } else {
                                    if (appIconResource > 0) {
                                        builder.setSmallIcon(appIconResource);
                                    }
                                }
                            }
                            // The show flag passed to ShowDownloadView is true only when the
                            // target package is this app itself.
                            boolean isNubiaPush = false;
                            if (packagename != null && packagename.equals(context.getPackageName())) {
                                isNubiaPush = true;
                            }
                            builder.setDeleteIntent(getDelPandinIntent(context, publish.messageId));
                            ShowDownloadView(context, publish, shouldUseSoundOrVibrate, manager, builder, hasSdk, isowicon, bit2, appLabelName2, isNubiaPush, mPackagename[0]);
                        } else {
                            // On O and later icon2 was already made from the bitmap and the large
                            // icon is fetched from the message URL; between N and O icon2 is made
                            // here from the bitmap.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != bit2) {
                                    Bitmap bitMess = PicUtils.getBitmapWithUrl(getMessPicDownUrl(publish), 1);
                                    NeoLog.i("nubiaPush", "setLargeIcon bitMess=" + bitMess);
                                    if(bitMess!=null)
                                        builder.setLargeIcon(bitMess);
                                } else {
                                    icon2 = Icon.createWithBitmap(bit2);
                                }
                                if (null != icon2) {
                                    builder.setSmallIcon(icon2);
                                } else if (appIconResource > 0) {
                                    builder.setSmallIcon(appIconResource);
                                }
                            } else {
                                if (AppUtil.isNubiaRom(context)) {
                                    if (bit2 != null) {
                                        if (appIconResource > 0) {
                                            builder.setSmallIcon(appIconResource);
                                        }
                                        builder.setLargeIcon(bit2);
                                    }
                                } else {
                                    if (appIconResource > 0) {
                                        builder.setSmallIcon(appIconResource);
                                    }
                                }
                            }
                            builder.setAutoCancel(true);
                            //通知时间
                            builder.setWhen(System.currentTimeMillis());
                            builder.setShowWhen(true);
                            //通知标题
                            builder.setContentTitle(publish.title);
                            //通知内容
                            builder.setContentText(publish.description);
                            // isSearchable is passed as true on this path, so a tap goes to either
                            // the SDK click intent or the normal click intent, never to the store
                            // search.
                            builder.setContentIntent(createPendingIntent(context, publish, packagename, hasSdk, true));
                            builder.setDeleteIntent(getDelPandinIntent(context, publish.messageId));
                            builder.setAutoCancel(true);
                            Bundle ex = new Bundle();
                            ex.putBoolean("use_custom_icon", true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder.setGroup("neopush");
                                if (!TextUtils.isEmpty(appLabelName2)) {
                                    ex.putString("android.substName", appLabelName2);
                                }
                            }
                            ex.putBoolean("show_on_notification_bar", publish.isShowOnNotificationBar);
                            ex.putLong("message_id", publish.messageId);
                            builder.setExtras(ex);
                            int notifyType = publish.notifyType;
                            NeoLog.i("nubiaPush", "notifyMessage notifyType=" + notifyType);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                                    builder.setPriority(Notification.PRIORITY_MAX);
                                    NotificationChannel channel = new NotificationChannel("channel_nubiapush",
                                            "消息中心", NotificationManager.IMPORTANCE_MAX);
                                    NeoLog.i("nubiaPush", "NotificationChannel IMPORTANCE_MAX");
                                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_SOUND) != 0 && shouldUseSoundOrVibrate) {
                                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_SOUND="
                                                + notifyType);
                                    } else {
                                        channel.setSound(null, null);
                                    }
                                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_VIBRATE) != 0 && shouldUseSoundOrVibrate) {
                                        channel.enableVibration(true);//震动
                                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                                + notifyType);
                                    } else {
                                        channel.enableVibration(false);
                                    }
                                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_LIGHT) != 0 && shouldUseSoundOrVibrate) {
                                        channel.enableLights(true);
                                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                                + notifyType);
                                    } else {
                                        channel.enableLights(false);
                                    }
                                    manager.createNotificationChannel(channel);
                                }
                            } else {
                                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                                    builder.setPriority(Notification.PRIORITY_MAX);
                                }
                            }
                            Notification notification = builder.build();

                            //何时接收通知,声音,震动,灯光效果
                            setNotificationType(shouldUseSoundOrVibrate, notification, publish);
                            int notificationid = UUID.randomUUID().hashCode();//生成随机的通知ID
                            MsgNotifyContent msgContent = MessageDbHelper.getMsgNotify(context, timemilles, mPackagename[0], publish.notifyId);
                            if (msgContent != null) {
                                notificationid = msgContent.notifyId;//如果之前跟这个包名，并且id也相同的消息，会被覆盖的
                            }
                            NeoLog.i("pushdebug", "notifyMessage actualid=" + notificationid);
                            if (hasSdk) {
                                manager.notify(notificationid, notification);
                            } else if (publish.type == PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {
                                manager.notify(notificationid, notification);
                            }
                            MessageDbHelper.cacheNewNotify(context, timemilles, mPackagename[0], notificationid, publish.notifyId);
                        }
                        sendShow(context, publish);
                    }
                } else {
                    MessageDbHelper.notifyMessage(context, publish.messageId);
                    return;
                }
            }
        } catch (Exception e) {
            NeoLog.i("notifyMessage Exception=" + e.getMessage());
            e.printStackTrace();
        }
        // Reached after a post, a skipped post or a caught exception; the early returns above have
        // already marked the message and skip the screen wake below.
        MessageDbHelper.notifyMessage(context,publish.messageId);

        //亮屏
        if ((publish.notifyType & PublishMsg.Publish.NOTIFY_TYPE_BRIGHT_SCREEN) != 0) {
            NeoLog.i("bright screen");
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock w = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "bright_screen");
                w.acquire();
                w.release();
            } catch (Exception e) {
                NeoLog.i("bright screen error=" + e.getMessage());
            }
        }

    }

    /**
     * Delete intent that sends command delete with the message id to the push service when the
     * notification is dismissed. PendingIntents are matched by request code and intent, not by
     * extras, so the random request code keeps one message's intent from overwriting another's
     * extras under FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent getDelPandinIntent(Context context, long messageId) {
        Intent intent = new Intent();
        intent.setAction("cn.dradaria.neopush.SEND_COMMAND");
        intent.setComponent(AppUtil.getPushServiceComponentName(context));

        Bundle bundle = new Bundle();
        bundle.putLong("message_id", messageId);
        bundle.putString("command", "delete");
        intent.putExtras(bundle);
        return PendingIntent.getService(context, new Random().nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the type 4 layout with an update button that sends "start_download" to the push
     * service. The button's request code is the notification id, so re-posting the same id
     * replaces the earlier intent's extras. Any exception is rethrown unchecked.
     */
    private static void ShowDownloadView(Context context, MessageContent publish, boolean shouldUseSoundOrVibrate, final NotificationManager manager, Notification.Builder builder, boolean hasSdk, boolean isowicon, Bitmap bit, String appLabelName1, boolean isNubiaPush, String packagename) {
        try {
        	long timemilles = System.currentTimeMillis();
			int notificationid = UUID.randomUUID().hashCode();//生成随机的通知ID
			MsgNotifyContent msgContent = MessageDbHelper.getMsgNotify(context, timemilles, packagename, publish.notifyId);
			if (msgContent != null) {
				notificationid = msgContent.notifyId;//如果之前跟这个包名，并且id也相同的消息，会被覆盖的
			}

			// The bar-visibility flag and message id go into the extras only when isowicon is set;
			// use_custom_icon is always set.
			Bundle cusextra = new Bundle();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!TextUtils.isEmpty(appLabelName1)) {
					cusextra.putString("android.substName", appLabelName1);
				}
			}

            if (isowicon) {
                NeoLog.i("pushdebug", "builder.setExtras");
                cusextra.putBoolean("show_on_notification_bar", publish.isShowOnNotificationBar);
                cusextra.putLong("message_id", publish.messageId);
            }
            cusextra.putBoolean("use_custom_icon", true);
            builder.setExtras(cusextra);
            
            // Layouts and view ids are looked up by name in this app's resources at run time, so
            // the names used here must match the resource files; a name that is not found resolves
            // to 0.
            Resources resource = context.getResources();
            int viewId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	viewId = resource.getIdentifier(context.getPackageName() + ":layout/neopush_notification_view_o"
            			, null, null);
			} else {
				viewId = resource.getIdentifier(context.getPackageName() + ":layout/neopush_notification_view"
            			, null, null);
			}
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), viewId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	builder.setGroup("neopush");
            	if (!TextUtils.isEmpty(appLabelName1)) {
                	remoteViews.setTextViewText(findId(context, "tv_notifiaction_app_name"), appLabelName1);
                }
			} 
            remoteViews.setTextViewText(findId(context, "neopush_notification_title"), publish.title);
            remoteViews.setTextViewText(findId(context, "neopush_notification_detail"), publish.description);

            // The update button's intent carries the title, description, raw extra, original
            // package, icon package and label; an empty icon package or label is sent as an empty
            // string.
            Intent start_download = new Intent("start_download");
            start_download.putExtra("notification_id", notificationid);
            start_download.putExtra("extra", publish.extra);
            start_download.putExtra("title", publish.title);
            start_download.putExtra("description", publish.description);
            start_download.putExtra("isnubiapush_show", isNubiaPush);
            start_download.putExtra("package_name", publish.packageName);//originPackage
            start_download.putExtra("dwnl_package_name", TextUtils.isEmpty(packagename) ? "" : packagename);
            start_download.putExtra("dwnl_lable_name", TextUtils.isEmpty(appLabelName1) ? "" : appLabelName1);
            start_download.putExtra("message_id", publish.messageId);
            start_download.setComponent(AppUtil.getPushServiceComponentName(context));
            NeoLog.i("pushdebug", "remote view show");

            PendingIntent pendingIntent = PendingIntent.getService(context, notificationid, start_download,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(findId(context, "neopush_notification_update"), pendingIntent);

            if (bit != null) {
                remoteViews.setImageViewBitmap(findId(context, "neopush_notification_iv"), bit);
            }

            int notifyType = publish.notifyType;
            NeoLog.i("nubiaPush", "notifyMessage notifyType=" + notifyType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                    builder.setPriority(Notification.PRIORITY_MAX);
                    NotificationChannel channel = new NotificationChannel("channel_nubiapush",
                            "消息中心", NotificationManager.IMPORTANCE_MAX);
                    NeoLog.i("nubiaPush", "NotificationChannel IMPORTANCE_MAX");
                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_SOUND) != 0 && shouldUseSoundOrVibrate) {
                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_SOUND="
                                + notifyType);
                    } else {
                        channel.setSound(null, null);
                    }
                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_VIBRATE) != 0 && shouldUseSoundOrVibrate) {
                        channel.enableVibration(true);//震动
                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                + notifyType);
                    } else {
                        channel.enableVibration(false);
                    }
                    if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_LIGHT) != 0 && shouldUseSoundOrVibrate) {
                        channel.enableLights(true);
                        NeoLog.i("setNotificationType NotificationChannel NOTIFY_TYPE_VIBRATE="
                                + notifyType);
                    } else {
                        channel.enableLights(false);
                    }
                    manager.createNotificationChannel(channel);
                }
            } else {
                if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_FLOAT) != 0) {
                    builder.setPriority(Notification.PRIORITY_MAX);
                    NeoLog.i("nubiaPush", "setPriority IMPORTANCE_MAX");
                }
            }
            
            Notification notification = builder.build();
            // The custom layout is attached after build and replaces the collapsed content view
            // made by the builder.
            notification.contentView = remoteViews;
            setNotificationType(shouldUseSoundOrVibrate, notification, publish);
            NeoLog.i("notifyMessage actualid=" + notificationid);

            if (hasSdk) {
                manager.notify(notificationid, notification);
            } else if (publish.type == PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {
                manager.notify(notificationid, notification);
            }
            MessageDbHelper.cacheNewNotify(context, timemilles, packagename, notificationid, publish.notifyId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves a view id by name in this app's resources; returns 0 when the name is not found.
     */
    private static int findId(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * True when this app ships a layout named neopush_notification_view; only that name is
     * checked.
     */
    private static boolean isHasNotificationView(Context c) {
        int i = c.getResources().getIdentifier(c.getPackageName() + ":layout/neopush_notification_view"
                , null, null);
        return i != 0;
    }

    /**
     * Asks the app settings provider whether notification-bar display is enabled for the message's
     * package; see getAppShowable.
     */
    private static boolean canShow(Context c, MessageContent publish) {
        Uri uri = Uri.parse("content://cn.dradaria.providers.AppSettingsInfoProvider/appsettingsinfo");
        return getAppShowable(c, publish.packageName, uri);
    }

    /**
     * Same check keyed by a plain package name.
     */
    private static boolean canShow(Context c, String packagename) {
        Uri uri = Uri.parse("content://cn.dradaria.providers.AppSettingsInfoProvider/appsettingsinfo");
        return getAppShowable(c, packagename, uri);
    }

    /**
     * Reports that the message was shown by starting the push service with command show and the
     * message id.
     */
    private static void sendShow(Context context, MessageContent publish) {
        Bundle b = new Bundle();
        b.putLong("message_id", publish.messageId);
        sendShowMessage(context, b);
    }


    /**
     * Scans the provider's rows and decides on the first row whose PKG_NAME equals pkg. For
     * example FLAG 5 (binary 101) gives true, while 1 or 4 gives false. No matching row, a null or
     * empty cursor, a missing column or any exception gives false.
     */
    private static boolean getAppShowable(Context context, String pkg, Uri uri) {

        Cursor c = null;
        try {
            c = getCursor(context, uri, null, null);
            if (c == null || c.getCount() == 0) {
                if (c != null) {
                    c.close();
                }
                return false;
            }
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String packagename = c.getString(c.getColumnIndex("PKG_NAME"));
                int flag = c.getInt(c.getColumnIndex("FLAG"));
                if (pkg.equals(packagename)) {
                    NeoLog.i("neopush", "packagename " + packagename + " flag " + flag);
                    // bit 0 and bit 2 of FLAG must both be set
                    int b = (flag) & 0x01;
                    int b1 = (flag >> 2) & 0x01;
                    NeoLog.i("neopush", "packagename " + packagename + " b=" + b + " b1=" + b1);
                    if (b == 1 && b1 == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }


    /**
     * Queries with no projection, selection order or sort; a provider that is missing or throws
     * yields null instead of an exception.
     */
    private static Cursor getCursor(Context paramContext, Uri paramUri, String where,
                                    String[] selectionArgs) {
        Cursor localCursor = null;
        try {
            localCursor = paramContext.getContentResolver().query(paramUri, null, where, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localCursor;
    }


    /**
     * command is put first and the caller's bundle is merged on top, so a command key in the input
     * would replace show. A failure while starting the service is swallowed.
     */
    private static void sendShowMessage(final Context context, final Bundle bundle) {
        try {
            NeoLog.i("MessageHandleService sendShowMessage messageid=" + bundle.getLong("message_id"));
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle b = new Bundle();
            b.putString("command", "show");
            b.putAll(bundle);
            intent.putExtras(b);
            context.startService(intent);
        } catch (Exception localException) {
        }
    }

    /**
     * ORs the default sound, vibration and lights flags into the built notification for each
     * matching bit in notifyType, but only when shouldUseSoundOrVibrate is true; default bits
     * already present are kept. With the sound and light bits set and the flag true, defaults
     * gains DEFAULT_SOUND and DEFAULT_LIGHTS.
     */
    private static void setNotificationType(boolean shouldUseSoundOrVibrate, Notification notification, MessageContent publish) {
        NeoLog.i("setNotificationType = " + publish.notifyType);
        int notifyType = publish.notifyType;
        if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_SOUND) != 0 && shouldUseSoundOrVibrate) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            NeoLog.i("setNotificationType NOTIFY_TYPE_SOUND=" + notifyType);
        }
        if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_VIBRATE) != 0 && shouldUseSoundOrVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            NeoLog.i("setNotificationType NOTIFY_TYPE_VIBRATE=" + notifyType);
        }
        if ((notifyType & PublishMsg.Publish.NOTIFY_TYPE_LIGHT) != 0 && shouldUseSoundOrVibrate) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            NeoLog.i("setNotificationType NOTIFY_TYPE_VIBRATE=" + notifyType);
        }

    }

    
    /**
     * Reads the last notify time stored for the id AppUtil derives from package, notify id and
     * type, and allows sound or vibration only when it lies more than 60000 ms back. A post 30 s
     * ago gives false and one 61 s ago gives true; a stored time of 0 makes the difference huge
     * and gives true.
     */
    private static boolean shouldUseSoundOrVibrate(Context context, MessageContent publish) {
        int actualid = AppUtil.generateActualNotifyId(publish.packageName, publish.notifyId, publish.type);
        long lastNotifyTime = MessageDbHelper.getLastNotifyTime(context, actualid);
        NeoLog.i("shouldUseSoundOrVibrate lastNotifyTime=" + lastNotifyTime);
        if (System.currentTimeMillis() - lastNotifyTime > 60000) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Chooses one of three click targets, each sent to the push service with a random request
     * code: a store search when isSearchable is false, an SDK click when the target declares the
     * SDK service, and a normal click otherwise.
     */
    private static PendingIntent createPendingIntent(final Context context, final MessageContent publish, final String packagename, boolean hasSdk, boolean isSearchable) {
        //点击进集成app
        PendingIntent pendingIntent;
        if (!isSearchable) {//去应用商店搜索
            Intent openIntent = new Intent("SEARCH_APP_IN_NEOSTORE");
            openIntent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            openIntent.putExtra("package_name", packagename);
            // All four proxy keys must be present; if any is missing, message_id and the common_
            // extras are left out, but package_name is still set.
            try {
                JSONObject json = new JSONObject(publish.extra);
                String action = json.getString("proxy.action");
                String uri = json.getString("proxy.uri");
                String className = json.getString("proxy.className");
                String type = json.getString("proxy.type");
                NeoLog.i("pushdebug", "test " + action + "  " + uri + "   " + className + "   " + type);

                String extra = null;
                String[] exs = null;
                try {
                    extra = json.getString("proxy.extra");
                    // The extra string is a list of key-value pairs: pairs split on "$$" and key
                    // from value on "$=". "a$=1$$b$=2" yields a=1 and b=2, while a piece such as
                    // "c" or "a$=b$=c" does not split into exactly two parts and is dropped.
                    exs = extra.split("\\$\\$");
                } catch (Exception e) {
                    NeoLog.i("pushdebug", "json错误" + e.getMessage());
                }
                Bundle ex = null;
                if (exs != null) {
                    if (exs.length > 0) {
                        ex = new Bundle();
                        for (int i = 0; i < exs.length; i++) {
                            String a = exs[i];
                            String[] as = null;
                            if (a != null) {
                                as = a.split("\\$=");
                            }
                            if (as != null && as.length == 2) {
                                ex.putString(as[0], as[1]);
                            }
                        }
                    }
                }
                NeoLog.i("pushdebug", "publish.messageId):" + publish.messageId);
                //put到intent
                openIntent.putExtra("message_id", publish.messageId);
                openIntent.putExtra("common_action", action);
                openIntent.putExtra("common_uri", uri);
                openIntent.putExtra("common_classname", className);
                openIntent.putExtra("common_type", type);
                openIntent.putExtra("common_extra", ex);

            } catch (Exception e) {
                NeoLog.i("pushdebug", "解析错误" + e.getMessage());
            }
            pendingIntent = PendingIntent.getService(context, new Random().nextInt(), openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (hasSdk) {
            //通知sdk方 点击了app
            NeoLog.i("pushdebug", "拉起集成app");
            Intent openIntent = new Intent("CLICK_SDK_APP_BROADCAST");
            openIntent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            openIntent.putExtra("message_id", publish.messageId);
            openIntent.putExtra("message_type", 7);
            openIntent.putExtra("package_name", publish.packageName);
            openIntent.putExtra("message_sub_type",publish.type);
            pendingIntent = PendingIntent.getService(context, new Random().nextInt(), openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            NeoLog.i("pushdebug", "拉起app");
            Intent openIntent = new Intent("CLICK_NORMAL_APP_BROADCAST");
            openIntent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle ex1 = new Bundle();
            ex1.putLong("message_id", publish.messageId);
            ex1.putString("package_name", publish.packageName);
            boolean isopen = false;

            // use_common_control is set only when isOpen is "true" and the installed version code
            // is at least targetVersion; targetVersion "30" with code 25 turns it off, and any
            // parse error turns it off too.
            int pkgCode = AppUtil.getPackageCode(context, publish.packageName);
            try {
                JSONObject json = new JSONObject(publish.extra);
                String targetversionstr = json.getString("targetVersion");
                String enable = json.getString("isOpen");
                isopen = "true".equals(enable);

                int sdkVersion = Integer.valueOf(targetversionstr);
                if (pkgCode < sdkVersion){
                	isopen = false;
				}
            } catch (Exception e) {
                isopen = false;
            }
            if (isopen) {
                try {
                    JSONObject json = new JSONObject(publish.extra);
                    String action = json.getString("action");
                    String uri = json.getString("uri");
                    String className = json.getString("className");
                    String type = json.getString("type");

                    String extra = null;
                    String[] exs = null;
                    try {
                        // Same "$$" and "$=" pair format as the proxy branch, read here from the
                        // extra key.
                        extra = json.getString("extra");
                        exs = extra.split("\\$\\$");
                    } catch (Exception e) {
                        NeoLog.i("pushdebug", "json错误" + e.getMessage());
                    }

                    Bundle ex = null;
                    if (exs != null) {
                        if (exs.length > 0) {
                            ex = new Bundle();
                            for (int i = 0; i < exs.length; i++) {
                                String a = exs[i];
                                String[] as = null;
                                if (a != null) {
                                    as = a.split("\\$=");
                                }
                                if (as != null && as.length == 2) {
                                    ex.putString(as[0], as[1]);
                                }
                            }
                        }
                    }
                    // If action, uri, className or type is missing, none of the common_ keys nor
                    // use_common_control are added and the click carries only the message id and
                    // package.
                    ex1.putBoolean("use_common_control", isopen);
                    ex1.putString("common_action", action);
                    ex1.putString("common_uri", uri);
                    ex1.putString("common_classname", className);
                    ex1.putString("common_type", type);
                    ex1.putBundle("common_extra", ex);
                } catch (Exception e) {
                    NeoLog.i("pushdebug", "解析错误2" + e.getMessage());
                }
            }
            Bundle b = new Bundle();
            b.putString("command", "send_click");
            b.putAll(ex1);
            openIntent.putExtras(b);
            pendingIntent = PendingIntent.getService(context, new Random().nextInt(), openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * True when the package declares a resolvable service with the SDK's fixed class name; the app
     * need not be running.
     */
    public static boolean hassdk(Context context, String pkg) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        NeoLog.i("pushdebug", "获取service");
        intent.setClassName(pkg, "cn.dradaria.neopush.sdk.PushMessageHandler");

        ResolveInfo info = pm.resolveService(intent, PackageManager.GET_INTENT_FILTERS);
        boolean hassdk = false;
        if (info != null) {
            NeoLog.i("pushdebug", "service名" + info.serviceInfo.name + "包名" + info.serviceInfo.name);
            hassdk = true;
        }
        return hassdk;
    }

    /**
     * With is true it first checks for the SDK service; a running app is bound to read its
     * version, while an app that is not running gets -1 stored as its version and the callback
     * fires at once on the calling thread. With is false it binds without those checks and always
     * reports hassdk as true.
     */
    public static void getSdkVersion(Context context, String pkg, boolean is, getVersionListener l) {
        if (is) {
            final boolean hass = hassdk(context, pkg);//判断有无接入sdk
            if (AppUtil.isAppRuning(context, pkg)) {
                doSdkVersion(context, pkg, is, hass, l);
            } else {
                SharedPreferences sp = context.getSharedPreferences("reg_apps",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(pkg+"_SDK_Version",-1);
                NeoLog.i("pushdebug","clear sdk Version -1");
                editor.apply();
                l.complete(hass);
            }

        } else {
            doSdkVersion(context, pkg, is, true, l);
            //不检测app状态，直接绑定
        }
    }

    /**
     * Callback of getSdkVersion; complete receives the hassdk value decided before binding, not
     * anything read from the bound service.
     */
    interface getVersionListener {
        void complete(boolean hassdk);
    }

    /**
     * Binds to the target's SDK service, reads its version through the AIDL interface, stores it
     * under pkg plus "_SDK_Version" in reg_apps, posts the callback and unbinds. The stored value
     * is therefore the real version, 0 after the timeout, or -1 from getSdkVersion for an app that
     * is not running. hass is passed through unchanged.
     */
    public static void doSdkVersion(final Context context, final String pkg, boolean is, final boolean hass, final getVersionListener l) {

        Looper looper = Looper.myLooper();
        // Callbacks and the timeout run on the caller's looper when it has one, otherwise on the
        // main thread, so both share one thread.
        final Handler h = new Handler(looper == null ? context.getMainLooper() : looper);
        final long time =System.currentTimeMillis();

        Intent intent = new Intent();
        final ComponentName componentName = new ComponentName(pkg, "cn.dradaria.neopush.sdk.PushMessageHandler");
        intent.setComponent(componentName);
        final ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                NeoLog.i("pushdebug","reboot recerver bind time dis = " + (System.currentTimeMillis() - time));
                // Clearing the handler cancels the pending timeout, so a connection that arrives
                // in time gets exactly one callback.
                h.removeCallbacksAndMessages(null);
                if (service != null) {
                    final IPushMessageHandler pushSdkHandler = IPushMessageHandler.Stub.asInterface(service);
                    int sdkVersion;
                    // A RemoteException leaves the stored version untouched; the callback is still
                    // posted below.
                    try {
                        sdkVersion = pushSdkHandler.getSdkVersion();
                        NeoLog.i("pushdebug", "reboot receiver get sdk Version 1: " + sdkVersion);
                        SharedPreferences sp = context.getSharedPreferences("reg_apps",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(pkg+"_SDK_Version",sdkVersion);
                        editor.apply();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (l != null) {
                                l.complete(hass);
                            }
                        }
                    });
                } else {
                    if (l != null) {
                        l.complete(hass);
                    }
                }
                try {
                    // Unbinding here ends the binding right after the single version query.
                    context.unbindService(this);//解绑
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                NeoLog.i("pushdebug", "bind fail");
            }
        };
        try {
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // no connection within a second: give up and report with an unknown sdk version
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    context.unbindService(conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NeoLog.i("pushdebug", "reboot receiver clear sdk Version");
                SharedPreferences sp = context.getSharedPreferences("reg_apps",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(pkg+"_SDK_Version",0);
                editor.apply();
                if (l != null) {
                    l.complete(hass);
                }
            }
        }, 1000);
    }

    /**
     * Chooses the icon bitmap, label and icon package by message type and returns the bitmap,
     * writing the label to mAppLabel[0] only when non-empty and the package to mPackage[0] always.
     * Launch messages use the given package, or for the browser package a downloaded icon with
     * nb_app_name. Download messages use the installed download target, else a downloaded icon,
     * else the store app. Web messages use the browser. Other types use packagename's icon and
     * report a null package.
     */
    public static Bitmap android0_icon_appname(final Context context, MessageContent publish, boolean isApp, String packagename, String[] mAppLabel, String[] mPackage) {
        Bitmap bit = null;
        String appLabelName = null;
        NeoLog.i("pushdebug_nubia_push", "sdk>=VERSION_CODES.O");
        if (publish.type == PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {//打开应用
            NeoLog.i("pushdebug_nubia_push", "NOTIFICATION_LAUNCH_APP");
            // The isApp argument, not a fresh install check, picks the installed branch;
            // beginnotify passes isSearchable or true here.
            boolean isAppInstall = isApp;
            if (isAppInstall) {
                NeoLog.i("pushdebug_nubia_push", "应用存在 iconPackageName=" + packagename);
                bit = AppUtil.getAppIcon(context, packagename);
                PackageInfo packageInfo = AppUtil.getPackageInfo(context, packagename);
                if (packageInfo != null) {
                    appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                }
                NeoLog.i("pushdebug_nubia_push", "应用存在 bit=" + bit + "&appLabelName=" + appLabelName);
            } else {
                NeoLog.i("pushdebug_nubia_push", "应用不存在 iconPackageName=" + packagename);
                if ("cn.dradaria.browser".equals(packagename)) {//如果应用不存在，匹配浏览器
                    NeoLog.i("pushdebug_nubia_push", "匹配浏览器");
                    packagename = "cn.dradaria.browser";
                    boolean isAppInstallBrowser = AppUtil.isAppInstall(context, packagename);
                    if (isAppInstallBrowser) {
                        NeoLog.i("pushdebug_nubia_push", "存在浏览器");
                        bit = PicUtils.getBitmapWithUrl(getPicDownUrl(publish), 1);
                        try {
                            JSONObject json = new JSONObject(publish.extra);
                            String str = json.getString("nb_app_name");
                            appLabelName = str;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When the icon download fails, reportFailBitmapDown is called and the
                        // browser's own installed icon is used instead.
                        if (bit == null) {//下载失败
                            NeoLog.i("pushdebug_nubia_push", "下载失败，上报数据");
                            reportFailBitmapDown(context);
                            bit = AppUtil.getAppIcon(context, "cn.dradaria.browser");
                            packagename = "cn.dradaria.browser";
                        }
                    } else {
                        bit = null;
                        appLabelName = null;
                    }
                } else {
                    NeoLog.i("pushdebug_nubia_push", "匹配其他如应用中心");
                    boolean isAppInstallOther = AppUtil.isAppInstall(context, packagename);
                    //根据包名判断因为有可能是应用中心
                    if (isAppInstallOther) {
                        bit = AppUtil.getAppIcon(context, packagename);
                        PackageInfo packageInfo = AppUtil.getPackageInfo(context, packagename);
                        if (packageInfo != null) {
                            appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        }
                        NeoLog.i("pushdebug_nubia_push", "匹配其他如应用中心bit=" + bit + "&appLabelName=" + appLabelName);
                    } else {
                        bit = null;
                        appLabelName = null;
                    }
                }
            }
        } else if (publish.type == PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE) {//下载
            NeoLog.i("pushdebug_nubia_push", "NOTIFICATION_DOWNLOAD_MESSAGE");
            String downLoadPackage = null;
            try {
                String orgPackage = publish.packageName;
                // When the message names this app itself the real target comes from
                // download_package in extra; otherwise the message's own package is the target.
                if ("cn.dradaria.neopush".equals(orgPackage)) {//取信息中包名
                    JSONObject json = new JSONObject(publish.extra);
                    downLoadPackage = json.getString("download_package");
                } else {//取Publish包名
                    downLoadPackage = orgPackage;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isAppInstall = AppUtil.isAppInstall(context, downLoadPackage);
            if (isAppInstall) {
                bit = AppUtil.getAppIcon(context, downLoadPackage);
                PackageInfo packageInfo = AppUtil.getPackageInfo(context, downLoadPackage);
                if (packageInfo != null) {
                    appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                }
            } else {
                //2：下载安装失败，兜底应用商店
                bit = PicUtils.getBitmapWithUrl(getPicDownUrl(publish), 1);
                try {
                    JSONObject json = new JSONObject(publish.extra);
                    String name = json.getString("nb_app_name");
                    appLabelName = name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The store icon is used only when the remote icon could not be fetched, and its
                // label then replaces nb_app_name when package info is found.
                if (bit == null) {
                    isAppInstall = AppUtil.isAppInstall(context, "cn.dradaria.neostore");
                    if (isAppInstall) {//判断应用商店是否存在
                        bit = AppUtil.getAppIcon(context, "cn.dradaria.neostore");
                        downLoadPackage = "cn.dradaria.neostore";
                        PackageInfo packageInfo = AppUtil.getPackageInfo(context, "cn.dradaria.neostore");
                        if (packageInfo != null) {
                            appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        }
                    }
                }
            }
            packagename = downLoadPackage;
        } else if (publish.type == PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE) {//打开网页
            NeoLog.i("pushdebug_nubia_push", "NOTIFICATION_WEB_MESSAGE");
            //1：存在浏览器
            packagename = "cn.dradaria.browser";
            boolean isAppInstallBrowser = AppUtil.isAppInstall(context, packagename);
            if (isAppInstallBrowser) {
                bit = AppUtil.getAppIcon(context, packagename);
                PackageInfo packageInfo = AppUtil.getPackageInfo(context, packagename);
                if (packageInfo != null) {
                    appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                }
            }
            NeoLog.i("pushdebug_nubia_push", "打开网页：bit=" + bit + "&appLabelName=" + appLabelName);
        } else {//默认逻辑
            bit = AppUtil.getAppIcon(context, packagename);
            PackageInfo packageInfo = AppUtil.getPackageInfo(context, packagename);
            if (packageInfo != null) {
                appLabelName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            }
            // Default types report no icon package, so the caller looks up and records
            // notification ids under a null package.
            packagename = null;
        }
        mPackage[0] = packagename;
        if (mAppLabel != null && mAppLabel.length > 0) {
            if (!TextUtils.isEmpty(appLabelName))
                mAppLabel[0] = appLabelName;
        }
        return bit;
    }

    public static void reportFailBitmapDown (Context context) {
        try {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("relate_id", AppUtil.getSolidDeviceID(context.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a notification with the no-download custom layout, a large image from
     * nb_mess_icon_url, and the same click, delete and extras setup as the plain path. Its id
     * comes from AppUtil.generateActualNotifyId, so messages with the same package, notify id and
     * type replace one another, and no id is recorded in the database.
     */
    private static void showNotificationView(Context context, MessageContent publish, boolean shouldUseSoundOrVibrate,
                                             NotificationManager manager, Notification.Builder builder, boolean hasSdk, boolean isowicon, Bitmap bit, String appLabelName, String packagename, boolean isSearchable) {
        Resources resource = context.getResources();
        int viewId;
       
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	viewId = resource.getIdentifier(context.getPackageName() + ":layout/neopush_notification_view_o_nodown"
        			, null, null);
		} else {
			viewId = resource.getIdentifier(context.getPackageName() + ":layout/neopush_notification_view_nodown"
        			, null, null);
		}
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), viewId);
        //设置信息icon
        if (bit != null) {
            remoteViews.setImageViewBitmap(findId(context, "neopush_notification_iv"), bit);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	builder.setGroup("neopush");
        	if (!TextUtils.isEmpty(appLabelName)) {
            	remoteViews.setTextViewText(findId(context, "tv_notifiaction_app_name"), appLabelName);
            }
		} 

        remoteViews.setTextViewText(findId(context, "neopush_notification_title"), publish.title);
        remoteViews.setTextViewText(findId(context, "neopush_notification_detail"), publish.description);

        Bitmap bitMess = PicUtils.getBitmapWithUrl(getMessPicDownUrl(publish), 1);
        if (bitMess != null) {
            remoteViews.setImageViewBitmap(findId(context, "neopush_notification_large_icon"), bitMess);
        }
        
        Bundle cusextra = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!TextUtils.isEmpty(appLabelName)) {
				cusextra.putString("android.substName", appLabelName);
			}
		}
        if (isowicon) {
            NeoLog.i("pushdebug", "builder.setExtras");
            cusextra.putBoolean("show_on_notification_bar", publish.isShowOnNotificationBar);
            cusextra.putLong("message_id", publish.messageId);
        }
        builder.setExtras(cusextra);
        
        builder.setAutoCancel(true);
        builder.setContentIntent(createPendingIntent(context, publish, packagename, hasSdk, isSearchable));
        builder.setDeleteIntent(getDelPandinIntent(context, publish.messageId));
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	builder.setGroup("neopush");
        	if (!TextUtils.isEmpty(appLabelName)) {
        		cusextra.putString("android.substName", appLabelName);
            }
		} 
        if (isowicon) {
            cusextra.putBoolean("show_on_notification_bar", publish.isShowOnNotificationBar);
            cusextra.putLong("message_id", publish.messageId);
        }
        builder.setExtras(cusextra);

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        setNotificationType(shouldUseSoundOrVibrate, notification, publish);
        int actualid = AppUtil.generateActualNotifyId(publish.packageName, publish.notifyId, publish.type);
        NeoLog.i("pushdebug", "notifyMessage actualid=" + actualid);
        if (hasSdk) {
            manager.notify(actualid, notification);
        } else if (publish.type == PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {
            manager.notify(actualid, notification);
        }

    }


}
