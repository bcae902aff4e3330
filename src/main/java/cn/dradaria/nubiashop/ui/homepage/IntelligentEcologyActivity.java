/*
 * Shows a category browsing page that fetches one ecology payload through ApiController and turns
 * it into a banner list, a category label, a content product grid and a recommended product grid.
 * Request callbacks run off to WeakHandler as message codes 1 (full load), 2 (error) and 3
 * (content-only reload), and the handler then updates the views. The category label, sort buttons
 * and price popup share the cateId, sortType and loadContentOnly fields. Each of them changes
 * those fields and then calls loadData again. Two popups list the category and price-order
 * choices, and each popup flips its arrow icon when it opens and again when it is dismissed.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.adapter.AggregateAdapter;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.main.IntelligentEcology;
import cn.dradaria.nubiashop.gson.main.Product;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 智能生态产品首页
 */
public class IntelligentEcologyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LoadingView loadingView;

    private RecyclerView phoneImageRecycler;

    private GridLayout ecologyProductGrid;

    private TextView noProductText;

    private GridLayout recommendProductGrid;

    private TextView noRecommendText;

    /**
     * Receives the request results so that every view change happens in handleMessage; onDestroy
     * clears its queue.
     */
    private WeakHandler uiHandler;

    private TextView typeText;

    private TextView recommendText;

    private TextView newProductText;

    private TextView priceText;

    private AggregateAdapter aggregateAdapter;

    private PopupWindow typePopup;

    /**
     * Tracks which arrow icon the category label shows next; toggleTypeArrow flips it on each
     * call, so opening and then dismissing the popup returns it to its start value.
     */
    private boolean typeArrowFlipped = false;

    private boolean priceArrowFlipped = false;

    private PopupWindow pricePopup;

    private HeadView headView;

    private ImageView menuIcon;

    private ImageView cartIcon;

    private ImageView logoIcon;

    private ScrollView contentScroll;

    /**
     * The last full payload; category clicks and the content-only reload read and change its
     * lists, so it must stay the object that was loaded first.
     */
    private IntelligentEcology ecology;

    /**
     * Category id sent with each request, kept as a string; a popup click sets it from the chosen
     * entry's numeric id plus an empty string, for example id 12 becomes "12".
     */
    private String cateId = "0";

    /**
     * Sort order sent with each request, set by onClick: "1" recommended, "2" new products, "3"
     * price low to high, "4" price high to low.
     */
    private String sortType = "1";

    /**
     * Read when the callback fires, not when the request is made, and it picks message 3 over
     * message 1; nothing in this class sets it back to false after a sort or category click sets
     * it.
     */
    private boolean loadContentOnly = false;

    /**
     * Views have to exist before loadData, because the handler writes results straight into the
     * fields that initViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_ecology);
        initViews();
        loadData();
    }

    private void initViews() {
        uiHandler = new WeakHandler(getMainLooper(), this);
        loadingView = (LoadingView)findViewById(R.id.loading);
        contentScroll = (ScrollView)findViewById(R.id.sv_content);
        phoneImageRecycler = (RecyclerView)findViewById(R.id.ecology_phone_image);
        phoneImageRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no items; handler case 1 hands it the flattened image list from the payload.
        aggregateAdapter = new AggregateAdapter(this, null, "position_intelligence_banner");
        phoneImageRecycler.setAdapter(aggregateAdapter);
        ecologyProductGrid = (GridLayout)findViewById(R.id.ecology_product_item);
        noProductText = (TextView)findViewById(R.id.no_product);
        recommendProductGrid = (GridLayout)findViewById(R.id.recommend_product_item);
        noRecommendText = (TextView)findViewById(R.id.no_recommend_product);

        typeText = (TextView)findViewById(R.id.type);
        typeText.setOnClickListener(this);
        recommendText = (TextView)findViewById(R.id.tv_recommend);
        recommendText.setOnClickListener(this);
        newProductText = (TextView)findViewById(R.id.new_product);
        newProductText.setOnClickListener(this);
        priceText = (TextView)findViewById(R.id.tv_price);
        priceText.setOnClickListener(this);

        headView = (HeadView)findViewById(R.id.main_head);
        menuIcon = (ImageView)findViewById(R.id.head_menu);
        cartIcon = (ImageView)findViewById(R.id.head_cart);
        logoIcon = (ImageView)findViewById(R.id.head_logo);
        // Restyles the shared header for this page with a dark background, white menu and cart
        // icons and a page-specific logo.
        headView.setBackground(getResources().getColor(R.color.black_1f1f1f));
        menuIcon.setImageDrawable(getResources().getDrawable(R.drawable.menu_white));
        cartIcon.setImageDrawable(getResources().getDrawable(R.drawable.cart_white));
        logoIcon.setImageDrawable(getResources().getDrawable(R.drawable.logo_intelligent));
    }

    /**
     * Shows the loading view and then issues the request with the current cateId, loadContentOnly
     * and sortType; the result only reaches the screen through uiHandler messages.
     */
    private void loadData() {
        loadingView.showLoading();
        ApiController.getInstance().requestIntelligentEcology(new RequestCallback() {
            @Override
            public void onComplete(Object result, String rawData) {
                // A reload after a sort or category change passes the raw result on as message 3
                // and leaves the stored ecology object unchanged.
                if (loadContentOnly) {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = result;
                    uiHandler.sendMessage(message);
                } else {
                    // The full load replaces the stored payload. It then builds the banner list by
                    // clearing imageList and appending every exhibit's items in order, so repeated
                    // loads do not pile up duplicates.
                    ecology = (IntelligentEcology)result;
                    if (ecology != null && ecology.getExhibitInfo() != null
                        && ecology.getExhibitInfo().size() > 0) {
                        // When exhibitInfo is null or empty this is skipped, and imageList keeps
                        // whatever the payload delivered.
                        ecology.getImageList().clear();
                        for (int i = 0; i < ecology.getExhibitInfo().size(); i++) {
                            ecology.getImageList().addAll(ecology.getExhibitInfo().get(i).getExhibitItems());
                        }
                    }
                    // Message 1 carries no object; the handler reads the activity's ecology field
                    // instead.
                    Message message = Message.obtain();
                    message.what = 1;
                    uiHandler.sendMessage(message);
                }

            }

            @Override
            public void onError(AppException error, String description) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = error.getDescription();
                uiHandler.sendMessage(message);
            }

        }, cateId, loadContentOnly, sortType);

    }

    /**
     * Handles both the sort buttons on the page and the two price choices inside the price popup,
     * because showPricePopup registers this activity as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The arrow flips only when categories exist, which matches showTypePopup showing
            // nothing otherwise; the popup's dismiss listener then flips it back.
            case R.id.type:
                if (ecology != null && ecology.getCateAcc() != null
                    && ecology.getCateAcc().size() > 0) {
                    toggleTypeArrow();
                }
                showTypePopup();
                break;
            // Each direct sort button reloads only the content with its sortType and then marks
            // itself selected: the chosen button gets rudius_434343_35 and the other two get
            // rudius_a9a9a9_35.
            case R.id.new_product:
                sortType = "2";
                loadContentOnly = true;
                loadData();
                recommendText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
                newProductText.setBackground(getDrawable(R.drawable.rudius_434343_35));
                priceText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));

                break;
            case R.id.tv_recommend:
                sortType = "1";
                loadContentOnly = true;
                loadData();
                recommendText.setBackground(getDrawable(R.drawable.rudius_434343_35));
                newProductText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
                priceText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
                break;
            // Price only highlights its button and opens the popup here; a reload happens only
            // when one of the popup's two items is picked.
            case R.id.tv_price:
                recommendText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
                newProductText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
                priceText.setBackground(getDrawable(R.drawable.rudius_434343_35));
                togglePriceArrow();
                showPricePopup();
                break;
            // The price popup items set sortType 3 or 4, reload the content and close the popup;
            // its dismiss listener then flips the price arrow back.
            case R.id.low_to_high:
                sortType = "3";
                loadContentOnly = true;
                loadData();
                if (pricePopup != null) {
                    pricePopup.dismiss();
                }
                break;
            case R.id.high_to_low:
                sortType = "4";
                loadContentOnly = true;
                loadData();
                if (pricePopup != null) {
                    pricePopup.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one cate_product cell for each product into the given grid. Each cell gets a badge,
     * image, name, selling point, price and an optional member price, plus a click that opens the
     * product page and logs a statistics event tagged with positionId.
     */
    private void renderProducts(List<Product> products, GridLayout container, final String positionId) {
        // Old cells are removed first so a reload replaces the grid instead of adding to it; an
        // empty product list leaves the grid empty.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }

        for (int i = 0; i < products.size(); i++) {
            final Product product = products.get(i);
            // The index stored here is the attr_index value reported when the cell is clicked, so
            // it is counted from zero within this grid.
            product.setPosition(i);
            View productView = LayoutInflater.from(this).inflate(R.layout.cate_product, null);
            RelativeLayout layout = (RelativeLayout)productView.findViewById(R.id.recommend);
            ImageView hotPicture = (ImageView)productView.findViewById(R.id.hot_picture);
            TextView hotText = (TextView)productView.findViewById(R.id.hot_text);
            ImageView recommendPicture = (ImageView)productView.findViewById(R.id.recommend_picture);
            TextView recommendName = (TextView)productView.findViewById(R.id.recommend_name);
            TextView productPoint = (TextView)productView.findViewById(R.id.product_point);
            TextView recommendPrice = (TextView)productView.findViewById(R.id.recommend_price);
            TextView memberPrice = (TextView)productView.findViewById(R.id.member_price);
            TextView memberName = (TextView)productView.findViewById(R.id.member_name);

            // The badge shows only when both its text and its colour string are non-empty; the
            // colour goes through Color.parseColor, so it has to be a format that method accepts,
            // such as "#FF0000".
            if (!TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText())
                && !TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
                hotText.setText(product.getSalePoint().getBlackImageIcon().getText());
                hotText.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
                hotText.setVisibility(View.VISIBLE);
            } else {
                hotText.setVisibility(View.GONE);
            }

            //推荐图片
            NeoImageLoader.getInstance().displayImage(product.getImage(), recommendPicture,
                CommonUtils.getImageOptions(AppContext.getAppContext()),null);

            // The display name joins the product name and colour name with a space, for example
            // "Phone" and "Black" become "Phone Black".
            recommendName.setText(product.getProductName() + " " + product.getColorName());
            productPoint.setVisibility(View.VISIBLE);
            productPoint.setText(product.getProductPoint());

            layout.setBackgroundColor(getResources().getColor(R.color.white));
            recommendName.setTextColor(getResources().getColor(R.color.common_main_black));
            memberPrice.setTextColor(getResources().getColor(R.color.common_main_black));
            recommendPrice.setText("¥" + product.getPrice());
            // The member price and its rank label are hidden when there is no member price or its
            // status is 0; otherwise the label reads the rank name followed by 价.
            if (product.getMemberPrice() == null || product.getMemberPrice().getStatus() == 0) {
                memberPrice.setVisibility(View.GONE);
                memberName.setVisibility(View.GONE);
            } else {
                memberPrice.setText("¥" + product.getMemberPrice().getPrice());
                memberName.setText(product.getMemberPrice().getRankname() + "价");
                memberName.setVisibility(View.VISIBLE);
                memberPrice.setVisibility(View.VISIBLE);
            }

            //跳转到商品详情
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product link in WebActivity with the product-detail title, then
                    // records evt_exhibit_click with this page's view name, the grid's position id
                    // and the cell index.
                    Intent intent =
                        new Intent(IntelligentEcologyActivity.this, WebActivity.class);
                    intent.putExtra("title", AppContext.getAppContext().getString(R.string.product_detail));
                    intent.putExtra("load_url", product.getLink());
                    startActivity(intent);

                    // 商品点击
                    HashMap<String, String> attrs = new HashMap<String, String>();
                    attrs.put("attr_view", "intelligence");
                    attrs.put("attr_position_id", positionId);
                    attrs.put("attr_index", product.getPosition() + "");
                    StatisticsEvent.statisticesOnEvent(getApplicationContext(), "evt_exhibit_click", attrs);
                }
            });
            // Undefined start positions with weight 1 on both axes let the grid place cells in
            // order and share the spare space equally among them.
            GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            GridLayout.LayoutParams itemParams = new GridLayout.LayoutParams(columnSpec, rowSpec);

            // Index parity picks the margins: index 0 or 2 gets 45 on the left and 6 elsewhere,
            // while index 1 or 3 gets 45 on the right, which leaves wider outer gutters on
            // alternating cells.
            if (i % 2 == 0) {
                itemParams.setMargins(45, 6, 6, 6);
            } else {
                itemParams.setMargins(6, 6, 45, 6);
            }
            container.addView(productView, itemParams);
        }
    }

    /**
     * Sets ns_down_arrow when the flag is false and ns_pull_arrow when it is true, then inverts
     * the flag. Bounds must be set because setCompoundDrawables draws nothing without them.
     */
    private void toggleTypeArrow() {
        Drawable typeArrow;
        if (typeArrowFlipped) {
            typeArrow = getDrawable(R.drawable.ns_pull_arrow);
        } else {
            typeArrow = getDrawable(R.drawable.ns_down_arrow);
        }
        typeArrow.setBounds(0, 0, typeArrow.getMinimumWidth(), typeArrow.getMinimumHeight());
        typeText.setCompoundDrawables(null, null, typeArrow, null);
        // Inverting after each call means two calls, one on open and one on dismiss, leave the
        // icon as it started.
        typeArrowFlipped = !typeArrowFlipped;
    }

    /**
     * Works like toggleTypeArrow for the price label, with its own flag, so the two arrows never
     * affect each other.
     */
    private void togglePriceArrow() {
        Drawable priceArrow;
        if (priceArrowFlipped) {
            priceArrow = getDrawable(R.drawable.ns_pull_arrow);
        } else {
            priceArrow = getDrawable(R.drawable.ns_down_arrow);
        }
        priceArrow.setBounds(0, 0, priceArrow.getMinimumWidth(), priceArrow.getMinimumHeight());
        priceText.setCompoundDrawables(null, null, priceArrow, null);
        priceArrowFlipped = !priceArrowFlipped;
    }

    /**
     * Turns the request results into view updates. It holds the activity only through a weak
     * reference and does nothing once that reference is cleared, so a queued message cannot keep a
     * finished activity alive.
     */
    private static class WeakHandler extends android.os.Handler {
        WeakReference<IntelligentEcologyActivity> activityRef;

        /**
         * The looper argument is not passed to the superclass, so the handler uses the looper of
         * the thread that builds it, which here is onCreate's thread.
         */
        public WeakHandler(Looper mainLooper, IntelligentEcologyActivity activity) {
            activityRef = new WeakReference<IntelligentEcologyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IntelligentEcologyActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Full load: hides loading, shows the content and fills the category label,
                    // the banner adapter and both product grids. A grid is swapped for its
                    // empty-state text when its list is null or empty.
                    case 1:
                        activity.loadingView.hideLoading();
                        activity.contentScroll.setVisibility(View.VISIBLE);
                        if (activity.ecology != null && activity.ecology.getCateAcc() != null
                            && activity.ecology.getCateAcc().size() > 0) {
                            for (int i = 0; i < activity.ecology
                                .getCateAcc().size(); i++) {
                                // The label takes the name of the entry whose id is 0, which
                                // matches the default cateId "0"; if several entries have id 0,
                                // the last one wins.
                                if (activity.ecology.getCateAcc().get(i).getCateId() == 0) {
                                    activity.typeText.setText(activity.ecology.getCateAcc()
                                        .get(i).getCateName());
                                }
                            }
                        }
                        if (activity.ecology != null) {
                            activity.aggregateAdapter.setItems(activity.ecology.getImageList());
                        }
                        if (activity.ecology != null && activity.ecology.getContent() != null
                            && activity.ecology.getContent().size() > 0) {
                            activity.noProductText.setVisibility(View.GONE);
                            activity.ecologyProductGrid.setVisibility(View.VISIBLE);
                            activity.renderProducts(activity.ecology.getContent(),
                                activity.ecologyProductGrid, "position_intelligence_content");
                        } else {
                            activity.noProductText.setVisibility(View.VISIBLE);
                            activity.ecologyProductGrid.setVisibility(View.GONE);
                        }

                        if (activity.ecology != null && activity.ecology.getRecommend() != null
                            && activity.ecology.getRecommend().size() > 0) {
                            activity.noRecommendText.setVisibility(View.GONE);
                            activity.recommendProductGrid.setVisibility(View.VISIBLE);
                            activity.renderProducts(activity.ecology.getRecommend(),
                                activity.recommendProductGrid, "position_intelligence_recommend");
                        } else {
                            activity.noRecommendText.setVisibility(View.VISIBLE);
                            activity.recommendProductGrid.setVisibility(View.GONE);
                        }
                        break;

                    // The cast is guarded so that a non-string object falls back to the fixed
                    // network-failure text; a null object casts fine and is passed on as null.
                    case 2:
                        String errorMsg;
                        try {
                            errorMsg = (String)msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = "网络异常，加载失败";
                        }
                        activity.loadingView.showErrorMessage(errorMsg);
                        break;

                    // Content-only reload: renders the new content list and copies it into the
                    // stored payload, so later category clicks see the current content. An empty
                    // result shows the no-product text and keeps the stored list as it was.
                    case 3:
                        activity.loadingView.hideLoading();
                        IntelligentEcology ecology = (IntelligentEcology)msg.obj;
                        if (ecology != null && ecology.getContent() != null
                            && ecology.getContent().size() > 0) {
                            // The copy is skipped when no full load has stored a payload with
                            // content, but the grid is still rendered from the new result.
                            if (activity.ecology != null && activity.ecology.getContent() != null) {
                                activity.ecology.getContent().clear();
                                activity.ecology.getContent().addAll(ecology.getContent());
                            }
                            activity.noProductText.setVisibility(View.GONE);
                            activity.ecologyProductGrid.setVisibility(View.VISIBLE);
                            activity.renderProducts(ecology.getContent(),
                                activity.ecologyProductGrid, "position_intelligence_content");
                        } else {
                            activity.noProductText.setVisibility(View.VISIBLE);
                            activity.ecologyProductGrid.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        }

    }

    /**
     * Builds a new popup on every call, with one fixed-size, ellipsized TextView for each
     * category. It shows nothing when there are no categories, so it must stay consistent with the
     * guard in onClick or the arrow state will drift.
     */
    public void showTypePopup() {
        final LinearLayout typeSortContainer;
        if (ecology != null && ecology.getCateAcc() != null
            && ecology.getCateAcc().size() > 0) {
            View typeSortView = LayoutInflater.from(this).inflate(R.layout.popwindow_type_sort, null, false);
            typeSortContainer = (LinearLayout)typeSortView.findViewById(R.id.type_sort);
            // The true focusable flag lets the popup take touches and the back key, which together
            // with the transparent background lets an outside tap dismiss it.
            typePopup = new PopupWindow(typeSortView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

            typePopup.setTouchable(true);
            // Dismissing the popup, whether by a choice or by an outside tap, flips the arrow
            // back.
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    toggleTypeArrow();
                }
            });

            // The category list index must equal the child index, because the click handler maps
            // the tapped view back to a category by its position in this container.
            typeSortContainer.removeAllViews();
            final int k = ecology.getCateAcc().size();
            for (int i = 0; i < k; i++) {
                String type = ecology.getCateAcc().get(i).getCateName();
                final TextView tv = new TextView(this);
                // 设置宽、高
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutParams.setMargins(CommonUtils.dpToPx(getApplicationContext(), 10),
                    0, 0, 0);
                tv.setWidth(CommonUtils.dpToPx(getApplicationContext(), 100));
                tv.setHeight(CommonUtils.dpToPx(getApplicationContext(), 40));
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tv.setText(type);
                tv.setTextColor(Color.BLACK);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finds the tapped view's index and uses it to set the label, cateId and
                        // content-only mode before reloading; the dismiss below runs even if no
                        // child matches.
                        for (int j = 0; j < typeSortContainer.getChildCount(); j++) {
                            if (v == (TextView)typeSortContainer.getChildAt(j)) {
                                typeText.setText(ecology.getCateAcc().get(j).getCateName());
                                cateId = ecology.getCateAcc()
                                    .get(j).getCateId() + "";
                                loadContentOnly = true;
                                loadData();
                            }
                        }
                        typePopup.dismiss();
                    }
                });
                tv.setLayoutParams(mLayoutParams);
                typeSortContainer.addView(tv);
            }
            // 需要设置一下此参数，点击外边可消失
            typePopup.setBackgroundDrawable(new ColorDrawable(0));
            // 显示窗口
            typePopup.showAsDropDown(typeText, 0,
                -CommonUtils.dpToPx(getApplicationContext(), 2));
        }

    }

    /**
     * Builds a fresh price popup on each call and shows it shifted 36dp left and 7dp down from the
     * price label. Its two items send clicks to this activity's onClick, which sets sortType 3 or
     * 4.
     */
    public void showPricePopup() {
        // 利用layoutInflater获得View
        View typePriceSortView =
            LayoutInflater.from(this).inflate(R.layout.popwindow_price_sort, null, false);
        TextView lowToHigh = (TextView)typePriceSortView.findViewById(R.id.low_to_high);
        TextView highToLow = (TextView)typePriceSortView.findViewById(R.id.high_to_low);
        typePriceSortView.measure(0, 0);

        // 参数为：1.弹出View 2.宽度 3.高度
        pricePopup =
            new PopupWindow(typePriceSortView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pricePopup.setTouchable(true);
        // onClick flips the price arrow before the popup opens, and this listener flips it back on
        // any dismiss.
        pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                togglePriceArrow();
            }
        });

        lowToHigh.setOnClickListener(this);
        highToLow.setOnClickListener(this);
        pricePopup.setBackgroundDrawable(new ColorDrawable(0));
        // 显示窗口
        pricePopup.showAsDropDown(priceText, -CommonUtils.dpToPx(getApplicationContext(), 36),
            CommonUtils.dpToPx(getApplicationContext(), 7));
    }

    /**
     * Removes every pending message and callback with a null token, so a result that arrives late
     * finds nothing queued to touch views that have been torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same page tag as the attr_view value sent with the product click statistics.
     */
    @Override
    public String getPageName() {
        return "intelligence";
    }
}
