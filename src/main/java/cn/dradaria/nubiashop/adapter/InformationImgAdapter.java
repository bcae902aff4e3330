/*
 * A RecyclerView adapter that lays out up to eight information entries as cards, each half the
 * content width, with an image, a title and a subtitle. setInformations replaces the data and
 * redraws. onCreateViewHolder inflates item_rm_home_video and forces each card's width from a
 * content width read once when the adapter is built. onBindViewHolder loads the image through
 * NeoImageLoader, sets the texts, justifies the title on newer platforms and sends taps by
 * position to an optional listener.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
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

public class InformationImgAdapter extends RecyclerView.Adapter<InformationImgAdapter.InformationViewHolder> {

    List<PhonePage.Information> informations = new ArrayList<>();
    Context context;
    /**
     * Read once when the adapter is constructed; later changes to the content width are not picked
     * up.
     */
    float itemWidth = DensityUtils.getContentWidth();
    OnItemClickListener itemClickListener;

    public void setInformations(List<PhonePage.Information> informations) {
        // Null becomes an empty list, so later get() and size() calls stay valid.
        if (informations == null) {
            this.informations = new ArrayList<>();
        } else {
            this.informations = informations;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InformationViewHolder holder, int position) {
        PhonePage.Information information = informations.get(position);
        NeoImageLoader.getInstance().displayImage(information.getImage(), holder.icon, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);
        holder.itemView.setOnClickListener(v->{
            notifyItemClick(position, v);
        });
        holder.title.setText(information.getTitle());
        holder.subTitle.setText(information.getSubTitle());
        // Inter-word justification exists only from API 26 (O); older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            holder.title.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    @Override
    public InformationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_rm_home_video, parent, false);
        // The cast binds before the division, so the float is truncated and then halved with
        // integer division: a width of 1001.5 gives 1001, then 500 px. The height wraps its
        // content.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) itemWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new InformationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // No more than eight cards, whatever the size of the list.
        return Math.min(informations.size(), 8);
    }

    private void notifyItemClick(int position, View view) {
        // With no listener set, a tap is simply dropped.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class InformationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subTitle;
        public InformationViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv1);
            subTitle = itemView.findViewById(R.id.tv2);
        }
    }
}
