/*
 * A vertical overlay with three states: a rotating loading image, a failure view with a message
 * and a refresh button, and an error view with the fixed no-content icon and no refresh.
 * showLoading, hideLoading and the failure methods each reset the animation and the loading flag.
 * onTouchEvent uses that flag to swallow touches only while loading.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

public class LoadingView extends LinearLayout {
    private Context context;
    private LinearLayout rootView;
    private boolean loading;
    private ImageView processImage;
    private TextView failedText;
    private Button refreshButton;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so rootView and setBackground
        // act on this layout.
        rootView = (LinearLayout) inflater.inflate(R.layout.loading_layout, this, true);
        processImage = (ImageView) rootView.findViewById(R.id.process);
        failedText = (TextView) rootView.findViewById(R.id.failed);
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.ns_no_content);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set
        // to its minimum size; a freshly loaded drawable would otherwise have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        failedText.setCompoundDrawables(null, drawable, null, null);
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setLoadingImage(int resouceId) {
        processImage.setImageResource(resouceId);
    }

    public void setFailedImage(int resouceId) {
        // Uses the same bounds step as init, so a replacement icon sits above the failure text at
        // its minimum size.
        Drawable drawable = context.getResources().getDrawable(resouceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        failedText.setCompoundDrawables(null, drawable, null, null);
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
     * 界面开始刷新
     */
    public void showLoading() {
        // Hides the failure text and the refresh button and restarts the rotate animation on each
        // call.
        failedText.setVisibility(GONE);
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        processImage.startAnimation(loadingAnim);
        processImage.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);
        setVisibility(VISIBLE);
        loading = true;
    }

    /**
     * 界面刷新结束
     */
    public void hideLoading() {
        // Clearing the animation before hiding stops the rotation started by showLoading.
        processImage.clearAnimation();
        setVisibility(GONE);
        loading = false;
    }

    public void showFailedView() {
        setVisibility(VISIBLE);
        processImage.clearAnimation();
        processImage.setVisibility(GONE);
        failedText.setVisibility(VISIBLE);
        refreshButton.setVisibility(VISIBLE);
        loading = false;
    }

    /**
     * Keeps the refresh button visible and the current icon, unlike showErrorWithIcon.
     */
    public void showErrorMessage(String message) {
        showFailedView();
        failedText.setText(message);
        loading = false;
    }

    /**
     * 是否正在刷新
     */
    public boolean isLoading() {
        return loading;
    }

    public void showErrorWithIcon(String message) {
        showFailedView();
        // Replaces any icon set by setFailedImage with the no-content icon at its intrinsic
        // bounds, and removes the refresh button so no retry is offered.
        failedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
        failedText.setText(message);
        refreshButton.setVisibility(GONE);
        loading = false;
    }

    public void showErrorWithIcon(int resouceId) {
        showErrorWithIcon(AppContext.getAppContext().getString(resouceId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLoading()) {
            return false;
        }
        return true;
    }

    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

}
