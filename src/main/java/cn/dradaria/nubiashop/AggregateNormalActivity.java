/*
 * Shows one category's aggregate page: two banner lists, a row of accessory tabs and a product
 * grid. onCreate reads cate_id, binds views and requests the page. Network callbacks post to
 * ActivityHandler with what 1 (page), 2 (one tab's products) or 3 (error text), so all view
 * changes happen in handleMessage. A page fills both adapters, builds the tabs through
 * updateAccessoryTabs and draws the grid with showProducts. Tapping a tab calls selectTab, which
 * requests that tab's products as message 2. onDestroy nulls tabProductIds, which the handler
 * treats as the signal to drop late messages.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.adapter.AggregateAdapter;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.main.AggregatePage;
import cn.dradaria.nubiashop.gson.main.Product;
import cn.dradaria.nubiashop.gson.main.SearchAcc;
import cn.dradaria.nubiashop.ui.homepage.FootView;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class AggregateNormalActivity extends BaseFragmentActivity {

    private RelativeLayout rootLayout;
    private ImageView logoView;
    private ImageView menuView;
    private ImageView cartView;
    private FootView footView;
    private RecyclerView phoneRecycler;
    private RecyclerView accessoryRecycler;
    private GridLayout productGrid;
    private FlexboxLayout tagLayout;
    private LoadingView loadingView;
    private ActivityHandler handler;
    /**
     * The last page delivered by message 1. updateAccessoryTabs reads its accessory categories and
     * is only called after this is set.
     */
    private AggregatePage page;
    private AggregateAdapter phoneAdapter;
    private AggregateAdapter accessoryAdapter;
    private HeadView headView;
    private ScrollView contentScroll;
    private TextView noProductText;
    /**
     * The category ID from the launching intent, passed to the page request; it is null if the
     * extra is absent.
     */
    private String cateId;

    /**
     * Maps each clickable tab to the product ID it loads. It is cleared when tabs are rebuilt and
     * set to null in onDestroy, and ActivityHandler ignores every message once it is null.
     */
    private HashMap<TextView, String> tabProductIds = new HashMap<>();
    /**
     * The highlighted tab. Each build that creates category tabs sets it to tab 1.
     */
    private TextView selectedTab;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_layout);
        cateId = getIntent().getStringExtra("cate_id");
        initViews();
        // initViews must run first: the request's callbacks post to handler, and the handler
        // touches views created there.
        loadAggregatePage();
    }

    private void initViews() {
        handler = new ActivityHandler(getMainLooper(), this);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_bg);
        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        productGrid = (GridLayout) findViewById(R.id.cate_product_item);
        phoneRecycler = (RecyclerView) findViewById(R.id.phone_image);
        accessoryRecycler = (RecyclerView) findViewById(R.id.cate_image);
        noProductText = (TextView) findViewById(R.id.no_product);
        phoneRecycler.setLayoutManager(new LinearLayoutManager(this));
        accessoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters start with no items and are filled when message 1 arrives.
        phoneAdapter = new AggregateAdapter(this, null, "position_z_phone_banner");
        accessoryAdapter = new AggregateAdapter(this, null, "position_z_accessories_banner");
        phoneRecycler.setAdapter(phoneAdapter);
        accessoryRecycler.setAdapter(accessoryAdapter);
        tagLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        logoView = (ImageView) findViewById(R.id.head_logo);
        menuView = (ImageView) findViewById(R.id.head_menu);
        cartView = (ImageView) findViewById(R.id.head_cart);
        headView = (HeadView) findViewById(R.id.main_head);
        footView = (FootView) findViewById(R.id.foot_view);

        // Runs last because it needs the header, footer and text views found above.
        applyTheme();
    }

    public void applyTheme() {
        footView.setParam(FootStyle.footerMenu, R.color.common_main_black, R.color.ark_color_gray_light);
        footView.setNormal();
        rootLayout.setBackgroundColor(getResources().getColor(R.color.f0f0f0));
        headView.setBackground(getResources().getColor(R.color.white));
        menuView.setImageDrawable(getResources().getDrawable(R.drawable.menu_black));
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        cartView.setImageDrawable(getResources().getDrawable(R.drawable.cart_black));
        noProductText.setTextColor(getResources().getColor(R.color.common_main_black));
    }

    private void loadAggregatePage() {
        // Message 1 hides the loading view; message 3 shows the error text through the same view.
        loadingView.showLoading();
        ApiController.getInstance().getAggregatePage(new RequestCallback() {
            @Override
            public void onComplete(Object obj, String requestUrl) {
                AggregatePage aggregatePage = (AggregatePage) obj;
                // Exhibits at position 1220 or 1320 add their items to the image list shown by
                // phoneAdapter, and 1221 or 1321 add to the cate list shown by accessoryAdapter;
                // other positions are ignored. Items are appended, so both lists must already
                // exist in the parsed page. Example: exhibits at 1220 and 1321 give one group to
                // each adapter.
                if (aggregatePage.getExhibitInfo().size() > 0) {
                    for (int i = 0; i < aggregatePage.getExhibitInfo().size(); i++) {
                        if (aggregatePage.getExhibitInfo().get(i).getPosition() == 1220 ||
                                aggregatePage.getExhibitInfo().get(i).getPosition() == 1320) {
                            aggregatePage.getImageList().addAll(aggregatePage.getExhibitInfo().get(i).getExhibitItems());
                        }

                        if (aggregatePage.getExhibitInfo().get(i).getPosition() == 1221 ||
                                aggregatePage.getExhibitInfo().get(i).getPosition() == 1321) {
                            aggregatePage.getCateList().addAll(aggregatePage.getExhibitInfo().get(i).getExhibitItems());
                        }
                    }

                }

                // Views are not touched here; the page is handed to the handler, which changes
                // them on the main thread.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = aggregatePage;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException appException, String s) {
                Message msg = Message.obtain();
                msg.what = 3;
                // Only the description string is passed on; case 3 shows it.
                msg.obj = appException.getDescription();
                handler.sendMessage(msg);
            }
        }, cateId);
    }

    private void updateAccessoryTabs() {
        // Skipped once the activity is finishing, so no tabs are built for a closing screen.
        if (!isFinishing()) {
            //当前有选中的tab
            if (selectedTab != null && tabProductIds != null && tagLayout != null) {
                // Resets an earlier build. Tab 1 is selected on every build, so a non-null
                // selectedTab means tabs exist. Children 1 to 3 are hidden and every inflated tab
                // from index 4 on is removed, leaving the four children from the layout.
                selectedTab.setTextColor(Color.BLACK);
                selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
                selectedTab = null;
                tabProductIds.clear();
                ((TextView) tagLayout.getChildAt(1)).setVisibility(View.GONE);
                ((TextView) tagLayout.getChildAt(2)).setVisibility(View.GONE);
                ((TextView) tagLayout.getChildAt(3)).setVisibility(View.GONE);
                tagLayout.removeViews(4, tagLayout.getChildCount() - 4);
            }
            //加载tab
            if (page.getAccessories().getCate().size() > 0) {
                // The loop runs to size inclusive because index 0 is the fixed heading tab and tab
                // i shows category i - 1. Example: with 5 categories i runs 0 to 5; children 1 to
                // 3 show categories 0 to 2, and two inflated tabs show categories 3 and 4.
                for (int i = 0; i <= page.getAccessories().getCate().size(); i++) {
                    //第一个tab不可点击
                    if (i == 0) {
                        // Gets a fixed label and no listener, and is never put into tabProductIds.
                        final TextView tab = (TextView) tagLayout.getChildAt(0);
                        tab.setText("配件");
                        styleTab(tab);
                    } else if (i < 4) {
                        // Indexes 1 to 3 reuse the layout's own TextViews, made visible again
                        // after a reset hid them.
                        final TextView tab2 = (TextView) tagLayout.getChildAt(i);
                        tab2.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                        tab2.setVisibility(View.VISIBLE);
                        tab2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTab(tab2);
                            }
                        });
                        // The first category starts highlighted, but its products are not
                        // requested here. The grid shows the page's own accessory products from
                        // message 1.
                        if (i == 1) {
                            tab2.setTextColor(Color.WHITE);
                            tab2.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
                            selectedTab = tab2;
                        } else {
                            styleTab(tab2);
                        }
                        tabProductIds.put(tab2, page.getAccessories().getCate().get(i - 1).getProductId());
                    } else {
                        // From the fourth category on, each tab is inflated and appended after the
                        // fixed children, which is why the reset removes views from index 4.
                        FrameLayout container = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.flex_box_layout, null);
                        final TextView tab3 = (TextView) container.findViewById(R.id.textview);
                        styleTab(tab3);
                        tab3.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                        tab3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTab(tab3);
                            }
                        });
                        tabProductIds.put(tab3, page.getAccessories().getCate().get(i - 1).getProductId());
                        tagLayout.addView(container);
                    }
                }
            }
        }
    }


    /**
     * The resting look given to each unselected tab when tabs are built.
     */
    private void styleTab(TextView tab) {
        tab.setTextColor(getResources().getColor(R.color.common_main_black));
        tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
    }

    private void selectTab(TextView tab) {
        // Taps on the current tab do nothing, so it never reloads itself. Otherwise the two tabs
        // swap styles and the new tab's products are requested. selectedTab was set to tab 1 in
        // the same build that attached these listeners.
        if (tab != selectedTab) {
            tab.setTextColor(Color.WHITE);
            tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
            selectedTab.setTextColor(Color.BLACK);
            selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
            selectedTab = tab;
            // Relies on every clickable tab having been put into tabProductIds in the same build.
            loadCateProducts(tabProductIds.get(tab));
        }
    }

    private void loadCateProducts(String id) {
        // No loading indicator is shown for this request. The result arrives as message 2 and is
        // cast to SearchAcc there; failures arrive as message 3.
        ApiController.getInstance().getAccessoryProducts(new RequestCallback() {
            @Override
            public void onComplete(Object obj, String requestUrl) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String requestUrl) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = e.getDescription();
                handler.sendMessage(msg);
            }
        }, id);
    }

    private void showProducts (final List<Product> products) {
        // A null or empty list replaces the grid with the no-product text.
        if (products != null && products.size() > 0) {
            noProductText.setVisibility(View.GONE);
            productGrid.setVisibility(View.VISIBLE);
            // The grid is rebuilt on each call, so cells from the page or a previous tab are
            // dropped.
            if (productGrid != null && productGrid.getChildCount() > 0) {
                productGrid.removeAllViews();
            }
            for (int i = 0; i < products.size(); i++) {
                final Product product = products.get(i);
                // The index is stored on the product and sent as attr_index when its cell is
                // clicked.
                product.setPosition(i);
                View container = LayoutInflater.from(this).inflate(R.layout.cate_product, null);
                RelativeLayout recommendContainer = (RelativeLayout) container.findViewById(R.id.recommend);
                ImageView hotPictureView = (ImageView) container.findViewById(R.id.hot_picture);
                TextView hotTextView = (TextView) container.findViewById(R.id.hot_text);
                ImageView recommendPictureView = (ImageView) container.findViewById(R.id.recommend_picture);
                TextView recommendNameView = (TextView) container.findViewById(R.id.recommend_name);
                TextView recommendPriceView = (TextView) container.findViewById(R.id.recommend_price);
                TextView memberPriceView = (TextView) container.findViewById(R.id.member_price);
                TextView memberNameView = (TextView) container.findViewById(R.id.member_name);

                // The label shows only when both its text and color are non-empty. The color
                // string goes to Color.parseColor, which throws on text it cannot parse.
                if (!TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText()) &&
                        !TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
                    hotTextView.setText(product.getSalePoint().getBlackImageIcon().getText());
                    hotTextView.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
                    hotTextView.setVisibility(View.VISIBLE);
                } else {
                    hotTextView.setVisibility(View.GONE);
                }
                NeoImageLoader.getInstance().displayImage(product.getImage(), recommendPictureView,
                        NetworkUtils.getImageOptions(AppContext.getAppContext()), null);
                recommendNameView.setText(product.getProductName() + " " + product.getColorName());
                recommendContainer.setBackgroundColor(getResources().getColor(R.color.white));
                recommendNameView.setTextColor(getResources().getColor(R.color.common_main_black));
                memberPriceView.setTextColor(getResources().getColor(R.color.common_main_black));
                // The price is shown as given, after a currency sign, with no number formatting.
                recommendPriceView.setText("\u00A5" + product.getPrice());

                // The member price and its rank label appear only when a member price exists with
                // a nonzero status.
                if (product.getMemberPrice() != null && product.getMemberPrice().getStatus() != 0) {
                    memberPriceView.setText("\u00A5" + product.getMemberPrice().getPrice());
                    memberNameView.setText(product.getMemberPrice().getRankname() + "价");
                    memberNameView.setVisibility(View.VISIBLE);
                    memberPriceView.setVisibility(View.VISIBLE);
                } else {
                    memberPriceView.setVisibility(View.GONE);
                    memberNameView.setVisibility(View.GONE);
                }

                // Opens the product link in WebActivity, then records an evt_exhibit_click event
                // with the page name, position string and index.
                recommendContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AggregateNormalActivity.this, WebActivity.class);
                        intent.putExtra("title", AppContext.getAppContext().getString(R.string.product_detail));
                        intent.putExtra("load_url", product.getLink());
                        startActivity(intent);
                        HashMap<String, String> map=new HashMap<>();
                        map.put("attr_view", "phone_z");
                        map.put("attr_position_id", "position_z_accessories");
                        map.put("attr_index", product.getPosition() + "");
                        StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_exhibit_click", map);
                    }
                });

                // Weight 1 on both specs lets the cells share the grid's space evenly.
                GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(columnSpec, rowSpec);
                // Even and odd indexes put the 45 px margin on opposite sides: index 0 gets it on
                // the left and index 1 on the right. In two columns the wide margin therefore
                // falls on the outer edges.
                if (i % 2 == 0) {
                    layoutParams.setMargins(45, 6, 6, 6);
                } else {
                    layoutParams.setMargins(6, 6, 45, 6);
                }
                productGrid.addView(container, layoutParams);
            }
        } else {
            noProductText.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed, but callbacks that finish later can still post, which the
        // nulling below covers.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        tabProductIds.clear();
        // Null here tells the handler the activity is gone, so each message after this is ignored.
        tabProductIds = null;
        tagLayout.removeAllViews();
    }

    @Override
    public String getPageName() {
        // The same string is sent as attr_view with product click events.
        return "phone_z";
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive. As
     * a nested class it can still read the activity's private fields.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<AggregateNormalActivity> activityRef;

        /**
         * super() is called without the looper, so the handler binds to the constructing thread's
         * looper. initViews runs on the main thread, so messages are handled there.
         */
        public ActivityHandler(Looper mainLooper, AggregateNormalActivity activity) {
            activityRef = new  WeakReference<AggregateNormalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AggregateNormalActivity activity = activityRef.get();
            // Drops the message once the activity has been collected or destroyed.
            if (activity != null && activity.tabProductIds != null) {
                switch (msg.what) {
                    // page must be set before updateAccessoryTabs, which reads it.
                    case 1:
                        activity.loadingView.hideLoading();
                        activity.contentScroll.setVisibility(View.VISIBLE);
                        activity.page = (AggregatePage) msg.obj;
                        activity.phoneAdapter.setItems(activity.page.getImageList());
                        activity.accessoryAdapter.setItems(activity.page.getCateList());
                        activity.updateAccessoryTabs();
                        activity.showProducts(activity.page.getAccessories().getProducts());
                        break;
                    case 2:
                        // A tab's products clear the error a failed tab left.
                        activity.loadingView.hideLoading();
                        activity.showProducts(((SearchAcc) msg.obj).getResult());
                        break;
                    case 3:
                        String errorMessage;
                        try {
                            // A null obj casts without error, so the fallback text is used only
                            // when obj is not a String.
                            errorMessage = (String) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = "网络异常，加载失败";
                        }
                        // The content is made visible under the error, so data already shown stays
                        // on screen.
                        activity.contentScroll.setVisibility(View.VISIBLE);
                        activity.loadingView.showErrorMessage(errorMessage);
                        break;
                }
            }
        }
    }
}
