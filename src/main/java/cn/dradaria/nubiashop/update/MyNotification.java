/*
 * Builds and updates one custom-layout notification that shows download progress. A constructor
 * stores the context, notification ID and intents. showCustomizeNotification must run first,
 * because it builds the notification that every other method edits and re-posts under the same ID.
 * On Android O and later it first creates a channel with no sound, and both branches use the same
 * RemoteViews layout with a cancel button wired to the second intent. changeProgressStatus and
 * changeNotificationText edit the content view and re-post the notification, while
 * removeNotification cancels it.
 */
package cn.dradaria.nubiashop.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import android.support.v4.app.NotificationCompat;

import cn.dradaria.nubiashop.R;

public class MyNotification {

	/**
	 * These match the message codes in DownloadServices.
	 */
	public static final int DOWNLOAD_COMPLETE = -2;
	public static final int DOWNLOAD_FAIL = -1;
	/**
	 * This is null until showCustomizeNotification runs, and every change method dereferences it.
	 */
	Notification notification;
	NotificationManager nm;
	Context mContext;
	String titleStr;
	long when = System.currentTimeMillis();
	PendingIntent contentIntent;
	/**
	 * The delete intent, also attached to the cancel button in the custom view. It is null when
	 * the three-argument constructor is used.
	 */
	PendingIntent contentIntent2;
	int iconID;
	String contentStr;
	int notificationID;
	/**
	 * Channel settings, used only on Android O and later.
	 */
	String id = "my_channel_01";
	CharSequence name = "channel";
	String description = "description";
	RemoteViews remoteView = null;
	int importance = NotificationManager.IMPORTANCE_DEFAULT;

	public MyNotification(Context context, PendingIntent _contentIntent, int ID) {
		mContext = context;
		notificationID = ID;
		contentIntent = _contentIntent;
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public MyNotification(Context context, PendingIntent _contentIntent,
			PendingIntent _contentIntent2, int ID) {
		mContext = context;
		notificationID = ID;
		contentIntent = _contentIntent;
		contentIntent2 = _contentIntent2;
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * layoutID is used as a drawable: it becomes the small icon and the image in the custom view.
	 * contentstr is stored only in titleStr.
	 */
	public void showCustomizeNotification(int layoutID, String contentstr) {

		titleStr = contentstr;
		// Channels are required from O on. Setting a null sound and a single-zero vibration
		// pattern keeps progress updates quiet, and setOnlyAlertOnce stops re-posts from alerting
		// again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{0});
			mChannel.setSound(null,null);
			nm.createNotificationChannel(mChannel);
			remoteView = new RemoteViews(mContext.getPackageName(), R.layout.update_notice_layout);
			remoteView.setTextViewText(R.id.tvTip, "开始下载");
			remoteView.setImageViewResource(R.id.image_view, layoutID);
			notification = new Notification.Builder(mContext, id).setAutoCancel(false)
					.setContentTitle("title").setContentText("describe")
					.setContentIntent(contentIntent).setDeleteIntent(contentIntent2)
					.setSmallIcon(layoutID).setOngoing(true)
					.setCustomContentView(remoteView).setWhen(System.currentTimeMillis())
					.setOnlyAlertOnce(true).build();
		}else {
			remoteView = new RemoteViews(mContext.getPackageName(), R.layout.update_notice_layout);
			remoteView.setTextViewText(R.id.tvTip, "开始下载");
			remoteView.setImageViewResource(R.id.image_view, layoutID);
			// NotificationCompat is used below O, where the channel ID is ignored.
			notification = new NotificationCompat.Builder(mContext,id).setAutoCancel(false).setContentTitle("title").setContentText("describe")
					.setContentIntent(contentIntent).setDeleteIntent(contentIntent2)
					.setSmallIcon(layoutID).setOngoing(true).setCustomContentView(remoteView).setWhen(System.currentTimeMillis())
					.setOnlyAlertOnce(true).build();
		}
		// The cancel button sends the same broadcast as dismissing the notification.
		remoteView.setOnClickPendingIntent(R.id.download_cancel, contentIntent2);
		// Later notify calls with the same ID replace this notification instead of adding another.
		nm.notify(notificationID, notification);
	}




	/*
	 * 修改通知栏Progressbar中的进度,以及TextView中的文本（根据任务完成进度实时更新）
	 */
	public void changeProgressStatus(int progress) {

		// Examples: -1 shows the failure text; 100 shows the completion text with a full bar; 37
		// shows 37% with the bar at 37 of 100.
		if (notification.contentView != null) {
			if(progress == DOWNLOAD_FAIL){
				notification.contentView.setTextViewText(R.id.tvTip,"下载失败！ ");
			}else if ( progress == 100 ) {
				notification.contentView.setTextViewText(R.id.tvTip,"下载完成，请点击安装");
			} else {
				notification.contentView.setTextViewText(R.id.tvTip, "进度(" + progress + "%)");
			}
			//第二个参数为最大值！这里为100，所以第三个参数为完成任务的百分比！
			notification.contentView.setProgressBar(R.id.pbNotification, 100, progress, false);
		}

		// The notification is re-posted even when it has no content view.
		nm.notify(notificationID, notification);

	}

	// 修改
	public void changeContentIntent(PendingIntent contentIntent) {
		// This changes only the stored notification object. It takes effect at the next notify
		// call, for example from changeNotificationText.
		this.contentIntent = contentIntent;
		this.notification.contentIntent = contentIntent;
	}

	public void changeNotificationText(String str) {
		if (notification.contentView != null) {
			notification.contentView.setTextViewText(R.id.tvTip, str);
		}
		nm.notify(notificationID, notification);
	}

	public void removeNotification() {

		// This cancels by ID. Any later change call would post the notification again.
		nm.cancel(notificationID);
	}

}
