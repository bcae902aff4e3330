/*
 * Routes three broadcast actions to the shared WebSocketManager singleton: reconnecting, a bound
 * notice, and a pong check. Any other action, or a null one, falls through and is ignored.
 */
package cn.dradaria.nubiashop.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.dradaria.nubiashop.utils.Logger;

/**
 * 相关的提醒广播器
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        if ("action_start_for_each_puller".equals(action)) {
            Logger.info("xyz", "ServerCheckReceiver onReserver");
            // Reconnect only when disconnected, so an open connection is never torn down; the
            // reset runs before connect so a stale connection is cleared first.
            if (!WebSocketManager.INSTANCE.isConnected()) {
                WebSocketManager.INSTANCE.resetConnection();
                WebSocketManager.INSTANCE.connect();
            }
        } else if ("action.websocket_bound".equals(action)) {
            WebSocketManager.INSTANCE.onWebSocketBound();
        } else if ("action.check_pong_received".equals(action)) {
            Logger.debug("MessageBroadcastReceiver", "CHECK_PONG_RECEIVED");
            WebSocketManager.INSTANCE.checkPongReceived();
        }

    }
}
