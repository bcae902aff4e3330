/*
 * A ViewPager that pages vertically by feeding the stock horizontal logic swapped touch
 * coordinates. swapEventXY rescales each event before the superclass sees it. The page transformer
 * cancels the pager's horizontal offset and replaces it with a vertical one, so pages slide up and
 * down.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        setupPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    private void setupPager() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private MotionEvent swapEventXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each axis is scaled to the other's size, e.g. on a 1080×1920 pager a touch at (108,
        // 1728) becomes (972, 192); applying the swap twice returns the original point.
        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;

        ev.setLocation(swappedX, swappedY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapEventXY(ev));
        // The event is changed in place and may still be dispatched to children once interception
        // is decided, so it is swapped back here.
        swapEventXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapEventXY(ev));
    }

    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // At position 0.5 the page moves left by half its width, which cancels the pager's
                // own horizontal offset, and down by half its height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else {
                view.setAlpha(0);
            }
        }
    }
}
