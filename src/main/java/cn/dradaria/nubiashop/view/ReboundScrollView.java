/*
 * A ScrollView that hands drags back to its parent when it cannot scroll any further in the drag's
 * direction. onScrollChanged keeps the at-top and at-bottom flags current, and onTouchEvent
 * combines them with the previous move's Y to decide who handles each move.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {

    private float lastY;
    private boolean atTop = true;
    private boolean atBottom = false;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) {
            atTop = true;
            atBottom = false;
        } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0)
                .getHeight()) {
            atBottom = true;
            atTop = false;
        } else {
            atBottom = false;
            atTop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float y = ev.getY();
            // Content that fits exactly, a downward pull at the top or an upward pull at the
            // bottom returns false and lets the parent intercept.
            if (this.getHeight() == getChildAt(0).getHeight() || (atTop && y > lastY)
                    || (atBottom && y < lastY)) {
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            lastY = y;
        }
        return super.onTouchEvent(ev);
    }
}
