/*
 * Tests WebActivity by building it on a URL with web() and then calling its WebView's clients
 * directly, through shouldOverrideUrlLoading, onPageFinished and onReceivedTitle, and its script
 * hooks through js. The checks cover which URL is loaded, which links start other activities and
 * which toolbar views show. Some tests follow those routes on into the login gate,
 * IntelligentEcologyActivity and NewRookieBagActivity. Answers from the server at BASE come back
 * later, so those tests poll with await before asserting. Expected URLs are built from version(),
 * so they follow the app's version name.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen and the pages it hands links on to. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends BrowseTestBase {

    private static final String BASE = "http://127.0.0.1:18080";

    /**
     * setup() runs the activity through its start, so the page has already been told to load url
     * when this returns.
     */
    private static WebActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("load_url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * The version name that loaded URLs carry as a version query parameter, e.g. phones.html
     * becomes phones.html?version=<name>.
     */
    private static String version() {
        return NetworkUtils.getVersionName(RuntimeEnvironment.getApplication());
    }

    @Test
    public void titleTapGoesBackThenClosesAndAddingLoggedOutSignsInFirst() throws Exception {
        // The home tab's "more phones".
        WebActivity web = web(UrlConfig.getMorePhonesUrl());
        WebView page = page(web);
        assertEquals(BASE + "/h5/phones.html?version=" + version(), shadowOf(page).getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(page, "手机");
        TextView title = (TextView) web.findViewById(R.id.web_title);
        assertEquals("手机", title.getText().toString());
        // A link in the page opens in the page; the title goes back to the first page, then closes.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, BASE + "/h5/accessories.html"));
        // Two history entries let the first title tap be spent on one goBack; the second tap then
        // finishes the activity, as asserted below.
        shadowOf(page).pushEntryToHistory(BASE + "/h5/phones.html");
        shadowOf(page).pushEntryToHistory(BASE + "/h5/accessories.html");
        title.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        title.performClick();
        assertTrue(web.isFinishing());

        // Logged out, the page's "add to cart" opens the login gate; once signed in, the item goes in.
        web = web(UrlConfig.getMoreAccessoriesUrl());
        // addToCart gets item "201" and "0"; with no one signed in it opens the login gate instead
        // of adding.
        js(page(web), "addToCart", "201", "0");
        NubiaLoginActivity login = SignIn.openGate(web);
        SignIn.withPassword(login, SignIn.ACCOUNT, SignIn.PASSWORD);
        // The add happens after sign-in and its reply comes back later, so this polls for the
        // success toast before the resource string is compared.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加入购物车成功".equals(SignIn.latestToast());
            }
        });
        assertEquals(web.getString(R.string.add_to_cart_succ), SignIn.latestToast());
        assertTrue(web.isFinishing());
        // Cross-checks the server through ApiController: the cart count is 1 after the single add.
        Shop.Answer count = new Shop.Answer();
        ApiController.getInstance().getCartCount(count, Account.INSTANCE.getTokenId());
        assertEquals(1, ((Result) count.get()).getResult());
    }

    @Test
    public void buyingLoggedOutAndLeavingTheSignInOpensNoCheckout() throws Exception {
        WebActivity web = web(UrlConfig.getMoreAccessoriesUrl());
        // checkoutJava gets a JSON item list and "1"; logged out, it starts InitActivity first.
        js(page(web), "checkoutJava", "[{\"itemId\":201,\"num\":1,\"type\":0}]", "1");
        Intent gate = started(web, InitActivity.class);
        // Coming back from the sign-in with RESULT_CANCELED and no data must start nothing
        // further.
        shadowOf(web).receiveResult(gate, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void linksAreRoutedByWhatTheyName() throws Exception {
        // No scheme: http; the version goes before the fragment.
        WebActivity web = web("127.0.0.1:18080/h5/event.html?id=1#top");
        WebView page = page(web);
        assertEquals(BASE + "/h5/event.html?id=1&version=" + version() + "#top", shadowOf(page).getLastLoadedUrl());

        String product = BASE + "/h5/product.html?a=show.product.show&id=103";
        // The product link is taken over and passed unchanged as load_url to
        // ProductDetailActivity; the account login link is taken over as well and starts
        // InitActivity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, product));
        assertEquals(product, started(web, ProductDetailActivity.class).getStringExtra("load_url"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "https://account.store.example/login"));
        started(web, InitActivity.class);

        // A limit-sale page shows the cart and the reminder; others hide them.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, BASE + "/h5/limitsaleactive.html"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_cart).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_spike).getVisibility());
        page.getWebViewClient().shouldOverrideUrlLoading(page, BASE + "/h5/event.html");
        assertEquals(View.GONE, web.findViewById(R.id.web_spike).getVisibility());

        // Sharing shows on a product page or a page that asks for it.
        page.getWebViewClient().onPageFinished(page, BASE + "/h5/event.html?needshare=1");
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_share).getVisibility());
        page.getWebViewClient().onPageFinished(page, BASE + "/h5/event.html");
        assertEquals(View.GONE, web.findViewById(R.id.web_share).getVisibility());
    }

    /** The ecology page's product grid once its products are in. */
    private static GridLayout awaitGrid(final IntelligentEcologyActivity ecology, final int count) throws Exception {
        // await re-reads the child count on each poll; the assertion after it reports the actual
        // count if the target was never reached.
        final GridLayout grid = (GridLayout) ecology.findViewById(R.id.ecology_product_item);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == count;
            }
        });
        assertEquals(count, grid.getChildCount());
        return grid;
    }

    private static String name(GridLayout grid, int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.recommend_name)).getText().toString();
    }

    private static View popup() {
        // The popup menus for type and price are read through the latest popup window recorded for
        // the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void intelligenceLinkOpensTheEcologyPageWithItsCategoriesAndSorts() throws Exception {
        // This link makes WebActivity finish at once and start IntelligentEcologyActivity in its
        // place.
        WebActivity web = web("https://m.store.example/shop/intelligence");
        assertTrue(web.isFinishing());
        IntelligentEcologyActivity ecology = open(started(web, IntelligentEcologyActivity.class));
        // Under "全部" the grid holds 9 products; picking child 2 of type_sort switches the label to
        // "配件" and the grid to 5.
        GridLayout grid = awaitGrid(ecology, 9);
        assertEquals(4, ((GridLayout) ecology.findViewById(R.id.recommend_product_item)).getChildCount());
        // Every exhibit block's banners: three slides and one show.
        assertEquals(4, ((android.support.v7.widget.RecyclerView) ecology.findViewById(R.id.ecology_phone_image))
                .getAdapter().getItemCount());
        assertEquals("全部", ((TextView) ecology.findViewById(R.id.type)).getText().toString());

        ecology.findViewById(R.id.type).performClick();
        ((ViewGroup) popup().findViewById(R.id.type_sort)).getChildAt(2).performClick();
        assertEquals("配件", ((TextView) ecology.findViewById(R.id.type)).getText().toString());
        grid = awaitGrid(ecology, 5);

        ecology.findViewById(R.id.tv_price).performClick();
        popup().findViewById(R.id.low_to_high).performClick();
        // A final copy so the anonymous Callable can read it.
        final GridLayout sorted = grid;
        // After low_to_high the grid reorders later, so this waits for the first name to change;
        // the five then run from the Type-C cable to the wireless earbuds.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name(sorted, 0).startsWith("Type-C");
            }
        });
        assertTrue(name(grid, 0), name(grid, 0).startsWith("Type-C 数据线"));
        assertTrue(name(grid, 4), name(grid, 4).startsWith("无线降噪耳机"));
    }

    @Test
    public void signedInHomeOpensTheNewUserGiftPageWhichSharesItself() throws Exception {
        // MainActivity starts the gift page by itself once signed in, so await uses
        // peekNextStartedActivity, which leaves the intent in place for started() to take.
        Shop.startSignedIn();
        // The next start of the main screen asks for the new user's gift.
        final MainActivity main = mainScreen();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        NewRookieBagActivity gift = open(started(main, NewRookieBagActivity.class));
        WebView page = page(gift);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith(BASE + "/h5/newmember.html"));
        // shareProduct gets "3", link, title, text and image; the share_sina intent's text joins
        // text, title and link with spaces: "送你一份新人礼 新人礼包 " plus the link.
        js(page, "shareProduct", "3", BASE + "/h5/newmember.html", "新人礼包", "送你一份新人礼", BASE + "/img/banner_new.png");
        gift.getWindow().getDecorView().findViewById(R.id.share_sina).performClick();
        assertEquals("送你一份新人礼 新人礼包 " + BASE + "/h5/newmember.html",
                shadowOf(gift).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
