/*
 * Shows the user's medals in a two-page pager, with "my medals" and "receive record" tabs that
 * switch pages and a button that opens the binding screen. Medal data is fetched in onCreate and
 * again on every onRestart. The first non-null result builds both fragments and the adapter, and
 * later results are pushed into the existing fragments. A result from the binding screen moves to
 * the record page and reloads. Tab text colours follow the selected page through a page-change
 * listener.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专属勋章页面
 */

public class ExclusiveMedalActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView myMedalTab;
    private TextView receiveRecordTab;
    private ViewPager viewPager;
    private Button exclusiveMedalButton;

    /**
     * Both fragments are created together in showMedals on the first non-null result, so a
     * non-null medalRecordFragment means both fragments and the pager adapter already exist.
     */
    private MyMedalFragmet myMedalFragment;
    private MedalRecordFragmet medalRecordFragment;
    private MedalPagerAdapter pagerAdapter;

    /**
     * Holds the most recent successful result and is replaced on every load that returns non-null.
     */
    private MedalInfoList medalInfoList;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exclusive_medal_layout);
        initViews();
        loadMedalInfo();
    }

    private void initViews() {
        setTitle(R.string.exclusive_medal);
        viewPager = (ViewPager) findViewById(R.id.content);
        myMedalTab = (TextView) findViewById(R.id.my_medal);
        receiveRecordTab = (TextView) findViewById(R.id.receive_record);
        exclusiveMedalButton = (Button) findViewById(R.id.get_exclusive_medal);
        exclusiveMedalButton.setOnClickListener(this);
        myMedalTab.setOnClickListener(this);
        receiveRecordTab.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.nbcode_content);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads when the user returns to this activity, including after the binding screen, so the
     * pages show the current medal data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadMedalInfo();
    }

    /**
     * Fetches medal info asynchronously. A failure only shows a toast and leaves any pages already
     * built unchanged, and a null result is ignored.
     */
    private void loadMedalInfo() {
        ApiController.getInstance().getMedalInfo(new RequestCallback() {
            @Override
            public void onError(AppException ex, String url) {
                Toast.makeText(ExclusiveMedalActivity.this, "勋章信息加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object result, String url) {
                if (result != null) {
                    medalInfoList = (MedalInfoList) result;
                    if (medalRecordFragment != null) {
                        // 已经创建了相关界面就不要在创建了
                        myMedalFragment.setMedalInfo(medalInfoList);
                        medalRecordFragment.updateMedalInfo(medalInfoList);
                    } else {
                        // First successful load, so the pages are built with the fetched data.
                        showMedals(medalInfoList);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_medal:
                viewPager.setCurrentItem(0);
                break;
            case R.id.receive_record:
                viewPager.setCurrentItem(1);
                break;
            // Request code 2 is what onActivityResult matches to recognise a return from the
            // binding screen.
            case R.id.get_exclusive_medal:
                Intent intent = new Intent(this, BindMedalActivity.class);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The order in which fragments are added fixes the page indices: 0 is my medals and 1 is the
     * receive record, matching the tab clicks and onPageSelected.
     */
    private void showMedals(MedalInfoList medalInfoList) {
        myMedalFragment = MyMedalFragmet.newInstance(medalInfoList);
        medalRecordFragment = MedalRecordFragmet.newInstance(medalInfoList);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(myMedalFragment);
        fragments.add(medalRecordFragment);
        pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Only a non-null result Intent counts as a successful bind. A return with no data
                // leaves the current page and data as they are.
                if (data != null) {
                    viewPager.setCurrentItem(1);// 绑定成功 定位到第2页
                    loadMedalInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colours the selected page's tab red and the other tab black. Any index other than 0 is
     * treated as the record page.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                myMedalTab
                        .setTextColor(ResourceUtils.getColor(ExclusiveMedalActivity.this, R.color.ark_color_red_light));
                receiveRecordTab.setTextColor(
                        ResourceUtils.getColor(ExclusiveMedalActivity.this, android.R.color.black));
            } else {
                receiveRecordTab.setTextColor(
                        ResourceUtils.getColor(ExclusiveMedalActivity.this, R.color.ark_color_red_light));
                myMedalTab.setTextColor(ResourceUtils.getColor(ExclusiveMedalActivity.this, android.R.color.black));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Serves a fixed list of fragments by position. FragmentPagerAdapter keeps fragments it has
     * created in the FragmentManager, so getItem is asked for a position only when no fragment for
     * it exists yet.
     */
    private class MedalPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MedalPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
