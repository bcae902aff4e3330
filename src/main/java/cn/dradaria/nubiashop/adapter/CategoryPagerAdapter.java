/*
 * ViewPager adapter that draws one scrolling page per top-level category and reuses detached page
 * views. instantiateItem takes a view from recycledViews when one exists; otherwise it inflates
 * one and stores its PageHolder as the view's tag. bindPage then fills the ads and sub-category
 * containers, and the page is scrolled back to the top. destroyItem empties both containers before
 * queuing the view, so a reused page never shows the previous category's rows. The no-argument
 * constructor leaves categories null, so getCount returns 0 and no page is instantiated.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.CategoryInfoEntity;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.view.CanMoveGridView;

import java.util.LinkedList;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {

    /** 数据 */
    private List<CategoryInfoEntity> categories;

    /** 已经循环利用的 View */
    private LinkedList<View> recycledViews = new LinkedList<View>();
    private Context context;
    private LayoutInflater inflater;

    public CategoryPagerAdapter() {
    }

    public CategoryPagerAdapter(Context context, List<CategoryInfoEntity> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, since instantiateItem returns the view as the page
        // object.
        return view == object;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        // The tag set in instantiateItem gives back the holder. Emptying its containers here keeps
        // bindPage's addView calls from piling up across reuses.
        final PageHolder holder = (PageHolder) v.getTag();
        holder.adsContainer.removeAllViews();
        holder.subCategoryContainer.removeAllViews();
        container.removeView(v);
        recycledViews.add(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        PageHolder holder = null;
        // Only views are kept, with no per-position state, so any recycled view may serve any
        // position.
        if (recycledViews.size() == 0) {
            holder = new PageHolder();
            view = inflater.inflate(R.layout.category_pager_right, null);
            holder.scrollView = (ScrollView) view.findViewById(R.id.right_scroll_view);
            holder.adsContainer = (LinearLayout) view.findViewById(R.id.big_ads);
            holder.subCategoryContainer = (LinearLayout) view.findViewById(R.id.sub_cate_layout);
            view.setTag(holder);
        } else {
            view = recycledViews.removeFirst();
            holder = (PageHolder) view.getTag();
        }

        bindPage(position, holder);

        // Because it was inflated with no parent, the page takes the container's default layout
        // params when added.
        container.addView(view);

        // A reused view keeps its old scroll offset, so every page is reset to the top.
        holder.scrollView.scrollTo(0, 0);
        holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }

    /** 给这个 pager 绑定数据，只处理第一个子分类 */
    private void bindPage(int position, PageHolder holder) {
        CategoryInfoEntity category = categories.get(position);
        String position_name = category.obtainName();
        List<CategoryInfoEntity> subCategories = category.obtainSubCategorys();
        // A category without sub-categories leaves both containers empty, as inflation or
        // destroyItem left them.
        if (subCategories == null || subCategories.size() <= 0)
            return;
        // The loop never gets past the first sub-category: a null entry, type 1, type 2 and any
        // other type all return. Type 1 adds ads and then, by falling through, a grid for the same
        // entity. Type 2 adds only the grid, and other types add nothing. E.g. a first entry of
        // type 3 leaves the page empty even if the second entry is type 2.
        for (CategoryInfoEntity entity : subCategories) {
            if (entity == null)
                return;
            switch (entity.obtainType()) {
            case 1:
                addAds(holder, position, entity, position_name);
                // fall through
            case 2:
                addSubCategories(holder, position, entity, position_name);
                return;
            default:
                return;
            }
        }
    }

    /** 推荐位 */
    private void addAds(PageHolder holder, int position,
            CategoryInfoEntity entity, String position_name) {
        List<CategoryInfoEntity> ads = entity.obtainSubCategorys();
        // With no ads the ads row is emptied. On a reused page, destroyItem has already done this.
        if (ads == null || ads.size() == 0) {
            holder.adsContainer.removeAllViews();
            return;
        }
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            CategoryInfoEntity info = ads.get(i);
            View v = inflater.inflate(R.layout.category_sub_ad_item,
                    null);
            ImageView iv = (ImageView) v
                    .findViewById(R.id.iv_ad);
            // Each ad image gets a fixed 200 x 50 pixel size with a 20 pixel top margin, set in
            // code so it replaces the layout's own params.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,
                    50);
            layoutParams.setMargins(0, 20, 0, 0);
            iv.setLayoutParams(layoutParams);
            // Images load through the shared NeoImageLoader with the app's display options and no
            // listener.
            NeoImageLoader.getInstance().displayImage(info.obtainPicUrl(), iv, AppUtils.getDisplayOptions(AppContext.getAppContext()), null);
            holder.adsContainer.addView(v);
        }

    }

    /** 二级分类 */
    private void addSubCategories(PageHolder holder, int position,
            CategoryInfoEntity entity, String position_name) {
        View view = inflater.inflate(R.layout.category_sub_item, null);
        TextView title = (TextView) view.findViewById(R.id.tv_cate_name);
        CanMoveGridView grid = (CanMoveGridView) view.findViewById(R.id.sub_grid);
        grid.setCanMove(false);
        List<CategoryInfoEntity> second = entity.obtainSubCategorys();
        title.setText(entity.obtainName());
        // Each call adds one titled block whose grid lists the entity's children through
        // SubCategoryAdapter, with moving turned off on the grid.
        grid.setAdapter(new SubCategoryAdapter(context, entity.obtainSubCategorys()));
        holder.subCategoryContainer.addView(view);
    }

    public final class PageHolder {
        private ScrollView scrollView;
        /** 推荐位 */
        private LinearLayout adsContainer;
        /** 二级分类 */
        private LinearLayout subCategoryContainer;
    }


}
