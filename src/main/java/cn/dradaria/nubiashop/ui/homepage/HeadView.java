/*
 * Provides the page's top bar, which inflates main_head, handles menu, logo and cart taps, and
 * shows a cart-count badge. Every HeadView adds itself to a static list of weak references. One
 * static receiver, registered on the Application context for "action_refresh_cart_count", passes
 * the broadcast count to each instance still alive, so headers in different activities show the
 * same number. The constructor's context must be an Activity, because init casts it.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.DialogFactory;
import cn.dradaria.nubiashop.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HeadView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout headLayout;
    private Activity activity;
    private TextView cartBadge;
    private static String tag = "weakReferenceSet";

    /**
     * Weak references keep this list from holding views or their activities in memory. Slots whose
     * view has been collected stay in place until registerInstance reuses them.
     */
    private static ArrayList<WeakReference<HeadView>> instances = new ArrayList<>();
    /**
     * One static receiver serves all instances; it reads the shared instance list each time a
     * broadcast arrives.
     */
    private static BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh_cart_count".equals(action)) {
                // A broadcast without "count" gives 0, which hides the badge.
                int count = intent.getIntExtra("count", 0);
                Logger.debug(tag, "onReceive:" + instances.size());
                WeakReference<HeadView> weakReference;
                HeadView headView;
                for (Iterator iterator = instances.iterator(); iterator.hasNext();) {
                    weakReference = (WeakReference<HeadView>) iterator.next();
                    headView = weakReference.get();
                    // Cleared entries are only skipped here; the list is never shortened.
                    if (headView == null) {
                        Logger.debug(tag, "onReceive: null");
                    } else {
                        headView.setCartTab(count);
                        Logger.debug(tag, "onReceive: " + "count_" + count);
                    }
                }
            }
        }
    };

    public HeadView(Context context) {
        super(context);
        init(context);
    }

    public HeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Casting means a context that is not an Activity makes construction throw
        // ClassCastException.
        activity = (Activity) context;
        registerInstance();
        Logger.debug(tag, "add:" + instances.size());
        // The receiver goes on the Application context rather than the activity, so it keeps
        // receiving broadcasts after any single activity ends.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart_count");
        ((Activity) context).getApplication().registerReceiver(cartCountReceiver, intentFilter);
        View view = LayoutInflater.from(context).inflate(R.layout.main_head, null);
        addView(view);
        view.findViewById(R.id.head_menu).setOnClickListener(this);
        view.findViewById(R.id.head_logo).setOnClickListener(this);
        view.findViewById(R.id.head_cart).setOnClickListener(this);
        headLayout = view.findViewById(R.id.head);
        cartBadge = view.findViewById(R.id.text_red_point);
        // Seeds the badge from the count held by Account, so it is correct before any broadcast
        // arrives.
        setCartTab(Account.INSTANCE.getCartNum());
    }

    // Reuses slots of collected or finishing instances; appends only when none was reusable.
    private void registerInstance() {
        // Example: with [collected, live] in the list, a new view takes index 0 and the size stays
        // 2; with [live, live] it is added as a third entry.
        boolean canRecycler = false;
        for (int i = 0; i < instances.size(); i++) {
            // A slot is free when its view was collected, its activity is null, or that activity
            // is finishing; the first free slot found is used.
            if (instances.get(i).get() == null || instances.get(i).get().activity == null || instances.get(i).get().activity.isFinishing()) {
                instances.set(i, new WeakReference<HeadView>(this));
                canRecycler = true;
                break;
            }
        }
        Log.d(tag, "addInstance: " + canRecycler);
        if (!canRecycler) {
            instances.add(new WeakReference<HeadView>(this));
        }
    }

    /**
     * Shows a positive count as text and hides the badge with GONE for zero or less. Nothing
     * happens while the activity is finishing, and the null checks cover calls made before the
     * badge view has been looked up.
     */
    public void setCartTab(int num) {
        if (!activity.isFinishing()) {
            if (num > 0 && cartBadge != null) {
                cartBadge.setText(num + "");
                cartBadge.setVisibility(View.VISIBLE);
            } else if (cartBadge != null) {
                cartBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据传递进来的颜色设置背景
     *
     * @param color
     */
    public void setBackground(int color) {
        // Colours only the inner head layout, not this RelativeLayout itself. The argument is a
        // colour value, as setBackgroundColor expects.
        headLayout.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_menu:
                // The menu dialog is shown through the activity's framework FragmentManager under
                // the "FullDialogFragment" tag.
                DialogFactory.createMenuDialog().show(activity.getFragmentManager(), "FullDialogFragment");
                break;
            case R.id.head_cart:
                Intent i2 = new Intent(activity, CartActivity.class);
                activity.startActivity(i2);
                HashMap<String, String> param = new HashMap<>();
                // The cart click is logged after the activity start, with an empty parameter map.
                StatisticsEvent.statisticesOnEvent(activity, "click_cart", param);
                break;
            case R.id.head_logo:
                // Tapping the logo starts MainActivity and then logs a "click_home" event.
                Intent i1 = new Intent(activity, MainActivity.class);
                activity.startActivity(i1);
                HashMap<String, String> param1 = new HashMap<>();
                StatisticsEvent.statisticesOnEvent(activity, "click_home", param1);
                break;
        }
    }
}
