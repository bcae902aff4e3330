/*
 * Carries the id and text of one pass-through message to the app, and rebuilds a stored
 * MessageContent from the Bundle it was saved into.
 */
package cn.dradaria.neopush.sdk;

import android.os.Bundle;

import cn.dradaria.neopush.protocol.model.message.MessageContent;

/**
 * A pass-through message as the app gets it.
 */
public class NeoPushMessage {
    private long messageId;
    private String content;

    public NeoPushMessage(long messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    /** A stored message back from its Bundle (MessageDbHelper.toBundle), or null. */
    public static MessageContent TransBundle(Bundle bundle) {
        // Without "message_id" the Bundle is not taken as a stored message, and no object is
        // built.
        if (bundle == null || !bundle.containsKey("message_id")) {
            return null;
        }
        // Keys absent from the Bundle read as 0 or null. Fields not set here keep MessageContent's
        // defaults, so flag stays null and isShowOnNotificationBar stays true.
        MessageContent msg = new MessageContent();
        msg.messageId = bundle.getLong("message_id");
        msg.packageName = bundle.getString("package_name");
        msg.type = bundle.getInt("message_type");
        msg.title = bundle.getString("title");
        msg.description = bundle.getString("description");
        msg.content = bundle.getString("content");
        msg.notifyId = bundle.getInt("notify_id");
        msg.notifyType = bundle.getInt("notify_type");
        msg.showtime = bundle.getLong("show_time");
        msg.overDatetime = bundle.getLong("overdate_time");
        msg.extra = bundle.getString("extra");
        return msg;
    }
}
