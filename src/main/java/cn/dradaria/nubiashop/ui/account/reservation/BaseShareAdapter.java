/*
 * Keeps the item list and inflater for the share list adapters, with a MyShareActivity as its
 * context. It serves count, items and position-based ids from the list, and hands the inflater to
 * subclasses. Its getView fills product name and add time into a row that a subclass has already
 * inflated and tagged with a ViewHolder. unregisterReceiver is an empty hook that subclasses may
 * override.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.BaseReservationInfo;

import java.util.List;

public abstract class BaseShareAdapter<T> extends BaseAdapter {
    private final String TAG = "BaseReservationAdapter";

    protected List<T>           mList;
    private LayoutInflater      mInflater;
    protected MyShareActivity   mContext;

    public BaseShareAdapter(Context context, List<T> list) {
        // mContext is null when the context is not a MyShareActivity, so subclasses that use it
        // need to be built from that activity.
        if (context instanceof MyShareActivity) {
            mContext = (MyShareActivity)context;
        }

        this.mList = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is read on each call, so edits show once the adapter
        // is notified.
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are only stable while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Works only for items that are BaseReservationInfo and rows already tagged with this
        // class's ViewHolder.
        BaseReservationInfo info = (BaseReservationInfo) getItem(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.goodsName.setText(info.getProductName());
        holder.rsvTime.setText(info.getAddTime());

        return convertView;
    }

    /** Called when the list's page view goes; an adapter that registered a receiver drops it. */
    public void unregisterReceiver() {
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    protected class ViewHolder {
        public TextView goodsName;
        public TextView custName;
        public TextView mobile;
        public TextView recvAddr;
        public Button completeBtn;
        public TextView status;
        public TextView rsvTime;
        public TextView rsvCash;
        public TextView seperateLine;
        public LinearLayout payLayout;
        public TextView expandCash;
        public LinearLayout detailLayout;
        public Button payBtn;
        public Button refundBtn;
    }
}
