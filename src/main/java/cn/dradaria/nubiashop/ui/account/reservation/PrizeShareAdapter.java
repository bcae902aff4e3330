/*
 * Lists prize records as rows showing a prize name and a time. It uses its own PrizeHolder and
 * skips the base getView, so no ViewHolder tag is needed.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.PrizeShareItem;

import java.util.List;

public class PrizeShareAdapter extends BaseShareAdapter<PrizeShareItem> {

    public PrizeShareAdapter(Context context, List<PrizeShareItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PrizeShareItem info = getItem(position);

        PrizeHolder holder = null;
        // A recycled row keeps its tag, so only new rows are inflated and looked up.
        if (convertView == null) {
            holder = new PrizeHolder();
            convertView = getInflater().inflate(
                    R.layout.prize_record_adapter, null);
            holder.mTvName = (TextView) convertView.findViewById(R.id.prize_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.prize_time);
            convertView.setTag(holder);
        } else {
            holder = (PrizeHolder) convertView.getTag();
        }
        // Both fields are reset on every bind, so a reused row shows only this item.
        holder.mTvName.setText(info.getName());
        holder.mTvTime.setText(info.getTime());
        return convertView;
    }

    static class PrizeHolder {
        TextView mTvName;
        TextView mTvTime;
    }
}
