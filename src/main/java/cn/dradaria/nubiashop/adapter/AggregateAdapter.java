/*
 * RecyclerView adapter that shows one image per ExhibitItem, loaded with Glide behind a loading
 * placeholder. Tapping an image opens WebActivity with the item's link when it has one. Every tap
 * also records an "evt_exhibit_click" event tagged with positionId, the tapped index and, for
 * known banner ids, a view category. setItems replaces the whole list and redraws all rows.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.ExhibitInfo.ExhibitItem;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class AggregateAdapter extends RecyclerView.Adapter<AggregateAdapter.ViewHolder> {
    private List<ExhibitItem> items;
    private Context context;
    /**
     * Fixed for the adapter's life; it fills the statistics map and selects the attr_view tag.
     */
    private String positionId = "";

    public AggregateAdapter(Context context, List<ExhibitItem> items, String positionId) {
        this.items = items;
        this.context = context;
        this.positionId = positionId;
    }

    public void setItems(List<ExhibitItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aggregate_item_one, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows are recycled, so each bind reloads the image and replaces the click listener.
        Glide.with(context).load(items.get(position).getImage()).placeholder(R.drawable.img_loading).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing link skips navigation, but the tap is still counted below.
                if (!TextUtils.isEmpty(items.get(position).getLink())) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("load_url", items.get(position).getLink());
                    context.startActivity(intent);
                }
                HashMap<String,String> map = new HashMap<String,String>();
                // Z and red phone banners share a tag with their accessories banners, and an
                // unlisted id leaves attr_view out of the map. E.g.
                // "position_red_accessories_banner" yields attr_view "phone_red".
                switch (positionId) {
                    case "position_z_phone_banner":
                    case "position_z_accessories_banner":
                        map.put("attr_view", "phone_z");
                        break;
                    case "position_red_phone_banner":
                    case "position_red_accessories_banner":
                        map.put("attr_view", "phone_red");
                        break;
                    case "position_intelligence_banner":
                        map.put("attr_view", "intelligence");
                        break;
                }
                map.put("attr_position_id", positionId);
                // The index is the adapter position as a string, starting at "0".
                map.put("attr_index", "" + position);
                StatisticsEvent.statisticesOnEvent(context, "evt_exhibit_click", map);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_item);
        }
    }
}
