/*
 * Settings screen with these parts: account management, feedback and about pages, a message
 * notification switch with a start–end time range picked on two cyclic wheels, a display and clear
 * of the image disk cache, and logout. The chosen times are indices into the time_select string
 * array and are stored through Settings. The switch state is stored both there and in private
 * prefs. Logout calls Account with a callback that posts to a Handler, which hides the loading
 * view, shows a toast and finishes. A receiver that lives from onResume to onPause shows or hides
 * the logout button when login state broadcasts arrive.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.FeedbackActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Settings;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Same object as this activity, assigned in onCreate.
	 */
	private Context context;
	private WheelView startTimeWheel;
	private WheelView endTimeWheel;
	private TimeWheelAdapter startTimeAdapter;
	private TimeWheelAdapter endTimeAdapter;
	/**
	 * Labels from R.array.time_select. startTime and endTime index into this array and are also
	 * the wheel positions.
	 */
	private String[] timeOptions;
	private int startTime;
	private int endTime;
	private CheckBox messageSwitch;
	private View accountManageView;
	private View selectTimeView;
	private View clearCacheView;
	private View aboutView;
	private View feedbackView;
	private TextView selectedTimeText;
	/**
	 * Shared between ClearCacheTask and onDestroy. It is non-null only while a cache clear is
	 * showing its dialog.
	 */
	private ProgressDialog progressDialog2;
	private TextView cacheSizeText;
	private Button logoutButton;
	private LoadingView loadingView;
	/**
	 * Built during field initialisation, so it binds to the thread that creates the activity.
	 * logoutCallback posts here so that view work runs on that thread whichever thread Account
	 * calls back on.
	 */
	private LogoutHandler handler = new LogoutHandler();
	/**
	 * Both outcomes post message 1 and so take the same hide, toast and finish path in
	 * LogoutHandler. Only success also sets result code 1 for the caller.
	 */
	private INormalCallback logoutCallback = new INormalCallback() {
		@Override
		public void onSuccess() {
			handler.sendEmptyMessage(1);
			SettingActivity.this.setResult(1);
		}

		@Override
		public void onError(String msg) {
			handler.sendEmptyMessage(1);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		context = this;
		setTitle(context.getText(R.string.settings));
		// Time settings must load before initViews, because initViews may call updateTimeText,
		// which reads timeOptions and both indices.
		this.initTimeSettings();
		initViews();
		// Started after initViews because the task's onPreExecute writes to cacheSizeText.
		new LoadCacheSizeTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initTimeSettings() {
		timeOptions = this.getResources()
				.getStringArray(R.array.time_select);
		// Restores the previously saved range indices from Settings.
		startTime = Settings.INSTANCE.getStartTime();
		endTime = Settings.INSTANCE.getEndTime();
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and given a target only in the branches that start an
		// activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.account_manage:
			// When logged out, InitActivity is started without expecting a result. When logged in,
			// the user center is started with request code 4, and its result code 2 is handled in
			// onActivityResult.
			if (!Account.INSTANCE.getLoginStatus()) {
				intent.setClass(context, InitActivity.class);
				context.startActivity(intent);
			} else {
				intent.setClass(context, AccountUserCenterActivity.class);
				startActivityForResult(intent, 4);

			}
			break;
		case R.id.select_time_ll:
			showTimeDialog();
			break;
		case R.id.clear_cache:
			showClearCacheDialog();
			break;
		case R.id.feedback:
			intent.setClass(context, FeedbackActivity.class);
			context.startActivity(intent);
			HashMap<String, String> ele = new HashMap<String, String>();
			ele.put("key_feedback", "access_feedback");
			StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "feedback", ele);
			break;
		case R.id.about:
			intent.setClass(context, AboutActivity.class);
			context.startActivity(intent);
			break;
		case R.id.btn_logout:
			showLogoutDialog();
			break;
		}

	}

	/**
	 * Only hides the loading view. LogoutHandler calls it once logout has finished either way.
	 */
	public synchronized void verifySignature() {
		loadingView.hideLoading();
	}

	/**
	 * Confirm dismisses the dialog, starts ClearCacheTask and records a statistics event. Close
	 * only dismisses.
	 */
	private void showClearCacheDialog() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View clearDialogView = inflater.inflate(
				R.layout.setting_dialog_layout, null);
		String content = getApplicationContext().getString(
				R.string.sure_to_clear_cache);
		TextView text = (TextView) clearDialogView.findViewById(R.id.message);
		text.setText(content);
		DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(clearDialogView)).setCancelable(true)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						switch (view.getId()) {

						case R.id.footer_close_button:

							dialog.dismiss();
							break;
						case R.id.footer_confirm_button:

							dialog.dismiss();
							new ClearCacheTask()
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							final HashMap<String, String> ele = new HashMap<String, String>();
							ele.put("key_clear_cache", "clear_cache");
							StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "clear_cash", ele);
							break;
						default:
							break;
						}
					}

				}).setFooter(R.layout.footer).create()
				.show();
	}

	/**
	 * Confirm shows the loading view before calling logoutNubiaShop. The view stays up until
	 * LogoutHandler receives message 1.
	 */
	private void showLogoutDialog() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View logoutDialogView = inflater.inflate(
				R.layout.setting_dialog_layout, null);
		String content = getApplicationContext().getString(R.string.sure_to_logout);
		TextView text = (TextView) logoutDialogView.findViewById(R.id.message);
		text.setText(content);
		DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(logoutDialogView)).setCancelable(true)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						switch (view.getId()) {

						case R.id.footer_close_button:

							dialog.dismiss();
							break;
						case R.id.footer_confirm_button:

							dialog.dismiss();
							loadingView.showLoading();
							Account.INSTANCE.logoutNubiaShop(logoutCallback);
							break;
						default:
							break;
						}
					}

				}).setFooter(R.layout.footer).create()
				.show();
	}

	/**
	 * Registers this activity as click listener for every row, so all row clicks are dispatched by
	 * id in onClick.
	 */
	private void initViews() {
		accountManageView = findViewById(R.id.account_manage);
		accountManageView.setOnClickListener(this);

		selectTimeView = findViewById(R.id.select_time_ll);
		selectTimeView.setOnClickListener(this);

		clearCacheView = findViewById(R.id.clear_cache);
		clearCacheView.setOnClickListener(this);

		feedbackView = findViewById(R.id.feedback);
		feedbackView.setOnClickListener(this);

		aboutView = findViewById(R.id.about);
		aboutView.setOnClickListener(this);
		selectedTimeText = (TextView) findViewById(R.id.selected_time);
		// The time row is shown and its text filled only when notifications are on.
		if (Settings.INSTANCE.getMessageNotificationState()) {
			selectTimeView.setVisibility(View.VISIBLE);
			updateTimeText();
		} else {
			selectTimeView.setVisibility(View.GONE);
		}
		messageSwitch = (CheckBox) findViewById(R.id.set_message_switch);
		// The listener is cleared before restoring the saved checked state, so that restoring it
		// does not run the write-back below. The real listener is attached afterwards.
		messageSwitch.setOnCheckedChangeListener(null);
		messageSwitch.setChecked(Settings.INSTANCE
				.getMessageNotificationState());
		messageSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							selectTimeView.setVisibility(View.VISIBLE);
							updateTimeText();
							// The state is saved twice: as 1 or -1 in private prefs, and as a
							// boolean in Settings.
							PrefEditor.writePrivateInt(
									AppContext.getAppContext(),
									"message_switch_status", 1);
						} else {
							selectTimeView.setVisibility(View.GONE);
							PrefEditor.writePrivateInt(
									AppContext.getAppContext(),
									"message_switch_status", -1);
						}
						Settings.INSTANCE.setMessageNotificationState(isChecked);
					}
				});
		cacheSizeText = (TextView) findViewById(R.id.cache_size);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
		this.updateLogoutButton();
		loadingView = (LoadingView) findViewById(R.id.loading);
	}

	/**
	 * The null guard makes this a no-op if it runs before initViews assigns logoutButton.
	 */
	private void updateLogoutButton() {
		if (logoutButton != null) {
			if (Account.INSTANCE.getLoginStatus())
				logoutButton.setVisibility(View.VISIBLE);
			else
				logoutButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, both on the application context. Each
		// register therefore has exactly one matching unregister, and updates only arrive while
		// the screen is in front.
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("cn.dradaria.loginstate.change");
		AppContext.getAppContext().registerReceiver(loginStateReceiver,
				theFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppContext.getAppContext().unregisterReceiver(loginStateReceiver);
	}

	private void updateTimeText() {
		// An end index not greater than the start is shown as the next day. For example, start 5
		// and end 2 give timeOptions[5] + "-" + nextday + timeOptions[2]. Equal indices are also
		// treated as the next day.
		if (startTime >= endTime)
			selectedTimeText.setText(timeOptions[startTime] + "-"/* 到 */
					+ getResources().getString(R.string.nextday)
					+ timeOptions[endTime]);
		else
			selectedTimeText.setText(timeOptions[startTime] + "-"/* 到 */
					+ timeOptions[endTime]);
	}

	/**
	 * Wheels and adapters are rebuilt on every open and positioned at the stored indices. Cyclic
	 * wheels wrap from the last label back to the first.
	 */
	private void showTimeDialog() {
		View contentView = getLayoutInflater().inflate(
				R.layout.choose_time_layout, null);
		startTimeWheel = (WheelView) contentView.findViewById(R.id.startTime);
		startTimeWheel.setCyclic(true);
		endTimeWheel = (WheelView) contentView.findViewById(R.id.endTime);
		endTimeWheel.setCyclic(true);

		startTimeAdapter = new TimeWheelAdapter();
		startTimeWheel.setAdapter(startTimeAdapter);
		startTimeWheel.setCurrentItem(startTime);

		endTimeAdapter = new TimeWheelAdapter();
		endTimeWheel.setAdapter(endTimeAdapter);
		endTimeWheel.setCurrentItem(endTime);

		DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(contentView)).setHeader(R.layout.choose_time_head)
				.setCancelable(true).setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {
					}

				}).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						switch (view.getId()) {
						// Only confirm stores anything: it reads both wheel positions, saves them
						// to Settings and refreshes the label. Other clicks leave the stored range
						// unchanged.
						case R.id.footer_confirm_button:
							startTime = startTimeWheel.getCurrentItem();
							endTime = endTimeWheel.getCurrentItem();
							Settings.INSTANCE.setStartTime(startTime);
							Settings.INSTANCE.setEndTime(endTime);
							updateTimeText();
							dialog.dismiss();
						default:
							break;
						}
					}

				}).setFooter(R.layout.choose_area_footer).create()
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the user center is passed on to this activity's caller, and this
		// screen closes as well.
		if (resultCode == 2) {
			this.setResult(2);
			this.finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a clear-cache dialog still showing when the activity is destroyed, so it does
		// not outlive its window.
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
		}
		progressDialog2 = null;
	}

	/**
	 * Shows a calculating label, sizes the image cache directory off the main thread, then writes
	 * the returned string into cacheSizeText.
	 */
	class LoadCacheSizeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cacheSizeText.setText(R.string.str_calc);
		}

		@Override
		protected String doInBackground(Void... params) {
			return computeCacheSize(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCacheSize(result);
		}

		protected String computeCacheSize(Void... params) {
			return BitmapUtils.getCacheSize(NeoImageLoader.getCacheDir());
		}

		protected void showCacheSize(String cacheSize) {
			// Calls the base onPostExecute explicitly, because this helper replaces the overridden
			// call site.
			super.onPostExecute(cacheSize);
			cacheSizeText.setText(cacheSize);
		}

	}

	/**
	 * Shows a progress dialog, clears the image cache in the background, then dismisses the
	 * dialog, recomputes the size and shows a toast.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created only if none is already showing, so overlapping clears share
			// one dialog.
			if (progressDialog2 == null)
				progressDialog2 = ProgressDialog.show(SettingActivity.this,
						null, getResources().getString(R.string.clear_cache));

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return clearCacheInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onClearCacheFinished(result);
		}

		/**
		 * First clears the image loader's disk cache, then deletes the cache directory through
		 * BitmapUtils. The result is always true.
		 */
		protected Boolean clearCacheInBackground(Void... params) {
			NeoImageLoader.getInstance().clearDiskCache();
			BitmapUtils.deleteCache(NeoImageLoader.getCacheDir());
			return true;
		}

		protected void onClearCacheFinished(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog2 != null) {
				progressDialog2.dismiss();
				progressDialog2 = null;
			}
			// A fresh size task refreshes the displayed size after clearing. A finished AsyncTask
			// cannot be executed again.
			new LoadCacheSizeTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			XToast.showToast(R.string.clear_cache_succ, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Both wheels read the same timeOptions array. A null array gives zero items and null labels.
	 */
	private class TimeWheelAdapter implements WheelAdapter {

		@Override
		public int getItemsCount() {
			return null == timeOptions ? 0 : timeOptions.length;
		}

		@Override
		public String getItem(int index) {
			return null == timeOptions ? null : timeOptions[index];
		}

		@Override
		public int getMaximumLength() {
			return -1;
		}

	}


	/**
	 * Only message 1 is handled. Any other what value is ignored.
	 */
	private class LogoutHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				verifySignature();
				XToast.showToast(R.string.logout_suc, Toast.LENGTH_SHORT);
				finish();
				break;
			}
		}

	}

	/**
	 * Reacts only to the login state change action, by re-evaluating whether the logout button is
	 * visible.
	 */
	private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if ("cn.dradaria.loginstate.change"
					.equals(intent.getAction())) {
				updateLogoutButton();
			}
		}

	};
}
