/*
 * A ViewPager transformer that narrows every page horizontally by a factor shared through a static
 * field.
 */
package cn.dradaria.nubiashop.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.nubiashop.utils.DensityUtils;

public class ScaleTransFormer implements ViewPager.PageTransformer {

    public static float scale = 0.8f;
    public ScaleTransFormer() {
        float width = DensityUtils.getScreenWidth();
        // Leaves 80 px of horizontal room; on a 1080 px screen the factor is 1000/1080, about
        // 0.926. Because the field is static, each new instance overwrites it for all instances.
        scale = (width - 80) / width;
    }

    @Override
    public void transformPage(View page, float v) {
        page.setScaleX(scale);
    }
}
