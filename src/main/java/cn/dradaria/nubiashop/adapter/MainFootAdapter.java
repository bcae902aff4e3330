/*
 * Expandable footer menu: each top-level entry is a row whose title toggles a nested list of link
 * titles, and tapping a link opens it in WebActivity. The open state lives in two places that
 * toggleItem keeps in step. Each entry's select flag is read by onBindViewHolder to show or hide
 * the nested list. selectedPosition remembers the open entry so it can be closed. setMenu installs
 * new data and colors, and seeds selectedPosition from the first entry already flagged.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.FooterMenu;

import java.util.ArrayList;

public class MainFootAdapter extends RecyclerView.Adapter<MainFootAdapter.ViewHolder> {
    /**
     * -1 means no entry is open; otherwise it indexes menu.getResult().
     */
    private int selectedPosition = -1;
    /**
     * Time of the last accepted toggle in milliseconds, used to ignore taps less than 300 ms
     * apart.
     */
    private long lastClickTime = 0;
    private FooterMenu menu;
    private Context context;
    /**
     * textColor and lineColor are color resource ids, resolved through getColor at bind time, and
     * are set only by setMenu.
     */
    private int textColor;
    private int lineColor;

    public MainFootAdapter(Context context, FooterMenu menu) {
        this.menu = menu;
        this.context = context;
    }

    public void setMenu(FooterMenu menu, int textColor, int lineColor) {
        this.menu = menu;
        selectedPosition = -1;
        if (menu != null && menu.getResult() != null) {
            // Only the first flagged entry is remembered. With entries 1 and 3 both flagged,
            // selectedPosition becomes 1 and entry 3 keeps its flag.
            for (int i = 0; i < menu.getResult().size(); ++i) {
                if (menu.getResult().get(i).isSelect()) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        this.textColor = textColor;
        this.lineColor = lineColor;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_main_foot_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.titleView.setText(menu.getResult().get(position).getName());
        holder.titleView.setTextColor(AppContext.getAppResources().getColor(textColor));
        holder.line.setBackgroundColor(AppContext.getAppResources().getColor(lineColor));
        // A new nested adapter and layout manager are created on every bind, with the nested
        // divider lines turned off.
        final MainFootAdapterItem adapterItem = new MainFootAdapterItem(getSubMenuTitles(position), textColor, false);
        holder.subList.setLayoutManager(new LinearLayoutManager(AppContext.getAppContext()));
        holder.subList.setAdapter(adapterItem);
        if (menu.getResult().get(position).isSelect()) {
            holder.subList.setVisibility(View.VISIBLE);
            holder.arrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.shrink));
        } else {
            holder.subList.setVisibility(View.GONE);
            holder.arrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.drop_down));
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(position);
            }
        });

        adapterItem.setOnItemClickListener(new MainFootAdapterItem.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Intent intent = new Intent(context, WebActivity.class);
                // The link is looked up at click time from the bound row's entry and the tapped
                // nested index.
                intent.putExtra("load_url", menu.getResult().get(position).getMenusList().get(itemPosition).getLink());
                context.startActivity(intent);
            }
        });
    }

    private void toggleItem(int position) {
        long now = System.currentTimeMillis();
        // Taps within 300 ms of the last accepted one are dropped, so a quick double tap does not
        // open and close a row at once.
        if (now - lastClickTime < 300) {
            return;
        }
        lastClickTime = now;
        // Closing the open entry first keeps at most one open at a time. E.g. with 1 open, tapping
        // 3 clears and redraws 1, then sets and redraws 3, and selectedPosition becomes 3. Tapping
        // 3 again clears it and sets selectedPosition to -1.
        if (selectedPosition != -1) {
            menu.getResult().get(selectedPosition).setSelect(false);
            notifyItemChanged(selectedPosition);
        }
        if (position != selectedPosition) {
            menu.getResult().get(position).setSelect(true);
            notifyItemChanged(position);
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
    }

    private ArrayList<String> getSubMenuTitles(int position) {
        ArrayList<String> titles = new ArrayList<>();
        // An entry without sub-menus gives an empty list, so its nested list shows no rows.
        if (menu.getResult().get(position).getMenusList() == null || menu.getResult().get(position).getMenusList().size() <= 0) {
            return titles;
        }
        for (int i = 0; i < menu.getResult().get(position).getMenusList().size(); ++i) {
            titles.add(menu.getResult().get(position).getMenusList().get(i).getTitle());
        }
        return titles;
    }

    @Override
    public int getItemCount() {
        // Covers a null menu or result list, which is how the adapter starts if it is constructed
        // with a null menu.
        if (menu == null || menu.getResult() == null || menu.getResult().size() <= 0) {
            return 0;
        }
        return menu.getResult().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView arrowView;
        RecyclerView subList;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            subList = (RecyclerView) itemView.findViewById(R.id.item_rv);
            line = itemView.findViewById(R.id.line);
        }
    }

}
