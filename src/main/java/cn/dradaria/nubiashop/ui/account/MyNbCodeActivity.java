/*
 * Lists the account's NB codes in an unused/used pager and lets the user bind a new code typed
 * into an input. onCreate wires the views through verifySignature and then requests codes. The
 * fetch and the bind both answer through couponCallback, which tells them apart by the tags
 * "get_nbcode" and "bind_nb_code" and posts codes 1 to 4 to NbCodeHandler. That handler runs on
 * the main looper, holds the activity weakly, toasts messages and calls showTab(1), which builds
 * the pager once and clears the input. Bind results travel through the shared bindResult field,
 * and a successful bind notifies every registered IUpdateCouponCallback.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BindNBCode;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyNbCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager pager;

    private NbCodePagerAdapter pagerAdapter;

    private TextView unusedText;

    private TextView usedText;

    private LinearLayout contentLayout;

    private EditText nbCodeInput;

    private Button bindButton;

    /**
     * Starts as an empty BindNBCode so the error path has an object to put its message on; a
     * successful bind replaces it with the server's object.
     */
    private BindNBCode bindResult;

    private LoadingView loadingView;

    private NbCodeHandler handler;

    /**
     * Created on the first add and set back to null once the last callback is removed.
     */
    private ArrayList<IUpdateCouponCallback> couponCallbacks;

    /**
     * Page 0 reddens the unused label and blackens the used one; any other page does the reverse.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                unusedText.setTextColor(ResourceUtils.getColor(MyNbCodeActivity.this, R.color.ark_color_red_light));
                usedText.setTextColor(ResourceUtils.getColor(MyNbCodeActivity.this, android.R.color.black));
            } else {
                usedText.setTextColor(ResourceUtils.getColor(MyNbCodeActivity.this, R.color.ark_color_red_light));
                unusedText.setTextColor(ResourceUtils.getColor(MyNbCodeActivity.this, android.R.color.black));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The tag picks the message: fetch success 2, fetch error 1, bind success 3, bind error 4;
     * other tags post nothing.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onComplete(Object object, String tag) {
            if (tag.equals("get_nbcode")) {
                Message message = handler.obtainMessage(2);
                message.obj = object;
                handler.sendMessage(message);
            }
            if (tag.equals("bind_nb_code")) {
                Message message = handler.obtainMessage(3);
                // Stored before sending so case 3 toasts this result's message.
                bindResult = (BindNBCode) object;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(AppException exception, String tag) {
            if (tag.equals("get_nbcode")) {
                Message message = handler.obtainMessage(1);
                message.obj = exception.getDescription();
                handler.sendMessage(message);
            }
            if (tag.equals("bind_nb_code")) {
                Message message = handler.obtainMessage(4);
                // The error text goes onto the current bindResult, which is either the initial
                // empty object or the last successful result, and case 4 toasts it.
                bindResult.setMessage(exception.getDescription());
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynocode_layout);
        verifySignature();
        requestNbCode();
    }

    private void verifySignature() {
        setTitle(R.string.my_nbcode);
        // Created before requestNbCode so the first reply can be posted.
        handler = new NbCodeHandler(this.getMainLooper(), this);
        pager = (ViewPager) findViewById(R.id.content);
        unusedText = (TextView) findViewById(R.id.unused);
        usedText = (TextView) findViewById(R.id.used);
        nbCodeInput = (EditText) findViewById(R.id.input_nb_code);
        bindButton = (Button) findViewById(R.id.bind_nb_code);
        bindResult = new BindNBCode();
        bindButton.setOnClickListener(this);
        unusedText.setOnClickListener(this);
        usedText.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.nbcode_content);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestNbCode();
            }
        });
    }

    private void requestNbCode() {
        loadingView.showLoading();
        // The reply comes back through couponCallback tagged "get_nbcode".
        BrowseService.INSTANCE.getNBcode(couponCallback, "0", 20, 0, Account.INSTANCE.getTokenId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_nb_code:
                bindNbCode();
                break;
            case R.id.unused:
                // Page changes recolor the labels only after showTab has attached pageListener.
                pager.setCurrentItem(0);
                break;
            case R.id.used:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void bindNbCode() {
        // The input text is sent as typed, empty included; the reply is tagged "bind_nb_code".
        BrowseService.INSTANCE.bindNBcode(couponCallback, nbCodeInput.getText().toString());
    }

    private void showTab(int tab) {
        // Tab 0 hides the content layout and any other value shows it.
        contentLayout.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
        if (tab == 1) {
            // The adapter and listener are attached only the first time; later calls just clear
            // the input, e.g. after a successful bind.
            if (pagerAdapter == null) {
                pagerAdapter = new NbCodePagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                pager.setOnPageChangeListener(pageListener);
            }
            nbCodeInput.setText("");
        }
    }

    private class NbCodePagerAdapter extends FragmentPagerAdapter {

        private NbCodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, 0 and 1, matching the unused and used labels in onClick.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
            case 0:
                fragment = NBcodeFragment.newInstance(0);
                break;
            case 1:
                fragment = NBcodeFragment.newInstance(1);
                break;
            default:
                // Positions outside 0 and 1 throw.
                throw new UnsupportedOperationException();
            }
            return fragment;
        }

    }

    private static class NbCodeHandler extends Handler {

        WeakReference<MyNbCodeActivity> activityRef;

        public NbCodeHandler(Looper mainLooper, MyNbCodeActivity activity) {
            super(mainLooper);
            activityRef = new WeakReference<MyNbCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyNbCodeActivity activity = activityRef.get();
            // Only a collected activity is skipped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.loadingView.hideLoading();
                    if (msg.obj != null) {
                        XToast.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    // A null reply shows the "no NB code" error but still builds the pager and
                    // shows the content.
                    if (msg.obj == null) {
                        activity.loadingView.showErrorWithIcon(R.string.no_nbcode);
                        activity.showTab(1);
                        return;
                    }
                    activity.loadingView.hideLoading();
                    activity.showTab(1);
                    break;
                case 3:
                    XToast.showToast(activity.bindResult.getMessage(), Toast.LENGTH_SHORT);
                    // Listeners are told of the new coupon before the tab is refreshed and the
                    // input cleared.
                    activity.notifyCouponUpdate();
                    activity.showTab(1);
                    break;
                case 4:
                    XToast.showToast(activity.bindResult.getMessage(), Toast.LENGTH_SHORT);
                default:
                    break;
            }
        }
    }

    private void notifyCouponUpdate() {
        if (couponCallbacks != null) {
            for (IUpdateCouponCallback callback : couponCallbacks) {
                callback.onUpdate();
            }
        }
    }

    public void addCouponCallback(IUpdateCouponCallback callback) {
        if (couponCallbacks == null) {
            couponCallbacks = new ArrayList<IUpdateCouponCallback>();
        }
        couponCallbacks.add(callback);
    }

    public void removeCouponCallback(IUpdateCouponCallback callback) {
        // ArrayList.remove drops only the first matching entry, so a callback added twice stays
        // registered once.
        if (couponCallbacks != null && couponCallbacks.contains(callback)) {
            couponCallbacks.remove(callback);
        }
        // An emptied list is discarded, so notifyCouponUpdate skips its loop until the next add.
        if (couponCallbacks != null && couponCallbacks.size() < 1) {
            couponCallbacks = null;
        }
    }

}
