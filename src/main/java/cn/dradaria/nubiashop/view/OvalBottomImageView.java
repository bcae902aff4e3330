/*
 * Clips the image drawing to the view's bounds with the top two corners rounded by 10dp and the
 * bottom corners square. Each draw rebuilds the rectangle and path from the current size, clips
 * the canvas, and then lets ImageView draw inside that clip.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.nubiashop.utils.DensityUtils;

public class OvalBottomImageView extends ImageView {

    float radius = DensityUtils.dpToPx(10.0F);

    /**
     * There are four x,y radius pairs, clockwise from top-left, as Path.addRoundRect expects. They
     * are read once from radius when the object is built.
     */
    private float[] radii = {

            radius, radius, // top left radius in px

            radius, radius, // top right radius in px

            0, 0, // bottom right radius in px

            0, 0// bottom left radius in px

    };

    RectF rect = new RectF(0, 0, 0, 0);

    Path path = new Path();

    public OvalBottomImageView(Context context) {
        super(context);
    }

    public OvalBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public OvalBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // The rect is set from the current width and height on every draw, so a change in size is
        // followed.
        rect.set(0, 0, w, h);

        // Without reset, each draw would add another rounded rect to the same path.
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);

        super.onDraw(canvas);

    }

}
