/*
 * Startup screen that gates entry on a consent dialog and runtime permissions, then initializes
 * shared app state and either shows a timed splash image or forwards straight to the welcome or
 * main screen. The "permissions_check" preference decides whether the consent dialog appears;
 * accepting it stores the flag and runs the permission check. Permission requests, their results,
 * and returns from the system settings screen all loop back until everything is granted, and then
 * initAndEnter runs. From there, navigation happens through the countdown timer, a tap on the
 * splash or skip view, or an immediate jump.
 */
package cn.dradaria.nubiashop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.PermissionRequester;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.StatusBarUtils;
import cn.dradaria.nubiashop.welcome.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopStartActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Log tag taken from the class's simple name, so it follows a rename of the class.
     */
    private static final String LOG_TAG = ShopStartActivity.class.getSimpleName();
    private ImageView splashView;
    private TextView skipButton;
    private SkipCountDownTimer skipTimer;
    /**
     * Total countdown length in milliseconds, with one tick per second, so the skip label counts
     * down roughly three times before onFinish navigates.
     */
    private long splashDuration = 3000;
    /**
     * Read from the public "firstapp" preference (default true); it decides between
     * WelcomeActivity and MainActivity in both navigation paths.
     */
    private boolean firstLaunch;
    /**
     * Holds the decoded splash image so onDestroy can recycle it; it stays null when no new splash
     * is chosen.
     */
    private Bitmap splashBitmap;
    private Dialog ctaDialog;
    /**
     * Cached copy of the "permissions_check" preference; 0 means consent has not been given, so
     * the consent dialog is shown.
     */
    private int permissionState;
    /**
     * Value written to "permissions_check" when the user accepts the consent dialog; any non-zero
     * stored value skips the dialog on later launches.
     */
    private int agreedState = 1;
    private AlertDialog permissionDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.apply(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any dialog appears, so the navigation target is fixed for this activity's
        // lifetime.
        firstLaunch = PrefEditor.readPublicBoolean(getApplicationContext(), "firstapp", true);

        Logger.e(LOG_TAG, LOG_TAG + " onCreate fist:" + String.valueOf(firstLaunch));

        // Fullscreen flags are set before setContentView so the splash layout is laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.shop_start);

        splashView = (ImageView) findViewById(R.id.splash);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        // Both views route to onClick: the splash view forwards a splash URL, while any other id
        // (the skip button) takes the plain path.
        skipButton.setOnClickListener(this);
        splashView.setOnClickListener(this);
        permissionState = PrefEditor.readPublicInt(this, "permissions_check", 0);
        // Without stored consent the dialog comes first and the permission check runs only after
        // acceptance; otherwise the code goes straight to requesting any missing permissions.
        if(permissionState == 0){
            showCtaDialog();
        }else{
            requestPermissions();
        }
    }

    /**
     * Wipes all WebView cookies and then records "clear_cookie" as false. initAndEnter only calls
     * this while that flag reads true (default true), so it runs once until something sets the
     * flag again.
     */
    private void verifySignature() {
        // createInstance must run before sync() can be used on older platforms; the sync pushes
        // the cookie removal to persistent storage.
        CookieSyncManager myCookieManage = CookieSyncManager.createInstance(AppContext.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        myCookieManage.sync();
        PrefEditor.writePublicBoolean(getApplicationContext(), "clear_cookie", false);
    }

    /**
     * Makes the skip label visible only once the splash is actually shown, then starts a countdown
     * of splashDuration at one-second ticks.
     */
    private void startSkipCountdown() {
        skipButton.setVisibility(View.VISIBLE);
        skipTimer = new SkipCountDownTimer(splashDuration, 1000);
        skipTimer.start();
    }

    /**
     * Shared exit path for the timer, the skip button, and the non-splash branches of
     * initAndEnter. The isFinishing check stops a second start when two triggers fire (a click
     * then the timer), because finish() has already run on the first.
     */
    private void gotoNextScreen() {
        Intent intent;
        if (firstLaunch) {
            intent = new Intent(this, WelcomeActivity.class);

            // On first launch, the data URI from the launching intent is forwarded so
            // WelcomeActivity can still act on a deep link.
            Intent it = getIntent();
            if (it != null && it.getData() != null) {
                intent.setData(it.getData());
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        if (!isFinishing()) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Tap on the splash image. For returning users it passes the current splash URL as the
     * "splash_url" extra so MainActivity can open it, and it adds nothing when the URL is empty or
     * null.
     */
    private void onSplashClicked() {
        Intent intent;
        if (firstLaunch) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            if(!TextUtils.isEmpty(SplashManager.getSplashUrl())){
                intent.putExtra("splash_url",SplashManager.getSplashUrl());
            }
        }
        if (!isFinishing()) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Inner class so the ticks can update skipButton and finish by calling gotoNextScreen on the
     * enclosing activity.
     */
    class SkipCountDownTimer extends CountDownTimer {
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends whole seconds left, truncated by integer division; for example, 2999 ms left
            // shows 2.
            skipButton.setText(getString(R.string.skip) + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            skipButton.setText(getString(R.string.skiping));
            gotoNextScreen();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.splash:
            onSplashClicked();
            break;
        default:
            gotoNextScreen();
            break;
        }
    }

    /**
     * Cancelling the timer keeps a pending onFinish from starting another activity after
     * destruction; recycling frees the splash bitmap's pixel memory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (splashBitmap != null) {
            splashBitmap.recycle();
        }
    }

    /**
     * Draws the new splash from the app's private "splash.jpg" when SplashManager picks one.
     * Otherwise the view keeps the image from the layout.
     */
    private void loadSplashImage(ImageView splashView) {
        if (SplashManager.chooseNewSplash()) {
            String pathString = getFilesDir().getAbsoluteFile() + File.separator +  "splash.jpg";
            Logger.e(LOG_TAG, "slash image path:"+pathString);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass: the decoder fills outWidth and outHeight without allocating
            // pixels, so the real size is known before choosing a sample size.
            options.inJustDecodeBounds = true;
            splashBitmap = BitmapFactory.decodeFile(pathString, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            Display display = getWindowManager().getDefaultDisplay();
            int deviceWidth = display.getWidth();
            int deviceHeight = display.getHeight();

            // Scales by the longer side against the matching screen side using integer division.
            // For example, a 1080x1920 image on a 720x800 screen gives 1920/800 = 2, so it decodes
            // at half size. An image no larger than the screen keeps 1.
            options.inSampleSize = 1;
            if (imageWidth > imageHeight) {
                if (imageWidth > deviceWidth) {
                    options.inSampleSize = imageWidth / deviceWidth;
                }
            } else {
                if (imageHeight > deviceHeight) {
                    options.inSampleSize = imageHeight / deviceHeight;
                }
            }
            // The second pass decodes the actual pixels at the chosen sample size; BitmapFactory
            // rounds sample sizes down to a power of two.
            options.inJustDecodeBounds = false;
            splashBitmap = BitmapFactory.decodeFile(pathString, options);
            Drawable bd = new BitmapDrawable(getResources(), splashBitmap);
            // Before Jelly Bean the image is set as the view background; later versions set it as
            // the image content.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                splashView.setBackgroundDrawable(bd);
            } else {
                splashView.setImageDrawable(bd);
            }
        }else{
            Logger.e(LOG_TAG, "set default Slash Image ns_start_pic");
        }
    }

    @Override
    protected boolean shouldTrackSession() {
        return false;
    }
    
    /**
     * Asks PermissionRequester whether storage and phone-state permissions are held. A result of
     * -1 sends the flow through the runtime request; any other result enters the app directly.
     */
    private void checkPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE };
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(Bundle paramBundle) {

            }
        };
        int result = PermissionRequester
                .check(this, getPackageName(), permissions,
                        callback);
        // -1: some permissions are still missing
        if (result == -1) {
            requestPermissions();
        }else{
            initAndEnter();
        }
    }

    /**
     * Builds the list of still-missing permissions and requests only those with request code 18.
     * When none are missing it enters the app immediately, which makes it safe to call again after
     * returning from settings.
     */
    private void requestPermissions() {

        List<String> permissionsList = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                add(Manifest.permission.READ_PHONE_STATE);
            }
        };
        for (Iterator<String> iterator = permissionsList.iterator(); iterator.hasNext();) {
            String permission = iterator.next();
            // The iterator's own remove() is used because removing through the list while
            // iterating would throw ConcurrentModificationException.
            if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }

        String[] permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 18);
        }else{
            initAndEnter();
        }
    }

    /**
     * Handles only request code 18. The first denied permission opens a non-cancelable dialog that
     * offers the settings screen or quitting. The loop then breaks, so at most one dialog appears
     * per result.
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.e(LOG_TAG, "onRequestPermissionsResult start");
        if (null != permissions)
            switch (requestCode) {
            case 18: {
                Logger.e(LOG_TAG, "onRequestPermissionsResult false");
                boolean flag = false;
                // An empty grantResults, as delivered when the request is interrupted, leaves flag
                // false and enters the app.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Logger.e(LOG_TAG, "onRequestPermissionsResult true");
                        flag = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.open_permissions));
                        builder.setPositiveButton(getResources().getString(R.string.to_setting),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        // Opens this app's details page in system settings; when
                                        // it returns, onActivityResult calls requestPermissions
                                        // again to re-check.
                                        startActivityForResult(intent, 1);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.quit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityStackManager.getInstance().exitApp(
                                                (Context) ShopStartActivity.this);
                                    }
                                });
                        // Not cancelable, so the only way out is through the settings or quit
                        // button, which keeps the flow from stalling without permissions.
                        builder.setCancelable(false);
                        permissionDialog = builder.create();
                        permissionDialog.show();
                        break;
                    }
                }

                if (!flag) {
                    Logger.e(LOG_TAG, "flag:" + String.valueOf(flag));
                    initAndEnter();
                }
            }
                break;
            default:
                break;
            }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(permissionState == 0 && ctaDialog == null){
            showCtaDialog();
        }
    }

    /**
     * Builds the non-cancelable consent dialog. Refusing exits the app. Accepting dismisses the
     * dialog, stores agreedState, and starts the permission check.
     */
    private void showCtaDialog(){
        final View dialogView = LayoutInflater.from(ShopStartActivity.this).inflate(R.layout.dialog_cta, null);
        Button refuseButton = (Button) dialogView.findViewById(R.id.footer_close_button);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.getInstance().exitApp(AppContext.getAppContext());
                finish();
            }
        });
        Button acceptButton = (Button) dialogView.findViewById(R.id.footer_confirm_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the "outmost_container" view from the activity content if it is present,
                // clearing that layout before the flow continues.
                ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                View view1 = content.findViewById(R.id.outmost_container);
                if (view1 != null) {
                    content.removeView(view1);
                }

                if (ctaDialog != null) {
                    ctaDialog.dismiss();
                }

                // Persisting consent here means later launches skip this dialog and go straight to
                // requestPermissions from onCreate.
                PrefEditor.writePublicInt(ShopStartActivity.this, "permissions_check", agreedState);

                checkPermissions();
            }
        });

        TextView textView = (TextView)dialogView.findViewById(R.id.agreement);
        // 点击字体的默认背景透明
        textView.setHighlightColor(getResources().getColor(R.color.transparent));
        // 设置能够点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String string1 = getResources().getString(R.string.allow_permissions1);
        SpannableString sp1 = new SpannableString(string1);
        String string2 = "和";
        SpannableString sp2 = new SpannableString(string2);
        String string3 = "。";
        SpannableString sp3 = new SpannableString(string3);
        String string4 = getResources().getString(R.string.allow_permissions2);
        SpannableString sp4 = new SpannableString(string4);
        String string5 = "示例商城隐私政策";
        SpannableString sp5 = new SpannableString(string5);
        // The clickable span covers the whole of sp5 and opens the policy page in WebActivity
        // through the "load_url" extra. EXCLUSIVE_EXCLUSIVE keeps appended text from inheriting
        // the link.
        sp5.setSpan(
                new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(ShopStartActivity.this, WebActivity.class);
                        intent.putExtra("load_url", "https://m.shop.example/active/privacy.html?isinapk=1");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.jdpay_success_green));
                        ds.setUnderlineText(true);
                    }
                }, 0, sp5.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String string6 = "用户协议";
        SpannableString sp6 = new SpannableString(string6);
        // Same pattern as the previous span, but the tap opens the user agreement page in
        // WebActivity.
        sp6.setSpan(
                new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(ShopStartActivity.this, WebActivity.class);
                        intent.putExtra("load_url", "https://account.shop.example/res/html/agreement.html");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.jdpay_success_green));
                        ds.setUnderlineText(true);
                    }
                }, 0, sp6.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Append order builds the sentence: intro text, first link, connector, second link, full
        // stop, closing text. Only sp5 and sp6 respond to taps.
        textView.append(sp1);
        textView.append(sp5);
        textView.append(sp2);
        textView.append(sp6);
        textView.append(sp3);
        textView.append(sp4);
        ctaDialog = new Dialog(this, R.style.ctaDialog);
        ctaDialog.setContentView(dialogView);
        ctaDialog.setCancelable(false);
        ctaDialog.show();
    }

    /**
     * Any returning result, including from the settings page opened with request code 1, re-runs
     * the missing-permission check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requestPermissions();
    }

    /**
     * Runs once permissions are settled. It restores the account, refreshes splash info,
     * initializes the image loader, copies the region database, and clears cookies when flagged.
     * It then decides between going straight on and showing the splash.
     */
    private void initAndEnter(){

        Account m = Account.INSTANCE;
        m.reStoreAccountInfo(AppContext.getAppContext());

        SplashManager.getSplashInfo();

        // Read after SplashManager.getSplashInfo() so the private "splash_exist" flag reflects
        // that call; it defaults to false.
        boolean splashExist = PrefEditor.readPrivateBoolean(AppContext.getAppContext(),"splash_exist",false);
        Logger.debug(LOG_TAG, "splash_exist--->:  " + splashExist);

        NeoImageLoader.initImageLoaderAsync(this);

        RegionDbHelper.copyRegionDb(AppContext.getAppContext());

        if (PrefEditor.readPublicBoolean(getApplicationContext(), "clear_cookie", true)) {
            verifySignature();
        }
        // A system setting with the value "off" turns the splash off and navigates at once; a
        // missing setting (null) or any other value falls through to the splash check.
        String enableState =  Settings.System.getString(getContentResolver(),"cn_dradaria_app_welcome_page_switch");
        if(enableState != null && enableState.equals("off")){
            Logger.debug(LOG_TAG, "enableState--->:  " );
            gotoNextScreen();
            return ;
        }
        if(splashExist){
            Logger.debug(LOG_TAG, "chooseSplash--->splash_exist:  " + splashExist );
            // The splash is loaded before the countdown starts so the image is in place while the
            // skip label ticks.
            loadSplashImage(splashView);
            startSkipCountdown();
            return ;
        }else{
            Logger.debug(LOG_TAG,"dumpToActivity" );
            gotoNextScreen();
            return ;
        }

    }

}
