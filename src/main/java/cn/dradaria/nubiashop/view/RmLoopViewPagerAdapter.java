/*
 * Feeds banner images to BaseLoopPagerAdapter and keeps a row of indicator dots in indicatorGroup
 * in step with them. setExhibits copies the list and calls notifyDataSetChanged, which rebuilds
 * the dots before delegating to the base class. getView inflates or reuses an item view holding
 * one ImageView, loads the exhibit's big image, and sets a click handler that logs a statistics
 * event and forwards the position. onPageChanged moves the activated state from the dot at
 * currentPosition to the new one.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.dradaria.nubiashop.adapter.MainFootAdapterItem.OnItemClickListener;

public class RmLoopViewPagerAdapter extends BaseLoopPagerAdapter {
    /**
     * -1 means no custom layout was given, so getView inflates R.layout.robot_item.
     */
    private int layoutResId = -1;
    private final List<PhonePage.Exhibit> exhibits;
    private final ViewGroup indicatorGroup;
    /**
     * This is the index of the dot currently marked activated. It starts at 0 and is read by
     * onPageChanged to clear that dot.
     */
    private int currentPosition;
    OnItemClickListener listener;

    public RmLoopViewPagerAdapter(Context context, ViewPager pager, ViewGroup indicatorGroup) {
        super(pager);
        this.indicatorGroup = indicatorGroup;
        exhibits = new ArrayList<>();

    }

    public RmLoopViewPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicatorGroup, int layoutResId) {
        super(viewPager);
        this.indicatorGroup = indicatorGroup;
        exhibits = new ArrayList<>();
        this.layoutResId = layoutResId;
    }

    private void updateIndicators() {
        // Dots are rebuilt only when their count differs from the exhibit count and there are at
        // least two exhibits. For example, 4 exhibits with 0 children give 4 dots, each 6dp square
        // with a 6dp left margin. With one exhibit or none, the existing children are left as they
        // are.
        if (indicatorGroup.getChildCount() != exhibits.size()) {
            if (exhibits.size() > 1) {
                indicatorGroup.removeAllViews();

                Resources resources = indicatorGroup.getResources();
                int width = resources.getDimensionPixelOffset(R.dimen.ns_6_dp);
                int leftMargin = resources.getDimensionPixelOffset(R.dimen.ns_6_dp);

                for (int i = 0; i < getRealCount(); i++) {
                    ImageView imageView = new ImageView(indicatorGroup.getContext());
                    // ImageView.setAlpha(int) takes 0–255, so 180 draws each dot at about 70%
                    // opacity.
                    imageView.setAlpha(180);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                    lp.setMargins(leftMargin, 0, 0, 0);
                    lp.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(lp);
                    // The selector drawable shows the selected look through the activated state
                    // that onPageChanged toggles.
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.selector_indicator));
                    indicatorGroup.addView(imageView);
                }
            }
        }
    }

    @Override
    public int getRealCount() {
        return exhibits.size();
    }

    public static class ViewHolder {
        ImageView imageView;
    }

    /**
     * position is used directly as an index into exhibits, and the same value goes to the
     * statistics event and the item listener.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            if (layoutResId == -1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            }

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.robot_imageview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The click handler is replaced on every bind, so a recycled view reports its new position
        // rather than the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("key_banner_click", "banner_click");
                map.put("active_id", String.valueOf(position));
                // The banner position is logged as active_id under the event name banner_click.
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "banner_click", map);

                // The field is read at click time, so a listener set after binding still receives
                // clicks.
                OnItemClickListener listener = RmLoopViewPagerAdapter.this.listener;
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        PhonePage.Exhibit exhibit = exhibits.get(position);
        NeoImageLoader.getInstance().displayImage(exhibit.getBigImage(), viewHolder.imageView, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);

        return view;
    }

    @Override
    public void onPageChanged(int position) {
        // View.setActivated exists only from API 11, so below that the dots never change state but
        // currentPosition is still tracked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View previous = indicatorGroup.getChildAt(currentPosition);
            if (previous != null) {
                previous.setActivated(false);
            }
            indicatorGroup.getChildAt(position).setActivated(true);
        }
        // currentPosition is updated after the dots, so the next page change clears the dot that
        // was just activated.
        currentPosition = position;
    }

    @Override
    public PhonePage.Exhibit getExhibit(int position) {
        return exhibits.get(position);
    }

    /**
     * The adapter keeps its own list, filled by clear and addAll, so later changes to the caller's
     * list do not reach the pager.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        this.exhibits.clear();
        this.exhibits.addAll(exhibits);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        updateIndicators();
        super.notifyDataSetChanged();
    }
}
