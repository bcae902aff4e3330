/*
 * Shows the installed version name and, when the update button is pressed with a network
 * available, asks the upgrade manager for a newer version. Version and download callbacks never
 * touch views directly: they post integer codes 1 to 6 to UpdateHandler, which hides the loading
 * view, shows the update dialog, installs the package or shows a toast. The version callback
 * stores versionData before posting code 5, and the dialog and the install step then read it.
 * requestVersion assigns upgradeManager, which the download button and handler cases 2, 4 and 6
 * rely on; onDestroy unregisters the download listener.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.ActivityStackManager;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.update.UpdateService;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * 关于页面，提供版本检查与更新
 */
public class AboutActivity extends BaseFragmentActivity {

	private static final String TAG9 = AboutActivity.class.getSimpleName();

	/**
	 * 上下文
	 */
	private Context context;

	private LoadingView loadingView;
	private Dialog dialog;

	/**
	 * Package-private; written only by onGetNewVersion, then read by showUpdateDialog and by
	 * handler case 2 when installing.
	 */
	VersionData versionData;

	/**
	 * Created in onCreate with the no-argument Handler constructor, so messages run on the looper
	 * of the thread that created the activity.
	 */
	private UpdateHandler handler;

	private NubiaUpdateConfiguration updateConfiguration;

	/**
	 * Stays null until the first requestVersion call, which is why onDestroy checks it before
	 * unregistering.
	 */
	private NubiaUpgradeManager upgradeManager;

	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive. Any message that
	 * arrives after the activity is collected or finishing is dropped.
	 */
	private static class UpdateHandler extends Handler {

		private WeakReference<AboutActivity> activityRef;

		public UpdateHandler(AboutActivity activity) {
			this.activityRef = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				if (!activityRef.get().isFinishing()) {
					switch (msg.what) {

					case 1:// 开始下载
						activityRef.get().loadingView.hideLoading();
						break;

					case 2:// 下载完成，安装
						activityRef.get().loadingView.hideLoading();
						// Install uses the versionData stored by the version callback, and the
						// listener is then removed so later callbacks stop posting here.
						activityRef.get().upgradeManager.install(activityRef.get(), activityRef.get().versionData);
						activityRef.get().upgradeManager
								.removeDownloadListener(activityRef.get().downLoadListener);
						break;
					case 3:// 处理进度
						// The rate is read but not shown anywhere.
						int progress = msg.arg1;
						break;
					case 4:// 处理下载错误或暂停
						activityRef.get().loadingView.hideLoading();
						activityRef.get().upgradeManager
								.removeDownloadListener(activityRef.get().downLoadListener);
						break;
					case 5:// 发现新版本
						// Loading stays visible until the dialog is built, so the spinner and the
						// dialog never both disappear at once.
						activityRef.get().showUpdateDialog(
								activityRef.get().versionData.getUpgradeContent());
						activityRef.get().loadingView.hideLoading();
						break;

					// A null VersionData, no new version and a request error all land here and
					// show the same toast.
					case 6:// 无新版本或获取失败
						activityRef.get().loadingView.hideLoading();
						activityRef.get().upgradeManager
								.removeDownloadListener(activityRef.get().downLoadListener);
						XToast.showToast(R.string.update_version_alreadyrefresh, Toast.LENGTH_SHORT);
						break;

					default:
						break;
					}
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		// Must exist before initView wires the button, because every callback path posts through
		// it.
		handler = new UpdateHandler(this);
		
		initView();
	}

	@Override
	protected void onDestroy() {
		if (upgradeManager != null) {
			// Without this, download callbacks would keep posting messages for a destroyed
			// activity.
			upgradeManager.removeDownloadListener(downLoadListener);
		}
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		context = this;
		this.setTitle(getText(R.string.about));
		TextView tv = (TextView) findViewById(R.id.app_version);
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (packageInfo != null) {
				tv.setText(String.format(context.getResources().getString(R.string.version_number),
						packageInfo.versionName));
			}
		} catch (Exception e) {
			// On failure the version text keeps whatever the layout set.
			e.printStackTrace();
		}
		((Button) findViewById(R.id.update)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkNetwork()) {
					// When UpdateService reports a running update, a toast is shown and no second
					// request is started.
					if (UpdateService.running) {
						XToast.showToast(R.string.update_version_doing, Toast.LENGTH_SHORT);
					} else {
						requestVersion();
					}
				}
			}
		});

		loadingView = (LoadingView) findViewById(R.id.loading);
	}

	/**
	 * 检查网络是否连接
	 * 
	 * @return 网络可用时返回true
	 */
	private boolean checkNetwork() {
		// Returns false and shows a toast when no network is available, so the caller only needs
		// to test the result.
		boolean ret = false;
		if (NetworkUtils.isNetworkAvailable(context)) {
			ret = true;
		} else {
			XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
		}
		return ret;
	}

	/**
	 * 更新提示
	 * 
	 * @param updateInfo 更新内容
	 */
	private void showUpdateDialog(String updateInfo) {

		View dialog_layout = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);

		Button ok_button = (Button) dialog_layout.findViewById(R.id.update_button);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The download goes through this fresh instance, but the debug flag is set on the
				// field, which requestVersion must already have assigned.
				NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(AppContext.getAppContext(),
						FootStyle.getUpgradeAppId(), FootStyle.getUpgradeAppKey());
				upgradeManager.debug(DebugUtils.isDebug());
				NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
				// 这里构建了一个默认配置
				updateConfiguration = builder
						/**
						 * 设置下载提示通知的图标
						 */
						.setIcon(R.drawable.ns_icon)
						/**
						 * 设置通知更新间隔
						 */
						.setNotificationUpdateOffset(200L)
						/**
						 * true: 显示下载提示通知 false:不显示下载提示通知
						 */
						.setShowNotification(true)
						/**
						 * true : 无提示可以静默更新 false :有提示条提示后更新
						 */
						.setSilentDownload(false)
						/**
						 * true : 无提示可以静默安装 false :有提示条提示后安装
						 */
						.setSilentInstall(false)
						/**
						 * 设置下载模式:前台
						 */
						.setDownloadRunMode(
								new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
						.setInstallRunMode(
								new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
						.build();
				// Shown before the download starts; handler case 1 hides it once the download
				// actually begins or resumes.
				loadingView.showLoading();
				manager.setConfiguration(updateConfiguration);
				manager.addDownLoadListener(downLoadListener);
				manager.startDownload(AppContext.getAppContext(), versionData);
			}
		});

		Button not_button = (Button) dialog_layout.findViewById(R.id.update_close);
		not_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// For a forced update, declining writes 0 to the ignore_version_flag preference
				// and exits the whole app instead of just closing the dialog.
				if (versionData.isForce()) {
					PrefEditor.writePublicInt(AboutActivity.this,
							"ignore_version_flag", 0);
					ActivityStackManager.getInstance().exitApp();
				}
			}
		});

		TextView tv = (TextView) dialog_layout.findViewById(R.id.update_context);
		tv.setText("新版本号：" + versionData.getVersion() + "\n" + updateInfo);
		double fileSize;
		// Because of the "#" pattern, a value below 1 such as 0.5 prints as ".5".
		DecimalFormat df = new DecimalFormat("#.0");
		// Converts bytes to megabytes, for example 5767168 / 1024 / 1024 = 5.5, so the button
		// reads "立即更新(5.5M)".
		fileSize = versionData.getFileSize() / 1024.0 / 1024.0;

		ok_button.setText("立即更新(" + df.format(fileSize) + "M" + ")");

		dialog = new Dialog(this, R.style.ctaDialog);
		dialog.setContentView(dialog_layout);
		// Not cancelable, so the back key cannot close the dialog and the user must press one of
		// its two buttons.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 监听下载情况 提供与下载过程中的进度信息
	 */
	private IDownLoadListener downLoadListener = new IDownLoadListener() {

		/**
		 * 开始下载
		 */
		@Override
		public void onStartDownload() {
			Logger.log(TAG9, "onStartDownload");
			Message msg = Message.obtain();
			msg.what = 1;
			// Every listener callback only posts a code, so all view and install work happens in
			// handleMessage. Start and resume share code 1; error and pause share code 4.
			handler.sendMessage(msg);
		}

		/**
		 * 恢复下载
		 */
		@Override
		public void onResumeDownload() {
			Logger.log(TAG9, "onResumeDownload");
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		/**
		 * 下载出错
		 */
		@Override
		public void onDownloadError(int errorcode) {
			Logger.log(TAG9, "onDownloadError");
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessage(msg);
		}

		/**
		 * 下载暂停
		 */
		@Override
		public void onDownloadPause() {
			Logger.log(TAG9, "onDownloadPause");
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessage(msg);

		}

		/**
		 * 下载完成
		 */
		@Override
		public void onDownloadComplete(String patch) {
			Logger.log(TAG9, "onDownloadComplete");
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		/**
		 * 获取下载百分比
		 */
		@Override
		public void onDownloadProgress(int rate) {
			Logger.log(TAG9, "onDownloadProgress:" + rate);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = rate;
			// The percentage travels in arg1; handler case 3 reads it into a local and does
			// nothing else with it.
			handler.sendMessage(msg);
		}
	};

	/**
	 * 请求版本信息
	 */
	private void requestVersion() {
		// Each request fetches the manager with the same app id and key and stores it in the field
		// for later steps.
		upgradeManager = NubiaUpgradeManager.getInstance(AppContext.getAppContext(), FootStyle.getUpgradeAppId(),
				FootStyle.getUpgradeAppKey());
		upgradeManager.debug(DebugUtils.isDebug());
		// Hidden again by handler case 5 or 6, depending on the result.
		loadingView.showLoading();
		upgradeManager.getVersion(AppContext.getAppContext(), new IGetVersionListener() {

			@Override
			public void onGetNewVersion(VersionData versionData) {

				if (versionData != null) {
					Logger.log(TAG9, "onGetNewVersion success");
					// Stored before code 5 is sent, so the handler and the dialog find the new
					// data already in place.
					AboutActivity.this.versionData = versionData;
					handler.sendEmptyMessage(5);

				} else {
					Logger.log(TAG9, "versionData is null");
					handler.sendEmptyMessage(6);
				}
			}

			@Override
			public void onGetNoVersion() {
				Logger.log(TAG9, "no new version");
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onError(int errorCode) {
				Logger.log(TAG9, "onError:" + errorCode);
				handler.sendEmptyMessage(6);
			}
		});

	}
}
