/*
 * Lays out every adapter item as a child in one row and scrolls the row sideways by a pixel
 * offset. rebuild creates all children at once. onMeasure sums their widths into contentWidth,
 * which maxOffset uses to bound scrollOffset. onLayout places the children from scrollOffset,
 * while a drag shifts them directly through moveItems without a layout pass. Touches first go
 * through onInterceptTouchEvent, so children still get taps until the finger moves past the slop.
 * A release without a drag, arriving at onTouchEvent, clicks the child under the finger.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that shows its adapter's items side by side and scrolls them sideways with the finger.
 * A tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is moved left, kept between 0 and maxOffset().
     */
    private int scrollOffset;
    /**
     * Set only by onMeasure, so maxOffset is current only after a measure pass.
     */
    private int contentWidth;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    /**
     * Any change or invalidation of the adapter's data rebuilds every child.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistered so that the old adapter's changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at its first item.
        scrollOffset = 0;
        rebuild();
    }

    /** One child per item; a child that held the same position is handed back to the adapter. */
    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Old children are kept before removal so that child i can be offered back as the convert
        // view for item i; those past the new count are dropped.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // The in-layout variants skip a layout request per child; a single requestLayout follows
        // at the end.
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // A child without params gets its natural width and the full height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Unspecified height stays unspecified. Otherwise children get the height less vertical
        // padding: exact if this view's height is exact, at most that if not.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom(), heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int tallest = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive width is forced; match_parent and wrap_content are both negative, so
            // those children take their natural width.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
            contentWidth += child.getMeasuredWidth();
        }
        // Own width comes from the spec alone, not from the content; height is the tallest child
        // plus padding, resolved against the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamped again because content or width may have shrunk: with contentWidth 900 and 400 px
        // visible, max is 500, so an offset of 700 becomes 500.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        int left = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * How far the row can move before its right edge meets the right padding; 0 when all content
     * fits.
     */
    private int maxOffset() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A sideways move past the touch slop takes the touch from the item under the finger.
        handleTouch(event);
        // True only once a drag has begun, so children still receive the down event and small
        // moves.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Read before handleTouch, because handleTouch clears dragging on ACTION_UP.
        boolean wasDragging = dragging;
        handleTouch(event);
        if (action == MotionEvent.ACTION_UP && !wasDragging) {
            performClickAt(event.getX(), event.getY());
        }
        return true;
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the down point, not from the last move.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps a scrolling parent from taking the gesture once this sideways drag has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Finger moving left gives a positive dx and shows later items: lastX 200 and
                    // x 180 give dx 20.
                    moveItems((int) (lastX - event.getX()));
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }

    private void moveItems(int dx) {
        // Children move by the opposite of the offset change, so a later onLayout, which places
        // them from scrollOffset, puts them in the same spot.
        int offset = Math.max(0, Math.min(scrollOffset + dx, maxOffset()));
        if (offset != scrollOffset) {
            int shift = scrollOffset - offset;
            scrollOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(shift);
            }
            invalidate();
        }
    }

    /**
     * Child bounds are in this view's coordinates and already include the scroll shift. Position i
     * matches the adapter's item because rebuild adds item i as child i. A miss does nothing.
     */
    private void performClickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                    && y < child.getBottom()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
