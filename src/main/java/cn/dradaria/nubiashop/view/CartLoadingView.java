/*
 * A vertical overlay for the cart that switches between a rotating loading image, a failure state
 * with a refresh button, and an error message with a fixed icon. A loading flag decides whether it
 * swallows touches. It can also offer a recommendation list with a button back to MainActivity.
 * The list's visibility then follows type-5 EventInfo posts from the event bus, which this view
 * listens to while attached to a window.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.CartRecommendAdapter;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.NetworkUtils;

public class CartLoadingView extends LinearLayout {
    private Context context;
    private LinearLayout rootView, loadingContainer;
    private boolean loading;
    private ImageView processImage;
    private TextView failedText;
    private Button refreshButton, toHomeButton;
    private LinearLayout recommendTitle;
    private ListView recommendList;
    private CartRecommendAdapter recommendAdapter;
    private boolean recommendHidden = true;

    public CartLoadingView(Context context) {
        super(context);
        init(context);
    }

    public CartLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CartLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Registered at construction so onEventMainThread receives EventInfo posts; the view
        // leaves the bus when it leaves its window, and comes back with it.
        EventBusHelper.register(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root passed in. So rootView is this view
        // itself, and the layout's children are added to it.
        rootView = (LinearLayout) inflater.inflate(R.layout.loading_cart_layout, this, true);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.loadingds);
        processImage = (ImageView) rootView.findViewById(R.id.process);
        failedText = (TextView) rootView.findViewById(R.id.failed);
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        toHomeButton = (Button) rootView.findViewById(R.id.to_home);
        recommendTitle = (LinearLayout) rootView.findViewById(R.id.recommend_title);
        recommendList = (ListView) rootView.findViewById(R.id.cart_recommend);
        setOrientation(LinearLayout.VERTICAL);
    }


    public void setLoadingImage(int resouceId) {
        processImage.setImageResource(resouceId);
    }

    public void setFailedImage(int resouceId) {
        failedText.setCompoundDrawablesWithIntrinsicBounds(0, resouceId, 0, 0);
    }

    public void setRefreshClick(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setText(int resouceId) {
        failedText.setText(resouceId);
    }

    public void setText(String text) {
        failedText.setText(text);
    }

    /**
     * Hides the failure text, the recommendation title and the home button, then starts the rotate
     * animation. The recommendation list itself keeps whatever visibility it had.
     */
    public void showLoading() {
        failedText.setVisibility(GONE);
        recommendTitle.setVisibility(GONE);
        toHomeButton.setVisibility(GONE);
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        processImage.startAnimation(loadingAnim);
        processImage.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);
        setVisibility(VISIBLE);
        loading = true;
    }

    public void hideLoading() {
        // Stops the rotation started by showLoading before collapsing the whole view to GONE.
        processImage.clearAnimation();
        setVisibility(GONE);
        loading = false;
    }

    /**
     * Leaves the recommendation views untouched, so a list shown earlier stays visible under the
     * failure text.
     */
    public void showFailedView() {
        setVisibility(VISIBLE);
        processImage.clearAnimation();
        processImage.setVisibility(GONE);
        failedText.setVisibility(VISIBLE);
        refreshButton.setVisibility(VISIBLE);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Works like the failure view but uses the fixed no-content icon and removes the refresh
     * button, so no retry is offered here.
     */
    public void showErrorMessage(String message) {
        showFailedView();
        failedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
        failedText.setText(message);
        refreshButton.setVisibility(GONE);
        loading = false;
    }

    public void showErrorMessage(int resouceId) {
        showErrorMessage(AppContext.getAppContext().getString(resouceId));
    }

    /**
     * Touches are consumed only while loading, which blocks the screen underneath. Otherwise they
     * fall through to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLoading()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    /**
     * A type-5 event carries an Integer visibility. VISIBLE shows both the title and the list; any
     * other value, INVISIBLE included, collapses both to GONE. Other event types are ignored.
     */
    public void onEventMainThread(EventInfo e) {
        switch (e.getType()) {
            case 5:
                int visibility = (Integer) e.getObject();
                if (visibility == View.VISIBLE) {
                    recommendTitle.setVisibility(visibility);
                    recommendList.setVisibility(visibility);
                } else {
                    recommendTitle.setVisibility(GONE);
                    recommendList.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置背景图
     */
    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    /**
     * 设置购物车中是否显示推荐
     */
    public void setCartRecommend(boolean enableRecommend) {
        // Enabling does nothing without a network connection. With one, it shows the home button,
        // which opens MainActivity with the action continue_buy. It also attaches a fresh
        // CartRecommendAdapter on each call and asks it to load recommendations. The title and
        // list appear only when a type-5 event says so.
        if (enableRecommend) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                recommendHidden = false;
                toHomeButton.setVisibility(VISIBLE);
                toHomeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.setAction("continue_buy");
                        context.startActivity(intent);
                    }
                });
                recommendAdapter = new CartRecommendAdapter(context);
                recommendList.setAdapter(recommendAdapter);
                recommendAdapter.getCartRecommend();
            }
        } else {
            // Disabling hides the button, the title and the list at once, whatever the network
            // state.
            recommendHidden = true;
            toHomeButton.setVisibility(GONE);
            recommendTitle.setVisibility(GONE);
            recommendList.setVisibility(GONE);
        }
    }
}
