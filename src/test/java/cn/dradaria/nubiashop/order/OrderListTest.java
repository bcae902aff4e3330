/*
 * Tests OrderListActivity by signing in through Shop, adding an address and placing orders on the
 * server, then opening the list from a row of the account tab. Rows are read by asking the adapter
 * for fresh views. start and then open fill main, orders and rows, which row and confirm rely on.
 * ShopServer.payOrder moves an order to shipped, and SubmitOrderTest.serverOrders reads back the
 * status the server holds after a row's action. logOut settles pending replies and empties
 * Account.INSTANCE so the next test starts signed out.
 */
package cn.dradaria.nubiashop.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.ui.account.MyLookPrizeActivity;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** The order list from the account tab, its state tabs and the actions of its rows. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private MainActivity main;
    private OrderListActivity orders;
    private ListView rows;

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** Signs in with one address and the orders of the products given, newest last. */
    private String[] start(int... products) throws Exception {
        main = Shop.startSignedIn();
        SubmitOrderTest.addAddress("张三", "长安街1号");
        String[] sns = new String[products.length];
        for (int i = 0; i < products.length; i++) {
            sns[i] = Shop.serverOrder(products[i]);
        }
        return sns;
    }

    /** Opens the order list from that row of the account tab. */
    private Intent open(int row) throws Exception {
        // Tab 4 holds the AccountFragment; the list activity is then built from the very intent
        // the tab started, so extras such as type reach it.
        Shop.tab(main, 4);
        Shop.tap(SignIn.fragment(main, AccountFragment.class).getView().findViewById(row));
        Intent intent = Shop.started(main, OrderListActivity.class);
        orders = org.robolectric.Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        SignIn.settle();
        rows = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
        return intent;
    }

    private View row(int position) {
        // Asks the adapter for a new view with no view to reuse, so each call shows current data
        // and clicks reach the listeners the adapter sets.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row's button and confirms in the dialog that follows. */
    private void confirm(View row, int button) throws Exception {
        row.findViewById(button).performClick();
        // The confirmation dialog's button is found from the activity window's decor view.
        Shop.tap(orders.getWindow().getDecorView().findViewById(R.id.confirm));
    }

    @Test
    public void allOrdersComeTenAPageAndEachStateHasItsTab() throws Exception {
        // Eleven orders of product 204; only the oldest is paid.
        int[] products = new int[11];
        java.util.Arrays.fill(products, 204);
        String[] sns = start(products);
        ShopServer.payOrder(sns[0]);
        // Opened from the account tab's all orders row.
        orders = null;
        Shop.tab(main, 4);
        Shop.tap(SignIn.fragment(main, AccountFragment.class).getView().findViewById(R.id.ll_total_order));
        Intent intent = Shop.started(main, OrderListActivity.class);
        // The all-orders row passes type 4; the to-pay row passes 1.
        assertEquals(4, intent.getIntExtra("type", 0));
        orders = org.robolectric.Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        SignIn.settle();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.order_list);
        rows = list.getRefreshableView();

        // Ten to a page, newest first: row 0 is an unpaid order, and the paid oldest one is
        // eleventh, reachable only on the next page.
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals(orders.getString(R.string.to_pay), text(row(0), R.id.order_state));
        assertEquals("x1", text(row(0), R.id.phone_number));
        // The eleventh on the next page, pulled up from the end.
        rows.setSelection(9);
        ShadowLooper.idleMainLooper();
        Shop.pullUp(list);
        SignIn.settle();
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals(orders.getString(R.string.to_receive), text(row(10), R.id.order_state));

        // pending_order shows the one paid order, pending_payment the ten unpaid ones, and
        // complete_order none, with the no_order_type message in the loading view.
        Shop.tap(orders.findViewById(R.id.pending_order));
        assertEquals(1, rows.getAdapter().getCount());
        Shop.tap(orders.findViewById(R.id.pending_payment));
        assertEquals(10, rows.getAdapter().getCount());
        Shop.tap(orders.findViewById(R.id.complete_order));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(orders.getString(R.string.no_order_type), text(orders, R.id.failed));
    }

    /**
     * Reads from inside the loading view, where the empty-list message is.
     */
    private static String text(OrderListActivity activity, int id) {
        return ((TextView) activity.findViewById(R.id.loading).findViewById(id)).getText().toString();
    }

    @Test
    public void anUnpaidOrderIsShownPaidAgainAndCancelled() throws Exception {
        // Two unpaid orders; row 0 is the newer one, sns[1].
        String[] sns = start(201, 202);
        assertEquals(1, open(R.id.order_to_pay).getIntExtra("type", 0));
        assertEquals(2, rows.getAdapter().getCount());

        // The newest order's detail.
        Shop.tap(row(0).findViewById(R.id.product_list));
        OrderDetailActivity detail = Shop.next(orders, OrderDetailActivity.class);
        assertEquals(orders.getString(R.string.to_pay), text(detail, R.id.order_state));

        // Pay again, a moment later: the payment list for that order.
        Shop.pause();
        Shop.tap(row(0).findViewById(R.id.btn_order_2));
        assertEquals(sns[1], Shop.started(orders, SelectPayActivity.class).getStringExtra("order_sn"));

        // Cancel the older one.
        confirm(row(1), R.id.btn_order_1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(123, SubmitOrderTest.serverOrders().get(1).getOrderStatus());
    }

    @Test
    public void aShippedOrderIsFollowedReceivedAndItsPrizesShown() throws Exception {
        String[] sns = start(202);
        ShopServer.payOrder(sns[0]);
        open(R.id.order_to_accept);
        assertEquals(1, rows.getAdapter().getCount());

        Shop.tap(row(0).findViewById(R.id.btn_order_1));
        LookLogisticsActivity logistics = Shop.next(orders, LookLogisticsActivity.class);
        // The logistics screen lists two messages for the shipped order.
        assertEquals(2, ((ListView) logistics.findViewById(R.id.logistics_message)).getAdapter().getCount());

        // Confirming receipt takes the order off the to-accept list and sets status 125; under all
        // orders it then reads finished, and btn_order_2 turns into look_prize, which starts
        // MyLookPrizeActivity with the order id.
        confirm(row(0), R.id.btn_order_2);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(125, SubmitOrderTest.serverOrders().get(0).getOrderStatus());

        Shop.tap(orders.findViewById(R.id.all_order));
        assertEquals(orders.getString(R.string.finished), text(row(0), R.id.order_state));
        assertEquals(orders.getString(R.string.look_prize), text(row(0), R.id.btn_order_2));
        Shop.tap(row(0).findViewById(R.id.btn_order_2));
        Intent prizes = Shop.started(orders, MyLookPrizeActivity.class);
        assertEquals(SubmitOrderTest.serverOrders().get(0).getOrderId(), prizes.getStringExtra("order_id"));
    }

    @Test
    public void theDetailOfAShippedOrderConfirmsItsReceiptOnce() throws Exception {
        String[] sns = start(202);
        ShopServer.payOrder(sns[0]);
        open(R.id.order_to_accept);
        Shop.tap(row(0).findViewById(R.id.product_list));
        OrderDetailActivity detail = Shop.next(orders, OrderDetailActivity.class);
        assertEquals("订单号：" + sns[0], text(detail, R.id.order_sn));
        assertEquals(orders.getString(R.string.to_receive), text(detail, R.id.order_state));
        // Sent as WorkingDay and personal: named as the checkout named them; the list's time as a date.
        assertEquals(orders.getString(R.string.deliver_time) + orders.getString(R.string.deliver_weekday),
                text(detail, R.id.delivery_period));
        assertEquals("个人", text(detail, R.id.bill_type));
        // The create time is epoch seconds as a string; formatted in Asia/Shanghai with yyyy-MM-dd
        // HH:mm:ss it must match the detail view.
        long added = Long.parseLong(SubmitOrderTest.serverOrders().get(0).getOrderCreateTime());
        assertEquals(Instant.ofEpochSecond(added).atZone(ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                text(detail, R.id.order_create_time));

        // After confirming in the detail screen the state reads finished and btn_order_2 is
        // hidden, so receipt cannot be confirmed a second time.
        detail.findViewById(R.id.btn_order_2).performClick();
        Shop.tap(detail.getWindow().getDecorView().findViewById(R.id.confirm));
        assertEquals(orders.getString(R.string.finished), text(detail, R.id.order_state));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_order_2).getVisibility());
        assertEquals(125, SubmitOrderTest.serverOrders().get(0).getOrderStatus());
    }

    /**
     * Java picks the most specific overload: calls with orders go to the OrderListActivity version
     * that reads inside the loading view, while detail screens land here.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
