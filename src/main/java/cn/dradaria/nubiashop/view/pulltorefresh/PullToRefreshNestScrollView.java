package cn.dradaria.nubiashop.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.nubiashop.R;

/**
 * Puts a NestedScrollView inside PullToRefreshBase and tells it when a vertical pull may start. A
 * pull from the top is allowed only when the content is scrolled fully up. A pull from the bottom
 * is allowed only when the content is scrolled to the end.
 */
public class PullToRefreshNestScrollView extends PullToRefreshBase<NestedScrollView> {

    public PullToRefreshNestScrollView(Context context) {
        super(context);
    }

    public PullToRefreshNestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected NestedScrollView createRefreshableView(Context context, AttributeSet attrs) {
        NestedScrollView scrollView = new NestedScrollView(context, attrs);
        // The fixed id lets Android save and restore the inner scroll view's state, since views
        // without an id are skipped.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // With no child there is nothing to scroll past, so a pull from the bottom is never
        // allowed.
        View scrollViewChild = refreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // The comparison uses this container's height. For example, a child 2000px tall in an
            // 800px view is ready once scrollY reaches 1200.
            return refreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only the exact top position counts, so any scroll offset at all blocks a pull from the
        // top.
        return refreshableView.getScrollY() == 0;
    }


}
