/*
 * Shows the user's shares in a three-page pager (send, receive, prize) and keeps a header of tab
 * labels and a lottery button in step with it. Tab clicks, page swipes and incoming intents all
 * move the pager and then call highlightTab, so the colored label always follows the visible page.
 * loadShareChance fetches the share-chance record on create, on resume and on some new intents.
 * That record feeds the explain link and the lottery button. onActivityResult refreshes cached
 * page fragments and passes share-login results on to the sharing helpers.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.GetShareChance;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class MyShareActivity extends BaseFragmentActivity {

    private final String logTag = "MyShareActivity";
    private ViewPager sharePager;
    private SharePagerAdapter pagerAdapter;
    private TextView sendTab;
    private TextView receiveTab;
    private TextView prizeTab;
    private LoadingView loadingView;
    private TextView explainButton;
    private TextView titleView;
    private ImageView closeButton;
    private Button luckDrawButton;
    private String[] tabNames;
    private GetShareChance shareChance;
    /**
     * Page fragments keyed by pager position, filled lazily by getItem, so onActivityResult can
     * only refresh pages that have already been built.
     */
    private Map<Integer, BaseShareFragment<?>> fragments = new HashMap<Integer, BaseShareFragment<?>>();
    /**
     * Page requested through the "toMyShareActivity" extra; only 0 and 2 trigger any action.
     */
    private int targetPage = 0;
    /**
     * Starts empty, so the explain button does nothing until a share-chance response supplies a
     * URL.
     */
    private String shareUrl = "";
    /**
     * Static totals written by the reward share fragments from the server's total field, shared by
     * every instance of this activity.
     */
    public static int sendTotal = 0;
    public static int receiveTotal = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShareChance();
        setContentView(R.layout.my_share_layout);
        verifySignature();
    }

    /**
     * Binds the header views and gives them one shared click listener, then builds the pager. The
     * "type" extra (default 0) chooses the first page, and "toMyShareActivity" equal to 2 then
     * forces the prize page. For example, type=1 with toMyShareActivity=2 ends on page 2 with the
     * prize label highlighted.
     */
    private void verifySignature() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        sendTab = (TextView) findViewById(R.id.send_share);
        sendTab.setOnClickListener(tabClickListener);
        closeButton = (ImageView) findViewById(R.id.img_share);
        closeButton.setOnClickListener(tabClickListener);
        receiveTab = (TextView) findViewById(R.id.receive_share);
        receiveTab.setOnClickListener(tabClickListener);
        prizeTab = (TextView) findViewById(R.id.prize_record);
        prizeTab.setOnClickListener(tabClickListener);
        explainButton = (TextView) findViewById(R.id.play_explain);
        explainButton.setOnClickListener(tabClickListener);
        titleView = (TextView) findViewById(R.id.title_share);
        titleView.setOnClickListener(tabClickListener);
        luckDrawButton = (Button) findViewById(R.id.luck_draw);
        luckDrawButton.setOnClickListener(tabClickListener);
        tabNames = new String[] { "send", "receive", "prize" };
        int type = getIntent().getIntExtra("type", 0);
        // The tab is highlighted before the pager exists, because highlightTab only touches the
        // label views.
        highlightTab(type);
        sharePager = (ViewPager) findViewById(R.id.share_pager);
        setupPager();
        sharePager.setCurrentItem(type, true);
        targetPage = getIntent().getIntExtra("toMyShareActivity", 0);
        if (targetPage == 2) {
            sharePager.setCurrentItem(2, true);
            highlightTab(2);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent must come first so getIntent returns the new intent rather than the one that
        // started the activity.
        setIntent(intent);
        targetPage = getIntent().getIntExtra("toMyShareActivity", 0);
        // A target of 0 reloads the share chance and returns to the send page, a target of 2 jumps
        // to the prize page, and any other value leaves the current page as it is.
        if (targetPage == 0) {
            loadShareChance();
            sharePager.setCurrentItem(0, true);
            highlightTab(0);
        }
        if (targetPage == 2) {
            sharePager.setCurrentItem(2, true);
            highlightTab(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadShareChance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Logger.log(logTag, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // The refresh is crossed: request 0 with result 1 refreshes page 1, and request 1 with
        // result 1 refreshes page 0. Nothing happens if that page fragment has not been created
        // yet.
        switch (requestCode) {
        case 0:
            if (resultCode == 1 && fragments.get(1) != null) {
                fragments.get(1).refresh();// refresh receive share
            }
            break;
        case 1:
            if (resultCode == 1 && fragments.get(0) != null) {
                fragments.get(0).refresh();// refresh send share
            }
            break;
        default:
            break;
        }
        // Results with this request code go to ShareHelper's SSO handler, and only when both the
        // helper and its handler exist.
        if (requestCode == 32973) {
            Logger.log("Share", "onActivityResult weibo");
            if (ShareHelper.getInstance() != null && ShareHelper.getInstance().getSsoHandler() != null) {
                ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, intent);
            }
        }
        // QQ
        Tencent.onActivityResultData(requestCode, resultCode, intent, new IUiListener() {

            @Override
            public void onError(final UiError uiError) {
            }

            @Override
            public void onComplete(final Object response) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void setupPager() {
        sharePager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new SharePagerAdapter(getSupportFragmentManager());
        sharePager.setAdapter(pagerAdapter);
    }

    private class SharePagerAdapter extends FragmentPagerAdapter {

        public SharePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Reuses the cached fragment for a position and creates it through ShareFragmentFactory
         * only on first request, which keeps the fragments map and the pager showing the same
         * instances.
         */
        @Override
        public Fragment getItem(final int position) {
            if (!fragments.containsKey(position)) {
                fragments.put(position, ShareFragmentFactory.newInstance(position));
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Three pages, one for each entry in tabNames.
            return tabNames.length;
        }

        @Override
        public int getItemPosition(final Object object) {
            // Reports every page as changed, so ViewPager re-instantiates pages whenever the
            // adapter is notified of a data change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // The modulo keeps the index inside the three names; for example, position 4 gives
            // "receive".
            return tabNames[position % tabNames.length];
        }
    }

    /**
     * Shared by all header views. The three tab labels move the pager to pages 0, 1 and 2. Both
     * the title and the image close the activity.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.send_share:
                sharePager.setCurrentItem(0, true);
                highlightTab(0);
                break;
            case R.id.receive_share:
                sharePager.setCurrentItem(1, true);
                highlightTab(1);
                break;
            case R.id.prize_record:
                sharePager.setCurrentItem(2, true);
                highlightTab(2);
                break;
            case R.id.play_explain:
                // Opens the explain page only after a share-chance response has supplied a
                // non-empty URL.
                String url = shareUrl;
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(MyShareActivity.this, PrivacyStatementActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.title_share:
                finish();
                break;
            case R.id.img_share:
                finish();
                break;
            case R.id.luck_draw:
                // Passes the lottery link to NewRookieBagActivity under "load_url" and skips an
                // empty link.
                String guesslink = shareChance.getGuesslink();
                if (!TextUtils.isEmpty(guesslink)) {
                    String url1 = guesslink;
                    Intent intent = new Intent(MyShareActivity.this, NewRookieBagActivity.class);
                    intent.putExtra("load_url", url1);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int page) {
            // Keeps the label colors in step when the user swipes instead of tapping a tab.
            highlightTab(page);
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };

    /**
     * Colors the label for the given page red and the other two gray, so a page outside 0–2 leaves
     * all three gray.
     */
    private void highlightTab(final int page) {
        sendTab.setTextColor(ResourceUtils.getColor(this, page == 0 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
        receiveTab.setTextColor(ResourceUtils.getColor(this, page == 1 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
        prizeTab.setTextColor(ResourceUtils.getColor(this, page == 2 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
    }

    /**
     * Errors are ignored, so after a failed request the button keeps its previous text and enabled
     * state.
     */
    private void loadShareChance() {
        ApiController.getInstance().getShareChance(new RequestCallback() {

            @Override
            public void onError(final AppException error, String requestCode) {
            }

            @Override
            public void onComplete(final Object result, String requestCode) {
                shareChance = (GetShareChance) result;
                // The response is stored at once, but the view updates are posted with
                // runOnUiThread because views may only be changed on the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        shareUrl = shareChance.getUrl();
                        // Both branches show the remaining count through the lottery_number
                        // string; the button is enabled only when at least one chance is left.
                        if (shareChance.getLeftchance() > 0) {
                            luckDrawButton.setEnabled(true);
                            luckDrawButton.setText(getResources().getString(R.string.lottery_number, shareChance.getLeftchance()));
                        } else {
                            luckDrawButton.setText(getResources().getString(R.string.lottery_number, shareChance.getLeftchance()));
                            luckDrawButton.setEnabled(false);
                        }
                    }
                });
            }
        });
    }
}
