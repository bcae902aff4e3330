/*
 * Shows the signed-in account's netflow coupons in a two-page pager, after a single request to
 * BrowseService. onCreate binds the views in verifySignature and then calls loadNetflow.
 * couponCallback turns the service's result or error into messages for NetflowHandler, which runs
 * on the main looper and either reveals the pager or shows an empty or error state. The pager
 * adapter is built on the first non-null result, and its page listener recolors the two tab
 * labels. Fragments can register IUpdateCouponCallback objects in updateCallbacks through
 * addUpdateCallback and removeUpdateCallback.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyNetflowActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager netflowPager;
	private TextView unusedTab;
	private TextView usedTab;
	private NetflowPagerAdapter pagerAdapter;
	private LinearLayout couponContent;
	private LoadingView loadingView;
	/**
	 * Created on the first add and reset to null when the last callback is removed, so null means
	 * none are registered; adding the same callback twice keeps both entries.
	 */
	private ArrayList<IUpdateCouponCallback> updateCallbacks;
	/**
	 * Built in verifySignature before loadNetflow runs, because couponCallback posts every result
	 * and error to it.
	 */
	private NetflowHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynetflow_layout);
		// Must run before loadNetflow: it creates the handler and finds loadingView, and
		// loadNetflow and its callbacks use both.
		verifySignature();
		loadNetflow();
	}

	/**
	 * Sets the title, creates the handler on the main looper and binds the tab labels, pager,
	 * content area and loading view; the loading view's refresh click repeats the whole request.
	 */
	private void verifySignature() {
		setTitle(R.string.my_netflow);
		handler = new NetflowHandler(getMainLooper(), this);
		netflowPager = (ViewPager) findViewById(R.id.content);
		unusedTab = (TextView) findViewById(R.id.unused);
		usedTab = (TextView) findViewById(R.id.used);
		unusedTab.setOnClickListener(this);
		usedTab.setOnClickListener(this);
		couponContent = (LinearLayout) findViewById(R.id.coupon_content);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNetflow();
			}
		});
	}

	private void loadNetflow() {
		loadingView.showLoading();
		// Passes "0", 20, 0 and the account's token id to the service; the answer comes back
		// through couponCallback with the tag "get_netflow".
		BrowseService.INSTANCE.getNetflow(couponCallback,
				String.valueOf(0), 20, 0,
				Account.INSTANCE.getTokenId());
	}

	@Override
	public void onClick(View v) {
		// The "unused" tab selects page 0 and the "used" tab selects page 1, matching the
		// adapter's positions.
		switch (v.getId()) {
		case R.id.unused:
			netflowPager.setCurrentItem(0);
			break;
		case R.id.used:
			netflowPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * A flag of 0 hides the coupon area and any other value shows it; only 1 builds the pager
	 * adapter, and only once, so later results, such as a retry, reuse the same adapter and
	 * fragments.
	 */
	private void showCouponContent(int flag) {
		couponContent.setVisibility(flag == 0 ? View.GONE : View.VISIBLE);
		if (flag == 1) {
			if (pagerAdapter == null) {
				pagerAdapter = new NetflowPagerAdapter(getSupportFragmentManager());
				netflowPager.setAdapter(pagerAdapter);
				netflowPager.setOnPageChangeListener(pageChangeListener);
			}
		}
	}

	public void addUpdateCallback(IUpdateCouponCallback callback) {
		if (updateCallbacks == null) {
			updateCallbacks = new ArrayList<IUpdateCouponCallback>();
		}
		updateCallbacks.add(callback);
	}

	public void removeUpdateCallback(IUpdateCouponCallback callback) {
		// ArrayList.remove(Object) drops only the first matching entry, so a callback added twice
		// must be removed twice.
		if (updateCallbacks != null && updateCallbacks.contains(callback)) {
			updateCallbacks.remove(callback);
		}
		if (updateCallbacks != null && updateCallbacks.size() < 1) {
			updateCallbacks = null;
		}
	}

	private class NetflowPagerAdapter extends FragmentPagerAdapter {

		private NetflowPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Page 0 holds NetflowFragment type 2 and page 1 holds type 1; any position beyond
		 * getCount's 2 throws.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = NetflowFragment.newInstance(2);
				break;
			case 1:
				fragment = NetflowFragment.newInstance(1);
				break;
			default:
				throw new UnsupportedOperationException();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	private static class NetflowHandler extends Handler {

		/**
		 * Held weakly so a queued message does not keep a finished activity alive; messages that
		 * arrive after the activity is collected are dropped.
		 */
		WeakReference<MyNetflowActivity> activityRef;

		public NetflowHandler(Looper looper, MyNetflowActivity activity) {
			super(looper);
			activityRef = new WeakReference<MyNetflowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyNetflowActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				// What 1 is an error: loading stops, and the description is toasted when there is
				// one.
				case 1:
					activity.loadingView.hideLoading();
					if (msg.obj != null) {
						XToast.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
					}
					break;

				// What 2 is a result: a null payload shows the no-netflow message and hides the
				// content, and anything else reveals the pager.
				case 2:
					if (msg.obj == null) {
						activity.loadingView.showErrorWithIcon(R.string.no_netflow);
						activity.showCouponContent(0);
					} else {
						activity.loadingView.hideLoading();
						activity.showCouponContent(1);
					}
					break;
				}
			}
		}
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected page's tab turns red and the other tab turns black; scroll events are
			// ignored.
			if (position == 0) {
				unusedTab.setTextColor(ResourceUtils.getColor(MyNetflowActivity.this, R.color.ark_color_red_light));
				usedTab.setTextColor(ResourceUtils.getColor(MyNetflowActivity.this, android.R.color.black));
			} else {
				usedTab.setTextColor(ResourceUtils.getColor(MyNetflowActivity.this, R.color.ark_color_red_light));
				unusedTab.setTextColor(ResourceUtils.getColor(MyNetflowActivity.this, android.R.color.black));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private ICouponCallback couponCallback = new ICouponCallback() {
		@Override
		public void onComplete(Object data, String tag) {
			// Only results tagged "get_netflow" are forwarded, while onError below forwards errors
			// of any tag.
			if (tag.equals("get_netflow")) {
				Message message = handler.obtainMessage(2);
				message.obj = data;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onError(AppException exception, String tag) {
			Message message = handler.obtainMessage(1);
			message.obj = exception.getDescription();
			handler.sendMessage(message);
		}
	};
}
