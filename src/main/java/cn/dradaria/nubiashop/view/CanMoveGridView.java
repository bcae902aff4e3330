/*
 * A GridView that measures tall enough to show every row, can hand drags to its parent, and can
 * draw divider lines between its cells after the children are drawn. Both switches are plain flags
 * read at touch and draw time, so a change takes effect on the next event or redraw.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import cn.dradaria.nubiashop.R;

public class CanMoveGridView extends GridView {

    private boolean hasDivider = false;
    private boolean canMove = true;

    public CanMoveGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CanMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanMoveGridView(Context context) {
        super(context);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid report the full height of all its rows
        // instead of a scrolling viewport. The shift keeps the value inside the size bits a
        // MeasureSpec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With moving turned off, a MOVE lets the parent intercept again and is refused here, so
        // the parent scrolls instead of the grid.
        if (!canMove && ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasDivider) {
            View child = getChildAt(0);
            if (child != null) {
                Paint paint;
                // The column count is the grid width divided by the first cell's width, for
                // example 1080 / 360 = 3. Every cell is assumed to have that width.
                int column = getWidth() / child.getWidth();
                int childCount = getChildCount();
                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                Resources res = getContext().getResources();
                int color = res.getColor(R.color.nubia_double_cardview_divider_color);
                paint.setColor(color);
                for (int i = 0; i < childCount; i++) {
                    View cellView = getChildAt(i);
                    // The last cell of a row gets only a bottom line, a cell in an unfilled last
                    // row gets only a right line, and any other cell gets both. With 7 cells in 3
                    // columns the full rows end at cell 6, so cells 3 and 6 get a bottom line only
                    // and cell 7 a right line only.
                    if ((i + 1) % column == 0) {
                        canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
                                cellView.getRight(),
                                cellView.getBottom(), paint);
                    } else if ((i + 1) > (childCount - (childCount % column))) {
                        canvas.drawLine(cellView.getRight(), cellView.getTop(),
                                cellView.getRight(),
                                cellView.getBottom(), paint);
                    } else {
                        canvas.drawLine(cellView.getRight(), cellView.getTop(),
                                cellView.getRight(),
                                cellView.getBottom(), paint);
                        canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
                                cellView.getRight(),
                                cellView.getBottom(), paint);
                    }
                }
                // When the last row is short, vertical lines go on in steps of one cell from the
                // last cell's right edge. With 7 cells in 3 columns that draws 2 lines: one at
                // that edge and one a cell width further.
                if (childCount % column != 0) {
                    for (int j = 0; j < (column - childCount % column); j++) {
                        View lastView = getChildAt(childCount - 1);
                        canvas.drawLine(lastView.getRight() + lastView.getWidth() * j,
                                lastView.getTop(),
                                lastView.getRight() + lastView.getWidth() * j,
                                lastView.getBottom(), paint);
                    }
                }

            }
        }
    }
}
