/*
 * Checks My reservations for a signed-in user, opened from the account tab. openReservations opens
 * the screen, and deposits switches to the deposit tab and waits for its two rows. The single test
 * checks the buy buttons of the normal reservations and starts a deposit payment that ends unpaid.
 * It then marks the deposit's order paid with ShopServer.payOrder and reopens the screen, where a
 * refund moves the first deposit to refunded. setUp signs in and logOut empties the shared
 * account.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.ui.account.reservation.DepositeReservationFragment;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.NormalReservationFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopServer;

/** My reservations, opened from the account tab of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    /**
     * Main screen signed in before each test; openReservations starts from its account tab each
     * time it is called.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Screens.signedInMain();
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Each call starts a new MyReservationActivity, so the lists it holds are loaded fresh from
     * the server.
     */
    private MyReservationActivity openReservations() throws Exception {
        Screens.page(main, AccountFragment.class).findViewById(R.id.rl_my_reservation).performClick();
        return Screens.open(main, MyReservationActivity.class);
    }

    /** The deposit page's list once the server's two deposit reservations are in. */
    private ListView deposits(MyReservationActivity reservations) throws Exception {
        reservations.findViewById(R.id.deposite_reservation).performClick();
        final ListView list = Screens.list(Screens.page(reservations, DepositeReservationFragment.class),
                R.id.reservation_list);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.rows(list) == 2;
            }
        });
        return list;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.goods_status)).getText().toString();
    }

    @Test
    public void depositIsPaidThroughThePaymentScreenAndRefundedOncePaid() throws Exception {
        MyReservationActivity reservations = openReservations();
        final ListView normal = Screens.list(Screens.page(reservations, NormalReservationFragment.class),
                R.id.reservation_list);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The normal page loads on its own request, so its two rows are awaited before row
                // 0 is read.
                return Screens.rows(normal) == 2;
            }
        });
        // A product on sale leads to its page; one still to come cannot be bought yet.
        Button buy = (Button) Screens.row(normal, 0).findViewById(R.id.btn_snapped_up);
        assertEquals("立即购买", buy.getText().toString());
        buy.performClick();
        assertTrue(Screens.started(reservations, WebActivity.class).getStringExtra("load_url")
                .endsWith("/h5/product.html?id=102"));
        // The second reservation's buy button is disabled because the product is not yet on sale.
        assertFalse(Screens.row(normal, 1).findViewById(R.id.btn_snapped_up).isEnabled());

        View row = Screens.row(deposits(reservations), 0);
        assertEquals("待支付订金", status(row));
        Screens.tap(row.findViewById(R.id.pay_money));
        Intent pay = Screens.started(reservations, SelectPayActivity.class);
        // The deposit amount, 100, is passed to the payment screen as a float extra and compared
        // within 0.001.
        assertEquals(100f, pay.getFloatExtra("price", 0), 0.001);
        // The server holds the deposit's order, unpaid: the payment screen offers its ways to pay.
        SelectPayActivity payment = Robolectric.buildActivity(SelectPayActivity.class, pay).setup().get();
        final ListView ways = (ListView) payment.findViewById(R.id.select_pay_list);
        // The ways to pay arrive from the server, so the list is awaited until it has at least one
        // entry.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ways.getAdapter().getCount() > 0;
            }
        });
        assertTrue(ways.getAdapter().getCount() > 0);
        // Alipay's stand-in answers not paid: the payment closes without saying paid.
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
        final PayActivity paying = Screens.open(payment, PayActivity.class);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paying.isFinishing();
            }
        });
        assertTrue(paying.isFinishing());
        // A payment that is not completed ends PayActivity with RESULT_CANCELED rather than a
        // success result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paying).getResultCode());

        // The payment stand-ins never pay; here the deposit's payment comes in at the server.
        ListView list = deposits(openReservations());
        // getItem takes adapter positions, which count header views first, so the first data item
        // is at getHeaderViewsCount().
        DepositeReservationInfo deposit = (DepositeReservationInfo) list.getAdapter()
                .getItem(list.getHeaderViewsCount());
        assertEquals("待支付订金", status(Screens.row(list, 0)));
        // Marks the deposit's earnest order as paid at the server, which the reopened screen then
        // shows.
        ShopServer.payOrder(deposit.getEarnestOrderSn());

        final MyReservationActivity again = openReservations();
        final ListView paid = deposits(again);
        row = Screens.row(paid, 0);
        assertEquals("已付订金，开售后支付尾款", status(row));
        row.findViewById(R.id.apply_refunds).performClick();
        // The refund request asks for confirmation in a view found from the window; confirm sends
        // it.
        again.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition requires both the full reload of two rows and the new status, so a
                // half-updated list does not end the wait.
                return Screens.rows(paid) == 2 && status(Screens.row(paid, 0)).equals("订金已退款");
            }
        });
        assertEquals("订金已退款", status(Screens.row(paid, 0)));
        // A refunded deposit hides its pay_layout, so it offers no further payment.
        assertEquals(View.GONE, Screens.row(paid, 0).findViewById(R.id.pay_layout).getVisibility());
    }
}
