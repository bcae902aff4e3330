/*
 * Stand-in for the outside push SDK's receiver base class (no registry serves it). The SDK calls
 * these methods when its push service delivers; without that service nothing arrives.
 */
package cn.dradaria.neopush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(List<NeoPushMessage> pushMessage) {
    }

    public void onReceiveRegisterResult(NeoPushCommandMessage command) {
    }

    public void onCommandResult(NeoPushCommandMessage message) {
    }
}
