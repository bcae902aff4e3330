/*
 * A header bar view with menu, logo and cart buttons. Each instance is recorded as a weak
 * reference in a static list shared by all instances, and each init registers one static receiver
 * for "action_refresh_cart_count" on the Application. Taps open SearchActivity from the menu,
 * MainActivity from the logo and WebActivity at the session's cart URL from the cart; the logo and
 * cart taps also report a "click_home" or "click_cart" statistics event. setCartTab shows or hides
 * a count badge, and the receiver reads the broadcast count and logs, for each recorded instance,
 * whether that view is still alive.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import session.SessionUtils;

public class RmHeadView extends RelativeLayout implements View.OnClickListener {

    private Activity activity;
    private RelativeLayout headLayout;
    private TextView redPoint;
    /**
     * Shared by every header; the weak references let the views be collected, and their slots are
     * reused rather than removed.
     */
    private static ArrayList<WeakReference<RmHeadView>> instances = new ArrayList<>();
    private static String TAG = "weakReferenceSet";
    public RmHeadView(Context context) {
        super(context);
        init(context);
    }

    public RmHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RmHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Reuses slots whose view is gone or whose activity is finishing
    private void addInstance() {
        boolean isAdd = false;
        for (int i = 0; i < instances.size(); i++) {
            // A slot counts as free when its view was collected, has no activity, or belongs to a
            // finishing activity. The first free slot is overwritten; otherwise the list grows.
            // Example: with [live, collected], a new header takes index 1 and the size stays 2.
            if (instances.get(i).get() == null || instances.get(i).get().activity == null || instances.get(i).get().activity.isFinishing()) {
                instances.set(i, new WeakReference<RmHeadView>(this));
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            instances.add(new WeakReference(this));
        }
    }

    private void init(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        activity = (Activity) context;
        addInstance();
        Logger.debug(TAG, "add:" + instances.size());

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        // Registered on the Application context, not on the activity itself.
        activity.getApplication().registerReceiver(cartReceiver, filter);


        // Inflated without a parent, so the layout root's own layout_ parameters are ignored and
        // addView supplies the defaults.
        View v = LayoutInflater.from(context).inflate(R.layout.rm_main_head, null);
        addView(v);

        ImageView menu = v.findViewById(R.id.head_menu);
        menu.setOnClickListener(this);
        ImageView logo = v.findViewById(R.id.head_logo);
        logo.setOnClickListener(this);
        ImageView cart = v.findViewById(R.id.head_cart);
        cart.setOnClickListener(this);

        headLayout = (RelativeLayout) v.findViewById(R.id.head);
        redPoint = v.findViewById(R.id.text_red_point);
    }

    @Override
    public void onClick(View v) {
        // These locals shadow the field, which is why the field is read through this.activity.
        Activity activity;
        String key;
        HashMap<String, String> params;
        switch (v.getId()) {
            case R.id.head_menu:
                Intent intent = new Intent();
                intent.setClass(this.activity, SearchActivity.class);
                this.activity.startActivity(intent);
                break;
            case R.id.head_logo:
                Intent intent2 = new Intent(this.activity, MainActivity.class);
                this.activity.startActivity(intent2);

                activity = this.activity;
                key = "click_home";
                params = new HashMap<>();
                StatisticsEvent.statisticesOnEvent(activity, key, params);
                break;
            case R.id.head_cart:
                WebActivity.start(this.activity, SessionUtils.getCartUrl());

                activity = this.activity;
                key = "click_cart";
                params = new HashMap<>();
                StatisticsEvent.statisticesOnEvent(activity, key, params);
                break;
            default:
                break;
        }
    }

    public void setBackground(int color) {
        headLayout.setBackgroundColor(color);
    }

    public void setCartTab(int rounds) {
        // Updates are skipped once the owning activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // A positive count shows the badge with that number, for example 3 shows "3"; zero or a
        // negative count hides it, and a missing badge view means nothing changes.
        if (rounds > 0 && redPoint != null) {
            redPoint.setText("" + rounds);
            redPoint.setVisibility(View.VISIBLE);
        } else if (redPoint == null){
            return;
        }else {
            redPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so one receiver object serves all headers; it reaches them only through the weak
     * reference list.
     */
    private static BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh_cart_count".equals(intent.getAction())) {
                // A broadcast without the "count" extra is read as 0.
                int count = intent.getIntExtra("count", 0);
                Logger.debug(TAG, "onReceive:" + instances.size());
                for (WeakReference<RmHeadView> item : instances) {
                    if (item.get() == null) {
                        Logger.debug(TAG, "onReceive: null");
                    } else{
                        Logger.debug(TAG, "onReceive: count_" + count);
                    }
                }
            }
        }
    };
}
