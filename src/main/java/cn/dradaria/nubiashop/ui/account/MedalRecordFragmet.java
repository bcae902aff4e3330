/*
 * Shows a list of medal receive records passed in as a serialized MedalInfoList, or a text view in
 * its place when there are no records. newInstance stores the list in the arguments, and onCreate
 * reads it back. onCreateView builds or reuses the root view, then calls refreshList to choose the
 * visible view and attach a fresh adapter. updateMedalInfo later swaps in new data and invalidates
 * that adapter. Each row finds its picture by matching the log's medal id against the medal list,
 * and formats the IMEI, MEID and time through NetworkUtils.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MedalPictureItem;
import cn.dradaria.nubiashop.utils.NetworkUtils;

/**
          * 获取勋章领取记录fragment
          *
 */
public class MedalRecordFragmet extends Fragment {
    /**
     * Inflater the adapter uses to build rows; it is taken from the activity in onCreate.
     */
    private LayoutInflater layoutInflater;
    /**
     * Root view kept across onCreateView and onDestroyView cycles, so the layout is inflated only
     * once per fragment instance.
     */
    private View rootView;
    /**
     * Data the adapter reads on every call; a null value counts as no records.
     */
    private MedalInfoList medalInfoList;
    private MedalRecordAdapter adapter;
    private ListView recordList;
    private TextView emptyView;

    /**
     * Passing the data through setArguments lets the fragment be rebuilt from the same bundle; the
     * key must match the one read in onCreate.
     */
    public static final MedalRecordFragmet newInstance(MedalInfoList medalInfoList) {
        MedalRecordFragmet f = new MedalRecordFragmet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", medalInfoList);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
        // Reads back the list stored by newInstance; getArguments() is non-null only when the
        // fragment was created through newInstance.
        medalInfoList = (MedalInfoList) getArguments().getSerializable("data_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so a cached root still attached to an old container is
        // detached before it is returned again; otherwise the layout is inflated once here.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        } else {
            rootView = inflateView(inflater, container);
        }
        // Runs on every view creation, so the empty-or-list state and a new adapter always follow
        // the current medalInfoList.
        refreshList();
        return rootView;
    }

    /**
     * 填充View
     */

    private View inflateView(LayoutInflater inflater,
                             ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.medal_record_layout, container, false);
        recordList = (ListView) view.findViewById(R.id.model_record);
        emptyView = (TextView) view.findViewById(R.id.no_record);
        return view;
    }

    private void refreshList() {
        //判断是否有记录，若没记录则显示空页面
        if (medalInfoList == null || medalInfoList.getReceiveLogs() == null || medalInfoList.getReceiveLogs().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
        // A new adapter is made on each refresh; updateMedalInfo later notifies whichever adapter
        // was set here.
        adapter = new MedalRecordAdapter();
        recordList.setAdapter(adapter);
    }

    /**
              * 当数据更新时刷新页面
     */
    public void updateMedalInfo(MedalInfoList info) {
        // Must be called after onCreateView, since emptyView, recordList and adapter are assigned
        // there. Invalidating the adapter makes the list re-read getCount and getView against the
        // new data.
        this.medalInfoList = info;
        //判断是否有记录，若没记录则显示空页面
        if (medalInfoList == null || medalInfoList.getReceiveLogs() == null || medalInfoList.getReceiveLogs().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDestroyView() {
        // Detaching the root here pairs with the reuse in onCreateView, leaving the cached view
        // free to be added to a new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Reads medalInfoList on every call rather than keeping a copy, so replacing the field and
     * notifying is enough to change the rows; getCount returns 0 when the list or its logs are
     * null.
     */
    private class MedalRecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (medalInfoList == null || medalInfoList.getReceiveLogs() == null) {
                return 0;
            }
            return medalInfoList.getReceiveLogs().size();
        }

        @Override
        public Object getItem(int position) {
            if (medalInfoList == null || medalInfoList.getReceiveLogs() == null) {
                return null;
            }
            return medalInfoList.getReceiveLogs().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, since the records carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MedalViewHolder holder = null;
            if (convertView == null) {
                holder = new MedalViewHolder();
                convertView = layoutInflater.inflate(R.layout.medal_record_adapter, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.medal_phone_picture);
                holder.nameView = (TextView) convertView.findViewById(R.id.medal_phone_name);
                holder.imeiView = (TextView) convertView.findViewById(R.id.medal_phone_imei);
                holder.meidView = (TextView) convertView.findViewById(R.id.medal_phone_meid);
                holder.timeView = (TextView) convertView.findViewById(R.id.medal_phone_time);
                convertView.setTag(holder);
            } else {
                holder = (MedalViewHolder) convertView.getTag();
            }
            // Clearing first stops a recycled row from showing the previous record's picture while
            // the new image loads or when no medal id matches.
            holder.imageView.setImageDrawable(null);
            // Scans every medal for one whose id equals this log's medal id. For example, a log
            // pointing at the second medal's id loads that medal's light image. Each match starts
            // a load into the same view.
            for (MedalPictureItem el : medalInfoList.getMedals()) {
                if (el.getId().equals(medalInfoList.getReceiveLogs().get(position).getMedalId())) {
                    NeoImageLoader.getInstance().displayImage(el.getImageLight(), holder.imageView, NetworkUtils.getDisplayOptions(AppContext.getAppContext()));
                }
            }
            // The two identifiers go through NetworkUtils.maskRange with different index ranges, 7
            // to 11 for the IMEI and 6 to 10 for the MEID, before display.
            String subIMEI = NetworkUtils.maskRange(7, 11, medalInfoList.getReceiveLogs().get(position).getImei());
            String subMEID = NetworkUtils.maskRange(6, 10, medalInfoList.getReceiveLogs().get(position).getMeid());
            holder.nameView.setText(medalInfoList.getReceiveLogs().get(position).getMedalName());
            holder.imeiView.setText(subIMEI);
            holder.meidView.setText(subMEID);
            // addTime is parsed as a long before formatting; a non-numeric value throws
            // NumberFormatException here.
            holder.timeView.setText(NetworkUtils.formatTime(Long.valueOf(medalInfoList.getReceiveLogs().get(position).getAddTime()).longValue()));
            return convertView;
        }
    }

    /**
     * Holder cached in each row's tag, so findViewById runs only when a row is first inflated.
     */
    private class MedalViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView imeiView;
        private TextView meidView;
        private TextView timeView;
    }
}
