/*
 * Exercises the shopping cart against the stub server, both as a tab of the main screen and as its
 * own CartActivity. openCart signs in, fills the server's cart with id and quantity pairs,
 * switches tabs and waits until the list shows one row per pair. Assertions then read the
 * fragment's views, while serverCart asks the server through ApiController what the edits actually
 * sent. The last test builds the main screen without signing in. Teardown settles pending work and
 * empties the shared Account.
 */
package cn.dradaria.nubiashop.ui.cart;

import static cn.dradaria.nubiashop.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.gson.CollectList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.PrefEditor;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ShopServer;

/** The cart tab of the main screen, signed in, against the stub server's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * These fields are set by openCart, or directly by tests that skip it, and the helpers below
     * read them. Each test must set them before calling a helper.
     */
    private MainActivity main;
    private View page;
    private ListView list;

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** Signs in, fills the server's cart with the products given (id, number, ...) and opens the tab. */
    private void openCart(int... items) throws Exception {
        main = Shop.startSignedIn();
        Shop.fillCart(items);
        Shop.tab(main, 3);
        page = SignIn.fragment(main, CartFragment.class).getView();
        list = (ListView) page.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Items come in pairs. For example, (101, 1, 202, 2) holds four values and so
                // waits for 2 rows, while openCart() with no arguments waits for 0.
                return list.getAdapter().getCount() == items.length / 2;
            }
        });
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The total of the bottom bar. */
    private String total() {
        // The total is looked up inside price_layout, the bottom bar, rather than anywhere on the
        // page.
        return ((TextView) page.findViewById(R.id.price_layout).findViewById(R.id.total_price)).getText().toString();
    }

    private View row(int position) {
        // With a null convertView each call builds a fresh row from the adapter's current data.
        // For this reason the tests call row() again after every change instead of reusing an
        // older view.
        return list.getAdapter().getView(position, null, list);
    }

    /** The cart the server now holds. */
    private static Cart serverCart() throws Exception {
        Shop.Answer answer = new Shop.Answer();
        // Answer is handed in as the callback, and get returns what the server replied with, cast
        // to the cart model.
        ApiController.getInstance().getCartInfo(answer, Account.INSTANCE.getTokenId());
        return (Cart) answer.get();
    }

    private static void settle() throws Exception {
        SignIn.settle();
    }

    @Test
    public void theServersCartIsShownChosenAndSettled() throws Exception {
        openCart(101, 1, 202, 2);
        settle();

        // The title counts units, not rows: 1 phone + 2 earphones = 3.
        assertEquals("购物车(3)", text(R.id.title));
        View phone = row(0);
        assertEquals("星河 X1 8GB+256GB 曜石黑", ((TextView) phone.findViewById(R.id.goods_name)).getText().toString());
        // The phone's gift comes as its child row.
        ViewGroup gifts = (ViewGroup) phone.findViewById(R.id.child);
        assertEquals(1, gifts.getChildCount());
        assertEquals("星河 X1 透明保护壳", ((TextView) gifts.getChildAt(0).findViewById(R.id.goods_name)).getText().toString());
        assertEquals("x2", ((TextView) row(1).findViewById(R.id.goods_number)).getText().toString());
        // Everything is chosen at first: the phone and two earphones.
        assertEquals("合计：¥4597.00", total());

        // The phone's add-on offer, chosen too.
        ViewGroup offers = (ViewGroup) page.findViewById(R.id.special_offer);
        assertEquals(1, offers.getChildCount());
        assertEquals("加¥9.9换购Type-C 数据线 1米", ((TextView) offers.getChildAt(0).findViewById(R.id.special_offer_desc)).getText().toString());
        ((CheckBox) offers.getChildAt(0).findViewById(R.id.special_offer_check)).setChecked(true);
        // Ticking the add-on adds 9.90: 4597.00 + 9.90 = 4606.90.
        assertEquals("合计：¥4606.90", total());

        // Only the earphones: the offer goes with the phone.
        ((CheckBox) row(0).findViewById(R.id.goods_check)).setChecked(false);
        settle();
        assertFalse(((CheckBox) page.findViewById(R.id.choose_all)).isChecked());
        assertEquals(0, offers.getChildCount());
        // Only the two earphones remain chosen, 2 × 299.00 = 598.00, and the phone's offer row is
        // removed.
        assertEquals("合计：¥598.00", total());

        page.findViewById(R.id.choose_all).performClick();
        settle();
        assertTrue(((CheckBox) page.findViewById(R.id.choose_all)).isChecked());
        // Choose-all restores both products but not the add-on, so the total goes back to 4597.00.
        assertEquals("合计：¥4597.00", total());

        page.findViewById(R.id.pay_button).performClick();
        Intent checkout = Shop.started(main, SubmitOrderActivity.class);
        String items = checkout.getStringExtra("cartParam");
        // The checkout intent carries the chosen items as JSON, in cart order with their
        // quantities. buyFrom 1 marks a purchase that starts from the cart.
        assertTrue(items, items.startsWith("[{\"itemId\":101,\"num\":1,"));
        assertTrue(items, items.contains("{\"itemId\":202,\"num\":2,"));
        assertEquals(1, checkout.getIntExtra("buyFrom", 0));
    }

    @Test
    public void editModeChangesQuantitiesAndDeletesAfterTheConfirm() throws Exception {
        openCart(201, 1, 202, 2);
        settle();
        // Edit mode turns the pay button into the delete button.
        page.findViewById(R.id.btn_edit).performClick();
        assertEquals("删除", ((TextView) page.findViewById(R.id.pay_button)).getText().toString());

        // One charger: minus does nothing; plus sends two to the server.
        row(0).findViewById(R.id.iv_product_num_des).performClick();
        assertEquals(1, serverCart().getCartItemList().get(0).getNumber());
        row(0).findViewById(R.id.iv_product_num_add).performClick();
        settle();
        assertEquals(2, serverCart().getCartItemList().get(0).getNumber());
        // The earphones go from 2 to 1, so the title stays at 2 + 1 = 3 units.
        row(1).findViewById(R.id.iv_product_num_des).performClick();
        settle();
        assertEquals(1, serverCart().getCartItemList().get(1).getNumber());
        assertEquals("购物车(3)", text(R.id.title));

        // Nothing chosen: nothing to delete. The earphones chosen: deleted once confirmed.
        ((CheckBox) row(1).findViewById(R.id.goods_check)).setChecked(true);
        page.findViewById(R.id.pay_button).performClick();
        // The confirm dialog lives in the main window, so its buttons are found from the decor
        // view. Cancel leaves both items on the server.
        main.getWindow().getDecorView().findViewById(R.id.cancle).performClick();
        assertEquals(2, serverCart().getCartItemList().size());
        page.findViewById(R.id.pay_button).performClick();
        main.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        settle();
        Cart left = serverCart();
        assertEquals(1, left.getCartItemList().size());
        assertEquals(201, left.getCartItemList().get(0).getMerchandise().getProductId());
        assertEquals(1, list.getAdapter().getCount());
        // Only the charger is left, at quantity 2, so the title reads 2 units.
        assertEquals("购物车(2)", text(R.id.title));
    }

    @Test
    public void aLongPressMovesAnItemToTheFavourites() throws Exception {
        openCart(201, 1, 202, 2);
        settle();
        // A long press opens a popup window rather than a dialog, so it is fetched from the
        // application's shadow.
        row(1).findViewById(R.id.car_line).performLongClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.move_to_collector).performClick();
        settle();

        // The item leaves the server's cart and the list. Page 1 of the favourites, ten per page,
        // then holds it.
        assertEquals(1, serverCart().getCartItemList().size());
        assertEquals(1, list.getAdapter().getCount());
        Shop.Answer favourites = new Shop.Answer();
        ApiController.getInstance().getCollectList(favourites, 1, 10);
        assertEquals(1, ((CollectList) favourites.get()).getList().size());
    }

    @Test
    public void anEmptyCartShowsItsEmptyViewAndGoesShopping() throws Exception {
        openCart();
        settle();
        // An empty cart hides the content view and shows the failure view's empty message.
        assertEquals(View.GONE, page.findViewById(R.id.content_view).getVisibility());
        assertEquals("购物车还是空的", text(R.id.failed));
        page.findViewById(R.id.to_home).performClick();
        // The go-shopping button restarts the main screen with the continue_buy action.
        assertEquals("continue_buy", Shop.started(main, MainActivity.class).getAction());
    }

    @Test
    public void theCartScreenShowsTheSameCartAndSettlesIt() throws Exception {
        main = Shop.startSignedIn();
        Shop.fillCart(203, 3);
        // The cart screen is built directly, after the server's cart is filled, so it loads the
        // same cart the tab would show.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity screen = controller.get();
        settle();
        page = screen.findViewById(android.R.id.content);
        list = (ListView) page.findViewById(R.id.list);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("购物车(3)", text(R.id.title));
        // Three units make 177.00, that is 59.00 each.
        assertEquals("合计：¥177.00", total());
        assertEquals(View.VISIBLE, page.findViewById(R.id.car_back).getVisibility());
        page.findViewById(R.id.pay_button).performClick();
        assertTrue(Shop.started(screen, SubmitOrderActivity.class).getStringExtra("cartParam")
                .startsWith("[{\"itemId\":203,\"num\":3,"));

        // Closed, the screen's loading view leaves the event bus.
        View loading = screen.findViewById(R.id.loading);
        // The controller runs the screen through pause, stop and destroy. Only after destroy is
        // the loading view expected to be off the default EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(loading));
    }

    @Test
    public void loggedOutTheCartSendsToTheLoginGate() throws Exception {
        // This test repeats the signed-out setup itself, because it does not use openCart, which
        // signs in.
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.tab(main, 3);
        page = SignIn.fragment(main, CartFragment.class).getView();
        assertEquals("购物车还是空的", text(R.id.failed));
        page.findViewById(R.id.iv_cart_msg).performClick();
        // Shop.started finds the login screen, InitActivity, that the tap launched.
        Shop.started(main, InitActivity.class);
    }
}
