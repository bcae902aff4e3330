/*
 * Runs an APK download in the background and reports its progress through a notification.
 * onStartCommand shows the notification through MyNotification, then hands updateHandler, the
 * update URL and a target path to a DownFileThread that runs on a new Thread. updateHandler reads
 * message code -2 as done, -1 as failed, and any other code as a progress percentage. Dismissing
 * the notification broadcasts NOTIFICATION_BAR_CANCELLED, and NotificationCancelBroadcastReceiver
 * in turn sends NOTIFICATION_CANCELLED, which the receiver registered in onCreate uses to stop the
 * download. onDestroy interrupts any running thread and unregisters that receiver.
 */
package cn.dradaria.nubiashop.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import android.support.v4.content.FileProvider;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.module.http.ApiUrl;

import java.io.File;

public class DownloadServices extends Service {

	MyNotification myNotification;

	/**
	 * The current download task. It is replaced on each start command and interrupted on cancel or
	 * destroy.
	 */
	DownFileThread downFileThread;
	NotificationBroadcastReceiver receiver;

	/**
	 * Message codes for updateHandler. They are negative so they cannot clash with a progress
	 * percentage from 0 to 100.
	 */
	private static final int DOWNLOAD_COMPLETE = -2;
	private static final int DOWNLOAD_FAIL = -1;

	/**
	 * The action the receiver registered in onCreate listens for.
	 * NotificationCancelBroadcastReceiver sends it.
	 */
	public static final String NOTIFICATION_CANCELLED = "notification_cancelled";

	private String url = ApiUrl.UPDATEAPK_URL;
	String filePathString;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	public DownloadServices() {
		Log.i("service", "DownloadServices1");
	}

	@Override
	public void onCreate() {

		Log.i("service", "onCreate");
		super.onCreate();

		// The receiver is registered here and unregistered in onDestroy, so a cancel broadcast
		// reaches the service only while it exists.
		receiver = new NotificationBroadcastReceiver();
		IntentFilter intentFilter;
		intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_CANCELLED);
		registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		Log.i("service", "onDestroy");
		if ( null != downFileThread ) {
			downFileThread.interuptThread();
		}
		stopSelf();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("service", "onStartCommand");
		// Tapping the progress notification opens MainActivity. The completion branch of
		// updateHandler swaps this for an install intent.
		updateIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);

		// This is the delete intent. Dismissing the notification broadcasts
		// NOTIFICATION_BAR_CANCELLED with type 1, which matches the notification ID 1 passed
		// below, so the receiver cancels that same notification.
		Intent intent2 = new Intent();
		intent2.setAction(NotificationCancelBroadcastReceiver.NOTIFICATION_BAR_CANCELLED);
		intent2.putExtra(NotificationCancelBroadcastReceiver.TYPE, 1);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0,
				intent2, PendingIntent.FLAG_ONE_SHOT);
		myNotification = new MyNotification(this, contentIntent, deleteIntent, 1);
		// The launcher icon goes in as layoutID, which MyNotification uses both as the small icon
		// and as the image in its custom view.
		myNotification.showCustomizeNotification(R.drawable.ic_launcher, "开始下载");

		// Every start targets this same fixed path, and installApk later reopens the file by this
		// path.
		filePathString = UpdateApp.getApkPath() + "/zmll.apk";
		// A repeated start command interrupts the previous task before creating a new one, so only
		// the newest thread is tracked.
		if ( null != downFileThread ) {
			downFileThread.interuptThread();
		}
		downFileThread = new DownFileThread(updateHandler, url, filePathString);
		new Thread(downFileThread).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("service", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("service", "onBind");
		// The service is only started, never bound, so no binder is returned.
		return null;
	}

	/**
	 * This is an inner class so it can reach downFileThread and stopSelf on the enclosing service.
	 */
	class NotificationBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("service 222 : action = ", action);
			// Nothing happens if no download was ever started. Otherwise the thread is interrupted
			// and stopSelf leads to onDestroy.
			if (action.equals(NOTIFICATION_CANCELLED)) {
				if (downFileThread != null) {
					Log.d("service zzz", "---notification_cancelled--");
					downFileThread.interuptThread();
					stopSelf();
				}
			}
		}

	}

	/**
	 * The handler is created without a Looper argument, so it binds to the thread that constructs
	 * the service, which is the main thread for Android services. The download thread reaches the
	 * notification only through these messages.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				Log.d("zzz", "----DOWNLOAD_COMPLETE----");
				File apkFile = null;
				if (downFileThread != null) {
					apkFile = downFileThread.getApkFile();
				}
				// If no file is found, handling stops here and the notification is left as it was.
				if (apkFile != null && apkFile.exists()) {
				} else {
					Log.e("UPDATETAG", "下载过程中，无已下载文件");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri;
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
					uri = FileProvider.getUriForFile(DownloadServices.this, "cn.dradaria.nubiashop.fileProvider", downFileThread.getApkFile());
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(downFileThread.getApkFile());
				}
				if(uri == null) {
					Log.e("UPDATETAG", "uri为空");
				} else {
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Once this is set, tapping the notification starts the installer for the
					// downloaded file.
					updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, intent, 0);
					myNotification.changeContentIntent(updatePendingIntent);
				}
				myNotification.notification.defaults = Notification.DEFAULT_SOUND;
				myNotification.changeNotificationText("下载完成，请点击安装！");
				// The completion text is posted and then the notification is cancelled at once.
				// installApk opens the installer directly instead.
				myNotification.removeNotification();
				stopSelf();
				installApk(DownloadServices.this, filePathString);
				break;
			// On failure the notification stays up with an error text, and the service stops.
			case DOWNLOAD_FAIL:
				Log.d("zzz", "----DOWNLOAD_FAIL----");
				myNotification.changeNotificationText("文件下载失败！");
				stopSelf();
				break;
			// Any other code is a percentage. For example, what = 42 shows 42% in the text and
			// sets the bar to 42 of 100.
			default:
				Log.i("service", "default" + msg.what);
				myNotification.changeProgressStatus(msg.what);
				break;
			}
		}
	};



	/**
	 * Opens the system installer for the file at saveFileName. It returns quietly if the file is
	 * missing, and it logs any exception instead of throwing it.
	 */
	public void installApk(Context context, String saveFileName) {
		Log.e("UPDATETAG","安装地址saveFileName="+saveFileName);
		try {
			File file = new File(saveFileName);
			if (!file.exists()) {

				Log.e("UPDATETAG","无此文件");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A new task is needed because the activity is started from a service context rather
			// than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
				uri = FileProvider.getUriForFile(context, "cn.dradaria.nubiashop.fileProvider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
