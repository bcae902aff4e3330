/*
 * Puts a ScrollView inside the pull-to-refresh base. A pull from the start is allowed only when
 * the scroll is at the top. A pull from the end is allowed only when the content's bottom has
 * reached the view's bottom.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.dradaria.nubiashop.R;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // A fixed id lets the ScrollView save and restore its scroll position.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = refreshableView.getChildAt(0);
        if (child != null) {
            // Example: with a child 1500 pixels tall in an 800-pixel view, the check passes once
            // scrollY is at least 700. A child shorter than the view gives a negative bound, so
            // the check passes at once.
            return refreshableView.getScrollY() >= (child.getHeight() - refreshableView.getHeight());
        }
        // With no content child, a pull from the end is never allowed.
        return false;
    }
}
