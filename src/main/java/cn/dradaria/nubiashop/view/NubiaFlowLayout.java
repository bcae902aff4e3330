/*
 * Shows an adapter's views in wrapped lines. The children change only when refresh is called,
 * because setAdapter neither builds views nor listens for data changes. refresh walks the adapter
 * by index, offers the existing child at each index as a convert view, and drops any children past
 * the adapter's count.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A wrapping layout that shows an adapter's views and reports taps on them. */
public class NubiaFlowLayout extends LinewrapLayout {

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View child, int position, Object o);
    }

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public NubiaFlowLayout(Context context) {
        super(context);
    }

    public NubiaFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The caller must call refresh afterwards for the views to appear.
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Builds one child per adapter item, reusing the child that held the same item. */
    public void refresh() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View old = i < getChildCount() ? getChildAt(i) : null;
            final View child = adapter.getView(i, old, this);
            // The child is replaced only when the adapter returns a different view; a reused view
            // stays where it is.
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i);
            }
            // Set on every refresh so that the captured position matches the child; the item is
            // read from the adapter at tap time.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(NubiaFlowLayout.this, child, position,
                                adapter.getItem(position));
                    }
                }
            });
        }
        // Leftover children from a longer earlier list are removed.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }
}
