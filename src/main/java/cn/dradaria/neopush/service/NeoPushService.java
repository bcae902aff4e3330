/*
 * Runs the client side of the push connection as an Android service: each start intent's action
 * picks one task, which mostly becomes a frame sent through the shared NeoPushSocketManager. A tap
 * reads the message back from MessageDbHelper, reports a Click and opens the message's link or
 * app. Showing due messages happens in two steps: scheduleDueMessages sets an alarm, and its
 * broadcast reaches the ShowMsgReceiver that onCreate registers and onDestroy removes.
 */
package cn.dradaria.neopush.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dradaria.neopush.ControllerMessageHandler;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.Click;
import cn.dradaria.neopush.protocol.model.message.Delete;
import cn.dradaria.neopush.protocol.model.message.Down;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.Show;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.receiver.ShowMsgReceiver;
import cn.dradaria.neopush.sdk.PushMessageReceiver;

import org.json.JSONObject;

/**
 * The push service the app hosts: it carries the apps' commands (SEND_COMMAND, from InterClient)
 * to the push server, sends the heartbeat (send_ping), shows the stored messages when due
 * (SHOULD_QUERY_DATABASE) and handles the taps on what it showed (CLICK_*).
 */
public class NeoPushService extends Service {
    private static final String TAG = "NeoPushService";
    /** The broadcast on which ShowMsgReceiver shows the stored messages that are due. */
    public static final String ACTION_SHOW_MESSAGES = "cn.dradaria.neopush.SHOW_MESSAGES";

    private HandlerThread mShowMsgThread;
    private ShowMsgReceiver mShowMsgReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Configuration.getInstance().load(this);
        // A new service connects anew, with this service's context.
        NeoPushSocketManager.INSTANCE.disconnect();
        NeoPushSocketManager.INSTANCE.scheduleHeartbeat(this);
        mShowMsgThread = new HandlerThread("ShowMsgReceiver");
        mShowMsgReceiver = new ShowMsgReceiver(mShowMsgThread);
        registerReceiver(mShowMsgReceiver, new IntentFilter(ACTION_SHOW_MESSAGES));
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before its thread quits, so no further broadcast is handed to
        // it.
        unregisterReceiver(mShowMsgReceiver);
        mShowMsgThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service may be restarted with a null intent, which carries no task, so the
        // service just stays running.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        NeoPushSocketManager socket = NeoPushSocketManager.INSTANCE;
        if ("cn.dradaria.neopush.SEND_COMMAND".equals(action)) {
            // An intent without extras gets an empty Bundle, whose null command matches no branch
            // in onCommand and is only logged.
            onCommand(intent.getExtras() == null ? new Bundle() : intent.getExtras());
        } else if ("send_ping".equals(action)) {
            socket.ping(this);
        } else if ("SHOULD_QUERY_DATABASE".equals(action)) {
            scheduleDueMessages();
        } else if ("CLICK_SDK_APP_BROADCAST".equals(action)) {
            onSdkAppMessage(intent.getLongExtra("message_id", 0), intent.getStringExtra("package_name"),
                    intent.getIntExtra("message_sub_type", 0));
        } else if ("CLICK_NORMAL_APP_BROADCAST".equals(action)) {
            // A missing id reads as 0. The Click is sent before anything opens, and open falls
            // back to launching the package when the lookup gives no link.
            long messageId = intent.getLongExtra("message_id", 0);
            socket.send(this, new Click(socket.nextRequestId(), messageId));
            open(MessageDbHelper.getMessage(this, messageId), intent.getStringExtra("package_name"));
        } else {
            NeoLog.i(TAG, "not handled: " + action);
        }
        return START_STICKY;
    }

    /**
     * Turns one command Bundle into the matching frame and sends it. A missing or unknown command
     * sends nothing.
     */
    private void onCommand(Bundle extras) {
        NeoPushSocketManager socket = NeoPushSocketManager.INSTANCE;
        String command = extras.getString("command");
        // A command that names no package acts for this app's own package.
        String packageName = extras.getString("package_name", getPackageName());
        String regId = extras.getString("reg_id");
        long messageId = extras.getLong("message_id");
        NeoLog.i(TAG, "command " + command + " of " + packageName);
        if ("register_app".equals(command)) {
            // Register, Active, UnRegister and GetSubScribe take no request id. The alias, topic
            // and per-message frames each draw a fresh one from the socket manager.
            socket.send(this, new RegisterMsg.Register(packageName, extras.getString("alias"),
                    extras.getString("topics"), regId, extras.getString("appId"), extras.getString("appKey")));
        } else if ("active".equals(command)) {
            socket.send(this, new Active(packageName, regId, extras.getString("appId"), extras.getString("appKey")));
        } else if ("unregister_app".equals(command)) {
            socket.send(this, new RegisterMsg.UnRegister(packageName, regId));
        } else if ("set_alias".equals(command)) {
            socket.send(this, new SettingMsg.SetAlias(socket.nextRequestId(), packageName, regId, extras.getString("alias")));
        } else if ("set_topic".equals(command)) {
            socket.send(this, new SubScribeMsg.SubScribe(socket.nextRequestId(), packageName, regId, extras.getString("topics")));
        } else if ("unset_topic".equals(command)) {
            socket.send(this, new SubScribeMsg.UnSubscribe(socket.nextRequestId(), packageName, regId, extras.getString("topics")));
        } else if ("getTopics".equals(command)) {
            socket.send(this, new SubScribeMsg.GetSubScribe(packageName, regId));
        } else if ("send_click".equals(command)) {
            socket.send(this, new Click(socket.nextRequestId(), messageId));
            // Only with this key does a click also open the message here; without it, only the
            // Click is reported.
            if (extras.containsKey("use_common_control")) {
                open(MessageDbHelper.getMessage(this, messageId), packageName);
            }
        } else if ("show".equals(command)) {
            socket.send(this, new Show(socket.nextRequestId(), messageId));
        } else if ("delete".equals(command)) {
            socket.send(this, new Delete(socket.nextRequestId(), messageId));
        } else if ("start_download".equals(command)) {
            socket.send(this, new Down(socket.nextRequestId(), messageId));
        }
    }

    /**
     * A message for an app that carries the SDK: a pass-through one is delivered to the app's
     * PushMessageReceiver (or, addressed to the client itself, carried out); for a notification
     * this is its tap.
     */
    private void onSdkAppMessage(long messageId, String packageName, int subType) {
        // Looked up before the branch: the pass-through path needs its content, and the tap path
        // hands it to open, even when it is null.
        MessageContent msg = MessageDbHelper.getMessage(this, messageId);
        // Sub-type 1 marks a pass-through message; every other value is handled as a tap.
        if (subType == 1) {
            if (msg == null) {
                return;
            }
            // Marked as notified before the branch, so this also happens when the message is for
            // the client itself.
            MessageDbHelper.notifyMessage(this, messageId);
            if (ControllerMessageHandler.PUSH_PACKAGE.equals(packageName)) {
                ControllerMessageHandler.handlePassthroughMessage(this, msg.content, messageId);
                return;
            }
            // setPackage limits the broadcast to the target app, whose PushMessageReceiver reads
            // push_type, message_id and content.
            Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(packageName);
            intent.putExtra(PushMessageReceiver.TYPE, PushMessageReceiver.TYPE_PASSTHROUGH);
            intent.putExtra("message_id", messageId);
            intent.putExtra("content", msg.content);
            sendBroadcast(intent);
        } else {
            NeoPushSocketManager socket = NeoPushSocketManager.INSTANCE;
            socket.send(this, new Click(socket.nextRequestId(), messageId));
            // When msg is null, open launches the app.
            open(msg, packageName);
        }
    }

    /**
     * Opens what a tapped message names: the deep link in its extra ("uri"), else the app.
     */
    private void open(MessageContent msg, String packageName) {
        Intent intent = null;
        String uri = null;
        try {
            // A null msg, an extra that cannot be parsed, or one without "uri" leaves no link.
            // optString gives "" for a missing key, which isEmpty treats like null.
            uri = msg == null ? null : new JSONObject(msg.extra).optString("uri");
        } catch (Exception e) {
            NeoLog.i(TAG, "no extra: " + e);
        }
        if (!TextUtils.isEmpty(uri)) {
            // With packageName set, only that app may handle the VIEW intent.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName);
        } else if (packageName != null) {
            // This gives null when the package has no launch entry, and then nothing is opened.
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            // Needed because the activity is started from a service, which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An activity that cannot be started is logged instead of ending the service.
            try {
                startActivity(intent);
            } catch (Exception e) {
                NeoLog.e(TAG, "cannot open " + intent + ": " + e);
            }
        }
    }

    /**
     * Sets the alarm on which ShowMsgReceiver shows the stored messages, for the first one that
     * is not due yet (those due now were shown on arrival).
     */
    private void scheduleDueMessages() {
        // Holds one Bundle per stored message not yet notified; its notify_time is compared
        // against now in epoch seconds.
        Bundle messages = MessageDbHelper.getNotNotifyMessages(this);
        long now = System.currentTimeMillis() / 1000;
        long next = 0;
        for (String key : messages.keySet()) {
            long due = messages.getBundle(key).getLong("notify_time");
            // Messages due in under 60 s, or already past, are skipped, and the earliest later one
            // wins: with now 1000 and dues 1030, 1200 and 1100, 1030 is skipped and next ends at
            // 1100.
            if (due - now >= 60 && (next == 0 || due < next)) {
                next = due;
            }
        }
        // When next is still 0, no message is far enough ahead and no alarm is set.
        if (next > 0) {
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each call,
            // so AlarmManager replaces the earlier alarm instead of adding a second one.
            PendingIntent show = PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_SHOW_MESSAGES).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            // The alarm takes milliseconds, so 1100 s becomes 1,100,000; RTC_WAKEUP wakes the
            // device for it.
            alarms.set(AlarmManager.RTC_WAKEUP, next * 1000, show);
        }
    }
}
