/*
 * Relays a notification dismissal to the download service. It cancels the notification whose ID
 * arrives in the type extra, skipping that step when the extra is absent. It then always
 * broadcasts DownloadServices.NOTIFICATION_CANCELLED so the service stops its download.
 */
package cn.dradaria.nubiashop.update;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationCancelBroadcastReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_BAR_CANCELLED = "notification_bar_cancelled";
	public static final String TYPE = "type";

	public NotificationCancelBroadcastReceiver() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("service 111 : action = ", action);

		// A value of -1 means the extra is missing. DownloadServices sends 1, which is its
		// notification ID.
		int type = intent.getIntExtra(TYPE, -1);
		Log.d("service : type = ", "" + type);

		if (type != -1) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(type);
		}

		Intent intent2 = new Intent();
		intent2.setAction(DownloadServices.NOTIFICATION_CANCELLED);
		context.sendBroadcast(intent2);
	}

}
