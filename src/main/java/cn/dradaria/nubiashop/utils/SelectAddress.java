/*
 * Shows a dialog with three cyclic wheels for province, city and district, loads each level's
 * regions away from the UI code, and on confirm sends the chosen names as one string to the
 * caller's handler. Requests go to a handler on a HandlerThread, which hands each database lookup
 * to WorkQueue. Results come back through mHandler on the constructing thread, which fills the
 * matching adapter and sets that wheel's current item. Changing the province wheel requests its
 * cities, and changing the city wheel requests its districts. onDestroy stops the query thread and
 * clears queued messages.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.model.RegionUnion;
import cn.dradaria.nubiashop.view.wheel.OnWheelChangedListener;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

public class SelectAddress {
    /**
     * Request codes handled by AsyncHandler; the _COMPLETE codes are handled by mHandler, and
     * MESSAGE_SELECT_ADDRESS is sent to the caller's handler with msg.obj holding the address
     * String.
     */
    private static final int MESSAGE_QUERY_PROVINCE = 0;
    private static final int MESSAGE_QUERY_CITY = 1;
    private static final int MESSAGE_QUERY_DISTRICT = 2;
    private static final int MESSAGE_QUERY_PROVINCE_COMPLETE = 4;
    private static final int MESSAGE_QUERY_CITY_COMPLETE = 5;
    private static final int MESSAGE_QUERY_DISTRICT_COMPLETE = 6;
    private static final int MESSAGE_SELECT_ADDRESS = 13;

    /**
     * Region ids used to preselect each wheel; while null, every wheel is set to index 0, and
     * setDistrictCurrentItem clears it after the last level is set.
     */
    private RegionUnion mRegionInfo = null;
    private Activity mActivity;
    private Handler mProductDetailActivityHandler;
    /**
     * Last accepted address text; doBusiness replaces it only when a positive region id is found,
     * otherwise the previous text, initially empty, is what gets sent.
     */
    private String mAddress = "";
    private View view;
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mDistrict;
    private DialogPlus dialog;

    private HandlerThread mQueryThread;
    private AsyncHandler mAsyncHandler;

    private RegionWheelAdapter mProvinceAdapter;
    private RegionWheelAdapter mCityAdapter;
    private RegionWheelAdapter mDistrictAdapter;

    /**
     * Starts the query thread and builds the dialog once, so the inflated view and dialog are
     * reused by every selectAddress call. The mHandler field initializer runs before this body and
     * binds to the current thread's looper, so construction needs a thread that has one.
     */
    public SelectAddress(Activity activity, Handler handler) {
        mActivity = activity;
        mProductDetailActivityHandler = handler;
        mQueryThread = new HandlerThread("EditAddress");
        mQueryThread.start();
        mAsyncHandler = new AsyncHandler(mQueryThread.getLooper());
        view = mActivity.getLayoutInflater().inflate(
                R.layout.choose_area_layout, null);
        dialog = DialogPlus.newDialog(mActivity)
                .setContentHolder(new ViewHolder(view))
                .setHeader(R.layout.choose_area_head)
                .setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        // Detaches the shared listener and drops the wheel references, so the next
                        // selectAddress call can reattach without adding the listener twice.
                        removeAllWheelView();
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog,
                                        View view) {
                        switch (view.getId()) {
                            case R.id.footer_confirm_button:
                                // The wheels are read before dismiss, because the dismiss listener
                                // nulls them and doBusiness would then find nothing to read.
                                doBusiness();
                                dialog.dismiss();
                                // mAddress is sent even when doBusiness left it unchanged.
                                Message msg = mProductDetailActivityHandler
                                        .obtainMessage(MESSAGE_SELECT_ADDRESS);
                                msg.obj = mAddress;
                                mProductDetailActivityHandler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }).setFooter(R.layout.choose_area_footer).create();
    }

    /**
     * The wheels are found again each time because removeAllWheelView nulls them on dismiss;
     * adapters are then attached, provinces are requested, and the dialog is shown while that
     * query runs.
     */
    public void selectAddress() {
        mProvince = (WheelView) view.findViewById(R.id.province);
        mProvince.setCyclic(true);
        mCity = (WheelView) view.findViewById(R.id.city);
        mCity.setCyclic(true);
        mDistrict = (WheelView) view.findViewById(R.id.district);
        mDistrict.setCyclic(true);

        configCityWheelView();
        queryProvince();

        dialog.show();
    }

    /**
     * Each call creates fresh empty adapters, so a reopened dialog has no rows until the queries
     * return. If any wheel is missing from the layout, nothing is set up.
     */
    private void configCityWheelView() {
        if (mProvince == null || mCity == null || mDistrict == null) {
            return;
        }
        mProvinceAdapter = new RegionWheelAdapter();
        mProvince.setAdapter(mProvinceAdapter);
        mCityAdapter = new RegionWheelAdapter();
        mCity.setAdapter(mCityAdapter);
        mDistrictAdapter = new RegionWheelAdapter();
        mDistrict.setAdapter(mDistrictAdapter);

        mProvince.addChangingListener(mChangedListener);
        mCity.addChangingListener(mChangedListener);
        mDistrict.addChangingListener(mChangedListener);
    }

    /**
     * Adapter over a list of Region rows; each index-based accessor returns 0 or an empty string
     * for a null list or an out-of-range index, which doBusiness relies on to detect an empty
     * district level.
     */
    private class RegionWheelAdapter implements WheelAdapter {
        private List<Region> mRegions;

        public void setRegions(List<Region> regions) {
            mRegions = regions;
        }

        public int getRegionId(int index) {
            int id = 0;
            if (mRegions == null || index < 0 || index >= mRegions.size()) {
                id = 0;
            } else {
                Region reg = mRegions.get(index);
                id = reg.getId();
            }
            return id;
        }

        public String getRegionName(int index) {
            String regionName = "";
            if (mRegions == null || index < 0 || index >= mRegions.size()) {
                regionName = "";
            } else {
                Region reg = mRegions.get(index);
                regionName = reg.getRegionName();
            }
            return regionName;
        }

        @Override
        public int getItemsCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        @Override
        public String getItem(int index) {
            String regionName = "";
            if (mRegions == null || index < 0 || index >= mRegions.size()) {
                regionName = "";
            } else {
                Region r = mRegions.get(index);
                regionName = r.getRegionName();
                if (regionName.length() > 7) {

                    regionName = regionName.substring(0, 7) + "...";
                }
            }
            return regionName;
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }
    }

    /**
     * Shared by all three wheels; a province change loads that province's cities and a city change
     * loads that city's districts, while a district change needs no query.
     */
    private final OnWheelChangedListener mChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            NeoLog.e("jdoe xxxx", "OnWheelChangedListener");
            if (wheel.equals(mProvince)) {
                queryCity(mProvinceAdapter.getRegionId(newValue));
            }
            if (wheel.equals(mCity)) {
                queryDistrict(mCityAdapter.getRegionId(newValue));
            }
        }
    };

    /**
     * Runs on mQueryThread, but only picks the request and hands the database lookup to WorkQueue,
     * so the lookup runs wherever WorkQueue runs it. A null result sends no completion message,
     * which leaves the wheel's previous list in place.
     */
    private class AsyncHandler extends Handler {

        public AsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            mHandler.obtainMessage();
            switch (msg.what) {
                case MESSAGE_QUERY_PROVINCE: {
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper
                                    .getAllProvince();
                            if (data != null) {
                                Message msgMain = mHandler
                                        .obtainMessage();
                                msgMain.what = MESSAGE_QUERY_PROVINCE_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                }
                break;
                case MESSAGE_QUERY_CITY: {
                    // msg.obj carries the boxed id set by queryCity; the final local lets the
                    // Runnable capture it.
                    final int provinceId = (Integer) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper
                                    .getCity(provinceId);
                            if (data != null) {
                                Message msgMain = mHandler
                                        .obtainMessage();
                                msgMain.what = MESSAGE_QUERY_CITY_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                }
                break;
                case MESSAGE_QUERY_DISTRICT: {
                    final int cityId = (Integer) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper
                                    .getDistrict(cityId);
                            if (data != null) {
                                Message msgMain = mHandler
                                        .obtainMessage();
                                msgMain.what = MESSAGE_QUERY_DISTRICT_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops district requests still waiting on the query thread, since they belong to a city of
     * the previous province.
     */
    private void queryCity(int provinceId) {
        mAsyncHandler.removeMessages(MESSAGE_QUERY_DISTRICT);
        Message msg = mAsyncHandler.obtainMessage(MESSAGE_QUERY_CITY);
        msg.obj = provinceId;
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Earlier district requests are not removed, so the list shown is whichever district
     * completion mHandler handles last.
     */
    private void queryDistrict(int cityId) {
        Message msg = mAsyncHandler.obtainMessage(MESSAGE_QUERY_DISTRICT);
        msg.obj = cityId;
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Clears waiting city and district requests before asking for provinces, so none are handled
     * for an old selection.
     */
    private void queryProvince() {
        mAsyncHandler.removeMessages(MESSAGE_QUERY_CITY);
        mAsyncHandler.removeMessages(MESSAGE_QUERY_DISTRICT);
        mAsyncHandler.sendEmptyMessage(MESSAGE_QUERY_PROVINCE);
    }

    /**
     * Bound to the looper of the thread that constructs this object. Each completion swaps the
     * adapter's list, makes the wheel rebuild its layout and redraw, then sets the current item.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_QUERY_PROVINCE_COMPLETE:
                    List<Region> data = (List<Region>) msg.obj;
                    mProvinceAdapter.setRegions(data);
                    if (mProvince != null) {
                        mProvince.invalidateLayouts();
                        mProvince.invalidate();
                        setProvinceCurrentItem(data);
                    }
                    break;

                case MESSAGE_QUERY_CITY_COMPLETE:
                    List<Region> data2 = (List<Region>) msg.obj;
                    mCityAdapter.setRegions(data2);
                    if (mCity != null) {
                        mCity.invalidateLayouts();
                        mCity.invalidate();
                        setCityCurrentItem(data2);
                    }
                    break;

                case MESSAGE_QUERY_DISTRICT_COMPLETE:
                    List<Region> data3 = (List<Region>) msg.obj;
                    mDistrictAdapter.setRegions(data3);
                    if (mDistrict != null) {
                        mDistrict.invalidateLayouts();
                        mDistrict.invalidate();
                        setDistrictCurrentItem(data3);
                    }
                    break;
            }
        }
    };

    private void removeAllWheelView() {
        if (mProvince != null)
            mProvince.removeChangingListener(mChangedListener);
        if (mCity != null)
            mCity.removeChangingListener(mChangedListener);
        if (mDistrict != null)
            mDistrict.removeChangingListener(mChangedListener);
        mProvince = null;
        mCity = null;
        mDistrict = null;
    }

    /**
     * Joins the three current names, each followed by a space, and takes the district id, or the
     * city id when the district level gives 0. For example, names "A" and "B" with an empty
     * district list give "A B  " and the city's id, and the text is stored only if that id is
     * positive. If the district wheel is null, the id stays -1 and mAddress is left unchanged.
     */
    private void doBusiness() {
        int regionId = -1;
        int index;
        StringBuilder sb = new StringBuilder();
        if (mProvince != null) {
            index = mProvince.getCurrentItem();
            sb.append(mProvinceAdapter.getRegionName(index)).append(" ");
        }
        if (mCity != null) {
            index = mCity.getCurrentItem();
            sb.append(mCityAdapter.getRegionName(index)).append(" ");
        }
        if (mDistrict != null) {
            index = mDistrict.getCurrentItem();
            sb.append(mDistrictAdapter.getRegionName(index)).append(" ");
            regionId = mDistrictAdapter.getRegionId(index);
        }
        /*
         * 没有区/县信息时取城市的id
         */
        if (regionId == 0) {
            index = mCity.getCurrentItem();
            regionId = mCityAdapter.getRegionId(index);
        }

        if (regionId > 0) {
            mAddress = sb.toString();
        }
    }

    /**
     * Uses the index of the region whose id matches the saved province id, or 0 when there is no
     * saved info or no data.
     */
    private void setProvinceCurrentItem(List<Region> data) {
        if (data == null || mRegionInfo == null) {
            mProvince.setCurrentItemForce(0, false);
            return;
        }
        int i = 0;
        for (Region node : data) {
            if (node.getId() == mRegionInfo.mProvinceId) {
                break;
            }
            i++;
        }
        mProvince.setCurrentItemForce(i, false);
    }

    private void setCityCurrentItem(List<Region> data) {
        if (data == null || mRegionInfo == null) {
            mCity.setCurrentItemForce(0, false);
            return;
        }
        int i = 0;
        for (Region node : data) {
            if (node.getId() == mRegionInfo.mCityId) {
                break;
            }
            i++;
        }
        mCity.setCurrentItemForce(i, false);
    }

    /**
     * Same search as setProvinceCurrentItem using the district id; clearing mRegionInfo afterwards
     * means later reloads start every wheel at index 0.
     */
    private void setDistrictCurrentItem(List<Region> data) {
        if (data == null || mRegionInfo == null) {
            mDistrict.setCurrentItemForce(0, false);
            return;
        }
        int i = 0;
        for (Region node : data) {
            if (node.getId() == mRegionInfo.mDistrictId) {
                break;
            }
            i++;
        }
        mDistrict.setCurrentItemForce(i, false);
        mRegionInfo = null;
    }

    /**
     * Removes queued messages from both handlers and quits the query thread. selectAddress must
     * not be called afterwards, because the query methods use mAsyncHandler, which is now null.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mQueryThread != null) {
            mAsyncHandler.removeCallbacksAndMessages(null);
            mAsyncHandler = null;
            mQueryThread.quit();
            mQueryThread = null;
        }

    }
}
