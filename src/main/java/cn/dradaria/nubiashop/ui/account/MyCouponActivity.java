/*
 * Shows the user's coupons in three swipeable tabs (unused, used, invalid) and lets a coupon code
 * be bound to the account. The counts for the tab labels come from ApiController, and binding goes
 * through BrowseService with the current token. Both results arrive on network callbacks and are
 * forwarded as numbered messages to CouponHandler, which runs on the main looper and updates the
 * views. A successful bind notifies every registered IUpdateCouponCallback, refetches the counts
 * and clears the input. Tab taps set the pager item, and the page listener then recolors the tabs.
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
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.GetCouponNum;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCouponActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private ViewPager mContent;
    private TextView mUnused;
    private TextView mUsed;
    private TextView mInvalid;
    private View mUnusedLine;
    private View mUsedLine;
    private View mInvalidLine;
    private CouponPagerAdapter mPagerAdapter;
    private EditText mInputCoupon;
    private Button mBindCoupon;
    private LoadingView mLoadingView;
    /**
     * Listeners added through addUpdateCallback; null until the first add and set back to null
     * when the last one is removed.
     */
    private ArrayList<IUpdateCouponCallback> mUpdateCallback;
    /**
     * Most recent counts from the server, stored when message 3 is handled.
     */
    private GetCouponNum getCouponNum;
    private CouponHandler mCouponHandler;
    /**
     * Scratch strings reused while handling message 3: first the format resource, then the
     * formatted label, once per tab.
     */
    private String strGetCouponNum = "";
    private String strGetCouponNumUse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoupon_layout);
        // Must run first, because it assigns mCouponHandler, which the count request's callbacks
        // post to, and mContent, which receives the adapter next.
        verifySignature();
        loadCouponNum();
        mPagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        mContent.setAdapter(mPagerAdapter);
        mContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is unused, 1 is used and anything else is invalid. The selected tab
                // gets red text and a visible underline, while the other two get black text and
                // hidden underlines.
                if (position == 0) {
                    mUnused.setTextColor(ResourceUtils.getColor(MyCouponActivity.this, R.color.ark_color_red_light));
                    mUnusedLine.setVisibility(View.VISIBLE);
                    mUsed.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mUsedLine.setVisibility(View.GONE);
                    mInvalid.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mInvalidLine.setVisibility(View.GONE);
                } else if (position == 1) {
                    mUsed.setTextColor(ResourceUtils.getColor(MyCouponActivity.this, R.color.ark_color_red_light));
                    mUsedLine.setVisibility(View.VISIBLE);
                    mUnused.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mUnusedLine.setVisibility(View.GONE);
                    mInvalid.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mInvalidLine.setVisibility(View.GONE);
                } else {
                    mInvalid.setTextColor(ResourceUtils.getColor(MyCouponActivity.this, R.color.ark_color_red_light));
                    mInvalidLine.setVisibility(View.VISIBLE);
                    mUsed.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mUsedLine.setVisibility(View.GONE);
                    mUnused.setTextColor(ResourceUtils.getColor(
                            MyCouponActivity.this, android.R.color.black));
                    mUnusedLine.setVisibility(View.GONE);
                }
            }
        });
    }

    private void verifySignature() {
        setTitle(R.string.my_coupon);
        mCouponHandler = new CouponHandler(getMainLooper(),
                MyCouponActivity.this);
        mContent = (ViewPager) findViewById(R.id.content);
        // A limit of 3 exceeds the two neighbours any page can have, so all three coupon fragments
        // stay created while swiping.
        mContent.setOffscreenPageLimit(3);
        mUnused = (TextView) findViewById(R.id.unused);
        mUsed = (TextView) findViewById(R.id.used);
        mInvalid = (TextView) findViewById(R.id.invalid);
        mUnusedLine = findViewById(R.id.unused_line);
        mUsedLine = findViewById(R.id.used_line);
        mInvalidLine = findViewById(R.id.invalid_line);
        mInputCoupon = (EditText) findViewById(R.id.input_coupon);
        mInputCoupon
                .setFilters(new InputFilter[] { new MaxLengthFilter(
                        50) });
        mBindCoupon = (Button) findViewById(R.id.bind_coupon);
        mUnused.setOnClickListener(this);
        mUsed.setOnClickListener(this);
        mInvalid.setOnClickListener(this);
        mBindCoupon.setOnClickListener(this);

        mLoadingView = (LoadingView) findViewById(R.id.loading);
    }

    /**
     * Success posts message 3 with the GetCouponNum result; failure posts message 4 with the error
     * description.
     */
    private void loadCouponNum() {
        ApiController.getInstance().getCouponNum(new RequestCallback() {

            @Override
            public void onError(AppException e, String requestTag) {
                Message msg = mCouponHandler.obtainMessage();
                msg.what = 4;
                msg.obj = e.getDescription();
                mCouponHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object o, String requestTag) {
                Message msg = mCouponHandler.obtainMessage();
                msg.what = 3;
                msg.obj = (GetCouponNum) o;
                mCouponHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Static, holding the activity only through a weak reference, so queued messages do not keep a
     * closed activity alive; once the activity has been collected, its messages are dropped.
     */
    private static class CouponHandler extends Handler {
        WeakReference<MyCouponActivity> ref;

        public CouponHandler(Looper looper, MyCouponActivity activity) {
            super(looper);
            this.ref = new WeakReference<MyCouponActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCouponActivity act = ref.get();
            if (act != null) {
                switch (msg.what) {
                // Message 0 is a successful bind: the button is enabled again, listeners are
                // notified, the counts are refetched and the input is cleared.
                case 0:
                    act.mLoadingView.hideLoading();
                    act.mBindCoupon.setEnabled(true);
                    XToast.showToast(R.string.bind_suc, Toast.LENGTH_SHORT);
                    act.notifyUpdateCallbacks();
                    act.loadCouponNum();
                    act.mInputCoupon.setText("");
                    break;
                // Message 1 carries an error description from couponCallback; the button is
                // enabled again and the text is shown if present.
                case 1:
                    act.mLoadingView.hideLoading();
                    act.mBindCoupon.setEnabled(true);
                    if (msg.obj != null) {
                        XToast.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    // Each label resource is a format string filled with its own count: unused
                    // with getUse, used with getUsed and invalid with getExpire.
                    act.getCouponNum = (GetCouponNum) msg.obj;
                    act.strGetCouponNum = act.getResources().getString(
                            R.string.coupon_unused);
                    act.strGetCouponNumUse = String.format(
                            act.strGetCouponNum, act.getCouponNum.getUse());
                    act.mUnused.setText(act.strGetCouponNumUse);

                    act.strGetCouponNum = act.getResources().getString(
                            R.string.coupon_used);
                    act.strGetCouponNumUse = String.format(
                            act.strGetCouponNum, act.getCouponNum.getUsed());
                    act.mUsed.setText(act.strGetCouponNumUse);

                    act.strGetCouponNum = act.getResources().getString(
                            R.string.coupon_expired);
                    act.strGetCouponNumUse = String.format(
                            act.strGetCouponNum, act.getCouponNum.getExpire());
                    act.mInvalid.setText(act.strGetCouponNumUse);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Maps BrowseService results to handler messages: bind_coupon success to 0, get_coupon success
     * to 2 with its payload, and any error to 1 with the description.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onComplete(Object o, String fromTag) {
            if (fromTag.equals("bind_coupon")) {
                mCouponHandler.sendEmptyMessage(0);
            }
            if (fromTag.equals("get_coupon")) {
                Message msg = mCouponHandler.obtainMessage(2);
                msg.obj = o;
                mCouponHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(AppException e, String fromTag) {
            Message msg = mCouponHandler.obtainMessage(1);
            msg.obj = e.getDescription();
            mCouponHandler.sendMessage(msg);
        }
    };

    /**
     * InputFilter that caps the text length and also warns the user whenever typed or pasted text
     * has to be cut.
     */
    private class MaxLengthFilter implements InputFilter {

        private int mMaxLength;

        public MaxLengthFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Room left after the edit: the cap minus the characters that remain once the replaced
            // range is removed. With a cap of 50, 48 characters present and nothing selected, keep
            // is 2.
            int keep = mMaxLength - (dest.length() - (dend - dstart));

            // Warns whenever the insertion does not fully fit, including when none of it fits.
            if (keep < end - start) {
                XToast.showToast(R.string.maxLengthLimited, Toast.LENGTH_SHORT);
            }

            // Returning an empty string rejects the insertion and null accepts it unchanged;
            // otherwise only the first keep characters go in, so pasting 5 characters with keep 2
            // inserts 2.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bind_coupon:
            if (TextUtils.isEmpty(mInputCoupon.getText().toString())) {
                XToast.showToast(R.string.input_coupon, Toast.LENGTH_SHORT);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
                XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                return;
            }

            // The button stays disabled until the handler processes message 0 or 1, which blocks a
            // second submit while one is in flight.
            mBindCoupon.setEnabled(false);
            mLoadingView.setVisibility(View.VISIBLE);
            BrowseService.INSTANCE.bindCoupon(
                    couponCallback,
                    mInputCoupon.getText().toString(), Account.INSTANCE
                            .getTokenId());

            break;
        case R.id.unused:
            mContent.setCurrentItem(0);
            break;
        case R.id.used:
            mContent.setCurrentItem(1);
            break;
        case R.id.invalid:
            mContent.setCurrentItem(2);
            break;
        default:
            break;
        }
    }

    /**
     * Calls listeners in the order they were added; with none registered the list is null and
     * nothing happens.
     */
    private void notifyUpdateCallbacks() {
        if (mUpdateCallback != null) {
            for (IUpdateCouponCallback callback : mUpdateCallback) {
                callback.onUpdate();
            }
        }
    }

    /**
     * Creates the list on first use; a callback added twice is also called twice per update.
     */
    public void addUpdateCallback(IUpdateCouponCallback callback) {
        if (mUpdateCallback == null) {
            mUpdateCallback = new ArrayList<IUpdateCouponCallback>();
        }
        mUpdateCallback.add(callback);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry; when the list empties it is
     * set back to null, and the next add creates a new one.
     */
    public void removeUpdateCallback(IUpdateCouponCallback callback) {
        if (mUpdateCallback != null && mUpdateCallback.contains(callback)) {
            mUpdateCallback.remove(callback);
        }
        if (mUpdateCallback != null && mUpdateCallback.size() < 1) {
            mUpdateCallback = null;
        }
    }

    /**
     * getCount fixes three pages, so getItem is asked only for positions 0 to 2: position 0 builds
     * CouponFragment with argument 2, position 1 with 1, and position 2 with 3.
     */
    private class CouponPagerAdapter extends FragmentPagerAdapter {

        private CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = CouponFragment.newInstance(2);
                break;
            case 1:
                fragment = CouponFragment.newInstance(1);
                break;
            case 2:
                fragment = CouponFragment.newInstance(3);
                break;
            default:
                throw new UnsupportedOperationException();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

}
