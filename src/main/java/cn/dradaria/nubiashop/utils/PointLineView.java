/*
 * A view that draws a horizontal track of count evenly spaced dots. A brighter segment runs from
 * the start to the selected dot plus a fractional offset, and the selected dot is drawn larger
 * with a faint halo. setParam stores the values, works out the offset and asks for a redraw, and
 * onDraw reads those fields. paddingStart and centerY are used as raw pixels, while the radii and
 * line length are converted from dp through NetworkUtils.dip2px.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointLineView extends View {

	private Paint paint;
	private Context context;
	private int selectedIndex = 0;
	private int progress = 0;
	private float offset = 0;
	private int count;
	private int max = 0;
	private int paddingStart = 15;
	private int centerY = 15;
	private int dotRadius = 2;
	private int selectedRadius = 3;
	private int haloRadius = 5;
	private int lineLength = 215;
	public PointLineView(Context context){
		super(context);
		initPaint(context);
	}
	
	public PointLineView(Context context ,AttributeSet attrs){
		super(context, attrs);
		initPaint(context);
	}

	/**
	 * The offset is the share of max still remaining. For example, progress 30 of max 120 gives
	 * (120-30)/120 = 0.75, and progress at or above max gives 0. An index past the last dot is
	 * clamped to count-1, and at the last dot the offset is 0, so the bright segment never runs
	 * past the final dot.
	 */
	public void setParam(int count, int index, int progress, int max) {
		// [0, count)
		this.count = count;
		this.selectedIndex = index;
		this.progress = progress;
		this.max = max;
		try {
			this.offset = fraction(this.progress, this.max);
			if (this.selectedIndex > this.count - 1) {
				this.selectedIndex = this.count - 1;
				this.offset = 0;
			} else if (this.selectedIndex == this.count - 1) {
				this.offset = 0;
			}
		} catch (Exception e) {
		}
		invalidate();
		return;
	}
	
	private void initPaint(Context context){
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int totalValidWidth = NetworkUtils.dip2px(context, lineLength);
		// count must be at least 2 for a finite spacing. For example, 430 px over 5 dots gives
		// 107.5 px between dots, and selectedIndex 1 with offset 0.75 gives offsetX = round(107.5
		// × 1.75) = 188.
		float marginDis = (float) totalValidWidth / (count - 1);
		int strokeWidth = NetworkUtils.dip2px(context, 1.0F);
		paint.setColor(Color.WHITE);
		// Alpha rises from the faint full track (20) to the progress segment (80) and the dots
		// (100). The halo at 30 is drawn last, over the selected dot.
		paint.setAlpha(20);
		paint.setStrokeWidth(strokeWidth);
		
		canvas.drawLine(paddingStart, centerY, paddingStart + totalValidWidth, centerY , paint);
		paint.setAlpha(80);
		int offsetX = Math.round(marginDis * (this.selectedIndex + this.offset));
		canvas.drawLine(paddingStart, centerY, paddingStart + offsetX, centerY, paint);

		paint.setAlpha(100);
		int dotr = NetworkUtils.dip2px(context, dotRadius);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(paddingStart + i * marginDis, centerY, dotr, paint);
		}

		int selectr = NetworkUtils.dip2px(context, selectedRadius);
		canvas.drawCircle(paddingStart + this.selectedIndex * marginDis, centerY, selectr, paint);

		paint.setAlpha(30);

		int haloHeroRdius = NetworkUtils.dip2px(context, haloRadius);
		canvas.drawCircle(paddingStart + this.selectedIndex * marginDis, centerY, haloHeroRdius, paint);
	}

	/**
	 * Returns 0 once the numerator reaches the denominator, so a max of 0 with a non-negative
	 * progress gives 0, not a division.
	 */
	private float fraction(float fenzi, float fm) {
		return (fenzi >= fm) ? 0.f : (fm - fenzi) / fm;
	}
}
