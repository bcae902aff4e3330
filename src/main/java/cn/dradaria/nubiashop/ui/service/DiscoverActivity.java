/*
 * Builds a tabbed pager of web-link pages fetched with ApiController.getDiscoverLinks. The pager
 * stays hidden behind a loading view until the links arrive. Then initTabs, run on the UI thread,
 * creates one DiscoverFragment per link with its title and URL, sets the pager adapter and
 * attaches the tab strip. On an error the loading view shows a failure message, and its retry
 * repeats the request.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.astuetz.PagerSlidingTabStrip;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkInfo;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends BaseFragmentActivity {

	private DiscoverViewPageAdapter pagerAdapter;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private String[] titles;
	private List<Fragment> fragments;
	private DiscoverFragment fragment;
	private MyDiscoverLinkList linkList;
	private LoadingView loadingView;
	private FragmentManager fragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("发现");
		setContentView(R.layout.discover);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setVisibility(View.GONE);
		loadingView = (LoadingView) findViewById(R.id.dis_loading);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
		loadingView.setRefreshClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingView.showLoading();
				loadLinks();
			}
		});
		loadLinks();
	}
	
	private void initTabs() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		initPages();
		// setViewPager reads the pager's adapter to build the tabs, so initPages must run first.
		tabStrip.setViewPager(viewPager);
	}
	
	private void loadLinks() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onError(AppException e, String address) {
				loadingView.showErrorMessage(getResources().getString(R.string.load_fail));
			}

			@Override
			public void onComplete(Object bean, String address) {
				loadingView.hideLoading();
				loadingView.setVisibility(View.GONE);
				linkList = (MyDiscoverLinkList) bean;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initTabs();
					}
				});
			}
		};
		ApiController.getInstance().getDiscoverLinks(callback);
	}
	
	private void initPages() {
		viewPager.setVisibility(View.VISIBLE);
		// Keeps every link page alive while the user swipes: with five links, all five fragments
		// stay created instead of only the neighbours of the current page.
		viewPager.setOffscreenPageLimit(linkList.getLinks().size());
		fragments = new ArrayList<Fragment>();
		titles = new String[linkList.getLinks().size()];
		// Titles and fragments share the index i, so tab i shows the title of the page at i.
		for(int i = 0; i < linkList.getLinks().size(); i++) {
			fragment = new DiscoverFragment();
			titles[i] = ((MyDiscoverLinkInfo) linkList.getLinks().get(i)).getTitle();
			fragment.setUrl(((MyDiscoverLinkInfo) linkList.getLinks().get(i)).getLink());
			fragments.add(fragment);
		}
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new DiscoverViewPageAdapter(fragmentManager, fragments, titles);
		viewPager.setAdapter(pagerAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fragments is still null when the links never loaded.
		if (fragments != null) {
			fragments.clear();
		}
	}
}
