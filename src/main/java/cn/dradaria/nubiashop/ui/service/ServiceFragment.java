/*
 * Fetches the discover link list through ApiController and turns it into tabbed pages.
 * onCreateView hides the pager, shows the loading view and starts the request. On success the
 * loading view is hidden, the result is stored in linkList, and setupViewPager runs through post
 * to build the adapter and attach the tab strip. On failure the loading view shows an error, and
 * tapping refresh calls retryLoad, which repeats the same request.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.astuetz.PagerSlidingTabStrip;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkInfo;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a loading view until the discover links arrive, then builds one tab and one
 * DiscoverFragment per link in a ViewPager. It is the main screen's page 2, the fragment form of
 * DiscoverActivity.
 */
public class ServiceFragment extends BaseFragment {
    private LoadingView loadingView;
    private ViewPager viewPager;
    private DiscoverViewPageAdapter pagerAdapter;
    private String[] titles;
    private List<Fragment> fragments;
    private DiscoverFragment discoverFragment;
    private MyDiscoverLinkList linkList;
    private PagerSlidingTabStrip tabStrip;
    private FragmentManager fragmentManager;

    public static Fragment newInstance() {
        return new ServiceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discover, container, false);
        viewPager = (ViewPager) findView(R.id.view_pager);
        // The pager stays hidden until populateTabs has pages to show, so an empty pager is never
        // visible behind the loading view.
        viewPager.setVisibility(View.GONE);
        loadingView = (LoadingView) findView(R.id.dis_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        // Refresh taps go to retryLoad, which shows the spinner again before repeating the
        // request, so an error message does not stay on screen while the request runs.
        loadingView.setRefreshClick(this::retryLoad);
        loadLinks();
        return rootView;
    }


    private void retryLoad(View view) {
        loadingView.showLoading();
        loadLinks();
    }

    /**
     * onComplete casts data to MyDiscoverLinkList without checking its type, and only stores it
     * and hides the loading view directly. Building the pager is handed to post instead of being
     * done inside the callback.
     */
    private void loadLinks() {
        ApiController.getInstance().getDiscoverLinks(new RequestCallback() {
            @Override
            public void onComplete(Object data, String extraData) {
                loadingView.hideLoading();
                loadingView.setVisibility(View.GONE);
                linkList = (MyDiscoverLinkList) data;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setupViewPager();
                    }
                });
            }


            @Override
            public void onError(AppException exception,
                                String extraData) {
                // On error the loading view stays visible with the failure text and the pager
                // stays hidden, so retryLoad through the refresh click is the way to recover.
                loadingView.showErrorMessage(loadingView.getResources().getString(R.string.load_fail));
            }
        });

    }

    private void setupViewPager() {
        tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
        populateTabs();
        // The tab strip is attached only after populateTabs has set the adapter, because the strip
        // reads its titles from that adapter.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * For 3 links the offscreen limit is 3, titles gets 3 entries and 3 DiscoverFragments are
     * built, each given its link URL, so every page stays alive. The discoverFragment field ends
     * up holding only the last one built. Pages are nested in this fragment, so they use the child
     * fragment manager.
     */
    private void populateTabs() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setOffscreenPageLimit(linkList.getLinks().size());
        fragments = new ArrayList<>();
        titles = new String[linkList.getLinks().size()];
        for (int i = 0; i < linkList.getLinks().size(); i++) {
            discoverFragment = new DiscoverFragment();
            titles[i] = ((MyDiscoverLinkInfo) linkList.getLinks().get(i)).getTitle();
            discoverFragment.setUrl(((MyDiscoverLinkInfo) linkList.getLinks().get(i)).getLink());
            fragments.add(discoverFragment);
        }
        fragmentManager = getChildFragmentManager();
        pagerAdapter = new DiscoverViewPageAdapter(fragmentManager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fragments is only created once links have loaded, so it can still be null if the
        // fragment is destroyed before then or after an error.
        if (fragments != null) {
            fragments.clear();
        }
    }
}
