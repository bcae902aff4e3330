package cn.dradaria.neopush.protocol.model.message;

/**
 * The notification id a package's server notify id was shown under on a day.
 */
public class MsgNotifyContent {
    public int notifyId;
}
