/*
 * A ViewPager adapter in which each page is an inflated item_rm_home_video view whose image is
 * loaded through NeoImageLoader from the information entry at that position. The page count is the
 * size of the informations list. instantiateItem adds the page to the container and returns the
 * view itself as the page key, and destroyItem removes it again.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.List;

public class RmVideoPagerAdapter extends PagerAdapter {

    List<PhonePage.Information> informations;

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public int getCount() {
        return informations.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem added, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        PhonePage.Information information = informations.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.item_rm_home_video, container, false);
        ImageView imageView = view.findViewById(R.id.iv);
        NeoImageLoader.getInstance().displayImage(information.getImage(), imageView, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);

        // The page has to be attached to the container before it is returned; it is inflated with
        // attachToRoot false, so this call is what attaches it.
        container.addView(view);

        return view;
    }
}
