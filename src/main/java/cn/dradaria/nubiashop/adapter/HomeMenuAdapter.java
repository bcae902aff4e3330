/*
 * A RecyclerView adapter that shows at most eight exhibits, each as an image with a title, and
 * reports taps by position. setExhibits swaps in the backing list and redraws everything.
 * onCreateViewHolder inflates item_home_menu and keeps the parent's context. onBindViewHolder
 * loads the exhibit's big image through NeoImageLoader and wires a click that passes the bound
 * position to the optional listener.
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
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.nubiashop.adapter.MainFootAdapterItem.OnItemClickListener;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeMenuViewHolder> {

    /**
     * Starts as an empty list so that getItemCount works before setExhibits is called; a caller's
     * list is then held by reference, not copied.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    Context context;
    OnItemClickListener itemClickListener;

    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        // A null argument becomes a fresh empty list, so the later size() and get() calls never
        // run on null.
        if (exhibits == null) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HomeMenuViewHolder holder, int position) {
        PhonePage.Exhibit exhibit = exhibits.get(position);
        NeoImageLoader.getInstance().displayImage(exhibit.getBigImage(), holder.icon, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);
        holder.title.setText(exhibit.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // Only the position captured at bind time reaches the listener.
            notifyItemClick(position, v);
        });
    }

    @Override
    public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new HomeMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false));
    }

    @Override
    public int getItemCount() {
        // Caps the row count at eight: 12 exhibits show positions 0 to 7, while 3 exhibits show
        // all 3.
        return Math.min(exhibits.size(), 8);
    }

    private void notifyItemClick(int position, View view) {
        // The listener is optional, so taps made before setItemClickListener do nothing.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        public HomeMenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv);
        }
    }
}
