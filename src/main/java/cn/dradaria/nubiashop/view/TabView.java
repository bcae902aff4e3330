/*
 * A tab bar built from a TabConfig: setup validates the config, replaces any earlier tab row with
 * one weighted tab per page, and sets the account marker. The selection lives in
 * mConfig.currentIndex. The bind methods read it at build time, and setCurrentTab moves it later
 * by clearing the old tab and marking the new one. A click only forwards the index to the
 * listener, so the owner must call setCurrentTab to move the highlight. setup must run before
 * setCartTab and setAccountTab, which read mTabContainer without a null check.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.Logger;

/**
 * TabView Tab 标签
 */
public class TabView extends LinearLayout {

    private static final String TAG = TabView.class.getSimpleName();

    /** 初始化配置 */
    private TabConfig mConfig;
    /** 处理Item点击事件 */
    private OnTabClickListener mTabClickListener;
    /** 标签容器 */
    private LinearLayout mTabContainer;

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context) {
        super(context);
    }

    /**
     * Rejects configs the build step cannot use, e.g. pageCount 5 with currentIndex 5 throws
     * ArrayIndexOutOfBoundsException; pageCount 0 also fails at the index check, since no index
     * lies in 0..-1.
     */
    private void validateConfig() {
        if (mConfig == null) {
            throw new IllegalArgumentException("view config can not be null!");
        }

        if (mConfig.pageCount < 0) {
            throw new IllegalArgumentException("page count must be >= 0");
        }

        if (mConfig.currentIndex >= mConfig.pageCount || mConfig.currentIndex < 0) {
            throw new ArrayIndexOutOfBoundsException("index must be between 0 and page count");
        }

        // bindText and bindIcon read tabTexts[i] and iconResIds[i] for every i below pageCount, so
        // both arrays need at least pageCount entries.
        if (null == mConfig.tabTexts || mConfig.tabTexts.length <= 0) {
            throw new IllegalArgumentException("tabTexts's length must be > 0");
        }

    }

    public void setup(TabConfig config, boolean hasLogon) {
        mConfig = config;
        validateConfig();
        rebuildTabs();
        // setAccountTab reads the child at index 4, so setup needs a pageCount of at least 5.
        setAccountTab(hasLogon);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    /**
     * 设置当前tab
     * 
     * @param position
     */
    public void setCurrentTab(final int position) {
        if (null != mTabContainer && position < mTabContainer.getChildCount()) {
            // Must run before currentIndex changes, because clearSelection finds the tab to reset
            // through currentIndex.
            clearSelection();
            mConfig.currentIndex = position;
            validateConfig();
            LinearLayout itemView = (LinearLayout) mTabContainer.getChildAt(position);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            text.setSelected(true);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            icon.setSelected(true);
            // showLine has no builder setter and is set through the public field; clearSelection
            // hides the line whatever its value.
            if (mConfig.showLine) {
                itemView.findViewById(R.id.tab_line).setVisibility(VISIBLE);
            }

        } else {
            Logger.e(TAG, "position beyond the max size");
        }
    }

    /**
     * 设置购物车 tab 上的小红点
     * 
     * @param count
     *            商品数量
     */
    public void setCartTab(int count) {
        // The cart is taken to be the tab at index 3; a count of 0 or less hides the badge instead
        // of showing 0.
        View view = mTabContainer.getChildAt(3);
        LinearLayout cartItemView;
        cartItemView = (LinearLayout) view;

        TextView cartCount = (TextView) cartItemView.findViewById(R.id.text_red_point);
        if (count > 0) {
            cartCount.setText(String.valueOf(count));
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.GONE);
        }
    }

    public void setAccountTab(boolean hasLogon) {
        ImageView account = (ImageView) ((LinearLayout) mTabContainer.getChildAt(4))
                .findViewById(R.id.account_symbol);

        if (hasLogon) {
            account.setVisibility(VISIBLE);
        } else {
            account.setVisibility(GONE);
        }
    }

    /**
     * 创建Tab，并添加到TabView
     */
    private void rebuildTabs() {
        // Removing all views first means that repeated setup calls replace the row instead of
        // stacking rows.
        removeAllViews();
        mTabContainer = createTabRow();
        addView(mTabContainer);
    }

    private LinearLayout createTabRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 for each tab splits the row evenly, and bottom gravity aligns tabs of different
        // heights along their lower edge.
        linearLayout.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < mConfig.pageCount; i++) {
            linearLayout.addView(createTab(i), p);
        }
        return linearLayout;
    }

    /**
     * 创建单个Tab
     * 
     * @param index
     *            Tab的下标
     * @return 单个Tab
     */
    private View createTab(final int index) {
        LinearLayout child = (LinearLayout) inflate(getContext(), R.layout.tab, null);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mTabClickListener) {
                    mTabClickListener.onTabClick(index);
                }
            }
        });
        bindText(index, child);
        bindIcon(index, child);
        return child;
    }

    /**
     * 将图标资源添加到单个Tab
     * 
     * @param index
     *            Tab的下标
     */
    private void bindIcon(int index, LinearLayout parent) {
        ImageView icon = (ImageView) parent.findViewById(R.id.icon);
        icon.setImageResource(mConfig.iconResIds[index]);
        icon.setVisibility(VISIBLE);
        // Text and icon selection come from currentIndex at build time, so the starting tab is
        // highlighted without a call to setCurrentTab.
        if (index == mConfig.currentIndex) {
            icon.setSelected(true);
        } else {
            icon.setSelected(false);
        }
    }

    /**
     * 将文字资源添加到单个Tab
     * 
     * @param index
     *            Tab的下标
     */
    private void bindText(int index, LinearLayout parent) {
        TextView title = (TextView) parent.findViewById(R.id.text);
        title.setText(mConfig.tabTexts[index]);
        title.setVisibility(VISIBLE);
        if (index == mConfig.currentIndex) {
            title.setSelected(true);
        } else {
            title.setSelected(false);
        }
    }

    private void clearSelection() {
        View view = mTabContainer.getChildAt(mConfig.currentIndex);
        LinearLayout linearLayout = (LinearLayout) view;
        TextView textView = (TextView) linearLayout.findViewById(R.id.text);
        textView.setSelected(false);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.icon);
        imageView.setSelected(false);
        linearLayout.findViewById(R.id.tab_line).setVisibility(View.GONE);
    }

    /**
     * Tab处理点击事件的接口
     */
    public interface OnTabClickListener {
        void onTabClick(int index);

    }

    /** Tab初始化配置类 */
    public static class TabConfig {
        /** 标签数量 */
        public int pageCount;
        /** 当前选中的tab */
        public int currentIndex;
        /** 标签的文字资源 */
        public String[] tabTexts;
        /** 标签的图标资源 */
        public int[] iconResIds;
        public boolean showLine = false;
        public Context context;

        public TabConfig(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the same config, so calls chain, e.g. new
         * TabConfig(ctx).setPageCount(5).setCurrentIndex(0).
         */
        public TabConfig setPageCount(final int val) {
            pageCount = val;
            return this;
        }

        public TabConfig setCurrentIndex(final int val) {
            currentIndex = val;
            return this;
        }

        public TabConfig setTabTexts(final String[] tabTexts) {
            this.tabTexts = tabTexts;
            return this;
        }

        public TabConfig setIconResIds(final int[] resIcons) {
            iconResIds = resIcons;
            return this;
        }
    }
}
