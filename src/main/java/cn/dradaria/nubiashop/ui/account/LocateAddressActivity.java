/*
 * Lets the user pick a delivery address, starting from a single location fix. onCreate wires the
 * views and checks the fine-location permission. Once it is granted, startLocation gets one
 * high-accuracy fix, and onLocationChanged stores it as the first list entry and starts a nearby
 * POI search. onPoiSearched then appends the results and reveals the page. Typing in the title box
 * moves the shared adapter to a keyword search in selectedCity, and clearing the box restores the
 * located list after a delay. LocateHandler takes messages from the adapter, the search helper and
 * the manual-selection dialog, and either toggles the no-result views or returns a chosen address
 * with result code 8.
 */
package cn.dradaria.nubiashop.ui.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.app.AlertDialog;
import cn.dradaria.commonui.app.DialogBuilder;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.LocateAddressAdapter;
import cn.dradaria.nubiashop.gson.LocationInfo;
import cn.dradaria.nubiashop.utils.SelectOtherAddress;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 定位列表
 *
 */
public class LocateAddressActivity extends BaseFragmentActivity implements View.OnClickListener,
        AMapLocationListener, PoiSearch.OnPoiSearchListener {
    /**
     * Set visible in onPoiSearched, once the nearby results have been loaded into the adapter.
     */
    private RelativeLayout rootLayout;
    private LinearLayout noSearchResultLayout;
    private TextView searchTipText;
    /** 当前地址所在城市 **/
    private TextView cityText;
    /** 地图定位操作类 **/
    public AMapLocationClient locationClient = null;
    private ListView resultList;
    private EditText titleEdit;
    private TextView manualSelectText;
    private Button noResultButton;
    /**
     * Located entries: index 0 is the fix from onLocationChanged, followed by the POIs appended in
     * onPoiSearched. The adapter is pointed back at this list when the search text is cleared.
     */
    private List<LocationInfo> locationList;
    private LocateAddressAdapter adapter;
    /**
     * Created in initViews before onCreate builds the adapter. The adapter, the search helper and
     * the manual-selection dialog are all given this same instance.
     */
    private LocateHandler handler;
    /**
     * City that scopes keyword searches. It is set from the location fix when the fix reports a
     * city, or from the SelectCityActivity result.
     */
    private String selectedCity = "";
    private LoadingView loadingView;
    private Button manualSelectButton;
    private ImageView backView;
    private SelectOtherAddress bottomDialog;
    /**
     * The permission-denied dialog, kept in this field so that onStop can dismiss it.
     */
    private DialogBuilder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_address);
        initViews();
        // Must run after initViews, because startLocation can be called at once and it uses
        // loadingView.
        verifySignature();
        locationList = new ArrayList<LocationInfo>();
        // handler is already non-null here because initViews created it.
        adapter = new LocateAddressAdapter(locationList, handler);
        resultList.setAdapter(adapter);
        titleEdit.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Builds the list of required permissions and drops those already granted. It then either
     * requests the rest with request code 18, which onRequestPermissionsResult answers, or starts
     * locating at once. With only fine location in the list, the array holds zero or one entry.
     */
    private void verifySignature() {
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        };
        Iterator<String> perIterator = permissions.iterator();
        while (perIterator.hasNext()) {
            String permission = perIterator.next();
            if (PermissionChecker.checkSelfPermission(this, permission) ==
                    PermissionChecker.PERMISSION_GRANTED) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being filtered.
                perIterator.remove();
            }
        }
        String[] permissionStrings = new String[permissions.size()];
        permissions.toArray(permissionStrings);
        if (permissionStrings.length > 0) {
            ActivityCompat.requestPermissions(this, permissionStrings, 18);
        } else {
            startLocation();
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 18 is acted on. A denied entry shows the dialog once, because the loop
        // breaks at the first denial, and locating is skipped. If every entry is granted, locating
        // starts. An empty grantResults array leaves grantPermission true, so it also starts
        // locating.
        if (permissions != null) {
            boolean grantPermission = true;
            switch (requestCode) {
                case 18:
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            grantPermission = false;
                            DialogBuilder.Builder builder =
                                new DialogBuilder.Builder(this)
                                    .setMessage(R.string.open_location_permissions)
                                    .setNegativeButton(R.string.manual_setting,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Falls back to picking the address by hand.
                                            dialog.dismiss();
                                            showManualSelectDialog();
                                        }

                                    })
                                    .setPositiveButton(R.string.to_setting,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    "android.settings.APPLICATION_DETAILS_SETTINGS");
                                            // Builds a package: URI naming this app, so that the
                                            // settings screen opens this app's details page. This
                                            // activity then finishes instead of waiting for a
                                            // result.
                                            intent.setData(Uri.fromParts(
                                                    "package", LocateAddressActivity.this
                                                            .getPackageName(), null));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            builder.setCancelable(true);
                            dialog = builder.create();
                            dialog.show();
                            break;

                        }
                    }
                    if (grantPermission) {
                        startLocation();
                    }
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the permission dialog when the activity leaves the screen. The dialog is not
        // shown again when the user returns.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initViews() {
        // Bound to the main looper, so every message it handles touches the views on the UI
        // thread.
        handler = new LocateHandler(getMainLooper(), this);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_loacte);
        noSearchResultLayout = (LinearLayout) findViewById(R.id.no_search_result);
        loadingView = (LoadingView) findViewById(R.id.loading);
        backView = (ImageView) findViewById(R.id.locate_back);
        backView.setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.locate_recycler);
        cityText = (TextView) findViewById(R.id.locate_city);
        cityText.setOnClickListener(this);
        searchTipText = (TextView) findViewById(R.id.search_tip);
        searchTipText.setOnClickListener(this);
        noResultButton = (Button) findViewById(R.id.no_result_select);
        noResultButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.locate_title);
        manualSelectText = (TextView) findViewById(R.id.tv_manual_select);
        // The red span marks the manual-search wording, but the whole TextView handles the click.
        manualSelectText.setText(Html
                .fromHtml("没找到？请确认收货城市是否正确，或者<font color=\"#FF4D4D\">手动查找</font>"));
        manualSelectText.setOnClickListener(this);
        manualSelectButton = (Button) findViewById(R.id.btn_manual_select);
        manualSelectButton.setOnClickListener(this);
    }

    /**
     * 开始定位操作
     */
    private void startLocation() {
        loadingView.showLoading();
        // A new client is created on each call, including the retry that follows a return from the
        // location settings screen.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.
                AMapLocationMode.Hight_Accuracy);
        // Single fix: the listener fires once and no further updates follow.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored, and the loading view stays as it was.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                aMapLocation.getErrorInfo();
                String province = aMapLocation.getProvince();
                // 地址在台湾、香港、澳门时，改为手动选择地址
                if (province.contains("台湾") || province.contains("香港") || province.contains("澳门")) {
                    XToast.showCenterToast("匹配不到相应地址，请手动选择",
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                    showManualSelectDialog();
                    return;
                }
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                aMapLocation.getAccuracy();
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setAddress(aMapLocation.getAddress());
                locationInfo.setName(aMapLocation.getAoiName());
                locationInfo.setProvince(aMapLocation.getProvince());
                locationInfo.setCity(aMapLocation.getCity());
                locationInfo.setCounty(aMapLocation.getDistrict());
                locationInfo.setLatitude(latitude);
                locationInfo.setLonTitude(longitude);
                // Clearing first keeps the fix as the only entry before POIs are appended, so a
                // repeated fix does not stack up entries.
                locationList.clear();
                locationList.add(locationInfo);
                // The city label and the search scope change only when the fix reports a city;
                // otherwise the earlier value stays.
                if (!TextUtils.isEmpty(aMapLocation.getCity())){
                    cityText.setText(aMapLocation.getCity());
                    selectedCity = aMapLocation.getCity();
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);
                // An empty keyword with a category filter and a page size of 5, bounded to 10000 m
                // around the fix. Results arrive in onPoiSearched through this listener.
                PoiSearch.Query query = new PoiSearch.Query("", "生活服务", "");
                query.setPageSize(5);
                PoiSearch poiSearch = new PoiSearch(this, query);
                // 设置搜索的中心点及搜索半径
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 10000));
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.searchPOIAsyn(); // 开始搜索
            } else {
                // Any non-zero error code shows the failure message. Code 12 also offers the
                // location settings screen with request code 4, and onActivityResult retries
                // startLocation on return from it. Every other code goes straight to manual
                // selection.
                loadingView.showErrorMessage("定位失败");
                if (aMapLocation.getErrorCode() == 12) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("自动定位地址失败");
                    builder.setMessage("系统检测到未开启GPS定位服务,请开启");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("手动选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showManualSelectDialog();
                        }
                    });
                    builder.create().show();
                } else {
                    showManualSelectDialog();
                }
            }
        }
    }

    /**
     * Only the paged search callback, onPoiSearched, is acted on.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A null result is treated as an empty page, so only the fix is shown. rCode is not
        // inspected, so a failed search also ends up here.
        List<PoiItem> items = result != null ? result.getPois() : new ArrayList<PoiItem>();
        for (PoiItem item : items) {
            LocationInfo localInfo = new LocationInfo();
            LatLonPoint latLonpoint = item.getLatLonPoint();
            localInfo.setName(item.getTitle());
            localInfo.setAddress(item.getSnippet());
            localInfo.setProvince(item.getProvinceName());
            localInfo.setCity(item.getCityName());
            localInfo.setCounty(item.getAdName());
            localInfo.setLatitude(latLonpoint.getLatitude());
            localInfo.setLonTitude(latLonpoint.getLongitude());
            // Appended after the fix at index 0, in the order the search returned them.
            locationList.add(localInfo);
        }
        // Loading ends and the page appears whether or not any POI came back.
        adapter.notifyDataSetChanged();
        loadingView.hideLoading();
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_back:
                finish();
                break;
            case R.id.locate_city:
                // onActivityResult matches request code 3 to read the chosen city.
                startActivityForResult(new Intent(this, SelectCityActivity.class), 3);
                break;
            case R.id.no_result_select:
            case R.id.tv_manual_select:
            case R.id.btn_manual_select:
                showManualSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog with the shared handler on each call. Showing it is skipped once the
     * activity is destroyed, because location and handler callbacks can arrive late.
     */
    private void showManualSelectDialog() {
        bottomDialog = new SelectOtherAddress(this, R.style.BeanDialogTheme, handler);
        if (!isDestroyed()) {
            bottomDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Null data, as when the picker is left without a choice, keeps the current city.
                if (data != null) {
                    cityText.setText(data.getStringExtra("result_select_city"));
                    selectedCity = data.getStringExtra("result_select_city");
                }
                break;
            case 4:
                // Returning from the location settings screen retries locating, whatever the
                // resultCode.
                startLocation();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog, the shared search helper and the adapter. It then drops every
        // queued message and runnable on handler, including a pending search reset, before the
        // activity is torn down.
        if (bottomDialog != null) {
            bottomDialog.onDestroy();
        }
        AddressSearchHelper.getInstance(AppContext.getAppContext()).release();
        if (adapter != null) {
            adapter.release();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a closed activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class LocateHandler extends Handler {
        WeakReference<LocateAddressActivity> activityRef;

        public LocateHandler(Looper looper, LocateAddressActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<LocateAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocateAddressActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // what 1 shows the no-result layout in place of the manual-search hint; what 2
                    // swaps them back.
                    case 1:
                        activity.manualSelectText.setVisibility(View.GONE);
                        activity.noSearchResultLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        activity.manualSelectText.setVisibility(View.VISIBLE);
                        activity.noSearchResultLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        XToast.showCenterToast("匹配不到相应地址，请手动选择",
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                        activity.showManualSelectDialog();
                        break;
                    case 13:
                        // Returns the chosen address string to the caller with result code 8 under
                        // auto_locate_result_date. A null obj becomes an empty string.
                        String locationData = msg.obj != null ? ((String) msg.obj) : "";
                        Intent intent = new Intent();
                        intent.putExtra("auto_locate_result_date", locationData);
                        activity.setResult(8, intent);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }

        }

    }

    /**
     * Only the reset to the located list is delayed; a keyword search runs at once on each change.
     * Every change first cancels a pending reset. So if the user types "a", deletes it and types
     * "b" within 500 ms, the search for "b" stays on screen instead of the nearby list.
     */
    private class SearchTextWatcher implements TextWatcher {
        private Runnable pendingReset;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (pendingReset != null) {
                handler.removeCallbacks(pendingReset);
            }
            // Empty text, or an empty city label, schedules the reset for 500 ms later.
            if (TextUtils.isEmpty(s) || TextUtils.isEmpty(cityText.getText())) {
                // This local handler refers to the activity's LocateHandler field, so onDestroy
                // drops the pending reset. The else branch below passes the same field.
                android.os.Handler handler = LocateAddressActivity.this.handler;
                handler.postDelayed(pendingReset = new Runnable() {
                    @Override
                    public void run() {
                        noSearchResultLayout.setVisibility(View.GONE);
                        manualSelectButton.setVisibility(View.VISIBLE);
                        manualSelectText.setVisibility(View.GONE);
                        searchTipText.setText(getResources().getString(R.string.nearby_address));
                        // Puts the located list (the fix plus nearby POIs) back into the shared
                        // adapter after search results replaced it.
                        adapter.setData(locationList);
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            } else {
                manualSelectButton.setVisibility(View.GONE);
                // The search is scoped to selectedCity, and its results reach the screen through
                // the shared adapter and handler.
                AddressSearchHelper.getInstance(AppContext.getAppContext())
                        .search(s.toString(), selectedCity, adapter, handler);
                searchTipText.setText(getResources().getString(R.string.search_result));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
