/*
 * Shows the user's coupons in a two-page pager and lets the user bind a new coupon by its code.
 * onCreate wires the views and calls loadCoupons. The shared requestCallback receives both the
 * coupon list and bind results from AddressService and turns each into a message for CouponHandler
 * on the main looper. The handler acts on the message code: 0 for a bound coupon, 1 for an error
 * and 2 for a loaded list. It toggles the loading view and calls showContent. The pager adapter
 * and its page listener are attached only on the first showContent(1), so the pages exist only
 * after a successful load or bind.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.e;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.f.ApiError;
import cn.dradaria.nubiashop.f.CommonUtils;
import cn.dradaria.nubiashop.b.AddressService;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.CouponCallback;
import cn.dradaria.nubiashop.model.CouponItem;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * desc: 我的优惠券
 */

public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager pager;
    private TextView unusedTab;
    private TextView usedTab;
    private EditText couponInput;
    private Button bindButton;
    private CouponPagerAdapter pagerAdapter;
    private LinearLayout contentLayout;
    private LoadingView loadingView;
    /**
     * Registered coupon items, refreshed after a successful bind; the field stays null while there
     * are none, and removeItem keeps it that way.
     */
    private ArrayList<CouponItem> items;
    /**
     * Created on the main looper; callback results go through it, so every view change runs on
     * that thread.
     */
    private CouponHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoupon_layout);
        setTitle(R.string.my_coupon);
        handler = new CouponHandler(getMainLooper(), this);
        pager = (ViewPager) findViewById(R.id.content);
        unusedTab = (TextView)findViewById(R.id.unused);
        usedTab = (TextView)findViewById(R.id.used);
        couponInput = (EditText) findViewById(R.id.input_coupon);
        bindButton = (Button) findViewById(R.id.bind_coupon);
        unusedTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.coupon_content);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // The retry click on the loading view repeats the same request as the first load.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCoupons();
            }
        });
        loadCoupons();
    }

    /**
     * Shows the loading view, then asks for coupons with the fixed arguments "0", 20 and 0 plus
     * the current account token; the reply reaches requestCallback tagged "get_coupon".
     */
    final void loadCoupons() {
        loadingView.showLoading();
        AddressService.INSTANCE.requestCoupons(requestCallback, "0", 20, 0, AccountManager.INSTANCE.getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_coupon:
                // The checks run in order: an empty code gets the input prompt, then a missing
                // network gets its toast, and only then is the code sent for binding. The loading
                // view is not changed here, and the reply comes back tagged "bind_coupon".
                if (TextUtils.isEmpty(couponInput.getText().toString())) {
                    XToast.showToast(R.string.input_coupon, Toast.LENGTH_SHORT);
                } else {
                    if (!CommonUtils.isNetworkAvailable(AppContext.getAppContext())) {
                        XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    } else {
                        AddressService.INSTANCE.bindCoupon(requestCallback, couponInput.getText().toString(), AccountManager.INSTANCE.getToken());
                    }
                }
                break;
            case R.id.unused:
                pager.a(0);
                break;
            case R.id.used:
                pager.a(1);
                break;
        }
    }

    /**
     * Shared by both requests; onSuccess tells them apart by the msg tag, and any other tag is
     * dropped without sending a message.
     */
    private CouponCallback requestCallback = new CouponCallback() {
        @Override
        public void onSuccess(Object items, String msg) {
            if(msg.equals("bind_coupon")) {
                handler.sendEmptyMessage(0);
            }
            if(msg.equals("get_coupon")) {
                // The payload goes in message.obj; a null payload is what makes the handler show
                // the no-coupon state.
                Message message = handler.obtainMessage(2);
                message.obj = items;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(ApiError error, String msg) {
            // Every error from either request becomes message 1, carrying only the error's text.
            Message message = handler.obtainMessage(1);
            message.obj = error.getErrorMessage();
            handler.sendMessage(message);
        }
    };

    // state 0 hides the coupon list, state 1 shows it and clears the input
    private void showContent(int state) {
        contentLayout.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        if (state == 1) {
            // The adapter and page listener are created once. Later calls with state 1 only show
            // the layout again and clear the input, so a bind after a load reuses the same pages.
            if (pagerAdapter == null) {
                pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
                pager.a(pagerAdapter);
                pager.a(pageChangeListener);
            }
            couponInput.setText("");
        }
    }

    /**
     * Creates the list on first use, so the first add turns null into a one-element list.
     */
    public final void addItem(CouponItem item) {
        if(items == null) {
            items = new ArrayList<CouponItem>();
        }
        items.add(item);
    }
    /**
     * ArrayList.remove drops only the first equal element. Once the list reaches size 0 it is set
     * back to null, so removing the only item leaves items null rather than empty.
     */
    public final void removeItem(CouponItem item) {
        if(items != null && items.contains(item)) {
            items.remove(item);
        }
        if(items != null && items.size() <= 0) {
            items = null;
        }
    }
    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive; if the activity has been collected, the message is ignored.
     */
    private static final class CouponHandler extends Handler {

        WeakReference<MyCouponActivity> activityRef;
        public CouponHandler(Looper looper, MyCouponActivity activity) {
            super(looper);
            activityRef = new WeakReference<MyCouponActivity>(activity);

        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCouponActivity activity = activityRef.get();
            if(activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.loadingView.hideLoading();
                        XToast.showToast(R.string.bind_suc, Toast.LENGTH_SHORT);
                        // Every registered item is refreshed before the list is shown; nothing is
                        // refreshed when the list is null.
                        if(activity.items != null) {
                            for(CouponItem item : activity.items) {
                                item.refresh();
                            }
                        }
                        activity.showContent(1);
                        break;
                    case 1:
                        activity.loadingView.hideLoading();
                        if(msg.obj != null) {
                            XToast.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:
                        // A null payload hides the list and shows the no-coupon error on the
                        // loading view. Any non-null payload, even an empty list, shows the pages.
                        if (msg.obj == null) {
                            activity.loadingView.showErrorWithIcon(R.string.no_coupon);
                            activity.showContent(0);
                        } else {
                            activity.loadingView.hideLoading();
                            activity.showContent(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private final class CouponPagerAdapter extends e {

        private CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 builds CouponFragment.newInstance(2) and page 1 builds newInstance(1); any other
         * position throws, which matches the count of 2 returned by b().
         */
        @Override
        public android.support.v4.app.Fragment a(int position) {
            CouponFragment fragment;
            switch (position) {
                case 0:
                    fragment = CouponFragment.newInstance(2);
                    break;
                case 1:
                    fragment = CouponFragment.newInstance(1);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return fragment;
        }

        @Override
        public final int b() {
            return 2;
        }
    }

    private final ViewPager.e pageChangeListener = new ViewPager.e() {
        @Override
        public void a(int position, float positionOffset) {

        }

        // Position 0 colors the unused tab red and the used tab black; any other position does the
        // reverse.
        @Override
        public void a(int position) {
            if(position == 0) {
                unusedTab.setTextColor(getResources().getColor(R.color.ark_color_red_light));
                usedTab.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                usedTab.setTextColor(getResources().getColor(R.color.ark_color_red_light));
                unusedTab.setTextColor(getResources().getColor(android.R.color.black));
            }
        }

        @Override
        public void b(int state) {

        }
    };
}
