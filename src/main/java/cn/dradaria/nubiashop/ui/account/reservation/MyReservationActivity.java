/*
 * Hosts two reservation lists in a ViewPager, page 0 labelled normal and page 1 deposite, and
 * keeps two tab labels in step with the selected page. The intent's type extra picks the starting
 * page. The pager adapter creates the fragments on demand and keeps them in a map, so that
 * onNewIntent and onActivityResult can ask a page to refresh. A refresh only reaches pages that
 * already exist, and the fragment itself defers it while hidden.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

public class MyReservationActivity extends BaseFragmentActivity {

	private TextView normalTab;

	private TextView depositeTab;

	private ViewPager viewPager;

	private ReservationPagerAdapter pagerAdapter;

	private String[] titles;

	private LoadingView loadingView;

	private final String TAG = "MyReservationActivity";

	/**
	 * Filled lazily by getItem; the keys are pager positions.
	 */
	private Map<Integer, BaseReservationFragment<?>> fragments = new HashMap<Integer, BaseReservationFragment<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreservation_layout);
		setTitle(R.string.myreservation);
		initViews();
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading);
		normalTab = (TextView) findViewById(R.id.normal_reservation);
		normalTab.setOnClickListener(tabClickListener);
		depositeTab = (TextView) findViewById(R.id.deposite_reservation);
		depositeTab.setOnClickListener(tabClickListener);

		titles = new String[] { "normal", "deposite" };
		// Defaults to 0, the normal page; the same value sets the tab colours and the starting
		// page.
		int type = getIntent().getIntExtra("type", 0);
		updateTabColors(type);

		viewPager = (ViewPager) findViewById(R.id.reservation_pager);
		setupViewPager();
		viewPager.setCurrentItem(type, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra("type", 0);
		refreshFragment(type);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.log(TAG, "onActivityResult requestCode:" + requestCode
				+ " resultCode:" + resultCode);
		// Result code 1 refreshes the other page: request code 0 refreshes page 1 and request code
		// 1 refreshes page 0; any other combination does nothing.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				refreshFragment(1);
			}
			break;
		case 1:
			if (resultCode == 1) {
				refreshFragment(0);
			}
			break;
		}
	}

	/**
	 * Pages the pager has not asked for yet have no entry and are skipped.
	 */
	public void refreshFragment(int index) {
		if (fragments.get(index) != null) {
			fragments.get(index).refresh();
		}
	}

	public void showLoading() {
		loadingView.showLoading();
	}

	public void hideLoading() {
		if (loadingView.isLoading()) {
			loadingView.hideLoading();
		}
	}

	private void setupViewPager() {
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new ReservationPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}

	private class ReservationPagerAdapter extends FragmentPagerAdapter {

		public ReservationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Creating at most one fragment per position keeps the map entry that refreshFragment
			// uses equal to the fragment returned here.
			if (!fragments.containsKey(position)) {
				fragments.put(position, ReservationFragmentFactory.newInstance(position));
			}
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The two titles give two pages.
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}

	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.normal_reservation:
				viewPager.setCurrentItem(0, true);
				updateTabColors(0);
				break;
			case R.id.deposite_reservation:
				viewPager.setCurrentItem(1, true);
				updateTabColors(1);
				break;
			}
		}
	};

	/**
	 * Swipes update the tab colours here; tab clicks also set them directly.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			updateTabColors(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * The selected tab turns red and the other gray; a type other than 0 or 1 leaves both gray.
	 */
	private void updateTabColors(int type) {
		normalTab.setTextColor(ResourceUtils.getColor(this, type == 0 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
		depositeTab.setTextColor(ResourceUtils.getColor(this, type == 1 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
	}

}
