/*
 * Checks that a freshly placed order is still unpaid after trying each of the seven rows of the
 * payment list, and that only an order the server already holds as paid reaches the success
 * screen. `order()` signs in, places an order and opens the list, storing the screen and its list
 * view in fields that `pay(row)` then uses. `pay(row)` taps a row, runs the payment screen it
 * starts and hands that screen's result code back to the list. The static `AlipayHelper.sAnswer`
 * is shared with the app and reset after each test.
 */
package cn.dradaria.nubiashop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.PaySuccessActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.alipay.AlipayHelper;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Order;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopServer;

/** Paying a new order from the payment list: every pay app's stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Set by `order()` and read by `pay(row)`, so `order()` must run first in every test.
     */
    private SelectPayActivity select;
    private ListView methods;

    @After
    public void logOut() throws Exception {
        // The answer is static and outlives the test, so a test that sets it to paid would
        // otherwise leak into the next one.
        AlipayHelper.sAnswer = AlipayHelper.RESULT_NOT_PAID;
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Returns the intent that opened the list, so the tests can read its `order_sn` extra. The
     * settle after setup lets the list finish loading before its rows are read.
     */
    private Intent order() throws Exception {
        MainActivity main = Shop.startSignedIn();
        Intent intent = Shop.placeOrder(main);
        select = Robolectric.buildActivity(SelectPayActivity.class, intent).setup().get();
        SignIn.settle();
        methods = (ListView) select.findViewById(R.id.select_pay_list);
        return intent;
    }

    /** Taps the payment method of that row and runs the payment screen it starts. */
    private PayActivity pay(int row) throws Exception {
        // Positions and ids are the same here, so the row number serves as both; the tapped view
        // is not needed.
        methods.performItemClick(null, row, row);
        if (row == 2) {
            // Instalments: the first term, then confirm.
            ListView terms = (ListView) select.getWindow().getDecorView().findViewById(R.id.stage_list);
            // ¥695 in 3 terms at 2.3 percent: a fee of ¥15.99, a third of it each term.
            assertEquals("共￥710.99，含手续费￥5.33/期", ((TextView) terms.getAdapter()
                    .getView(0, null, terms).findViewById(R.id.total_detail)).getText().toString());
            terms.performItemClick(null, 0, 0);
            select.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        }
        // The result code is passed back by hand so the list reacts as it would on a device: it
        // stays open on 0 and finishes on 1 in the paid test.
        PayActivity pay = Shop.next(select, PayActivity.class);
        shadowOf(select).receiveResult(new Intent(select, PayActivity.class),
                shadowOf(pay).getResultCode(), null);
        return pay;
    }

    @Test
    public void everyPayAppLeavesTheOrderUnpaid() throws Exception {
        Intent intent = order();
        assertEquals("¥695.00", ((TextView) select.findViewById(R.id.pay_money)).getText().toString());
        assertEquals(7, methods.getAdapter().getCount());
        // One expected toast per row, by index. Row 5 opens a web page instead of ending, so it
        // has no toast.
        String[] told = {"支付失败", "未安装微信", "支付失败", "支付失败", "支付应用未安装，未能支付", null, "支付失败"};
        for (int row = 0; row < 7; row++) {
            PayActivity pay = pay(row);
            if (row == 5) {
                // The Suning pay page of the server, in the app's web screen.
                assertTrue(Shop.started(pay, WebActivity.class).getStringExtra("load_url").contains("/h5/pay.html"));
                continue;
            }
            assertTrue(row + " closes", pay.isFinishing());
            assertEquals(row + " result", 0, shadowOf(pay).getResultCode());
            assertEquals(row + " told", told[row], SignIn.latestToast());
            // The list must stay open after each failure, or the next row could not be tapped.
            assertTrue(!select.isFinishing());
        }
        // The newest order is first, which is the one just placed.
        Order order = SubmitOrderTest.serverOrders().get(0);
        assertEquals(intent.getStringExtra("order_sn"), order.getOrderSn());
        assertEquals(130, order.getOrderPayStatus());
    }

    @Test
    public void aSuningPayTheServerRefusesEndsUnpaid() throws Exception {
        Intent intent = order();
        // Paid meanwhile: the server makes no Suning pay page for it.
        ShopServer.payOrder(intent.getStringExtra("order_sn"));
        // With the order already paid, row 5 gets no page from the server and closes with the same
        // failure toast as the other rows.
        PayActivity pay = pay(5);
        assertTrue(pay.isFinishing());
        assertEquals(0, shadowOf(pay).getResultCode());
        assertEquals("支付失败", SignIn.latestToast());
    }

    @Test
    public void anOrderTheServerHoldsPaidEndsOnThePaySuccessScreen() throws Exception {
        Intent intent = order();
        // Paid in the pay app while the list is open: for tests only.
        ShopServer.payOrder(intent.getStringExtra("order_sn"));
        AlipayHelper.sAnswer = AlipayHelper.RESULT_PAID;
        PayActivity pay = pay(0);

        // Result 1 makes the list open the success screen and finish, unlike the 0 the failing
        // rows return.
        assertEquals(1, shadowOf(pay).getResultCode());
        Shop.started(pay, PaySuccessActivity.class);
        assertTrue(select.isFinishing());
    }
}
