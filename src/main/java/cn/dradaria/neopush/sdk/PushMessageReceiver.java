/*
 * Receives the push service's broadcasts for this app and turns each one into a callback: a
 * pass-through message, the result of registration, or the result of any other command. Subclasses
 * override the callbacks they need, since the defaults do nothing.
 */
package cn.dradaria.neopush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's push receiver: the push service broadcasts ACTION to the app's package with
 * a pass-through message (message_id, content) or the result of a command (command, result).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.dradaria.neopush.RECEIVE_MESSAGE";
    public static final String TYPE = "push_type";
    public static final int TYPE_PASSTHROUGH = 1;
    public static final int TYPE_COMMAND = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action that reach this receiver are ignored.
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        // Any other push_type, including a missing one (read as 0), is handled as a command
        // result.
        if (intent.getIntExtra(TYPE, 0) == TYPE_PASSTHROUGH) {
            List<NeoPushMessage> messages = new ArrayList<NeoPushMessage>();
            // Each broadcast carries one message, so the list always has one element; a missing id
            // reads as 0.
            messages.add(new NeoPushMessage(intent.getLongExtra("message_id", 0), intent.getStringExtra("content")));
            onReceivePassThroughMessage(messages);
        } else {
            String command = intent.getStringExtra("command");
            // A missing result counts as failure.
            NeoPushCommandMessage message = new NeoPushCommandMessage(command, intent.getBooleanExtra("result", false));
            if ("register_app".equals(command)) {
                onReceiveRegisterResult(message);
            } else {
                onCommandResult(message);
            }
        }
    }

    public void onReceivePassThroughMessage(List<NeoPushMessage> pushMessage) {
    }

    public void onReceiveRegisterResult(NeoPushCommandMessage command) {
    }

    public void onCommandResult(NeoPushCommandMessage message) {
    }
}
