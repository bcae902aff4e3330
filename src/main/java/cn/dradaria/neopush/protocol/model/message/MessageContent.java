package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.Flag;

/**
 * One message of a Publish frame (see PublishMsg.Publish for the order on the wire), with the
 * marks the client adds while handling it.
 */
public class MessageContent {
    public Flag flag;
    public long messageId;
    public String packageName;
    public int type;
    public String title;
    public String description;
    public String content;
    public int notifyId;
    public int notifyType;
    public int trigger;
    /** Epoch seconds; 0 shows at once. */
    public long showtime;
    /** Epoch seconds; 0 never expires. */
    public long overDatetime;
    /** Seconds the showing may be put off at random. */
    public long randomTime;
    public String extra;
    public boolean isAlreadypush;
    public boolean shouldUseSoundOrVibrate;
    public boolean isShowOnNotificationBar = true;

    public void setisAlreadypush(boolean alreadyPush) {
        isAlreadypush = alreadyPush;
    }

    public void setShouldUseSoundOrVibrate(boolean use) {
        shouldUseSoundOrVibrate = use;
    }

    @Override
    public String toString() {
        return "MessageContent{messageId=" + messageId + ", packageName=" + packageName + ", type=" + type
                + ", title=" + title + ", content=" + content + ", extra=" + extra + "}";
    }
}
