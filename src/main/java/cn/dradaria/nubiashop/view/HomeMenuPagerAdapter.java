/*
 * Splits the exhibit list into at most two swipeable pages for the home menu. Each page inflates
 * its own RecyclerView with a 4-column grid and a new HomeMenuAdapter. The first page gets the
 * first 8 exhibits and the second page gets the rest. Every page's adapter shares the same click
 * listener.
 */
package cn.dradaria.nubiashop.view;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.HomeMenuAdapter;
import cn.dradaria.nubiashop.gson.main.PhonePage;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.nubiashop.adapter.MainFootAdapterItem.OnItemClickListener;

public class HomeMenuPagerAdapter extends PagerAdapter {

    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    OnItemClickListener listener;

    /**
     * Indexes the full list, not one page's slice, so a caller on page 1 has to add 8 to the grid
     * position itself.
     */
    public PhonePage.Exhibit getExhibit(int position) {
        return exhibits.get(position);
    }

    /**
     * A null argument becomes an empty list. A non-null list is stored by reference, and the page
     * slices are subList views of it.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if (exhibits == null) {
            exhibits = new ArrayList<>();
        }
        this.exhibits = exhibits;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        // Up to 8 exhibits fit on one page, and more than 8 give two. For example, 11 exhibits
        // give page 0 items 0–7 and page 1 items 8–10. Everything past the eighth goes to page 1,
        // however many there are.
        return exhibits.size() > 8 ?2:1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // new exhibits appear on both pages.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_adapter_view_list,null);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        HomeMenuAdapter homeMenuAdapter = new HomeMenuAdapter();
        List<PhonePage.Exhibit> list =position == 0? exhibits.subList(0,Math.min(8,exhibits.size())):exhibits.subList(8,exhibits.size());
        homeMenuAdapter.setExhibits(list);
        homeMenuAdapter.setItemClickListener(listener);
        rv.setLayoutManager( new GridLayoutManager(container.getContext(),4,GridLayoutManager.VERTICAL,false));
        rv.setNestedScrollingEnabled(false);

        container.addView(view);
        rv.setAdapter(homeMenuAdapter);
        return view;
    }
}
