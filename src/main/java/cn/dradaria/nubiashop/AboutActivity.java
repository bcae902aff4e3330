/*
 * Shows the app's installed version name and lets the user check for an update. onCreate reads
 * this package's PackageInfo to fill the version text, then wires the update button. On click, the
 * button shows a toast if UpdateService.isUpdating is set; otherwise it shows the loading view and
 * starts an AppUpdater check whose result arrives at updateListener. That listener hides the
 * loading view again. loadingView is looked up after the click handler is attached, but it is only
 * used on click, after onCreate has finished.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.model.UpdateListener;
import cn.dradaria.nubiashop.update.AppUpdater;
import cn.dradaria.nubiashop.update.UpdateService;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class AboutActivity extends BaseFragmentActivity {
    
    private PackageInfo packageInfo;
    
    Context context;
    
    LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        context = this;
        
        setTitle(getText(R.string.about));
        
        TextView appNameText = (TextView)findViewById(R.id.app_version);   
        try {            
            // getPackageInfo can throw NameNotFoundException; catching it leaves the version text
            // as laid out instead of ending onCreate early.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                // version_number is a format string whose single placeholder is filled with
                // versionName.
                String version = String.format(context.getResources().getString(R.string.version_number), packageInfo.versionName);
                appNameText.setText(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Button update = (Button)findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static flag shared with UpdateService; while it is set, no second check is
                // started and the user only gets a toast.
                if (UpdateService.isUpdating) {
                    XToast.showToast(R.string.update_version_doing, Toast.LENGTH_SHORT);
                } else {
                    loadingView.showLoading();
                    loadingView.showLoading();
                    // The updater gets the activity context, a boolean flag, the version-info and
                    // package URLs, and this package name; it reports back only through
                    // updateListener.
                    AppUpdater appUpdater = new AppUpdater(context, true,"http://update.shop.example/app/apk/beanApp/shopApp/ver.info", "http://update.shop.example/app/apk/beanApp/shopApp/shopApp.apk", context.getPackageName());
                    appUpdater.checkUpdate(updateListener);
                }
            }
            
        });   
        loadingView = (LoadingView)findViewById(R.id.loading);
    }
    
    /**
     * Built as a field initializer, so it exists before any click can reference it; it hides the
     * loading view whatever notUpdate is.
     */
    UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateFinished(boolean notUpdate) {
            loadingView.hideLoading();            
        }        
    };

}
