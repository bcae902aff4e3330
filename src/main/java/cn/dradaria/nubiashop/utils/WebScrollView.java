/*
 * A NestedScrollView that leaves a vertical drag with its child unless the caller has flagged that
 * the child is done with it: an upward drag is intercepted only after setIsWebViewOnBottom(true),
 * and a downward drag only after setIsRecLayoutShow(true).
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WebScrollView  extends NestedScrollView {
    private float touchDownY;
    private boolean webViewOnBottom;
    private boolean recLayoutShown;

    public WebScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative distance means the finger moved up since ACTION_DOWN. Returning false
                // here leaves the move with the child instead of starting a scroll of this view.
                float distance = currentY - touchDownY;
                if (distance < 0) {
                    if (!webViewOnBottom) {
                        return result;
                    }
                } else {
                    if (!recLayoutShown) {
                        return result;
                    }
                }
                break;
            default:
                break;
        }
        // DOWN and all other actions always reach super, so the scroll view keeps its own drag
        // tracking in step.
        result = super.onInterceptTouchEvent(event);
        return result;
    }

    public void setIsWebViewOnBottom(boolean want) {
        webViewOnBottom = want;
    }

    public void  setIsRecLayoutShow(boolean want){
        recLayoutShown = want;
    }
}
