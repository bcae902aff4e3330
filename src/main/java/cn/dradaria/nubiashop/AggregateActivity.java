/*
 * Displays an aggregate category page for the cate_id extra. It fetches the page, merges exhibit
 * items into two image lists, fills two RecyclerViews, builds a row of accessory tabs in a
 * FlexboxLayout and lays out a product grid; tapping a tab replaces the grid with search results.
 * AccountController callbacks hand their results to AggregateHandler as LOAD_PAGE, LOAD_SEARCH or
 * LOAD_CART_COUNT messages, and the handler updates the views. A cart badge follows the stored
 * count, cart broadcasts and login changes. cateId "133" switches the styled views to a dark
 * palette, and onNewIntent reloads the same instance for a new cateId.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import cn.dradaria.nubiashop.controler.AccountController;
import cn.dradaria.nubiashop.controler.ControllerCallback;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.main.AggregatePage;
import cn.dradaria.nubiashop.gson.main.SearchAcc;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.homepage.FootView;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.MenuDialogFragment;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class AggregateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RecyclerView phoneImageView, cateImageView;
    private String cateId;
    private AggregateAdapter phoneAdapter, cateAdapter;
    private AggregatePage page;
    private GridLayout productGrid;
    private TextView noProductView;
    private FlexboxLayout flexboxLayout;
    /**
     * Maps each accessory tab to the product id it searches for. onDestroy sets this map to null,
     * which is how the handler recognises a destroyed activity.
     */
    private HashMap<TextView, String> tabViewIds = new HashMap<>();
    /**
     * The tab currently highlighted. selectTab restyles it, so it must be set before any tab is
     * tapped; bindAccessoryTabs sets it to the first category tab.
     */
    private TextView selectedTab;
    private static final int LOAD_PAGE = 1, LOAD_SEARCH = 2, LOAD_CART_COUNT = 3;
    private TextView cartCountView;
    /**
     * Set by onNewIntent so that the next bindAccessoryTabs first clears the tabs left from the
     * previous category.
     */
    private boolean hasNewIntent = false;
    private AggregateHandler handler;
    private RelativeLayout mainHead, activityBg;
    private ImageView headMenu, headLogo, headCart;
    private FootView footView;
    private ScrollView scrollView;
    /**
     * Registered in onCreate for the cart-count and login-state actions. A cart-count broadcast
     * without a count extra reads 0 and hides the badge.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh_cart_count".equals(action)) {
                int count = intent.getIntExtra("count",0);
                updateCartCount(count);
            } else if ("cn.dradaria.loginstate.change".equals(action)) {
                refreshLoginState();
            }
        }
    };

    /**
     * Shows the badge only for positive counts: 3 shows "3", while 0 or -1 hides it. The null
     * checks cover calls made before initViews has found the view.
     */
    private void updateCartCount(int count) {
        if (count > 0 && cartCountView != null) {
            cartCountView.setText(count + "");
            cartCountView.setVisibility(View.VISIBLE);
        } else if (cartCountView != null) {
            cartCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. A cleared reference, or a null tabViewIds set in onDestroy, makes it drop
     * the message.
     */
    private static class AggregateHandler extends Handler {
        WeakReference<AggregateActivity> activityRef;

        public AggregateHandler(Looper mainLooper, AggregateActivity activity) {
            activityRef = new WeakReference<AggregateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AggregateActivity activity = activityRef.get();
            if (activity != null && activity.tabViewIds != null) {
                switch (msg.what) {
                    // page must be stored first because bindAccessoryTabs reads activity.page
                    // rather than the message.
                    case LOAD_PAGE:
                        activity.page = (AggregatePage) msg.obj;
                        activity.phoneAdapter.setData(activity.page.getImageList());
                        activity.cateAdapter.setData(activity.page.getCateList());
                        activity.bindAccessoryTabs();
                        activity.showProducts(activity.page.getAccessories().getProducts());
                        break;
                    case LOAD_CART_COUNT:
                        // The count comes from Result.getResult and goes through the same
                        // positive-only badge rule.
                        Result result = (Result) msg.obj;
                        activity.updateCartCount(result.getResult());
                        break;
                    case LOAD_SEARCH:
                        SearchAcc searchAcc = (SearchAcc) msg.obj;
                        activity.showProducts(searchAcc.getResult());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Unselected tab style: dark text on a light pill normally, white text on a dark pill when
     * cateId is "133". cateId must be non-null here and in every other "133" check.
     */
    private void applyTabStyle(TextView tab) {
        if (!cateId.equals("133")) {
            tab.setTextColor(getResources().getColor(R.color.common_main_black));
            tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
        } else {
            tab.setTextColor(getResources().getColor(R.color.white));
            tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
        }
    }

    /**
     * Creating the handler during onCreate binds it to the main thread's looper, so messages
     * posted from network callbacks update views there. The badge starts from the cart_count
     * stored in private preferences before any network result arrives. applyTheme runs last
     * because it needs footView, the header views and noProductView to be found already.
     */
    private void initViews() {
        handler = new AggregateHandler(getMainLooper(), this);
        activityBg = (RelativeLayout) findViewById(R.id.activity_bg);
        scrollView = (ScrollView) findViewById(R.id.sv_content);
        productGrid = (GridLayout) findViewById(R.id.cate_product_item);
        phoneImageView = (RecyclerView) findViewById(R.id.phone_image);
        cateImageView = (RecyclerView) findViewById(R.id.cate_image);
        noProductView = (TextView) findViewById(R.id.no_product);
        phoneImageView.setLayoutManager(new LinearLayoutManager(this));
        cateImageView.setLayoutManager(new LinearLayoutManager(this));
        phoneAdapter = new AggregateAdapter(this, null);
        cateAdapter = new AggregateAdapter(this, null);
        phoneImageView.setAdapter(phoneAdapter);
        cateImageView.setAdapter(cateAdapter);
        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);
        mainHead = (RelativeLayout) findViewById(R.id.main_head);
        headLogo = (ImageView) findViewById(R.id.head_logo);
        headMenu = (ImageView) findViewById(R.id.head_menu);
        headMenu.setOnClickListener(this);
        headCart = (ImageView) findViewById(R.id.head_cart);
        headCart.setOnClickListener(this);
        cartCountView = (TextView) findViewById(R.id.text_red_point);
        updateCartCount(PrefEditor.readPrivateInt(this, "cart_count", 0));
        footView = (FootView) findViewById(R.id.foot_view);
        applyTheme();
    }

    /**
     * Searches by the product id of a tapped tab and posts the result as LOAD_SEARCH. Errors are
     * ignored, which leaves the previous products on screen.
     */
    private void loadSearch(String cate) {
        AccountController.getInstance().search(new ControllerCallback() {
            @Override
            public void onComplete(Object obj, String message) {
                Message msg = Message.obtain();
                msg.what = LOAD_SEARCH;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String message) {

            }
        }, cate);
    }


    /**
     * Rebuilds the product grid from scratch. A null or empty list shows only the no-product text;
     * otherwise old cells are removed and one cate_product cell is inflated per product.
     */
    private void showProducts(List<AggregatePage.Product> products) {
        if (null == products || products.size() <= 0) {
            noProductView.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.GONE);
        } else {
            noProductView.setVisibility(View.GONE);
            productGrid.setVisibility(View.VISIBLE);
            if (productGrid != null && productGrid.getChildCount() > 0) {
                productGrid.removeAllViews();
            }
            for (int i = 0; i < products.size(); i++) {
                final AggregatePage.Product product = products.get(i);
                View productView = LayoutInflater.from(this).inflate(R.layout.cate_product, null);
                RelativeLayout productRoot = (RelativeLayout) productView.findViewById(R.id.recommend);
                ImageView hotPicture = (ImageView) productView.findViewById(R.id.hot_picture);
                TextView hotText = (TextView) productView.findViewById(R.id.hot_text);
                ImageView recommendPicture = (ImageView) productView.findViewById(R.id.recommend_picture);
                TextView recommendName = (TextView) productView.findViewById(R.id.recommend_name);
                TextView recommendPrice = (TextView) productView.findViewById(R.id.recommend_price);
                TextView memberPrice = (TextView) productView.findViewById(R.id.member_price);
                TextView memberName = (TextView) productView.findViewById(R.id.member_name);
                // The sale badge appears only when its text and colour are both non-empty. The
                // colour string is parsed with Color.parseColor and tints the badge background,
                // which the layout must supply as a GradientDrawable for the cast to work.
                if (!TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText()) && !TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
                    hotPicture.setVisibility(View.VISIBLE);
                    GradientDrawable shape = (GradientDrawable) hotPicture.getBackground();
                    shape.setColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
                    hotText.setText(product.getSalePoint().getBlackImageIcon().getText());
                } else {
                    hotPicture.setVisibility(View.GONE);
                }
                NeoImageLoader.getInstance().displayImage(product.getImage(), recommendPicture, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
                recommendName.setText(product.getProductName() + " " + product.getColorName());
                // Card colours follow the same "133" dark/light split as applyTheme.
                if (cateId.equals("133")) {
                    productRoot.setBackgroundColor(getResources().getColor(R.color.black_1f1f1f));
                    recommendName.setTextColor(getResources().getColor(R.color.white));
                    memberPrice.setTextColor(getResources().getColor(R.color.color_black_66));
                } else {
                    productRoot.setBackgroundColor(getResources().getColor(R.color.white));
                    recommendName.setTextColor(getResources().getColor(R.color.common_main_black));
                    memberPrice.setTextColor(getResources().getColor(R.color.common_main_black));
                }
                recommendPrice.setText("¥" + product.getPrice());
                // The member price and rank label show only when a member price exists with a
                // non-zero status. The label is the rank name followed by a fixed suffix
                // character.
                if (null != product.getMemberPrice() && product.getMemberPrice().getStatus() != 0) {
                    memberPrice.setText("¥" + product.getMemberPrice().getPrice());
                    memberName.setText(product.getMemberPrice().getRankname() + "价");
                    memberName.setVisibility(View.VISIBLE);
                    memberPrice.setVisibility(View.VISIBLE);
                } else {
                    memberPrice.setVisibility(View.GONE);
                    memberName.setVisibility(View.GONE);
                }
                // product is final so the listener opens the detail page with this cell's own
                // link.
                productRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AggregateActivity.this, ProductDetailActivity.class);
                        intent.putExtra("title", AppContext.getAppContext().getString(R.string.product_detail));
                        intent.putExtra("load_url", product.getLink());
                        startActivity(intent);
                    }
                });
                // Each cell spans one row and one column with weight 1, so cells in a row share
                // spare width equally.
                GridLayout.Spec spec1 = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.Spec spec2 = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(spec1, spec2);
                // Even-indexed cells get a 45 px left margin and odd ones a 45 px right margin.
                // For example, cell 0 gets (45,6,6,6) and cell 1 gets (6,6,45,6), which pads the
                // outer edges when cells pair up two per row.
                if (i % 2 == 0) {
                    layoutParams.setMargins(45, 6, 6, 6);
                } else {
                    layoutParams.setMargins(6, 6, 45, 6);
                }
                productGrid.addView(productView, layoutParams);
            }
        }
    }

    /**
     * Fetches the page for the current cateId. Before posting, exhibits at positions 1220 or 1320
     * add their items to the image list, and those at 1221 or 1321 add theirs to the category
     * list, so both adapters receive the merged lists. Errors are ignored.
     */
    private void loadPage() {
        AccountController.getInstance().getAggregatePage(new ControllerCallback() {
            @Override
            public void onComplete(Object obj, String message) {
                AggregatePage page = (AggregatePage) obj;
                if (page.getExhibitInfo().size() > 0) {
                    for (int i = 0; i < page.getExhibitInfo().size(); i++) {
                        if (page.getExhibitInfo().get(i).getPosition() == 1220 || page.getExhibitInfo().get(i).getPosition() == 1320) {
                            page.getImageList().addAll(page.getExhibitInfo().get(i).getExhibitItems());
                        }
                        if (page.getExhibitInfo().get(i).getPosition() == 1221 || page.getExhibitInfo().get(i).getPosition() == 1321) {
                            page.getCateList().addAll(page.getExhibitInfo().get(i).getExhibitItems());
                        }
                    }
                }
                Message msg = Message.obtain();
                msg.what = LOAD_PAGE;
                msg.obj = page;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String message) {

            }
        }, cateId);
    }

    /**
     * When logged out, the badge is cleared locally; when logged in, the count is requested from
     * the server with the current token.
     */
    private void refreshLoginState() {
        if (!Account.INSTANCE.getLoginStatus()) {
            updateCartCount(0);
            Logger.log("log out");
        } else {
            Logger.log("log in");
            loadCartCount();
        }
    }

    private void loadCartCount() {
        AccountController.getInstance().getCartCount(new ControllerCallback() {
            @Override
            public void onComplete(Object obj, String message) {
                Message msg = Message.obtain();
                msg.what = LOAD_CART_COUNT;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String message) {

            }
        }, Account.INSTANCE.getTokenId());
    }

    /**
     * Child 0 of flexboxLayout is a fixed header and children 1 to 3 are reusable tabs from the
     * layout. Categories beyond the third get newly inflated tabs appended after index 3. The loop
     * runs i from 0 to size inclusive, and i-1 indexes the category list.
     */
    private void bindAccessoryTabs() {
        // After onNewIntent, and only when a tab was selected, the old selection is restyled, the
        // id map is cleared and every inflated tab after the first four children is removed. For
        // example, with 7 children, removeViews(4, 3) drops indices 4 to 6.
        if (hasNewIntent) {
            if (null != selectedTab && null != tabViewIds && null != flexboxLayout) {
                selectedTab.setTextColor(Color.BLACK);
                selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
                selectedTab = null;
                tabViewIds.clear();
                flexboxLayout.removeViews(4, flexboxLayout.getChildCount() - 4);
            }
        }
        // Example with 5 categories: i=0 labels the header, i=1 to 3 fill the built-in tabs with
        // categories 0 to 2, and i=4 and 5 inflate tabs for categories 3 and 4. With no categories
        // the loop is skipped.
        if (page.getAccessories().getCate().size() > 0)
            for (int i = 0; i <= page.getAccessories().getCate().size(); i++) {
                if (i == 0) {
                    TextView textView = (TextView) flexboxLayout.getChildAt(0);
                    textView.setText("配件");
                    applyTabStyle(textView);
                } else if (i < 4) {
                    final TextView tab = (TextView) flexboxLayout.getChildAt(i);
                    tab.setVisibility(View.VISIBLE);
                    tab.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectTab(tab);
                        }
                    });
                    // The first category tab starts as the selected one, styled for the current
                    // theme; every other tab gets the unselected style.
                    if (i == 1 && !cateId.equals("133")) {
                        tab.setTextColor(Color.WHITE);
                        tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
                        selectedTab = tab;
                    } else if (i == 1 && cateId.equals("133")) {
                        tab.setTextColor(Color.RED);
                        tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
                        selectedTab = tab;
                    } else {
                        applyTabStyle(tab);
                    }
                    // This map entry is the id that selectTab later passes to loadSearch.
                    tabViewIds.put(tab, page.getAccessories().getCate().get(i - 1).getProductId());
                } else {
                    FrameLayout textView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.flex_box_layout, null);
                    final TextView tab = (TextView) textView.findViewById(R.id.textview);
                    applyTabStyle(tab);
                    tab.setText(page.getAccessories().getCate().get(i - 1).getProductName());
                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectTab(tab);
                        }
                    });
                    tabViewIds.put(tab, page.getAccessories().getCate().get(i - 1).getProductId());
                    flexboxLayout.addView(textView);
                }
            }
        // Hides built-in tabs that have no category: 2 categories hides child 3, and 0 categories
        // hides children 1 to 3.
        for (int i = page.getAccessories().getCate().size() + 1; i < 4; i++) {
            flexboxLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the already selected tab does nothing. Otherwise the new tab takes the selected
     * style, the old one reverts, and products are reloaded by searching the new tab's mapped id.
     */
    private void selectTab(TextView tab) {
        if (tab != selectedTab) {
            if (cateId.equals("133")) {
                tab.setTextColor(getResources().getColor(R.color.red_de634f));
                tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
                selectedTab.setTextColor(Color.WHITE);
                selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
                selectedTab = tab;
            } else {
                tab.setTextColor(Color.WHITE);
                tab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
                selectedTab.setTextColor(Color.BLACK);
                selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
                selectedTab = tab;
            }
            loadSearch(tabViewIds.get(tab));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cateId must be read before initViews because applyTheme calls cateId.equals, so the
        // launching intent must carry cate_id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dradaria.loginstate.change");
        filter.addAction("action_refresh_cart_count");
        registerReceiver(refreshReceiver, filter);
        cateId = getIntent().getStringExtra("cate_id");
        initViews();
        loadPage();
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed and tabViewIds is set to null, so any callback that arrives
        // later is dropped by the handler instead of touching views.
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        tabViewIds.clear();
        tabViewIds = null;
        flexboxLayout.removeAllViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a new category: scroll to the top, restyle for the new cateId,
        // flag the tab reset, then reload. The page result then rebuilds the tabs and products.
        cateId = intent.getStringExtra("cate_id");
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        applyTheme();
        hasNewIntent = true;
        loadPage();
    }

    /**
     * Switches header, footer, background and empty-text styling between the light palette and the
     * dark "133" palette, including a different footer mode, logo and header icons.
     */
    public void applyTheme() {
        if (!cateId.equals("133")) {
            footView.setParam(FootStyle.footerMenu, R.color.common_main_black, R.color.ark_color_gray_light);
            footView.setNormal();
            activityBg.setBackgroundColor(getResources().getColor(R.color.f0f0f0));
            mainHead.setBackgroundColor(getResources().getColor(R.color.white));
            headMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_black));
            headLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
            headCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_black));
            noProductView.setTextColor(getResources().getColor(R.color.common_main_black));
        } else {
            footView.setParam(FootStyle.footerMenu, R.color.white, R.color.black_1f1f1f);
            footView.setRedMagic();
            activityBg.setBackgroundColor(getResources().getColor(R.color.black_theme));
            mainHead.setBackgroundColor(getResources().getColor(R.color.black_1f1f1f));
            headMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_white));
            headLogo.setImageDrawable(getResources().getDrawable(R.drawable.red_magic_logo));
            headCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_white));
            noProductView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // The menu icon opens a MenuDialogFragment and the cart icon opens CartActivity; other ids
        // fall through with no effect.
        switch (v.getId()) {
            case R.id.head_menu:
                new MenuDialogFragment().show(getFragmentManager(), "FullDialogFragment");
                break;
            case R.id.head_cart:
                Intent intent = new Intent(this, CartActivity.class);
                startActivity(intent);
                break;
        }
    }
}
