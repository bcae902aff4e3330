/*
 * Follows the logged-out home tab's entry points. The test first waits for three separate
 * server-fed sources: the list's section rows, the banner pager's slides and the limit-sale strip.
 * A banner slide starts a web screen, which starts the product screen for the product link and
 * finishes. A hot phone and the section's more link start screens carrying their urls. The
 * limit-sale item and the message icon each start InitActivity, the login gate, because no one is
 * signed in.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.view.HorizontalListView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's ways into the product pages and web pages, logged out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BrowseTestBase {

    @Test
    public void bannersProductsMoreLimitSaleAndMessagesOpenTheirPages() throws Exception {
        MainActivity main = mainScreen();
        View home = SignIn.fragment(main, ChoicenessFragment.class).getView();
        final ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header views. The sections are read from
        // the wrapped adapter, so row 0 is the first section and not a header.
        final ListAdapter sections = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final ViewPager banner = (ViewPager) home.findViewById(R.id.robot_viewpager);
        final HorizontalListView spike = (HorizontalListView) home.findViewById(R.id.spike_item);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three sources are required because they arrive independently, and an empty
                // one would leave the clicks below with no view to hit.
                return sections.getCount() > 0 && banner.getAdapter().getCount() > 0
                        && spike.getAdapter().getCount() > 0;
            }
        });

        // The first slide is a product's link: the web page hands it on to the product page.
        ((View) banner.getAdapter().instantiateItem(banner, banner.getCurrentItem())).performClick();
        WebActivity web = open(started(main, WebActivity.class));
        ProductDetailActivity product = open(started(web, ProductDetailActivity.class));
        // isFinishing shows that the web screen closed itself once it had passed the product link
        // on.
        assertTrue(web.isFinishing());
        WebView page = page(product);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/h5/product.html?a=show.product.show&id=101&version="));

        // A hot phone, and the section's "more".
        View phones = sections.getView(0, null, list);
        ((GridLayout) phones.findViewById(R.id.home_product)).getChildAt(1).findViewById(R.id.recommend).performClick();
        assertEquals("http://127.0.0.1:18080/h5/product.html?id=102",
                started(main, ProductDetailActivity.class).getStringExtra("load_url"));
        // The section's more link opens a plain WebActivity, unlike the hot phone above, which
        // opens the product screen.
        phones.findViewById(R.id.home_more_product).performClick();
        assertEquals("http://127.0.0.1:18080/h5/phones.html",
                started(main, WebActivity.class).getStringExtra("load_url"));

        // Logged out, a limit-sale item and the message icon lead to the login gate.
        spike.performItemClick(spike.getChildAt(0), 0, 0);
        // Each gated action starts InitActivity again, and started() takes the next started intent
        // each time, so both taps are checked separately.
        started(main, InitActivity.class);
        home.findViewById(R.id.iv_msg).performClick();
        started(main, InitActivity.class);
    }
}
