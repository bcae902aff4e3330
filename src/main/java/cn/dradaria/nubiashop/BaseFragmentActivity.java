/*
 * Shared base for the app's screens. setContentView styles the status bar and then checks the
 * app's signing certificate. onCreate registers the activity with ActivityStackManager and enables
 * the action bar's up button, which onOptionsItemSelected turns into finish, and onDestroy
 * unregisters the activity. onResume and onPause send paired page-visit events with a link type
 * and page name that subclasses can override; the pause event also carries the time spent since
 * resume, and both can bracket a ReYun session. One lazily created ProgressDialog is shared by
 * showProgress, dismissProgress and onDestroy.
 */
package cn.dradaria.nubiashop;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import com.nubia.reyun.sdk.ReYunSDK;

import java.util.HashMap;

public class BaseFragmentActivity extends FragmentActivity {

    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    protected ProgressDialog progressDialog = null;

    /**
     * Set in onResume and subtracted from pauseTime in onPause to give the page's retention time
     * in milliseconds.
     */
    private long resumeTime;
    private long pauseTime;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // MainActivity and CartActivity keep their own window setup and only get dark
        // status-bar icons; every other screen gets the white bar and edge-to-edge content from
        // setupStatusBar.
        if (!(this instanceof MainActivity) && !(this instanceof CartActivity)) {
            // setupStatusBar ends by calling setLightStatusBar too, so both branches get dark
            // status-bar icons.
            setupStatusBar();
        } else {
            setLightStatusBar(BaseFragmentActivity.this);
        }
        // The check runs on each setContentView call, after the layout is inflated, so a subclass
        // that never calls setContentView never runs it.
        verifySignature();
    }

    // Finishes the activity if the signing certificate hash doesn't match the expected one.
    private void verifySignature() {
        try {
            // GET_SIGNATURES fills packageInfo.signatures, and only the first certificate is
            // hashed and compared.
            final int flag = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), flag);
            Signature[] signatures = packageInfo.signatures;
            Logger.debug("verify", Md5Utils.md5(signatures[0].toCharsString(), null));
            if (!"a7aa9b39c96bfaf0875253a44e3288aa".equals(Md5Utils.md5(signatures[0].toCharsString(), null))) {
                finish();

            }
        } catch (Exception e) {
            // Any exception, including an empty signatures array, is only printed, and the
            // activity stays open.
            e.printStackTrace();
        }
    }

    protected void setupStatusBar() {
        final Window window = getWindow();
        // Clearing the translucent flag and requesting system-bar backgrounds lets
        // setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.color_white_100));

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // The content frame's first child is the inflated layout root. Turning off
        // fitsSystemWindows and reapplying insets lets it draw under the status bar instead of
        // being padded below it.
        View mContentView = ((ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(
                0);
        if (mContentView != null) {
            ViewCompat.setFitsSystemWindows(mContentView, false);
            ViewCompat.requestApplyInsets(mContentView);
        }
        setLightStatusBar(this);
    }

    public static void setLightStatusBar(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so older devices keep the
        // default icon colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            // OR-ing keeps the flags already set on the decor view and only adds the light-bar
            // bit.
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the stack only holds activities that have
        // not been destroyed.
        ActivityStackManager.getInstance().addActivity(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(R.drawable.ic_null_icon);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A Configuration set to defaults is pushed into the resources on every call, so system
        // settings such as font scale are replaced by their defaults before any lookup.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a dialog that is still showing is dismissed here; this covers the case
        // dismissProgress skips while finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();

        HashMap<String, String> resumeMap = new HashMap<>();
        resumeMap.put("attr_link", getLinkType());
        resumeMap.put("attr_view", getPageName());
        StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_view_page_visit",
                resumeMap);

        if (shouldTrackSession()) {
            ReYunSDK.getInstance().trackSessionStart(getClass().getSimpleName());
        }
    }

    public String getPageName() {
        // Example: if camelToUnderscore turns OrderDetailActivity into order_detail_activity, the
        // page name becomes order_detail.
        return NetworkUtils.camelToUnderscore(this.getClass().getSimpleName())
                .replace("_activity", "");
    }

    public String getLinkType() {
        return "normal";
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
        HashMap<String, String> pauseMap = new HashMap<>();
        pauseMap.put("attr_link",
                getLinkType());
        // Example: resume at 1000 ms and pause at 4500 ms sends 3500.
        pauseMap.put(
                "attr_retention_time",
                String.valueOf(pauseTime
                        - resumeTime));
        pauseMap.put("attr_view", getPageName());
        StatisticsEvent.statisticesOnEvent(getApplicationContext(),
                "evt_end_view_page_visit", pauseMap);

        if (shouldTrackSession()) {
            ReYunSDK.getInstance().trackSessionEnd(getClass().getSimpleName());
        }
    }

    /**
     * Subclasses return false to skip the ReYun session start and end calls in onResume and
     * onPause.
     */
    protected boolean shouldTrackSession() {
        return true;
    }

    protected void showProgress(CharSequence msg) {
        // The dialog is built once and reused, so later calls keep the first message and only show
        // the dialog again.
        if (progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            progressDialog = dialog;
        }

        progressDialog.show();
    }

    protected void dismissProgress() {
        // While finishing, the dialog is left to onDestroy, which dismisses it if it is still
        // showing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
