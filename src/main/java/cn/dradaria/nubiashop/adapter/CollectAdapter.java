/*
 * Lists collected products, with an optional checkbox on each row for batch selection. setList
 * supplies the items and changeMode the display mode; both trigger a redraw. Mode 1 hides the
 * checkboxes, and any other mode shows them. Each checkbox writes its state into its CollectInfo
 * item and tells the callback whether every item is now checked.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.CollectInfo;
import cn.dradaria.nubiashop.model.ISelectCallback;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.List;

public class CollectAdapter extends BaseAdapter {

    private List<CollectInfo> mList;
    /**
     * 1 hides checkboxes; any other value shows them.
     */
    private int mMode;
    private Context mContext;
    private ISelectCallback mCallback;

    public CollectAdapter(Context context, int mode, ISelectCallback callback) {
        this.mContext = context;
        this.mMode = mode;
        this.mCallback = callback;
    }

    public void changeMode(int mode) {
        // Redraws only when the mode actually changes.
        if (mMode != mode) {
            mMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list by reference, so the check states that getView writes end up in the
     * caller's objects.
     */
    public void setList(List<CollectInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return mList != null ? mList.get(pos) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectHolder holder;
        if (convertView == null) {
            holder = new CollectHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_collect_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_phone);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.expire = (ImageView) convertView.findViewById(R.id.iv_out_date);
            holder.content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (CollectHolder) convertView.getTag();
        }
        // Relies on setList having been called: getCount returns 0 for a null list, so the
        // framework does not reach this line in that case.
        final CollectInfo info = mList.get(position);
        holder.name.setText(info.getProductName());
        holder.price.setText("￥:" + info.getPrice());
        NeoImageLoader.getInstance().displayImage(info.getImage(), holder.image,
                CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()),
                null);
        if (!info.isOnSale()) {
            holder.expire.setVisibility(View.VISIBLE);
        } else {
            holder.expire.setVisibility(View.GONE);
        }
        holder.checkBox.setVisibility(mMode == 1 ? View.GONE
                : View.VISIBLE);
        // Only on-sale items are clickable. The listener is cleared otherwise, because a recycled
        // row may still carry one from an on-sale item.
        if (info.isOnSale()) {
            holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("load_url", info.getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.content.setOnClickListener(null);
        }
        // The listener is replaced before setChecked below. If the recycled box's state differs,
        // the new listener fires and writes this item's own value back, so the item the row showed
        // before is never changed.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setCheck(isChecked);
                // Stops at the first unchecked item. With three items and one unchecked, the
                // result is onChecked(false); with all three checked, it is onChecked(true). An
                // empty list would also give true.
                for (CollectInfo i : mList) {
                    if (!i.isCheck()) {
                        mCallback.onChecked(false);
                        return;
                    }
                }
                mCallback.onChecked(true);
            }
        });
        holder.checkBox.setChecked(info.isCheck());
        return convertView;
    }

    static class CollectHolder {
        ImageView image;
        TextView name;
        TextView price;
        CheckBox checkBox;
        ImageView expire;
        RelativeLayout content;
    }
}
