/*
 * Shows a dark-themed aggregate page made of two banner lists, a row of accessory category tabs
 * and a product grid, all filled from network data. onCreate reads the "cate_id" extra, looks up
 * the views, applies the dark styling and then calls loadData to fetch the page. The network
 * callbacks only post Messages to MessageHandler, and the views are changed in handleMessage.
 * Message 1 stores the page, fills both banner adapters, builds the tabs and shows the page's
 * accessory products. Clicking a tab calls selectTab, which fetches that tab's products and shows
 * them when message 2 arrives.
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

/**
 * Most fields are views found in initViews. page is set only by message 1 and read by
 * buildAccessoryTabs, while selectedTab and tabProductIds track the highlighted tab and the
 * product id behind each tab.
 */
public class AggregateRedMagicActivity extends BaseFragmentActivity {
    private ScrollView contentScroll;
    private MessageHandler handler;
    private GridLayout productGrid;
    private RecyclerView phoneImageList, cateImageList;
    private AggregateAdapter phoneAdapter, accessoriesAdapter;
    private HeadView headView;
    private TextView noProductView;
    private AggregatePage page;
    private FlexboxLayout flexboxLayout;
    /**
     * Maps each clickable category tab to the product id searched when it is selected. It is
     * cleared on every tab rebuild and set to null in onDestroy, which handleMessage reads as the
     * sign that the activity is gone.
     */
    private HashMap<TextView, String> tabProductIds = new HashMap<>();
    /**
     * The highlighted tab, or null before the first build. Each build of the tabs resets it and
     * then makes the first category tab the selected one.
     */
    private TextView selectedTab;
    private LoadingView loadingView;
    /**
     * Passed unchanged to fetchAggregatePage, and null when the launching intent has no "cate_id"
     * extra.
     */
    private String categoryId;
    private ImageView logoView;
    private ImageView menuView, cartView;
    private RelativeLayout rootLayout;
    private FootView footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_layout);
        categoryId = getIntent().getStringExtra("cate_id");
        // Views must be found and adapters attached before loadData runs, because its results are
        // applied to them through the handler.
        initViews();
        loadData();
    }


    private void initViews() {
        // The handler reaches the activity only through a weak reference and is the single place
        // where network results are applied to views.
        handler = new MessageHandler(this.getMainLooper(), this);
        rootLayout = findViewById(R.id.activity_bg);
        contentScroll = findViewById(R.id.sv_content);
        productGrid = findViewById(R.id.cate_product_item);
        phoneImageList = findViewById(R.id.phone_image);
        cateImageList = findViewById(R.id.cate_image);
        noProductView = findViewById(R.id.no_product);
        // Both banner lists use a default LinearLayoutManager, so items are stacked vertically.
        phoneImageList.setLayoutManager(new LinearLayoutManager(AggregateRedMagicActivity.this));
        cateImageList.setLayoutManager(new LinearLayoutManager(AggregateRedMagicActivity.this));
        // Both adapters start with no items and are filled through setItems on message 1; each
        // gets its own position string.
        phoneAdapter = new AggregateAdapter(this, null, "position_red_phone_banner");
        accessoriesAdapter = new AggregateAdapter(this, null, "position_red_accessories_banner");
        phoneImageList.setAdapter(phoneAdapter);
        cateImageList.setAdapter(accessoriesAdapter);
        flexboxLayout = findViewById(R.id.flexbox_layout);
        loadingView = findViewById(R.id.loading);
        logoView = findViewById(R.id.head_logo);
        menuView = findViewById(R.id.head_menu);
        cartView = findViewById(R.id.head_cart);
        headView = findViewById(R.id.main_head);
        footView = findViewById(R.id.foot_view);
        // This runs last because applyDarkTheme uses footView, headView, the three header icons
        // and noProductView, which must already be looked up.
        applyDarkTheme();
    }


    /**
     * Sets the dark colour scheme on the root background, the header, the footer, the header icons
     * and the empty-list text; initViews calls it.
     */
    public void applyDarkTheme(){
        footView.setParam(FootStyle.footerMenu, R.color.white, R.color.black_1f1f1f);
        footView.setRedMagic();
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black_theme));
        headView.setBackground(getResources().getColor(R.color.black_1f1f1f));
        menuView.setImageDrawable(getResources().getDrawable(R.drawable.menu_white));
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.red_magic_logo));
        cartView.setImageDrawable(getResources().getDrawable(R.drawable.cart_white));
        noProductView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Shows the loading view, then requests the aggregate page for categoryId. On success the
     * exhibits are sorted into the two banner lists before the page goes to the handler as message
     * 1; on failure the error description goes as message 3.
     */
    private void loadData() {
        loadingView.showLoading();
        ApiController.getInstance().fetchAggregatePage(new RequestCallback() {
            @Override
            public void onComplete(Object result, String cookies) {
                AggregatePage list = (AggregatePage) result;
                // Exhibits are routed by their position number: 1220 and 1320 are appended to
                // imageList (the phone banner adapter), and 1221 and 1321 to cateList (the
                // accessories adapter). Any other position is dropped. For example, an exhibit at
                // 1321 holding three items adds those three to cateList. addAll needs both lists
                // to exist already.
                if (list.getExhibitInfo().size() > 0) {
                    for (int i = 0; i < list.getExhibitInfo().size(); i++) {
                        if (list.getExhibitInfo().get(i).getPosition() == 1220 || list.getExhibitInfo().get(i).getPosition() == 1320) {
                            list.getImageList().addAll(list.getExhibitInfo().get(i).getExhibitItems());
                        }
                        if (list.getExhibitInfo().get(i).getPosition() == 1221 || list.getExhibitInfo().get(i).getPosition() == 1321) {
                            list.getCateList().addAll(list.getExhibitInfo().get(i).getExhibitItems());
                        }
                    }
                }
                // what=1 selects the page-loaded branch in handleMessage, and obj carries the page
                // with its banner lists filled.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String cookies) {
                // Only the description text is sent; case 3 casts it back to String and shows it
                // through the loading view.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = e.getDescription();
                handler.sendMessage(message);
            }
        }, categoryId);

    }

    /**
     * Rebuilds the category tabs inside flexboxLayout from page.getAccessories().getCate(). The
     * layout must already hold four TextViews: child 0 is a fixed label and children 1 to 3 take
     * the first three categories. Each further category gets an inflated flex_box_layout view
     * appended after them. page must be set first, so message 1 assigns it before calling this.
     */
    private void buildAccessoryTabs() {
        // A finishing activity skips the rebuild, so a late page does not touch views that are
        // being torn down.
        if (this.isFinishing())
            return;
        // On a rebuild, when a tab is still selected, the old state is undone: the old selection
        // is restyled, the id map emptied, fixed children 1 to 3 hidden and every appended tab
        // from index 4 on removed. Only the four fixed children are left. On the first build
        // selectedTab is null, so this block is skipped.
        if (selectedTab != null && tabProductIds != null && flexboxLayout != null) {
            selectedTab.setTextColor(Color.BLACK);
            selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
            selectedTab = null;
            tabProductIds.clear();
            ((TextView) flexboxLayout.getChildAt(1)).setVisibility(View.GONE);
            ((TextView) flexboxLayout.getChildAt(2)).setVisibility(View.GONE);
            ((TextView) flexboxLayout.getChildAt(3)).setVisibility(View.GONE);
            flexboxLayout.removeViews(4, flexboxLayout.getChildCount() - 4);
        }
        // With an empty category list nothing is built. After a rebuild this leaves the fixed
        // category tabs hidden and no tab selected.
        if (page.getAccessories().getCate().size() > 0) {
            // The loop runs size + 1 times because index 0 is the label and category k sits at tab
            // index k + 1. With 5 categories, i = 1 to 3 fill fixed children 1 to 3 with
            // categories 0 to 2, and i = 4 and 5 append two inflated tabs for categories 3 and 4.
            for (int i = 0; i <= page.getAccessories().getCate().size(); i++) {
                if (i == 0) {
                    // The label gets no click listener and no map entry, so it can never become
                    // the selected tab.
                    TextView tab = (TextView) flexboxLayout.getChildAt(0);
                    tab.setText("配件");
                    styleInactiveTab(tab);
                } else {
                    if (i < 4) {
                        final TextView tab = (TextView) flexboxLayout.getChildAt(i);
                        tab.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                        tab.setVisibility(View.VISIBLE);
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTab(tab);
                            }
                        });
                        // The first category starts highlighted in red without calling
                        // loadProductsFor. The grid meanwhile shows
                        // page.getAccessories().getProducts() from message 1.
                        if (i == 1) {
                            tab.setTextColor(Color.RED);
                            tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
                            selectedTab = tab;
                        } else {
                            styleInactiveTab(tab);
                        }
                        // Map keys are the TextView objects themselves, and View does not override
                        // equals, so each lookup matches by identity.
                        tabProductIds.put(tab, page.getAccessories().getCate().get(i - 1).getProductId());
                    } else {
                        // Each extra category inflates a fresh FrameLayout wrapping a TextView.
                        // The listener and the map key both use that inner TextView, so selectTab
                        // receives the same object that the map holds.
                        FrameLayout inflater = (FrameLayout) LayoutInflater.from(AggregateRedMagicActivity.this).inflate(R.layout.flex_box_layout, null);
                        final TextView tab = inflater.findViewById(R.id.textview);
                        styleInactiveTab(tab);
                        tab.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTab(tab);
                            }
                        });
                        tabProductIds.put(tab, page.getAccessories().getCate().get(i - 1).getProductId());
                        // Appended views come after the four fixed children, which is why the
                        // reset removes views from index 4 onward.
                        flexboxLayout.addView(inflater);
                    }
                }
            }
        }
    }

    /**
     * The inactive look is white text on the 0d0d0d rounded background; selectTab gives the
     * deselected tab the same look.
     */
    private void styleInactiveTab(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
    }

    /**
     * Moves the highlight to the clicked tab and loads its products; clicking the tab that is
     * already selected does nothing. selectedTab is non-null here, because any build that adds
     * click listeners also selects the first category.
     */
    private void selectTab(TextView textView) {
        if (textView != selectedTab) {
            textView.setTextColor(getResources().getColor(R.color.red_de634f));
            textView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
            selectedTab.setTextColor(Color.WHITE);
            selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
            selectedTab = textView;
            // The highlight changes right away, before the search reply arrives; the id is looked
            // up by the clicked view.
            loadProductsFor(tabProductIds.get(textView));
        }
    }

    /**
     * Results come back as message 2. Errors are reported as message 3, and the grid keeps the
     * products it already shows.
     */
    private void loadProductsFor(String id) {
        // Searches by the tab's product id and passes the reply on untouched; case 2 casts it to
        // SearchAcc.
        ApiController.getInstance().fetchSearchResults(new RequestCallback() {
            @Override
            public void onComplete(Object result, String cookies) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String cookies) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = e.getDescription();
                handler.sendMessage(message);
            }
        }, id);
    }

    /**
     * Fills productGrid with one card per product, or shows noProductView and hides the grid when
     * the list is null or empty. Existing cards are removed first, so each call replaces the
     * grid's contents instead of adding to them.
     */
    private void showProducts(List<Product> products) {
        if (products != null && products.size() > 0) {
            noProductView.setVisibility(View.GONE);
            productGrid.setVisibility(View.VISIBLE);
            if (productGrid != null && productGrid.getChildCount() > 0) {
                productGrid.removeAllViews();
            }
            for (int i = 0; i < products.size(); i++) {
                final Product product = products.get(i);
                // The list index is stored on the product and later sent as attr_index with the
                // click statistics.
                product.setPosition(i);
                View inflater = LayoutInflater.from(AggregateRedMagicActivity.this).inflate(R.layout.cate_product, null);
                RelativeLayout content = inflater.findViewById(R.id.recommend);
                ImageView hotPicture = inflater.findViewById(R.id.hot_picture);
                TextView hotMessage = inflater.findViewById(R.id.hot_text);
                ImageView productPhoto = inflater.findViewById(R.id.recommend_picture);
                TextView productName = inflater.findViewById(R.id.recommend_name);
                TextView productPrice = inflater.findViewById(R.id.recommend_price);
                TextView productMemberPrice = inflater.findViewById(R.id.member_price);
                TextView productMemberType = inflater.findViewById(R.id.member_name);
                // The hot badge needs both a text and a colour from the black image icon, and it
                // is hidden if either one is empty.
                if(TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText())
                        || TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())){
                    hotMessage.setVisibility(View.GONE);
                }else{
                    hotMessage.setText(product.getSalePoint().getBlackImageIcon().getText());
                    // Color.parseColor throws IllegalArgumentException on a colour string it
                    // cannot parse.
                    hotMessage.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
                    hotMessage.setVisibility(View.VISIBLE);
                }
                NeoImageLoader.getInstance().displayImage(product.getImage(), productPhoto, NetworkUtils.getImageOptions(AppContext.getAppContext()), null);
                productName.setText(product.getProductName() + " " + product.getColorName());
                content.setBackgroundColor(getResources().getColor(R.color.black_1f1f1f));
                productName.setTextColor(getResources().getColor(R.color.white));
                productMemberPrice.setTextColor(getResources().getColor(R.color.color_black_66));
                // Prices are shown with the yen sign in front, so a price of 199 reads as ¥199.
                productPrice.setText("\u00a5" + product.getPrice());
                // The member price row appears only when a member price exists with a non-zero
                // status. Its label is the rank name followed by a fixed suffix.
                if (product.getMemberPrice() != null && product.getMemberPrice().getStatus() != 0) {
                    productMemberPrice.setText("\u00a5" + product.getMemberPrice().getPrice());
                    productMemberType.setText(product.getMemberPrice().getRankname() + "价");
                    productMemberType.setVisibility(View.VISIBLE);
                    productMemberPrice.setVisibility(View.VISIBLE);
                } else {
                    productMemberPrice.setVisibility(View.GONE);
                    productMemberType.setVisibility(View.GONE);
                }
                // Tapping a card opens WebActivity on the product link with the product-detail
                // title. It then records an evt_exhibit_click event with the view name, the
                // accessories position id and the card's index.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AggregateRedMagicActivity.this, WebActivity.class);
                        intent.putExtra("title", AppContext.getAppContext().getString(R.string.product_detail));
                        intent.putExtra("load_url", product.getLink());
                        startActivity(intent);
                        HashMap<String,String> attributes=new HashMap<>();
                        attributes.put("attr_view","phone_red");
                        attributes.put("attr_position_id", "position_red_accessories");
                        attributes.put("attr_index",product.getPosition()+"");
                        StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_exhibit_click",attributes);
                    }
                });
                // UNDEFINED lets GridLayout put each card in the next free cell, and weight 1 on
                // both axes makes the cards share the spare space equally.
                GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(columnSpec, rowSpec);
                // The wide 45px outer margin switches sides by index. In a two-column grid, index
                // 0 gets it on the left, 1 on the right and 2 on the left again.
                if (i % 2 == 0) {
                    layoutParams.setMargins(45, 6, 6, 6);
                } else {
                    layoutParams.setMargins(6, 6, 45, 6);
                }
                productGrid.addView(inflater, layoutParams);
            }
        } else {
            // The old cards stay in the hidden grid until the next non-empty list replaces them.
            noProductView.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the network results in handleMessage. Code 1 is a loaded aggregate page, 2 is a
     * tab's search results and 3 is an error description.
     */
    private static class MessageHandler extends Handler {
        WeakReference<AggregateRedMagicActivity> activityRef;

        public MessageHandler(Looper looper, AggregateRedMagicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AggregateRedMagicActivity activity = activityRef.get();
            // tabProductIds is null only after onDestroy, so this check also drops messages that
            // arrive after destruction.
            if (activity != null && activity.tabProductIds != null) {
                switch (msg.what) {
                    case 1:
                        activity.loadingView.hideLoading();
                        activity.contentScroll.setVisibility(View.VISIBLE);
                        // page must be assigned before buildAccessoryTabs runs, because that
                        // method reads it.
                        activity.page = (AggregatePage) msg.obj;
                        activity.phoneAdapter.setItems(activity.page.getImageList());
                        activity.accessoriesAdapter.setItems(activity.page.getCateList());
                        activity.buildAccessoryTabs();
                        // The first grid shows the page's own accessory products, which matches
                        // the first tab being selected without a fetch.
                        activity.showProducts(activity.page.getAccessories().getProducts());
                        break;
                    case 2:
                        // A tab's products clear the error a failed tab left.
                        activity.loadingView.hideLoading();
                        SearchAcc result = (SearchAcc) msg.obj;
                        activity.showProducts(result.getResult());
                        break;
                    case 3:
                        String errorMsg;
                        // A non-String obj falls back to a fixed error text. A null obj passes the
                        // cast, so errorMsg is then null.
                        try {
                            errorMsg = (String) msg.obj;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMsg = "网络异常，加载失败";
                        }
                        // The content is made visible here as well, so an error on the first load
                        // still reveals the scroll view behind the error message.
                        activity.contentScroll.setVisibility(View.VISIBLE);
                        activity.loadingView.showErrorMessage(errorMsg);
                        break;
                }
            }
        }
    }

    /**
     * Drops any queued messages, then empties and nulls tabProductIds so that handleMessage
     * ignores callbacks that post after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        tabProductIds.clear();
        tabProductIds = null;
        flexboxLayout.removeAllViews();
    }

    /**
     * Returns the same view name that card clicks send as attr_view.
     */
    @Override
    public String getPageName() {
        return "phone_red";
    }
}
