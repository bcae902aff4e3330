/*
 * Shows the benefits of a MemberCenter passed in the intent as swipeable pages, one
 * PrivilegeFragment per benefit, with a PrivilegeHeaderView kept in step with the pager.
 * initBenefits sorts the benefits by rank and then sort number, counts how many fall in each rank,
 * and finds the page of the benefit whose id came in as "privilege_id". setupViewPager passes
 * those results to the header and opens the pager on that page. While swiping, the page listener
 * gives the header the scroll fraction and direction and scrolls it by the same fraction of an
 * item width.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.Benefits;
import cn.dradaria.nubiashop.gson.MemberCenter;

import java.util.Collections;
import java.util.Comparator;

public class PrivilegeDetailActivity extends BaseFragmentActivity {
    private int privilegeId;
    private MemberCenter memberCenter;
    private int[] rankOffsets;
    private ViewPager viewPager;
    private PrivilegePagerAdapter pagerAdapter;

    private PrivilegeHeaderView headerView;
    /**
     * The page to open first. It stays 0 when no benefit matches privilegeId.
     */
    private int selectedIndex = 0;
    /**
     * Scroll fraction from the previous onPageScrolled call, used to tell swipe direction. It
     * starts at 0.5.
     */
    private float lastOffset = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.member_privilege);
        setContentView(R.layout.privilege_detail_activity);
        privilegeId = getIntent().getIntExtra("privilege_id", 0);
        memberCenter = (MemberCenter) getIntent().getSerializableExtra("privilege_date");
        initBenefits();
        setupViewPager();
    }

    private void initBenefits() {
        if (memberCenter != null) {
            // Sorts ascending by rank id, then by sort number within a rank, so each rank's
            // benefits are contiguous. The counting loop below depends on that order.
            Collections.sort(memberCenter.getBenefits(), new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareBenefits((Benefits) o1, (Benefits) o2);
                }

                public int compareBenefits(Benefits lhs, Benefits rhs) {
                    if (lhs.getRankid() > rhs.getRankid()) {
                        return 1;
                    } else if (lhs.getRankid() == rhs.getRankid()) {
                        return Double.compare(lhs.getSortNum(), rhs.getSortNum());
                    }
                    return -1;
                }
            });
            int position = 0;
            int group = 1;
            // One slot per member rank. There must be at least one rank, and the benefits may not
            // span more distinct rank ids than there are ranks, or the writes fall outside the
            // array.
            rankOffsets = new int[memberCenter.getMemberRanks().size()];
            rankOffsets[0] = 1;
            // count the benefits of each rank in the sorted list
            for (int i = 0; i < memberCenter.getBenefits().size() - 1; i++) {
                // Each run of equal rank ids fills the next slot. For example, rank ids 1,1,2,2,2
                // give {2,3}; slots follow the ranks that appear in the list, and any unused
                // trailing slots stay 0.
                if (memberCenter.getBenefits().get(i).getRankid() == memberCenter.getBenefits().get(i + 1).getRankid()) {
                    group++;
                } else {
                    position++;
                    group = 1;
                }
                rankOffsets[position] = group;

                if (privilegeId == memberCenter.getBenefits().get(i).getId()) {
                    selectedIndex = i;
                }
            }
            // The loop stops before the last benefit, so its id is matched here.
            int last = memberCenter.getBenefits().size() - 1;
            if (last > 0 && privilegeId == memberCenter.getBenefits().get(last).getId()) {
                selectedIndex = last;
            }
        }
    }

    private void setupViewPager() {

        headerView = (PrivilegeHeaderView) findViewById(R.id.scroll);
        headerView.setParam(memberCenter, selectedIndex, rankOffsets);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        headerView.setPager(viewPager);
        pagerAdapter = new PrivilegePagerAdapter(getSupportFragmentManager());
        // Keeps up to four pages on each side alive, so nearby fragments are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private class PrivilegePagerAdapter extends FragmentPagerAdapter {

        private PrivilegePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(final int position) {

            // Each page gets only the benefit description, as its "title" argument, in the same
            // sorted order the header uses.
            Fragment descFragment = new PrivilegeFragment();
            Bundle b = new Bundle();
            b.putString("title", memberCenter.getBenefits().get(position).getDesc());
            descFragment.setArguments(b);
            return descFragment;
        }

        @Override
        public int getCount() {
            return memberCenter.getBenefits().size();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            // Copied before lastOffset is updated below. The posted Runnable runs later and must
            // compare against the previous call's value.
            final float previousOffset = lastOffset;
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    // A non-zero fraction means a swipe is under way: mode 0 if it grew since the
                    // last call, 1 otherwise. The header then scrolls to position times itemWidth
                    // plus the fraction, so itemWidth 200, position 2 and fraction 0.25 give 450.
                    // A zero fraction means the pager rests on a page, and the header is told
                    // which one.
                    if (positionOffset != 0) {
                        if (positionOffset > previousOffset) {
                            headerView.applyScrollScale(positionOffset, position, 0);
                        } else {
                            headerView.applyScrollScale(positionOffset, position, 1);
                        }
                        headerView.smoothScrollTo(position * PrivilegeHeaderView.itemWidth
                                + (int) (PrivilegeHeaderView.itemWidth * positionOffset), 0);
                    } else {
                        headerView.onPageSelected(position);
                    }

                }
            });
            lastOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

}
