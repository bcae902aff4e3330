/*
 * Watches notifications posted on the device. For each one whose extras carry a nonzero message_id
 * and lack a true show_on_notification_bar flag, it starts the push service component with a
 * "show" command carrying that ID.
 */
package cn.dradaria.neopush.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;

@SuppressLint("NewApi")
public class PushNotificationService extends NotificationListenerService {

	@SuppressLint("NewApi")
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		super.onNotificationPosted(sbn);
		try {
			NeoLog.i("jdoe", "receive Notification");
			Bundle bundle = sbn.getNotification().extras;
			if(bundle!=null){
				// A missing flag reads as false, so such notifications are reported as well.
				if(!bundle.getBoolean("show_on_notification_bar", false)){
					NeoLog.i("jdoe", "isAlready Notification false");
					long messageId = bundle
							.getLong("message_id", 0l);
					NeoLog.i("jdoe", "isAlready Notification false messageid:" + messageId);
					// Zero is the default for a missing ID, so notifications without one are
					// skipped.
					if (0 != messageId) {
						sendShow(getApplicationContext(), messageId);		
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void sendShow(Context context, long messagePosition) {
		Bundle bundle = new Bundle();
		bundle.putLong("message_id", messagePosition);
		sendShowMessage(context, bundle);
	}
	
	private static void sendShowMessage(Context context, Bundle bundle) {
		try {
			NeoLog.i("MessageHandleService sendShowMessage messageid=" + bundle.getLong("message_id"));
			Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
			intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
			Bundle showBundle = new Bundle();
			showBundle.putString("command", "show");
			showBundle.putString("push_show",
					"show");
			// putAll runs after the command keys, so a passed entry with the same key would
			// replace them; here it only adds message_id.
			showBundle.putAll(bundle);
			intent.putExtras(showBundle);
			context.startService(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
