package cn.dradaria.neopush;

import android.content.Context;

/**
 * Pass-through messages addressed to the push client itself (package PUSH_PACKAGE) are orders
 * to it, not messages for an app: PassthroughMessageTask carries them out.
 */
public class ControllerMessageHandler {
    public static final String PUSH_PACKAGE = "cn.dradaria.neopush";

    public static void handlePassthroughMessage(Context context, String json, long messageId) {
        new PassthroughMessageTask(json, context, messageId).run();
    }
}
