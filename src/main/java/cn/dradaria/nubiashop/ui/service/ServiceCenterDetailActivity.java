/*
 * Shows one service center passed in through the launching intent: a static map image in a
 * WebView, the agency name, working time, address and up to two phone numbers. onCreate reads the
 * ServiceCenter, initViews binds and configures the views, and loadMapAndDetails fills them and
 * wires the call buttons. A call button stores which number was tapped in phoneIndex, then
 * checkCallPermission either dials at once or requests CALL_PHONE. The answer returns through
 * onRequestPermissionsResult, which dials or offers a shortcut to the app's settings page.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dradaria.commonui.app.DialogBuilder;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceCenterDetailActivity extends BaseFragmentActivity {

    // 服务商信息
    private ServiceCenter serviceCenter;

    private TextView nameView;


    private TextView workingTimeView;
    private TextView addressView;
    private WebView webView;

    /**
     * Index of the number to dial, 0 or 1. The call listeners set it before the permission check,
     * and dialPhone reads it, possibly only after the permission dialog returns.
     */
    private int phoneIndex = 0;

    /**
     * Holds the settings prompt built when CALL_PHONE is denied; each denial builds and shows a
     * new one.
     */
    private DialogBuilder dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center_detail);
        setTitle(R.string.service_company);
        // The launching intent must carry a ServiceCenter under this key, because
        // loadMapAndDetails dereferences it without a null check.
        serviceCenter = this.getIntent().getParcelableExtra("service_center_detail");
        initViews();
        // Must run after initViews, which assigns the views that this call writes to.
        loadMapAndDetails();

    }

    private void initViews() {
        nameView = (TextView)findViewById(R.id.service_center_name);

        workingTimeView = (TextView)findViewById(R.id.working_time);
        addressView = (TextView)findViewById(R.id.address);
        webView = (WebView)findViewById(R.id.webview);
        initWebView();
    }

    /**
     * Pinch zoom stays on while the on-screen zoom buttons are hidden. Wide viewport with overview
     * mode fits the map image to the WebView width.
     */
    private void initWebView() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    private void loadMapAndDetails() {
      // screenWidth holds the map height here: the ns_180_dp dimension in pixels, later sent as
      // the height parameter.
      int screenWidth = (int)getResources().getDimensionPixelSize(R.dimen.ns_180_dp);
        int width =((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // the static map image is limited to a width of 1024, so scale the height down with it
        if (width > 1024) {
            // Scales the height by the same factor as the width, multiplying before dividing so
            // integer division loses less. For example, a 1440 px display with a 540 px height
            // gives 1024*540/1440 = 384 and a width of 1024.
            screenWidth = 1024*screenWidth/width;
            width = 1024;
        }
        // Longitude comes before latitude in the center parameter.
        String url = Urls.getServerUrl() + "/staticimage?center="+serviceCenter.getLongitude() +","+serviceCenter.getLatitude()+ "&width="+width+"&height="+screenWidth;
        Logger.debug("dev", url);
        webView.loadUrl(url);

        nameView.setText(serviceCenter.getAgency());
        workingTimeView.setText(serviceCenter.getWorkingTime());
        addressView.setText(serviceCenter.getAddress());
        // Any exception while binding the phone rows is printed and swallowed, so the map and the
        // text set above still show.
        try {
            setupPhones();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With one number, the second row is hidden. With two or more, only the first two are shown. A
     * null or empty list shows the empty-phone text and hides the first call button. Index 1 is
     * set only in the branch where the list has at least two entries.
     */
    private void setupPhones() {
        if (serviceCenter.getPhone() != null && serviceCenter.getPhone().size() != 0 ) {
            if (serviceCenter.getPhone().size() == 1) {
                findViewById(R.id.phone_view_2).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.phone_1)).setText(serviceCenter.getPhone().get(0));
                findViewById(R.id.call_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneIndex = 0;

                        checkCallPermission();
                    }
                });
            } else {
                findViewById(R.id.phone_view_2).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.phone_1)).setText(serviceCenter.getPhone().get(0));
                ((TextView)findViewById(R.id.phone_2)).setText(serviceCenter.getPhone().get(1));
                findViewById(R.id.call_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneIndex = 0;
                        checkCallPermission();
                    }
                });
                findViewById(R.id.call_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneIndex = 1;
                        checkCallPermission();
                    }
                });
            }

        } else {
            findViewById(R.id.phone_view_2).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.phone_1)).setText(R.string.service_phone_empty);
            findViewById(R.id.call_1).setVisibility(View.GONE);
        }
    }



    /**
     * Opens the dialer prefilled with the selected number; any phoneIndex other than 0 picks the
     * second entry.
     */
    private void dialPhone() {
        if (phoneIndex == 0) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceCenter.getPhone().get(0)));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceCenter.getPhone().get(1)));
            startActivity(intent);
        }
    }

    /**
     * Keeps only the permissions not yet granted, here just CALL_PHONE, removing granted ones
     * through the iterator. If any remain, it requests them with code 18, which
     * onRequestPermissionsResult matches; otherwise it dials straight away.
     */
    private void checkCallPermission() {
        List<String> permissionList = new ArrayList<String>(){
            private static final long serialVersionUID = 1L;

            {
                add("android.permission.CALL_PHONE");
            }
        };
        Iterator<String> iterator = permissionList.iterator();
        while (iterator.hasNext()) {
            int permission = PermissionChecker.checkSelfPermission(this, iterator.next());
            if (permission == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 18);
        } else {
            dialPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null) {
            return;
        }

        switch (requestCode) {
            case 18:

                // Starts true and turns false at the first result that is not granted; an empty
                // grantResults array leaves it true, so dialPhone runs.
                boolean isPermissionGranted = true;
                for (int grantRet : grantResults){
                    if(grantRet != PackageManager.PERMISSION_GRANTED){
                        isPermissionGranted = false;
                        break;
                    }
                }

                if (isPermissionGranted) {
                    dialPhone();
                } else {
                    // On denial, offers to open this app's details page in system settings, where
                    // the permission can be granted by hand. Both buttons dismiss the dialog, and
                    // it can also be cancelled.
                    DialogBuilder.Builder builder = new DialogBuilder.Builder(this).setMessage(R.string.open_call_permissions).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package",getPackageName(),null));
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    dialog = builder.create();
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(), and the field is cleared so
        // the same instance is not destroyed twice.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.destroy();
            webView = null;
        }
    }
}
