/*
 * Makes a few real pages feel endless. getCount multiplies the real count, and instantiateItem and
 * onPageSelected turn pager positions back into real ones with modulo. notifyDataSetChanged jumps
 * to the middle, so the user can swipe far either way. autoScroll runs on a main-thread handler:
 * it turns one page and posts itself again while running is set. resume and pause switch it on and
 * off, and drag state changes restart its delay. Views removed by destroyItem are kept and offered
 * to getView as convert views.
 */
package cn.dradaria.nubiashop.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A pager adapter whose pages go round: the pager holds many copies of the real pages and starts
 * in the middle of them. While resumed it turns to the next page every few seconds, except while
 * the user drags. Subclasses give the real pages.
 */
public abstract class BaseLoopPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Copies of the real pages: with 3 slides the pager holds 3000 positions.
     */
    private static final int LOOPS = 1000;
    private static final long AUTO_SCROLL_DELAY = 4000;

    protected final ViewPager viewPager;
    /**
     * Pages taken off screen wait here, and instantiateItem reuses them oldest first.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (running && getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                // Re-posts itself, so one post keeps the pager turning until pause or a state
                // change removes it.
                handler.postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    };

    public BaseLoopPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public abstract int getRealCount();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    /** Told the real position of the page that is now shown. */
    public abstract void onPageChanged(int position);

    public abstract Object getExhibit(int position);

    @Override
    public int getCount() {
        int count = getRealCount();
        // One page or none is not multiplied, so a single page cannot be swiped round.
        return count > 1 ? count * LOOPS : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position % getRealCount(), recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are built again from the new data.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int count = getRealCount();
        if (count > 0) {
            // The middle is a multiple of count, so it maps to real page 0: 3 slides give 1500,
            // and 1500 % 3 = 0.
            int middle = count > 1 ? count * (LOOPS / 2) : 0;
            viewPager.setCurrentItem(middle, false);
            onPageChanged(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (getRealCount() > 0) {
            onPageChanged(position % getRealCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any change of scroll state cancels the pending turn. Only a return to idle posts a fresh
        // full delay, so no turn fires during a drag.
        handler.removeCallbacks(autoScroll);
        if (running && state == ViewPager.SCROLL_STATE_IDLE) {
            handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
        }
    }

    public void resume() {
        running = true;
        // Removed first so that repeated resume calls leave only one pending turn.
        handler.removeCallbacks(autoScroll);
        handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(autoScroll);
    }
}
