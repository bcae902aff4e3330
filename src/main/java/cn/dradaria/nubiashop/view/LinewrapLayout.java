/*
 * Places children in lines from left to right. A single walk, placeChildren, serves both passes:
 * onMeasure runs it without placing to get the widest line and total height, and onLayout runs it
 * again to position the children, so both passes use the same wrapping rule. Every child must
 * carry MarginLayoutParams, which the overrides at the end make sure of.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * Children on one line are set apart by the horizontal margin.
 */
public class LinewrapLayout extends ViewGroup {

    /**
     * The gap between neighbours on a line; 0 until set, and not added before the first child of a
     * line.
     */
    private int horizontalMargin;

    public LinewrapLayout(Context context) {
        super(context);
    }

    public LinewrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every child fits, so all of them stay on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each child is measured against the full parent spec, as if it stood alone.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // size[0] is the widest line and size[1] the total height, both without padding.
        int[] size = placeChildren(maxWidth, false);
        setMeasuredDimension(
                resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layout pass wraps at the final width, which can differ from the width used while
        // measuring.
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Walks the lines; returns the widest line and the total height, placing children if asked. */
    private int[] placeChildren(int maxWidth, boolean layout) {
        int lineWidth = 0;
        int lineHeight = 0;
        int top = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child never wraps when it is the first on its line, even if it is wider than
            // maxWidth. With maxWidth 300, margin 10 and widths of 120, the third child needs 250
            // + 10 + 120 = 380 and starts a new line.
            if (lineWidth > 0 && lineWidth + horizontalMargin + width > maxWidth) {
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // The gap goes only between children on a line.
            int left = lineWidth > 0 ? lineWidth + horizontalMargin : 0;
            if (layout) {
                int x = getPaddingLeft() + left + lp.leftMargin;
                int y = getPaddingTop() + top + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            lineWidth = left + width;
            // A line is as tall as its tallest child, margins included.
            lineHeight = Math.max(lineHeight, height);
            widest = Math.max(widest, lineWidth);
        }
        // Total height is the lines already closed plus the last one.
        return new int[] {widest, top + lineHeight};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other params are converted, which keeps the cast to MarginLayoutParams in placeChildren
        // valid.
        return p instanceof MarginLayoutParams;
    }
}
