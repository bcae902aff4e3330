/*
 * Holds the item list and a layout inflater shared by the reservation list adapters, and answers
 * count, item and id from that list. Its getView binds product name and add time into a row.
 * Subclasses inflate the row themselves and tag it with a ViewHolder. The base getView only reads
 * that tag, so it must be handed a view that a subclass has already tagged.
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

public abstract class BaseReservationAdapter<T> extends BaseAdapter {
    private final String TAG = "BaseReservationAdapter";

    protected List<T>           mList;
    private LayoutInflater      mInflater;
    protected MyReservationActivity mContext;

    public BaseReservationAdapter(Context context, List<T> list) {
        // mContext stays null unless the context is a MyReservationActivity, while the inflater
        // can come from any context.
        if (context instanceof MyReservationActivity) {
            mContext = (MyReservationActivity)context;
        }

        this.mList = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is read on every call, so changes appear after the
        // adapter is notified.
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item must be a BaseReservationInfo for this cast to succeed, and the row's tag must
        // be a ViewHolder for the next cast.
        BaseReservationInfo info = (BaseReservationInfo) getItem(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.goodsName.setText(info.getProductName());
        holder.rsvTime.setText(info.getAddTime());

        return convertView;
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
