/*
 * Shows located places as list rows and, when a row is tapped, maps its province, city and county
 * names to region ids from RegionDbHelper, reporting the outcome to the Handler given at
 * construction. A row with all three names goes through addressId, which resolves province, then
 * city, then district. It posts MESSAGE_SELECT_ADDRESS carrying the getSelectData result, or
 * MSG_LOCATE_IETM_ONCLIK_FAIL at the first level that fails. A row missing any of the names is
 * passed to AddressSearchHelper.LatLonToPlace instead. The list is read by reference, so setData
 * changes what both rows and clicks use.
 */
package cn.dradaria.nubiashop.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.ui.account.AddressSearchHelper;
import cn.dradaria.nubiashop.gson.LocationInfo;

import java.util.List;

public class LocateAddressAdapter extends BaseAdapter {
    private List<LocationInfo> mList;

    private Handler mHandler;

    /**
     * Codes the Handler receives: 4 for a failed lookup at any level, 13 for a resolved address
     * whose obj is the getSelectData result.
     */
    private static final int MSG_LOCATE_IETM_ONCLIK_FAIL = 4;
    private static final int MESSAGE_SELECT_ADDRESS = 13;

    public LocateAddressAdapter(List<LocationInfo> list, Handler handler) {
        mList = list;
        mHandler = handler;
    }

    /**
     * Only swaps the reference; rows already on screen keep their old text until the adapter is
     * told to refresh, e.g. through notifyDataSetChanged.
     */
    public void setData(List<LocationInfo> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn before data is set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here; it relies on being asked only for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationHolder holder;
        // New rows look up their three views once and store them in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            holder = new LocationHolder();
            convertView = LayoutInflater.from(AppContext.getAppContext()).inflate(
                    R.layout.locate_info_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.locate_info_name);
            holder.adddress = (TextView) convertView.findViewById(R.id.locate_info_address);
            holder.item = (RelativeLayout) convertView.findViewById(R.id.locate_item);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }

        holder.name.setText(mList.get(position).getName());
        holder.adddress.setText(mList.get(position).getAddress());
        // Rebound on every call because recycled rows keep the listener of their previous
        // position. The list is read at click time, so a list swapped in by setData is the one
        // that gets indexed.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three names must be non-empty to resolve from the local region tables;
                // otherwise the whole LocationInfo and 200 go to LatLonToPlace.
                if (!TextUtils.isEmpty(mList.get(position).getProvince()) &&
                        !TextUtils.isEmpty(mList.get(position).getCity()) &&
                        !TextUtils.isEmpty(mList.get(position).getCounty())) {
                    addressId(mList.get(position).getProvince(),mList.get(position).getCity(),
                            mList.get(position).getCounty(),mList.get(position).getName());
                } else {
                    AddressSearchHelper.getInstance(AppContext.getAppContext())
                            .LatLonToPlace(AppContext.getAppContext(),mList.get(position),200);
                }
            }
        });

        return convertView;
    }

    static class LocationHolder {
        TextView name;
        TextView adddress;
        RelativeLayout item;
    }


    /**
     *compare data to get addressId
     */
    private void addressId(String province, String city, String county, String address) {
        // Zero is the not-found marker for the province search.
        int provinceId = 0;
        int cityId = 0;
        int disId = 0;

        Message msg;
        // County is not checked here, since the click handler already checked it.
        if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            List<Region> mProvideList = RegionDbHelper.getAllProvince();
            // The loop never breaks, so if two provinces share a name, the id of the last one
            // listed wins.
            for (Region mRegion : mProvideList) {
                if (province.equals(mRegion.getRegionName())) {
                    provinceId = mRegion.getId();
                }
            }

            if (provinceId  == 0) {
                msg = mHandler.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
                mHandler.sendMessage(msg);
            } else {

                List<Region> mCityList = RegionDbHelper.getCity(provinceId);

                // stays equal to the province id when no city matches
                cityId = provinceId;
                for (Region mRegionCity : mCityList) {
                    if (city.equals(mRegionCity.getRegionName())) {
                        cityId = mRegionCity.getId();
                    }
                }
                // Besides no match, a matched city whose id equals the province id is also
                // reported as a failure.
                if (cityId == provinceId) {
                    msg = mHandler.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
                    mHandler.sendMessage(msg);
                } else {

                    List<Region> mDisList = RegionDbHelper.getDistrict(cityId);
                    // A city with no districts counts as a failure, so such a city can never be
                    // selected.
                    if (!mDisList.isEmpty()) {
                        // stays equal to the city id when no district matches
                        disId = cityId;
                        for (Region mRegionDis : mDisList) {
                            if (county.equals(mRegionDis.getRegionName())) {
                                disId = mRegionDis.getId();
                            }
                        }
                        if (disId == cityId) {
                            msg = mHandler.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
                            mHandler.sendMessage(msg);
                        } else {
                            // Only path that succeeds: getSelectData receives the original names
                            // plus the matched district id.
                            msg = mHandler.obtainMessage(MESSAGE_SELECT_ADDRESS);
                            msg.obj = RegionDbHelper.getSelectData(province, city, county,
                                    address, disId);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        msg = mHandler.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
                        mHandler.sendMessage(msg);
                    }

                }

            }
        } else {
            msg = mHandler.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Drops the adapter's reference to the Handler.
     */
    public void release() {
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
