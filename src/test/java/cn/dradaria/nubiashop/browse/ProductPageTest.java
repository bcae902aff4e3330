/*
 * Tests the product screen through its WebView's JavaScript bridge: js() finds a bridge method by
 * name and argument count, calls it, then idles the main looper. Signed in, adding to the cart
 * shows a toast and sets the server's cart count to one. Checking out passes the cart text to the
 * order screen, the address dialog returns the chosen address to the page as a javascript: url,
 * and sharing opens the share panel. Signed out, each of those actions starts the login gate
 * instead. A cancelled sign-in does not block a later, successful one for the checkout.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page and its page's bridge "shopClient"; no page script runs, so the test calls it. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest extends BrowseTestBase {

    /**
     * The url the page opens with, also given to the share calls as the product's link.
     */
    private static final String LINK = "http://127.0.0.1:18080/h5/product.html?id=101";
    /**
     * A JSON array holding one cart line. The checkout expects the order screen to receive this
     * text unchanged.
     */
    private static final String CART = "[{\"itemId\":101,\"num\":1,\"type\":0}]";

    /** The product page as the home tab's hot phone opens it. */
    private static ProductDetailActivity productPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("title", "商品详情").putExtra("load_url", LINK);
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private static String lastScript(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void signedInThePageAddsToCartChecksOutPicksTheAddressAndSharesItsLink() throws Exception {
        // After sign-in, Account.INSTANCE supplies the token id used by the direct ApiController
        // calls below.
        Shop.startSignedIn();
        Shop.Answer added = new Shop.Answer();
        // The address is added through the API before the page opens, so the address dialog later
        // lists exactly one row.
        ApiController.getInstance().addAddress(added, Account.INSTANCE.getTokenId(), "张三",
                "10101", "", "科技园一路1号", "100000", "13800138000", "", 0);
        added.get();
        ProductDetailActivity product = productPage();
        final WebView page = page(product);

        // Clearing the recorded toasts means the wait below can end only on a toast raised by this
        // add.
        ShadowToast.reset();
        js(page, "addToCart", CART, "[]");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignIn.latestToast() != null;
            }
        });
        assertEquals(product.getString(R.string.add_to_cart_succ), SignIn.latestToast());
        Shop.Answer count = new Shop.Answer();
        ApiController.getInstance().getCartCount(count, Account.INSTANCE.getTokenId());
        // The server's count comes back wrapped in a gson Result. One add of num 1 gives 1.
        assertEquals(1, ((Result) count.get()).getResult());

        js(page, "checkoutJava", CART, "1");
        Intent checkout = started(product, SubmitOrderActivity.class);
        assertEquals(CART, checkout.getStringExtra("cartParam"));
        // The default of -1 means that a missing extra also fails here, so the extra must be
        // present and equal to 0.
        assertEquals(0, checkout.getIntExtra("is_cart", -1));

        // The address dialog lists the user's book; the choice goes back to the page.
        js(page, "getReceiveAddress");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView addresses = (ListView) dialog.findViewById(R.id.select_address);
        assertEquals(1, addresses.getAdapter().getCount());
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        SignIn.idle();
        // The choice reaches the page only as a javascript: url loaded into the WebView. The last
        // loaded url therefore holds both the callback name and the address text.
        assertTrue(lastScript(page), lastScript(page).startsWith("javascript:getReceiveAddressCallback('")
                && lastScript(page).contains("科技园一路1号"));

        // Sharing for a reward fetches the user's share link, then offers the channels.
        js(page, "ShareProduct", "1", "101", "http://127.0.0.1:18080/img/x1_black.png", "星河 X1", "3999.00", LINK);
        final View window = product.getWindow().getDecorView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The share panel's views exist only once the share link has come back from the
                // server, so the wait checks for the view itself.
                return window.findViewById(R.id.click_share) != null;
            }
        });
        assertEquals(View.VISIBLE, window.findViewById(R.id.click_share).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.copy_link).getVisibility());
    }

    @Test
    public void aCheckoutAfterACancelledCartSignInChecksOutOnceSignedIn() throws Exception {
        ProductDetailActivity product = productPage();
        WebView page = page(product);
        // The sign-in for the cart is cancelled; the one for the checkout succeeds.
        js(page, "addToCart", CART, "[]");
        // Result codes are passed as raw numbers. The screen treats 0 (Activity.RESULT_CANCELED)
        // as a cancelled sign-in and 1 as a completed one, as the assertion below shows.
        shadowOf(product).receiveResult(started(product, InitActivity.class), 0, null);
        js(page, "checkoutJava", CART, "1");
        shadowOf(product).receiveResult(started(product, InitActivity.class), 1, null);
        // Only the checkout that followed the successful sign-in reaches the order screen, and it
        // carries the same cart text.
        assertEquals(CART, Shop.started(product, SubmitOrderActivity.class).getStringExtra("cartParam"));
    }

    @Test
    public void loggedOutTheActionsOpenTheLoginGateAndTheMenuLeadsOn() throws Exception {
        ProductDetailActivity product = productPage();
        WebView page = page(product);
        js(page, "addToCart", CART, "[]");
        started(product, InitActivity.class);
        js(page, "checkoutJava", CART, "1");
        started(product, InitActivity.class);
        js(page, "ShareProduct", "1", "101", "", "星河 X1", "3999.00", LINK);
        started(product, InitActivity.class);
        // The count the page reports goes to every cart badge; the page's own is told at most 99.
        js(page, "addCartNumber", 120, "101");
        // 120 is above the cap, so the page is told 99. The next call with 3 is below the cap and
        // passes through unchanged.
        assertEquals("javascript:addToCartSuccess('99')", lastScript(page));
        js(page, "addCartNumber", 3, "101");
        assertEquals("javascript:addToCartSuccess('3')", lastScript(page));

        // The menu behind the share button, once the page has given its share content.
        js(page, "getShareContent", LINK, "http://127.0.0.1:18080/img/x1_black.png", "星河 X1");
        // The share button's menu is a PopupWindow, read as the application's latest popup. Each
        // tap shows a new one.
        product.findViewById(R.id.web_share).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Following the product needs a sign-in, so this entry starts the login gate too.
        menu.getContentView().findViewById(R.id.menu_follow).performClick();
        started(product, InitActivity.class);
        product.findViewById(R.id.web_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_homepage).performClick();
        // The home entry starts the main screen with action continue_buy and closes the product
        // screen.
        assertEquals("continue_buy", started(product, MainActivity.class).getAction());
        assertTrue(product.isFinishing());
    }
}
