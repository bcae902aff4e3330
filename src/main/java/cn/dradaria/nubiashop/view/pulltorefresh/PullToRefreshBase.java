/*
 * Wraps a scrollable view made by a subclass with a header and a footer, and turns vertical pulls
 * past either end into refresh requests. startDragIfPulled decides whether a move starts a pull.
 * pullEvent turns finger distance into a scroll of this container and into pull states. setState
 * updates the loading views, the scroll position and the listeners. mode says which ends may pull,
 * and currentMode records the end of the pull under way, which picks the loading view and the
 * listener method. While REFRESHING, every touch passes to the content until onRefreshComplete
 * returns to RESET.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;

/**
 * A vertical container that holds a scrollable view between a header and a footer. The header
 * and footer sit outside the visible area (negative padding); pulling past the start or the end
 * of the content scrolls this container to show them, and releasing beyond their height starts
 * a refresh that lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** A pull moves the header by a part of the finger's distance. */
    private static final float FRICTION = 2.0f;

    /**
     * DISABLED shows neither loading view; BOTH shows both.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * A pull goes from RESET to PULL_TO_REFRESH, may switch back and forth with
     * RELEASE_TO_REFRESH, and on release becomes REFRESHING or RESET.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Only vertical pulls are made here. */
    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    protected T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height of each loading view. It is also the scroll distance that divides pull from release,
     * and the scroll held during a refresh.
     */
    private int loadingSize;

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Always a single end: only PULL_FROM_START or PULL_FROM_END is ever stored, never BOTH or
     * DISABLED.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener2<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    private final int touchSlop;
    /**
     * initialY is where the pull began; pullEvent measures from it to lastY.
     */
    private float initialY;
    private float lastY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_loading_height);

        // This runs inside this constructor, before the subclass's own field initializers, so the
        // subclass method cannot rely on them.
        refreshableView = createRefreshableView(context, attrs);

        headerLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label);
        footerLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label);
        // The super call adds the views to this container itself, skipping the override below that
        // would forward them into the content. The content has height 0 and weight 1, so it fills
        // the space left between header and footer.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        // Applies the starting mode, which hides the footer.
        updateUIForMode();
    }

    /** Children declared inside this view in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Subclasses report whether the content is at its top or bottom, where a pull may begin.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        // Setting the same mode does nothing; a new one redoes padding and visibility and scrolls
        // back to rest.
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Ignored unless a refresh is running; RESET scrolls back and restores both labels.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Hides the header and footer above and below the content; a disabled end takes no room. */
    private void updateUIForMode() {
        headerLayout.setVisibility(mode.showHeader() ? View.VISIBLE : View.GONE);
        footerLayout.setVisibility(mode.showFooter() ? View.VISIBLE : View.GONE);
        // A negative top padding of loadingSize puts the header just above the visible top; with
        // 100 px it sits from -100 to 0. The footer sits below the bottom in the same way.
        setPadding(0, mode.showHeader() ? -loadingSize : 0, 0, mode.showFooter() ? -loadingSize : 0);
        if (mode != Mode.BOTH && mode != Mode.DISABLED) {
            currentMode = mode;
        }
        // Drops any part of a loading view still scrolled into sight.
        scrollTo(0, 0);
    }

    /**
     * Used only at finger down in onTouchEvent, to decide whether to take the gesture.
     */
    private boolean isReadyForPull() {
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, touches are never taken, so the content scrolls freely.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The end of a gesture clears the drag before the next one.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = lastY = event.getY();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !beingDragged) {
            startDragIfPulled(event.getY());
        }
        // Returning true takes the rest of the gesture away from the content.
        return beingDragged;
    }

    /** A move past the touch slop away from a reachable end starts a pull from that end. */
    private void startDragIfPulled(float y) {
        // lastY stays at the down point until a drag starts, so the slop is checked against the
        // whole move since the finger went down.
        float diff = y - lastY;
        if (Math.abs(diff) > touchSlop) {
            // A downward move opens the header only if the content is at its start; an upward move
            // opens the footer only if it is at its end. initialY restarts here, so the slop
            // distance is not counted in the pull.
            if (mode.showHeader() && diff >= 1f && isReadyForPullStart()) {
                initialY = lastY = y;
                beingDragged = true;
                currentMode = Mode.PULL_FROM_START;
            } else if (mode.showFooter() && diff <= -1f && isReadyForPullEnd()) {
                initialY = lastY = y;
                beingDragged = true;
                currentMode = Mode.PULL_FROM_END;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is taken only if an allowed end is ready; returning false means this
                // view gets no more of it.
                if (isReadyForPull()) {
                    initialY = lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here when this view received the gesture itself.
                if (!beingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Refresh starts only if the last state was RELEASE_TO_REFRESH and a listener
                    // exists; otherwise RESET scrolls back.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Moves the header or footer with the finger and switches between pull and release. */
    private void pullEvent() {
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            // Moving away from the active end counts only half, and moving the other way is
            // clamped to 0. A finger 300 px down from a start pull gives -300 / 2 = -150, so the
            // header shows; a footer pull gives positive scrolls.
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        if (scroll != 0) {
            // With loadingSize 100, a scroll of 80 gives PULL_TO_REFRESH, 150 then gives
            // RELEASE_TO_REFRESH, and 90 goes back. From RESET the state reaches
            // RELEASE_TO_REFRESH only through PULL_TO_REFRESH.
            if (state != State.PULL_TO_REFRESH && loadingSize >= Math.abs(scroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && loadingSize < Math.abs(scroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State state) {
        this.state = state;
        // The loading view at the end being pulled.
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (state) {
            case RESET:
                // Both are reset, since either may have been changed by an earlier pull.
                headerLayout.reset();
                footerLayout.reset();
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                // Holds the active loading view fully in view for as long as the refresh runs.
                scrollTo(0, currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize);
                if (onRefreshListener != null) {
                    if (currentMode == Mode.PULL_FROM_END) {
                        onRefreshListener.onPullUpToRefresh(this);
                    } else {
                        onRefreshListener.onPullDownToRefresh(this);
                    }
                }
                break;
        }
        // Told after every state change, with the new state and the end pulled.
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, this.state, currentMode);
        }
    }

    /** The header or footer: a spinner beside a label that follows the pull state. */
    static class LoadingLayout extends LinearLayout {
        private final ProgressBar progressBar;
        private final TextView label;
        private final CharSequence pullLabel;

        LoadingLayout(Context context, int pullLabelRes) {
            super(context);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            int size = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_progress_size);
            addView(progressBar, new LinearLayout.LayoutParams(size, size));
            label = new TextView(context);
            label.setTextColor(getResources().getColor(R.color.pull_to_refresh_text));
            addView(label);
            pullLabel = context.getString(pullLabelRes);
            reset();
        }

        void reset() {
            // INVISIBLE keeps the spinner's space, so the label does not move when it appears.
            progressBar.setVisibility(View.INVISIBLE);
            label.setText(pullLabel);
        }

        /**
         * Restores the pull text, for example when the finger moves back from the release
         * distance.
         */
        void pullToRefresh() {
            label.setText(pullLabel);
        }

        void releaseToRefresh() {
            label.setText(R.string.pull_to_refresh_release_label);
        }

        void refreshing() {
            progressBar.setVisibility(View.VISIBLE);
            label.setText(R.string.pull_to_refresh_refreshing_label);
        }
    }
}
