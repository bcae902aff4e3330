package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

/** The home banner: one image page per slide, going round, with a dot per slide below. */
public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {

    private final Context context;
    private final LinearLayout indicator;
    private final List<ChoicenessBean> slides = new ArrayList<ChoicenessBean>();

    public LoopViewPagerAdapter(Context context, ViewPager viewPager, LinearLayout indicator) {
        super(viewPager);
        this.context = context;
        this.indicator = indicator;
    }

    /** The list is copied, so the caller may clear its own list afterwards. */
    public void setData(List<ChoicenessBean> list) {
        slides.clear();
        if (list != null) {
            slides.addAll(list);
        }
        indicator.removeAllViews();
        if (slides.size() > 1) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.loop_indicator_size);
            for (int i = 0; i < slides.size(); i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size, 0, 0, 0);
                lp.gravity = Gravity.CENTER;
                dot.setImageResource(R.drawable.selector_indicator);
                indicator.addView(dot, lp);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRealCount() {
        return slides.size();
    }

    @Override
    public ChoicenessBean getExhibit(int position) {
        return slides.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final ChoicenessBean bean = slides.get(position);
        NeoImageLoader.getInstance().displayImage(bean.getImage(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.showDetailNoTitle(context);
            }
        });
        return imageView;
    }

    @Override
    public void onPageChanged(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setActivated(i == position);
        }
    }
}
