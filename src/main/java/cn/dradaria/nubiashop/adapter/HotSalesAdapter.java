/*
 * A RecyclerView adapter for up to eight exhibits, each shown as an image, a name, a detail line
 * and a price. setExhibits replaces the list and triggers a full redraw. onCreateViewHolder
 * inflates item_main_hot_salces. onBindViewHolder loads the big image through NeoImageLoader,
 * fills the three text fields and forwards taps, by position, to an optional listener of the
 * shared MainFootAdapterItem type.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.DensityUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.nubiashop.adapter.MainFootAdapterItem.OnItemClickListener;

public class HotSalesAdapter extends RecyclerView.Adapter<HotSalesAdapter.HotSalesViewHolder> {

    /**
     * Empty by default so that counting and binding work before any data arrives; setExhibits
     * stores the caller's list itself.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    Context context;
    OnItemClickListener itemClickListener;
    public HotSalesAdapter() {
        DensityUtils.getScreenWidth();
    }

    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        // Null is turned into an empty list, which clears the grid instead of throwing later.
        if (exhibits == null) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HotSalesViewHolder holder, int position) {
        PhonePage.Exhibit exhibit = exhibits.get(position);
        NeoImageLoader.getInstance().displayImage(exhibit.getBigImage(), holder.icon, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);
        holder.itemView.setOnClickListener(v ->{
            notifyItemClick(position, v);
        });
        holder.name.setText(exhibit.getTitle());
        holder.detail.setText(exhibit.getSubTitle());
        // The price is prefixed with the yuan sign through %s, so a price of 1999 displays as
        // ￥1999.
        holder.price.setText(String.format("￥%s", exhibit.getPrice()));
    }

    @Override
    public HotSalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_salces, parent, false);
        return new HotSalesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // At most eight cells: a list of 10 shows indexes 0 to 7, and shorter lists show in full.
        return Math.min(exhibits.size(), 8);
    }

    private void notifyItemClick(int position, View view) {
        // Taps are ignored until a listener is set; the listener gets only the index.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class HotSalesViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView detail;
        TextView price;
        public HotSalesViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            name = itemView.findViewById(R.id.tv_name);
            detail = itemView.findViewById(R.id.tv_detail);
            price = itemView.findViewById(R.id.tv_price);
        }
    }
}
