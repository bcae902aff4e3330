/*
 * Shows the signed-in account's cow bean balance above a two-page income/expense pager. onCreate
 * binds the views and asks BrowseService for the count with the account token. The service answers
 * through beansCallback, which does no UI work itself and only posts messages to the activity's
 * Handler. Message 0 carries the BeanCount, shows the number and builds the pager; 1 shows an
 * error toast; 2 opens PrivacyStatementActivity with a URL. The fetched BeanCount is kept so the
 * help button can open its link later, and tab colors follow both button taps and page swipes
 * through updateTabColors.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class MyCowBeansActivity extends BaseFragmentActivity {

    private RelativeLayout beansLayout;

    private LoadingView loadingView;

    private TextView numberText;

    private TextView inButton;

    private TextView outButton;

    private ImageView helpButton;

    private ViewPager pager;

    private CowBeansPagerAdapter pagerAdapter;

    private String[] tabTitles;

    /**
     * Last count delivered by message 0; it stays null until a non-null count arrives, and until
     * then the help button does nothing.
     */
    private BeanCount beanCount;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity. Message codes are 0 for a BeanCount, 1 for an error string and 2 for an
     * instructions URL.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after destroy is dropped.
            if (isDestroyed()) {
                return;
            }
            // Every reply, errors included, hides the loading view first, so the spinner never
            // outlives a response.
            verifySignature();
            switch (msg.what) {
                case 0:
                    beanCount = (BeanCount) msg.obj;
                    // A null count leaves the balance layout hidden and the pager without an
                    // adapter.
                    if (beanCount != null) {
                        showBeanCount(beanCount);
                        // The pager gets its adapter only after a count arrives, so no tab content
                        // shows before then; each new count builds a fresh adapter.
                        setupPager();
                    }
                    break;
                case 1:
                    XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    String url = (String) msg.obj;
                    if(url != null){
                        Intent intent = new Intent(MyCowBeansActivity.this, PrivacyStatementActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.my_cow_beans_layout);
        setTitle(R.string.mycowbean);
        initViews();
        // Requested after initViews because the reply path touches loadingView, beansLayout and
        // numberText.
        requestBeanCount();
    }

    private void initViews() {
        beansLayout = (RelativeLayout) findViewById(R.id.beans_layout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        numberText = (TextView) findViewById(R.id.number);
        inButton = (TextView) findViewById(R.id.beans_in);
        inButton.setOnClickListener(clickListener);
        outButton = (TextView) findViewById(R.id.beans_out);
        outButton.setOnClickListener(clickListener);
        helpButton = (ImageView) findViewById(R.id.beans_help);
        helpButton.setOnClickListener(clickListener);
        // The array length sets the adapter's page count, so these two entries give exactly two
        // pages.
        tabTitles = new String[] {"income", "expense"};
        // Highlights the income tab before the pager exists, matching the page the pager will open
        // on.
        updateTabColors(0);
        pager = (ViewPager) findViewById(R.id.beans_in_and_out);
    }

    private void requestBeanCount() {
        // The reply is asynchronous and arrives through one of beansCallback's methods.
        BrowseService.INSTANCE.getCowBeansCount(beansCallback, Account.INSTANCE.getTokenId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps pending replies from touching views after destroy;
        // handleMessage also checks isDestroyed for anything that slips through.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        verifySignature();
    }

    /**
     * Only hides the loading view; it is called for each handled message and once more on destroy.
     */
    private synchronized void verifySignature() {
        loadingView.hideLoading();
    }

    private void showBeanCount(BeanCount count) {
        loadingView.hideLoading();
        beansLayout.setVisibility(View.VISIBLE);
        // Passing a String keeps setText on its text overload rather than the one that takes a
        // resource id.
        numberText.setText(String.valueOf(count.getCount()));
    }

    private void setupPager() {
        // The listener is set before the adapter so swipes keep the tab colors in step from the
        // first page change.
        pager.setOnPageChangeListener(pageListener);
        pagerAdapter = new CowBeansPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    private final ICowBeansCallback beansCallback = new ICowBeansCallback() {

        @Override
        public void onBeansCount(BeanCount obj) {
            // Code 0 means a count arrived; obtainMessage reuses a pooled Message.
            Message message = handler.obtainMessage(0);
            message.obj = obj;
            handler.sendMessage(message);
        }

        // List replies are ignored by this screen.
        @Override
        public void onBeansList(CowBeans beans) {
        }

        @Override
        public void onGetError(CowBeansOperationType type, String error) {
            Message message = handler.obtainMessage(1);
            message.obj = error;
            // The failed operation's ordinal goes in arg1, but the handler's case 1 reads only
            // obj.
            message.arg1 = type.ordinal();
            handler.sendMessage(message);
        }

        @Override
        public void onBeansInstructions(String url) {
            Message message = handler.obtainMessage(2);
            message.obj = url;
            handler.sendMessage(message);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beans_in:
                    // Colors are set here directly as well, since the tap should recolor even
                    // before a page change reports back.
                    pager.setCurrentItem(0, true);
                    updateTabColors(0);
                    break;
                case R.id.beans_out:
                    pager.setCurrentItem(1, true);
                    updateTabColors(1);
                    break;
                case R.id.beans_help:
                    // Acts only once a count with a non-empty link has arrived; otherwise the tap
                    // does nothing.
                    if (beanCount != null && !TextUtils.isEmpty(beanCount.getLink())) {
                        Intent intent = new Intent(MyCowBeansActivity.this, PrivacyStatementActivity.class);
                        intent.putExtra("url", beanCount.getLink());
                        startActivity(intent);
                    }
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
        }

    };

    /**
     * Highlights at most one tab: position 0 reddens the in button, 1 the out button, and any
     * other value grays both.
     */
    private void updateTabColors(int position) {
        inButton.setTextColor(ResourceUtils.getColor(this, position == 0 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
        outButton.setTextColor(ResourceUtils.getColor(this, position == 1 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
    }

    private class CowBeansPagerAdapter extends FragmentPagerAdapter {

        public CowBeansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; page 0 gets isIncome true and page 1 false, and the
            // fragment reads that flag from its arguments.
            CowBeansDetailFragment beanFragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    beanFragment = new CowBeansDetailFragment();
                    args.putBoolean("isIncome", true);;
                    beanFragment.setArguments(args);
                    return beanFragment;
                case 1:
                    beanFragment = new CowBeansDetailFragment();
                    args.putBoolean("isIncome", false);;
                    beanFragment.setArguments(args);
                    return beanFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // Forces the pager to recreate its pages whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array, e.g. position 3 with two titles gives
            // index 1, "expense".
            return tabTitles[position % tabTitles.length];
        }

    }

}
