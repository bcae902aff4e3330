/*
 * Processes one passthrough message by parsing the JSON string given at construction, reading its
 * integer "type" and dispatching on it. The branches apply a new configuration, log server text
 * with the device id, swap the socket ticket and reconnect, schedule delayed upgrade or upload
 * runnables on the main looper, stop the service and end the process, forward the raw data to
 * another service, or cache deep-link content tagged with the message id. JSONException and
 * NeoPushException are caught at the end and printed, so either one ends the run quietly.
 */
package cn.dradaria.neopush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.Ticket;
import cn.dradaria.neopush.protocol.model.message.MsgDplContent;
import cn.dradaria.neopush.service.NeoPushService;

import org.json.JSONException;
import org.json.JSONObject;

class PassthroughMessageTask implements Runnable {
    private final String data;
    /**
     * Package-visible, unlike the other fields; the delayed runnables are constructed with this
     * task as an argument.
     */
    final Context context;
    /**
     * Only the type 7 branch uses this id, copying it into the cached MsgDplContent.
     */
    private final long msgId;

    PassthroughMessageTask(String json, Context context, long messageId) {
        this.data = json;
        this.context = context;
        this.msgId = messageId;
    }

    @Override
    public void run() {
        try {
            boolean isDelay = false;
            NeoLog.i("zpy", "handlePassthroughMessage=" + this.data);
            JSONObject json = new JSONObject(this.data);
            // optInt returns 0 when "type" is missing or not numeric, and 0 matches no branch, so
            // such a message does nothing.
            int code = json.optInt("type");
            if (code == 1) {
                Configuration.getInstance().onNewConfiguration(json.optString("content"), this.context, false);
            } else if (code == 2) {
                NeoLog.i("Server", new StringBuilder(String.valueOf(json.optString("content"))).append("   ").append("\n" + " 设备id").append(AppUtil.getDeviceId(this.context)).toString());
            } else if (code == 3) {
                // For example, content {"a":1} becomes {"response":{"a":1}}, the string handed to
                // the Ticket constructor.
                String s = "{\"response\":" + json.getJSONObject("content").toString() + "}";
                Ticket ticket = new Ticket(s);
                // The ticket is replaced before reconnect runs, so the reconnect happens after the
                // swap.
                NeoPushSocketManager.INSTANCE.changeTicket(ticket);
                NeoPushSocketManager.INSTANCE.reconnect(this.context);
            } else if (code == 4) {
                try {
                    if (json.has("UpgradeInWifi")) {
                        json.getBoolean("UpgradeInWifi");
                    }
                    if (json.has("isScreenOnUpgrade")) {
                        json.getBoolean("isScreenOnUpgrade");
                    }
                    if (json.has("isChargingInstall")) {
                        json.getBoolean("isChargingInstall");
                    }
                    if (json.has("isScreenOffInstall")) {
                        json.getBoolean("isScreenOffInstall");
                    }
                    if (json.has("UpgradeNow")) {
                        // Of these flags only "UpgradeNow" is kept, and it is passed to
                        // PassthroughDelayedUpgrade as isDelay; a JSON error here is swallowed,
                        // leaving it false.
                        isDelay = json.getBoolean("UpgradeNow");
                    }
                    if (json.has("isNotGameUpgrade")) {
                        json.getBoolean("isNotGameUpgrade");
                    }
                } catch (Exception e) {
                }
                // Random delay of up to 30 minutes
                new Handler(this.context.getMainLooper()).postDelayed(new PassthroughDelayedUpgrade(this, isDelay), (long) ((Math.random() * 30.0d) * 60.0d * 1000.0d));
            } else if (code == -1) {
                // Stop the push service and terminate the process
                try {
                    // The one-second sleep gives stopService time to act before the process is
                    // killed below.
                    this.context.stopService(new Intent(this.context, NeoPushService.class));
                    Thread.sleep(1000);
                } catch (Exception e) {
                    NeoLog.i("setUncaughtExceptionHandler =" + e.getMessage());
                    e.printStackTrace();
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
            } else if (code == 5) {
                try {
                    // getJSONObject throws rather than returning null when "content" is missing or
                    // not an object; the catch below prints it and the upload setting stays
                    // unchanged.
                    JSONObject jsonObject = json.getJSONObject("content");
                    // When "isUpload" is true, uploading is enabled and an upload runs after a
                    // random delay of up to thirty minutes; otherwise it is disabled.
                    if (jsonObject != null ? jsonObject.getBoolean("isUpload") : isDelay) {
                        AppUtil.setCanUpload(this.context, true);
                        new Handler(this.context.getMainLooper()).postDelayed(new PassthroughDelayedUpload(this, this.context), (long) ((Math.random() * 30.0d) * 60.0d * 1000.0d));
                        // Returning here skips the setCanUpload(false) call that follows.
                        return;
                    }
                    AppUtil.setCanUpload(this.context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 6) {
                Intent intent = new Intent("action_update");
                intent.setComponent(new ComponentName("cn.dradaria.neopush", "cn.dradaria.adcontrol.service.AdControlService"));
                // The whole original message string, not just its content, goes to the service as
                // the "data" extra.
                intent.putExtra("data", this.data);
                this.context.startService(intent);
            } else if (code == 7) {
                if (json != null) {
                    NeoLog.i("ControllerMessageHandler handlePassthroughMessage  type == 7 json not null");
                    MsgDplContent msgDpl = new MsgDplContent();
                    // st and et are stored as the JSON numbers times 1000, so st 60 becomes 60000;
                    // fields absent from the JSON keep their MsgDplContent defaults.
                    msgDpl.messageId = this.msgId;
                    msgDpl.json = json.toString();
                    if (json.has("package_name")) {
                        msgDpl.packageName = json.getString("package_name");
                    }
                    if (json.has("deeplink")) {
                        msgDpl.deeplink = json.getString("deeplink");
                    }
                    if (json.has("st")) {
                        msgDpl.st = json.getLong("st") * 1000;
                    }
                    if (json.has("et")) {
                        msgDpl.et = json.getLong("et") * 1000;
                    }
                    if (json.has("skiptype")) {
                        msgDpl.skiptype = json.getInt("skiptype");
                    }
                    MessageDbHelper.cacheNewMsgDpl(this.context, msgDpl);
                }
            } else if (code == 8 && json != null) {
                NeoLog.i("ControllerMessageHandler handlePassthroughMessage  type == 8 json not null");
                if (json.has("app_name")) {
                    json.getString("app_name");
                }
                if (json.has("downloadurl")) {
                    json.getString("downloadurl");
                }
                if (json.has("package_name")) {
                    json.getString("package_name");
                }
                if (json.has("vercode")) {
                    json.getInt("vercode");
                }
            }
        } catch (JSONException e) {
            // This catches a malformed data string, non-object content for type 3, or wrongly
            // typed fields in type 7 or 8.
            e.printStackTrace();
        } catch (NeoPushException e) {
            e.printStackTrace();
        }
    }
}
