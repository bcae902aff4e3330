/*
 * Exercises the second and third tabs of the main screen. tab() clicks a tab button and idles
 * through SignIn, after which the categories tab's DiscoverFragment holds a WebView loaded from
 * the stub server. Its WebViewClient is called directly with a product link, and the search button
 * is checked to start the search screen. The service tab starts a separate discover screen whose
 * pager gets its adapter from a server reply. Choosing its second tab then shows the review page.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.ui.classify.ClassificationFragment;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.ui.service.DiscoverActivity;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The categories tab's web body and search bar, and the discover pages of the service tab. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends BrowseTestBase {

    /**
     * The tab buttons are the children of the tab bar's first child view, indexed from zero in
     * order: 1 is categories, 2 is the service tab.
     */
    private static void tab(MainActivity main, int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(index).performClick();
        SignIn.idle();
    }

    private static WebView page(DiscoverFragment fragment) {
        return page(fragment.getView());
    }

    @Test
    public void categoriesShowTheDiscoverPageAndTheServiceTabItsTabs() throws Exception {
        MainActivity main = mainScreen();
        tab(main, 1);
        WebView body = page(SignIn.fragment(main, DiscoverFragment.class));
        // The loaded url ends in a version query, so only the part before its value is compared.
        assertTrue(shadowOf(body).getLastLoadedUrl(),
                shadowOf(body).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/h5/discover.html?version="));
        // A product link in the page opens the product page.
        body.getWebViewClient().shouldOverrideUrlLoading(body,
                "http://127.0.0.1:18080/h5/product.html?a=show.product.show&id=103");
        started(main, ProductDetailActivity.class);
        SignIn.fragment(main, ClassificationFragment.class).getView().findViewById(R.id.search).performClick();
        started(main, SearchActivity.class);

        // The device has been up for a while: a first tap on the service tab is no repeat.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tab(main, 2);
        // The service tab does not show a fragment here but starts DiscoverActivity, which open()
        // builds from the started intent.
        final DiscoverActivity discover = open(started(main, DiscoverActivity.class));
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.view_pager);
        // The pager's adapter is set only once the server's tab list arrives, so the tabs are read
        // after this wait.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        ViewGroup tabs = (ViewGroup) ((ViewGroup) discover.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("评测", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        SignIn.idle();
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem for position 1 hands back the fragment of the tab just chosen, so its
        // page can be read without a swipe.
        DiscoverFragment review = (DiscoverFragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(shadowOf(page(review)).getLastLoadedUrl(),
                shadowOf(page(review)).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/h5/discover/review.html"));
    }
}
