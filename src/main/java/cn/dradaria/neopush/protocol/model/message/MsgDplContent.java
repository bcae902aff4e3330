package cn.dradaria.neopush.protocol.model.message;

/**
 * A deep link the server sent ahead (pass-through type 7), valid from st to et (ms).
 */
public class MsgDplContent {
    public long messageId;
    public long st;
    public long et;
    public String json;
    public String packageName;
    public String deeplink;
    public int skiptype;
}
