/*
 * Draws the current item and up to three items on each side of it, shifted by scrollingOffset,
 * between two lines that mark the middle band. Touch moves pass their deltas to doScroll. It adds
 * them to the offset and moves currentItem by whole item heights, so at rest the offset stays
 * within one item height. On release the offset is rounded to the nearest item and then cleared.
 * checkedIndex is shared by the setters, onDraw and doScroll: it wraps indices on a cyclic wheel
 * and turns them down otherwise.
 */
package cn.dradaria.nubiashop.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import cn.dradaria.nubiashop.R;

/**
 * A vertical picker that shows the adapter's items around the current one. Dragging moves the
 * items; the one that stops in the middle band becomes the current item, and each change is told
 * to the changing listeners.
 */
public class WheelView extends View {

    /**
     * The measured height fits five items, and onDraw draws one more on each side so items can
     * slide in while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean isCyclic;
    /**
     * Listeners are told in the order they were added. A listener added twice is told twice, and
     * remove takes out only one of its entries.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private final Paint itemPaint;
    private final Paint valuePaint;
    private final Paint linePaint;
    /**
     * itemHeight sets both the row step for drawing and the drag distance that moves the wheel by
     * one item.
     */
    private final int itemHeight;

    /** How far the items are dragged from their rest position, in pixels. */
    private float scrollingOffset;
    /**
     * Holds the y of the previous touch event, so each move passes only the distance since the
     * last event.
     */
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_item_height);
        float textSize = getResources().getDimension(R.dimen.wheel_text_size);
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(getResources().getColor(R.color.wheel_item_text));
        // This copy keeps itemPaint's size, centring and anti-aliasing and changes only the
        // colour; it is used for the middle item.
        valuePaint = new Paint(itemPaint);
        valuePaint.setColor(getResources().getColor(R.color.wheel_value_text));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.wheel_center_line));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidateLayouts();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item; the listeners hear of it only when the item changes. */
    public void setCurrentItem(int index) {
        index = checkedIndex(index);
        // Nothing happens when there is no item to move to, or when the index is already current.
        // In the second case the drag offset is also left as it is.
        if (index >= 0 && index != currentItem) {
            setCurrentItemForce(index, false);
        }
    }

    /**
     * Moves to the item and tells the listeners even when it is already the current one. Moves
     * are made at once; animated is taken for the callers' sake.
     */
    public void setCurrentItemForce(int index, boolean animated) {
        index = checkedIndex(index);
        if (index < 0) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Clearing the offset makes the new item rest exactly in the middle band.
        scrollingOffset = 0;
        notifyChangingListeners(old, currentItem);
        invalidate();
    }

    /** Wraps the index on a cyclic wheel; -1 when there is no item to move to. */
    private int checkedIndex(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return -1;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return -1;
            }
            // The second modulo corrects Java's negative remainder. Example: with count 5, index
            // -2 gives (-2 + 5) % 5 = 3, and index 7 gives (2 + 5) % 5 = 2.
            index = ((index % count) + count) % count;
        }
        return index;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** The adapter's items have changed: keep the current item inside them and redraw. */
    public void invalidateLayouts() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // This keeps currentItem inside the new item count; an empty adapter leaves it at 0.
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void notifyDataChanged() {
        invalidateLayouts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Example: itemHeight 40 with 10 pixels of padding at top and bottom asks for 220 pixels.
        // The parent's spec can still cap that height or fix it.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The band lines lie half an item above and below the centre, and they are drawn even when
        // there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Moves text from a vertical centre to its baseline. Example: ascent -30 and descent 8
        // give an offset of 11, which centres the glyphs on y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so i runs from -3 to 3 and covers seven slots.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                // On a cyclic wheel with fewer than seven items, the same item can be drawn in
                // more than one slot. On a non-cyclic wheel, slots past either end are skipped
                // below.
                index = checkedIndex(index);
            }
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Slot i sits i item heights from the centre and moves with the drag.
            float y = centerY + i * itemHeight + scrollingOffset;
            canvas.drawText(text, centerX, y + baseline, i == 0 ? valuePaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // This keeps scrolling parents from taking over the gesture once the wheel has the
                // touch.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                doScroll(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel rests on the item nearest the middle.
                if (Math.abs(scrollingOffset) > itemHeight / 2f) {
                    doScroll(scrollingOffset > 0 ? itemHeight / 2f : -itemHeight / 2f);
                }
                scrollingOffset = 0;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    /** Dragging down by an item's height shows the previous item in the middle. */
    private void doScroll(float delta) {
        scrollingOffset += delta;
        // The division truncates toward zero, so only whole item heights move the wheel. Example:
        // currentItem 5 and offset 85 with itemHeight 40 give count 2, target 3 and a remainder of
        // 5.
        int count = (int) (scrollingOffset / itemHeight);
        int target = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        if (isCyclic) {
            // An empty adapter is turned away in onTouchEvent, so this wrap never returns -1 here.
            target = checkedIndex(target);
        } else if (target < 0) {
            // At the first item the drag stops half an item beyond it. Example: currentItem 1 and
            // offset 130 give count 1 and target 0, the offset is capped to 60, and 20 is left
            // over.
            count = currentItem;
            target = 0;
            scrollingOffset = Math.min(scrollingOffset, count * itemHeight + itemHeight / 2f);
        } else if (target >= itemsCount) {
            // count is zero or negative here, so the subtraction below pulls the offset back up.
            // Example: 10 items, currentItem 8 and offset -130 give count -1 and target 9, the
            // offset is capped to -60, and -20 is left over.
            count = currentItem - itemsCount + 1;
            target = itemsCount - 1;
            scrollingOffset = Math.max(scrollingOffset, count * itemHeight - itemHeight / 2f);
        }
        scrollingOffset -= count * itemHeight;
        // Listeners hear each change while the drag goes on, not only when it is released.
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }
}
