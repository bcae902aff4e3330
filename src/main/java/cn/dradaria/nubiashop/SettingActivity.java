/*
 * Drives a settings screen for message quiet hours, cache clearing, feedback, about and logout.
 * The message switch stores its state in TimeSettings and shows or hides the time row. The time
 * row opens a two-wheel dialog whose chosen indices into the time_select array are saved and
 * rendered by updateTimeText. Cache size is measured in the background at start and again after
 * ClearCacheTask empties the cache behind a confirm dialog. Logout confirm shows the loading view
 * and calls AccountManager, whose callback ends in LogoutHandler. A login-state receiver, live
 * only between onResume and onPause, keeps the logout button's visibility current.
 */
package cn.dradaria.nubiashop;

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

import cn.dradaria.nubiashop.f.CacheManager;
import cn.dradaria.nubiashop.f.CacheUtil;
import cn.dradaria.nubiashop.f.TimeSettings;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.CodeCallback;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.orhanobut.dialogplus.a_2;
import com.orhanobut.dialogplus.g;
import com.orhanobut.dialogplus.h;
import com.orhanobut.dialogplus.k;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Shows the chosen range built by updateTimeText.
     */
    TextView selectedTimeView;
    private View aboutView;
    private View feedbackView;
    private Context context;
    private TextView cacheSizeView;
    private View clearCacheView;
    private ProgressDialog progressDialog;
    private TimeWheelAdapter startTimeAdapter;
    private TimeWheelAdapter endTimeAdapter;
    /**
     * Labels from R.array.time_select; startTimeIndex and endTimeIndex index into this array.
     */
    private String[] timeOptions;
    /**
     * Loaded from TimeSettings in onCreate and changed only when the time dialog is confirmed.
     */
    int startTimeIndex;
    int endTimeIndex;
    WheelView startTimeWheel;
    WheelView endTimeWheel;
    private CheckBox messageSwitch;
    private Button logoutButton;
    View timeLayout;

    LoadingView loadingView;
    private LogoutHandler handler = new LogoutHandler();
    /**
     * Both success and error post message 1, so logout ends the same way whichever is reported.
     */
    CodeCallback logoutCallback = new CodeCallback() {

        @Override
        public void onSuccess() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onError(String error) {
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        context = this;

        setTitle(context.getText(R.string.settings));

        // The labels and saved indices are read before updateTimeText runs below, since it indexes
        // timeOptions with them.
        timeOptions = context.getResources().getStringArray(R.array.time_select);
        startTimeIndex = TimeSettings.INSTANCE.getStartTime();
        endTimeIndex = TimeSettings.INSTANCE.getEndTime();

        timeLayout = findViewById(R.id.select_time_ll);
        timeLayout.setOnClickListener(this);
        clearCacheView = findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);
        feedbackView = findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);
        aboutView = findViewById(R.id.about);
        aboutView.setOnClickListener(this);

        selectedTimeView = (TextView) findViewById(R.id.selected_time);
        if (TimeSettings.INSTANCE.isMessageEnabled()) {
            timeLayout.setVisibility(View.VISIBLE);
            updateTimeText();
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        messageSwitch = (CheckBox) findViewById(R.id.set_message_switch);

        // Clearing the listener before setChecked keeps the restore of the saved state from
        // running the change handler and writing it back.
        messageSwitch.setOnCheckedChangeListener(null);
        messageSwitch.setChecked(TimeSettings.INSTANCE.isMessageEnabled());
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checking shows the time row with fresh text and unchecking hides it; either way
                // the new state is saved.
                if (isChecked) {
                    timeLayout.setVisibility(View.VISIBLE);
                    updateTimeText();
                } else {
                    timeLayout.setVisibility(View.GONE);
                }
                TimeSettings.INSTANCE.setMessageEnabled(isChecked);

            }
        });

        cacheSizeView = (TextView) findViewById(R.id.cache_size);

        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        refreshLogoutVisibility();

        loadingView = (LoadingView) findViewById(R.id.loading);
        // Cache size is measured on the thread pool executor so the file scan stays off the main
        // thread.
        new CacheSizeTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    public final synchronized void hideLoading() {
        loadingView.hideLoading();

    }

    /**
     * Shows the button only while AccountManager reports a login; it is called at start and on
     * each login-state broadcast.
     */
    private void refreshLogoutVisibility() {
        if (logoutButton != null) {
            if (AccountManager.INSTANCE.isLoggedIn()) {
                logoutButton.setVisibility(View.VISIBLE);
            } else {
                logoutButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles only code 1, posted by logoutCallback: it hides the loading view, shows the logout
     * toast and closes the screen.
     */
    private final class LogoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoading();
                    XToast.showToast(R.string.logout_suc, Toast.LENGTH_SHORT);
                    finish();
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:

                // Opens feedback and records a feedback event with one key in its map.
                Intent feedback = new Intent(context, FeedbackActivity.class);
                context.startActivity(feedback);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key_feedback", "access_feedback");
                MobclickAgent.onEvent(AppContext.getAppContext(), "feedback", map);
                break;
            case R.id.about:
                Intent about = new Intent(context, AboutActivity.class);
                context.startActivity(about);
                break;
            case R.id.btn_logout:
                // Builds a confirm dialog from setting_dialog_layout with the logout question as
                // its message.
                View content = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.setting_dialog_layout, null);
                String confirmText = getApplicationContext().getString(
                        R.string.sure_to_logout);
                ((TextView) content.findViewById(R.id.message))
                        .setText(confirmText);
                com.orhanobut.dialogplus.a_2.a_3 dialogBuilder = new com.orhanobut.dialogplus.a_2.a_3(
                        this);
                dialogBuilder.a(new k(content));

                dialogBuilder.a().a(new g() {
                    @Override
                    public void a(a_2 dialog, View view) {
                        switch (view.getId()) {
                            // Confirm shows the loading view before the logout call, and the
                            // loading ends in LogoutHandler once logoutCallback posts.
                            case R.id.footer_confirm_button:
                                dialog.c();

                                loadingView.showLoading();
                                AccountManager.INSTANCE
                                        .logout(logoutCallback);
                                break;
                            case R.id.footer_close_button:
                                dialog.c();
                                break;
                            default:
                                break;
                        }
                    }
                }).a(R.layout.footer).b().a();

                break;
            case R.id.clear_cache:

                // Same confirm dialog as logout, with the clear-cache question.
                LayoutInflater inflater = LayoutInflater
                        .from(getApplicationContext());
                View contentView = inflater.inflate(
                        R.layout.setting_dialog_layout, null);
                String confirmText2 = getApplicationContext().getString(
                        R.string.sure_to_clear_cache);
                ((TextView) contentView.findViewById(R.id.message))
                        .setText(confirmText2);
                com.orhanobut.dialogplus.a_2.a_3 dialogBuilder2 = new com.orhanobut.dialogplus.a_2.a_3(
                        this);
                dialogBuilder2.a(new k(contentView));

                dialogBuilder2.a().a(new g() {
                    @Override
                    public void a(a_2 dialog, View view) {
                        switch (view.getId()) {
                            // Confirm starts ClearCacheTask on the thread pool and reports a
                            // clear-cache event.
                            case R.id.footer_confirm_button:
                                dialog.c();
                                new ClearCacheTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new Void[0]);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("key_clear_cache", "clear_cache");
                                MobclickAgent.onEvent(AppContext.getAppContext(),
                                        "clear_cash", map);
                                break;
                            case R.id.footer_close_button:
                                dialog.c();
                                break;
                            default:
                                break;

                        }
                    }
                }).a(R.layout.footer).b().a();

                break;
            case R.id.select_time_ll:
                LayoutInflater timeInflater = getLayoutInflater();
                View timecontentView = timeInflater.inflate(
                        R.layout.choose_time_layout, null);
                // Each time, the wheels come from a freshly inflated layout; they are reset, given
                // new adapters over timeOptions and positioned on the saved indices.
                startTimeWheel = (WheelView) timecontentView
                        .findViewById(R.id.startTime);
                startTimeWheel.resetWheel();
                endTimeWheel = (WheelView) timecontentView
                        .findViewById(R.id.endTime);
                endTimeWheel.resetWheel();
                startTimeAdapter = new TimeWheelAdapter();
                startTimeWheel.setAdapter(startTimeAdapter);
                startTimeWheel.setCurrentItem(startTimeIndex);
                endTimeAdapter = new TimeWheelAdapter();
                endTimeWheel.setAdapter(endTimeAdapter);
                endTimeWheel.setCurrentItem(endTimeIndex);

                a_2 timeDialog = new com.orhanobut.dialogplus.a_2.a_3(SettingActivity.this)
                        .a(new k(timecontentView))
                        .b(R.layout.choose_time_head)
                        .a()
                        .a(new h() {
                            @Override
                            public void a() {
                            }
                        })
                        .a(new g() {
                            @Override
                            public void a(a_2 dialog, View v) {
                                switch (v.getId()) {
                                    // Only the confirm id is handled: both wheel positions become
                                    // the new indices, are saved to TimeSettings and shown, and
                                    // any other click leaves the indices unchanged.
                                    case R.id.footer_confirm_button:
                                        startTimeIndex = startTimeWheel.getCurrentItem();
                                        endTimeIndex = endTimeWheel.getCurrentItem();
                                        TimeSettings.INSTANCE.setStartTime(startTimeIndex);
                                        TimeSettings.INSTANCE.setEndTime(endTimeIndex);
                                        updateTimeText();
                                        dialog.c();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).a(R.layout.choose_area_footer).b();
                timeDialog.a();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on the application context here and unregistered in onPause,
        // so it only runs while the screen is in front. The two calls must stay paired, since
        // unregistering a receiver that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dradaria.loginstate.change");
        AppContext.getAppContext().registerReceiver(
                loginStateReceiver, filter);

    }

    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter's only action.
            if ("cn.dradaria.loginstate.change".equals(intent
                    .getAction())) {
                refreshLogoutVisibility();
            }
        }
    };

    /**
     * Clears the cache in the background behind a progress dialog, then measures the size again
     * and shows a success toast.
     */
    final class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // CacheManager is cleared first, then clearDir runs on the cache path, and the result
            // is always true.
            CacheManager.getInstance().clear();
            CacheUtil.clearDir(CacheManager.getCachePath());
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No new dialog is shown while one is still held.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(SettingActivity.this, null,
                        getResources().getString(R.string.clear_cache));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog may already be gone if onDestroy ran first, hence the null check.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A new CacheSizeTask refreshes the shown size after clearing.
            new CacheSizeTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            XToast.showToast(R.string.clear_cache_succ, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a calculating label, then the text that CacheUtil.calculateSize returns for the cache
     * path.
     */
    final class CacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return CacheUtil.calculateSize(CacheManager.getCachePath());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cacheSizeView.setText(R.string.str_calc);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cacheSizeView.setText(result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContext.getAppContext().unregisterReceiver(loginStateReceiver);
    }

    /**
     * Each wheel gets its own instance, but both read the same timeOptions array, and the count is
     * 0 while it is null.
     */
    private final class TimeWheelAdapter implements WheelAdapter {

        @Override
        public int getItemCount() {
            return timeOptions == null ? 0 : timeOptions.length;
        }

        @Override
        public String getItemText(int position) {
            return timeOptions == null ? null : timeOptions[position];
        }

    }

    /**
     * A start index at or after the end index means the range runs into the next day, so the
     * next-day label goes before the end label. With start 20 and end 6, the text is option 20, a
     * dash, the next-day string, then option 6. With start 8 and end 18, it is option 8, a dash,
     * then option 18. Equal indices also take the next-day form.
     */
    final void updateTimeText() {
        if (startTimeIndex >= endTimeIndex) {
            selectedTimeView.setText(timeOptions[startTimeIndex]
                    + "-" + getResources().getString(R.string.nextday) + timeOptions[endTimeIndex]);
        } else {
            selectedTimeView.setText(timeOptions[startTimeIndex]
                    + "-" + timeOptions[endTimeIndex]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and drops the reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Nulling it means a ClearCacheTask that finishes after destroy finds no dialog to
        // dismiss.
        progressDialog = null;
    }

}
