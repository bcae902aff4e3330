/*
 * Flat list adapter for the nested rows of the footer menu. It shows one string per row in the
 * given color resource and reports taps by row index through OnItemClickListener. When showArrows
 * is true, every row except the first shows its line view; otherwise all lines are hidden.
 */
package cn.dradaria.nubiashop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

import java.util.ArrayList;

public class MainFootAdapterItem extends RecyclerView.Adapter<MainFootAdapterItem.ViewHolder> {
    private ArrayList<String> items;
    private OnItemClickListener listener;
    /**
     * Color resource id, resolved through getColor on each bind.
     */
    private int textColor;
    private boolean showArrows = false;

    public MainFootAdapterItem(ArrayList<String> items, int textColor, boolean showArrows) {
        this.items = items;
        this.textColor = textColor;
        this.showArrows = showArrows;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_main_foot_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position));
        holder.titleView.setTextColor(AppContext.getAppResources().getColor(textColor));
        if (showArrows && position != 0) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        // The listener is read at bind time, so rows bound before setOnItemClickListener is called
        // get no click handler until they are bound again.
        if (listener != null) {
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position the row was bound at; the caller maps it to its own
                    // data.
                    listener.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the index into the items list given to the adapter.
         */
        void onItemClick(int position);
    }

}
