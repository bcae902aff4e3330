/*
 * Shows one horizontally scrolling row of benefit items, one per benefit in the member data, with
 * the selected item scaled up. Over that row it draws a progress line with one marker per member
 * rank, red up to the member's current position and black beyond it. setParam must run first: it
 * stores the data and builds the row, and init enlarges the selected item and posts a scroll that
 * centres it. Tapping an item's title or icon selects and centres it and moves the attached
 * ViewPager to the same index. onPageSelected and applyScrollScale let page changes drive the
 * scaling, and clickScrolling mutes applyScrollScale from a tap until the next onPageSelected.
 */
package cn.dradaria.nubiashop.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.Benefits;
import cn.dradaria.nubiashop.gson.MemberCenter;
import cn.dradaria.nubiashop.gson.MemberRanks;

public class PrivilegeHeaderView extends HorizontalScrollView {
    /**
     * Static, so every instance shares it. Item size, row padding, scroll offsets and the drawn
     * line are all measured in this many pixels.
     */
    public static int itemWidth = 300;
    private int itemHeight = 300;
    private int containerHeight = 300;
    private LinearLayout itemLayout;
    private LinearLayout contentLayout;
    private Context context;
    /**
     * The item currently enlarged. selectItem reads it as the item to shrink, so the tap handlers
     * update it only after calling selectItem.
     */
    private int selectedIndex = 0;
    private float maxScaleX = 1.5f;
    private float maxScaleY = 1.5f;
    private View selectedView;
    private View previousView;
    private boolean clickScrolling = false;
    private ViewPager pager;
    private MemberCenter memberCenter;
    /**
     * One entry per rank: how many item widths that rank's marker sits after the previous marker.
     * onDraw reads as many entries as there are ranks.
     */
    private int[] rankSpans;

    private Paint paint;

    public PrivilegeHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public PrivilegeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public PrivilegeHeaderView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Call once, with non-null data. init adds the row as the scroll view's child, and
     * HorizontalScrollView accepts only one child.
     */
    public void setParam(MemberCenter memberCenter, int index, int[] spans) {
        this.memberCenter = memberCenter;
        this.selectedIndex = index;
        this.rankSpans = spans;
        init();

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != memberCenter) {
            // startX equals the row's left padding, so the zero marker lands on the first item's
            // left edge. EndX is the right edge of the last item.
            int startX = getAndroiodScreenProperty() / 2 - itemWidth / 2;
            int EndX = getAndroiodScreenProperty() / 2 - itemWidth / 2
                    + itemLayout.getChildCount() * itemWidth;
            paint.setColor(Color.RED);
            canvas.drawCircle(startX, 50, 20, paint);
            canvas.drawText("0牛气值", startX - 20, 30, paint);

            // 画一条有颜色的线
            canvas.drawLine(startX - 10, 50, EndX, 50, paint);

            paint.setColor(Color.BLACK);
            // Picks the rank whose marker ends the red part. Example: rank id 2 with 5 ranks gives
            // index 1, and since 2 < 4 it becomes 2, so the sum is spans[0]+spans[1]+spans[2].
            int index = memberCenter.getMember().getMemberRankId() - 1;
            if (memberCenter.getMember().getMemberRankId() < memberCenter
                    .getMemberRanks().size() - 1) {
                index = index + 1;
            }
            int sum = 0;
            for (int i = 0; i <= index; i++) {
                sum += rankSpans[i];
            }
            // The black line is drawn over the full-length red line from that marker to the end,
            // so only the reached part stays red.
            canvas.drawLine(startX + sum * itemWidth, 50, EndX, 50, paint);

            for (int i = 0; i < memberCenter.getMemberRanks().size(); i++) {
                if (memberCenter.getMemberRanks().get(i).getRank() < memberCenter
                        .getMember().getMemberRankId()) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.BLACK);
                }
                // startX moves before each circle, so marker i sits at the running total of
                // spans[0..i], the same positions the sum above uses.
                startX += rankSpans[i] * itemWidth;
                canvas.drawCircle(startX, 50, 20, paint);
                canvas.drawText(memberCenter.getMemberRanks().get(i)
                        .getGrowth()
                        + "牛气值", startX - 20, 30, paint);

            }
        }

    }

    @SuppressLint("NewApi")
    private void init() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);

        contentLayout = createContainer();
        addView(contentLayout);
        // selectItem ignores the current index, so the first selection is enlarged directly here;
        // the scroll below positions it.
        selectItem(selectedIndex);
        if (selectedIndex >= 0 && selectedIndex < itemLayout.getChildCount()) {
            itemLayout.getChildAt(selectedIndex).setScaleX(maxScaleX);
            itemLayout.getChildAt(selectedIndex).setScaleY(maxScaleY);
        }
        scrollToSelected();
    }

    @SuppressLint("NewApi")
    public void selectItem(int index) {
        // Does nothing when index is already selected. Otherwise it enlarges the new item and
        // resets the item at selectedIndex to normal size, but it does not store the new index
        // itself.
        if (index != this.selectedIndex) {
            if (index + 1 <= itemLayout.getChildCount()) {
                selectedView = itemLayout.getChildAt(index);
                previousView = itemLayout.getChildAt(selectedIndex);

                selectedView.setScaleX(maxScaleX);
                selectedView.setScaleY(maxScaleY);
                previousView.setScaleX(1f);
                previousView.setScaleY(1f);
            }

            requestLayout();
        }
    }

    private void scrollToSelected() {
        // Posted so it runs after layout, once the row has its width. The half-screen padding
        // makes scroll x = i * itemWidth centre item i: with a 1080 px screen, the padding is 390,
        // item i starts at 390 + 300i, and after the scroll it shows at 390..690, centred on 540.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(selectedIndex * itemWidth, 0);
            }
        });
    }

    private LinearLayout createContainer() {
        // Also stores the row in itemLayout, which onDraw, selectItem and applyScrollScale read.
        // The row needs memberCenter to be set, because it builds one child per benefit.
        itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                containerHeight));
        int padding = (getAndroiodScreenProperty() / 2 - itemWidth / 2);
        itemLayout.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < memberCenter.getBenefits().size(); i++) {
            itemLayout.addView(createItem(i));
        }
        return itemLayout;
    }

    @SuppressLint("NewApi")
    private View createItem(int index) {
        RelativeLayout item = (RelativeLayout) inflate(context,
                R.layout.privilege_header_item, null);
        item.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,
                itemHeight));
        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        bindTitle(index, item);
        bindIcon(index, item);

        return item;
    }

    private void bindTitle(final int index, RelativeLayout item) {
        TextView titleView = (TextView) item.findViewById(R.id.text);
        titleView.setText(memberCenter.getBenefits().get(index).getTitle());
        titleView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectItem must run before selectedIndex changes so that it shrinks the
                // previously selected item. clickScrolling is set before setCurrentItem so the
                // pager's scroll callbacks during the switch do not rescale items. pager must be
                // set by then.
                smoothScrollTo(index * itemWidth, 0);
                selectItem(index);

                clickScrolling = true;
                pager.setCurrentItem(index);
                selectedIndex = index;
            }
        });
    }

    private void bindIcon(final int index, RelativeLayout item) {
        ImageView iconView = (ImageView) item.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps and order as the title tap.
                smoothScrollTo(index * itemWidth, 0);
                selectItem(index);

                clickScrolling = true;
                pager.setCurrentItem(index);
                selectedIndex = index;

            }
        });
    }

    /**
     * Returns the full display width in physical pixels, not dp. Padding and line endpoints use
     * that pixel width.
     */
    private int getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        int screenWidth = (int) (width / density);// 屏幕宽度(dp)
        int screenHeight = (int) (height / density);

        return width;

    }

    @SuppressLint("NewApi")
    protected void applyScrollScale(float percentage, int position, int scrollValue) {
        if (!clickScrolling) {
            if (scrollValue == 1) {

                selectedView = itemLayout.getChildAt(position);
                previousView = itemLayout.getChildAt(position + 1);

            } else {

                selectedView = itemLayout.getChildAt(position - 1);
                previousView = itemLayout.getChildAt(position);

            }
            // At either end of the row, one neighbour is missing, so no scaling happens.
            if (selectedView == null || previousView == null) {
                return;
            }
            // scale
            if (maxScaleX - percentage > 1) {
                selectedView.setScaleX(maxScaleY - percentage);
            }
            if (maxScaleY - percentage > 1) {
                selectedView.setScaleY(maxScaleY - percentage);
            }
            if (1 + percentage < maxScaleX) {
                previousView.setScaleX(1 + percentage);
            }
            if (1 + percentage < maxScaleY) {
                previousView.setScaleY(1 + percentage);
            }
        }

    }

    public void onPageSelected(int position) {
        // Ends the tap's mute on scroll scaling and records the new page as selected, without
        // rescaling any view.
        clickScrolling = false;

        selectedIndex = position;

    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

}
