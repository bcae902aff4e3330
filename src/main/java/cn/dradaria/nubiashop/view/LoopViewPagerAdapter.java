/*
 * Feeds the looping pager from a copied list of slides and keeps a row of dots in step with the
 * page shown. setData copies the list, rebuilds the dots, then notifies, and the base class
 * answers by jumping to the middle and calling onPageChanged(0). Each page shows its slide's
 * image, and a tap calls showDetail on that slide. onPageChanged moves the activated state from
 * the previous dot to the new one, using currentPosition.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's looping banner: one page per slide, one indicator dot per slide, and a tap
 * opens the slide's link.
 */
public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {
    private final Context context;
    private final LinearLayout indicatorGroup;
    private final List<ChoicenessBean> slides = new ArrayList<ChoicenessBean>();
    /**
     * Index of the dot now activated, so the next change can switch it off.
     */
    private int currentPosition;

    public LoopViewPagerAdapter(Context context, ViewPager viewPager, LinearLayout indicatorGroup) {
        super(viewPager);
        this.context = context;
        this.indicatorGroup = indicatorGroup;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the pager.
     */
    public void setData(List<ChoicenessBean> list) {
        slides.clear();
        if (list != null) {
            slides.addAll(list);
        }
        // Dots come first, because notifyDataSetChanged calls onPageChanged(0), which looks them
        // up.
        updateIndicators();
        notifyDataSetChanged();
    }

    private void updateIndicators() {
        indicatorGroup.removeAllViews();
        // All new dots start inactive, so the tracked dot starts at the first.
        currentPosition = 0;
        // A single slide gets no dots.
        if (slides.size() < 2) {
            return;
        }
        Resources resources = indicatorGroup.getResources();
        // One dimension serves as each dot's width, height and left gap.
        int width = resources.getDimensionPixelOffset(R.dimen.ns_6_dp);
        for (int i = 0; i < slides.size(); i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(width, 0, 0, 0);
            lp.gravity = Gravity.CENTER;
            dot.setLayoutParams(lp);
            dot.setImageDrawable(resources.getDrawable(R.drawable.selector_indicator));
            indicatorGroup.addView(dot);
        }
    }

    @Override
    public int getRealCount() {
        return slides.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated only when no recycled page is offered; not attached here, because the base
            // adapter adds it to the container.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_item, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.robot_imageview);
        // position is already a real index, from 0 to the slide count minus one.
        final ChoicenessBean slide = slides.get(position);
        // Set again on every bind, because a recycled page still carries its old slide.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide.showDetail(context);
            }
        });
        // The image is requested on every bind, because a reused page may still show another
        // slide's picture.
        NeoImageLoader.getInstance().displayImage(slide.getImage(), imageView,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
        return view;
    }

    @Override
    public void onPageChanged(int position) {
        // With fewer than two slides there are no dots, so the check fails; currentPosition is
        // updated anyway.
        if (indicatorGroup.getChildCount() > position) {
            indicatorGroup.getChildAt(currentPosition).setActivated(false);
            indicatorGroup.getChildAt(position).setActivated(true);
        }
        currentPosition = position;
    }

    @Override
    public ChoicenessBean getExhibit(int position) {
        return slides.get(position);
    }
}
