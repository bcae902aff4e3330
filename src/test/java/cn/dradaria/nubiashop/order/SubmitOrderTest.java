/*
 * Drives the checkout screen the way the cart opens it, against the stub server. Each test signs
 * in, may add addresses, fills the cart with the same items and builds the screen through
 * `checkout`. Each child screen, whether address book, coupons, pay method or invoice, is built
 * from the intent the checkout started, and its result is fed back with `receiveResult`. The tests
 * then read the checkout's fields or the orders the server holds. The controller is kept in
 * `screen` so `logOut` can destroy it.
 */
package cn.dradaria.nubiashop.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.view.View;

import cn.dradaria.nubiashop.BillInfoActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OnlinePaymentActivity;
import cn.dradaria.nubiashop.SelectPayMethodActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.UseCouponActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checkout screen as the cart opens it, against the stub server's checkout and orders. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {

    /**
     * Kept, rather than just the activity, so `logOut` can run the destroy step.
     */
    private org.robolectric.android.controller.ActivityController<SubmitOrderActivity> screen;
    private SubmitOrderActivity submit;

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        // Leaving the screen clears the checkout it held.
        screen.destroy();
        Account.INSTANCE.emptyAccount();
    }

    /** Adds an address to the signed-in user's book on the server (the first one is the default). */
    static void addAddress(String consignee, String street) throws Exception {
        // The answer object receives the server's callback and is read before returning, so the
        // address is there when the caller goes on. Every call sends the same phone, region and
        // postcode; only the name and street differ.
        Shop.Answer added = new Shop.Answer();
        ApiController.getInstance().addAddress(added, Account.INSTANCE.getTokenId(), consignee,
                "10101", "", street, "100000", "13800138000", "", 0);
        added.get();
    }

    /** The user's orders on the server, newest first. */
    static List<Order> serverOrders() throws Exception {
        Shop.Answer answer = new Shop.Answer();
        ApiController.getInstance().getOrderStatusByState(answer, "4", 10, 1,
                Account.INSTANCE.getTokenId());
        // The cast relies on this call answering with a list of orders; `get(0)` in the tests
        // relies on the newest order coming first.
        return (List<Order>) answer.get();
    }

    /** The checkout of a charger and two earphones, opened with the extras the cart gives. */
    private void checkout(MainActivity main) throws Exception {
        Intent intent = new Intent(main, SubmitOrderActivity.class);
        // This matches `Shop.fillCart(201, 1, 202, 2)`: item 201 once and item 202 twice.
        intent.putExtra("cartParam", "[{\"itemId\":201,\"num\":1,\"type\":0,\"preferentialType\":0},"
                + "{\"itemId\":202,\"num\":2,\"type\":0,\"preferentialType\":0}]");
        intent.putExtra("buyFrom", 1);
        intent.putExtra("is_cart", 1);
        // `setup()` takes the screen through its start-up steps; the settle lets its checkout
        // request finish before any field is read.
        screen = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup();
        submit = screen.get();
        SignIn.settle();
    }

    private String text(int id) {
        return ((TextView) submit.findViewById(id)).getText().toString();
    }

    @Test
    public void theServerPricesTheOrderAndHoldsItUnpaidOnceSubmitted() throws Exception {
        MainActivity main = Shop.startSignedIn();
        addAddress("张三", "长安街1号");
        addAddress("李四", "建国路8号");
        Shop.fillCart(201, 1, 202, 2);
        checkout(main);

        // The first address added is the default, so the checkout shows it before anything is
        // chosen.
        assertEquals("张三", text(R.id.name));
        // 149 + 2 x 299, less 50 for accessories over 399, no shipping fee, less the member's 200
        // beans (2 yuan), which the order uses at first.
        assertEquals("695.00", text(R.id.total_money));

        // Another address, chosen from the address book.
        Shop.tap(submit.findViewById(R.id.address_layout));
        Intent choose = Shop.started(submit, AddressListActivity.class);
        assertEquals(true, choose.getBooleanExtra("choose_address", false));
        AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        SignIn.settle();
        ListView addresses = (ListView) book.findViewById(R.id.address_list);
        // Row 1 is the second address added, the one for 李四.
        addresses.performItemClick(null, 1, 1);
        // Passing the book's result back to the checkout swaps in the chosen address.
        shadowOf(submit).receiveResult(choose, shadowOf(book).getResultCode(), null);
        assertEquals("李四", text(R.id.name));

        Shop.tap(submit.findViewById(R.id.cowbean_switch));
        // Switching the beans off gives back the 2 yuan they took off: 695 + 2 = 697.
        assertEquals("697.00", text(R.id.total_money));

        // The accessory coupon, bound by its code on the coupon page, and taken.
        Shop.tap(submit.findViewById(R.id.coupon_layout));
        Intent coupons = Shop.started(submit, UseCouponActivity.class);
        UseCouponActivity couponPage = Robolectric.buildActivity(UseCouponActivity.class, coupons).setup().get();
        ((TextView) couponPage.findViewById(R.id.coupon_input)).setText("ACC20");
        Shop.tap(couponPage.findViewById(R.id.btn_coupon));
        ListView list = (ListView) couponPage.findViewById(R.id.couponlist);
        // After the code is bound, the list holds exactly one coupon, which is the one tapped
        // next.
        assertEquals(1, list.getAdapter().getCount());
        Shop.tap(list.getAdapter().getView(0, null, list));
        shadowOf(submit).receiveResult(coupons, shadowOf(couponPage).getResultCode(), null);
        // The settle lets the checkout reprice with the coupon before the total is read.
        SignIn.settle();
        // The coupon takes 20 off the total without beans: 697 − 20 = 677.
        assertEquals("677.00", text(R.id.total_money));

        Shop.tap(submit.findViewById(R.id.submit_order));
        Intent pay = Shop.started(submit, SelectPayActivity.class);
        // The first order in the server's list is the one just submitted.
        Order order = serverOrders().get(0);
        assertEquals(order.getOrderSn(), pay.getStringExtra("order_sn"));
        // Amounts are floats, so they are compared within 0.001.
        assertEquals(677f, pay.getFloatExtra("price", 0), 0.001);
        assertEquals(677f, order.getOrdeAmount(), 0.001);
        assertEquals(120, order.getOrderStatus());
        // 130 is the pay status the pay tests also expect of an order left unpaid.
        assertEquals(130, order.getOrderPayStatus());
    }

    @Test
    public void submittingWithoutAnAddressShowsTheMessage() throws Exception {
        MainActivity main = Shop.startSignedIn();
        Shop.fillCart(201, 1);
        checkout(main);
        Shop.tap(submit.findViewById(R.id.submit_order));
        assertEquals("还没有收货地址", SignIn.latestToast());
        // No order reaches the server without an address.
        assertEquals(0, serverOrders().size());
    }

    @Test
    public void cashOnDeliveryWithACompanyInvoiceEndsOnTheOrderSummary() throws Exception {
        MainActivity main = Shop.startSignedIn();
        addAddress("张三", "长安街1号");
        Shop.fillCart(201, 1, 202, 2);
        checkout(main);

        // Cash on delivery, at weekends.
        Shop.tap(submit.findViewById(R.id.pay_layout));
        Intent method = Shop.started(submit, SelectPayMethodActivity.class);
        SelectPayMethodActivity methods = Robolectric.buildActivity(SelectPayMethodActivity.class, method).setup().get();
        // Each click sets one choice, and confirm returns them as the screen's result.
        methods.findViewById(R.id.payondelivery).performClick();
        methods.findViewById(R.id.weekend).performClick();
        methods.findViewById(R.id.confirm).performClick();
        shadowOf(submit).receiveResult(method, shadowOf(methods).getResultCode(), null);
        assertEquals("货到付款", text(R.id.pay_text));

        // A company invoice: its tax number must have one of the lengths the server allows.
        Shop.tap(submit.findViewById(R.id.bill_layout));
        Intent bill = Shop.started(submit, BillInfoActivity.class);
        BillInfoActivity invoice = Robolectric.buildActivity(BillInfoActivity.class, bill).setup().get();
        invoice.findViewById(R.id.company).performClick();
        ((TextView) invoice.findViewById(R.id.company_info)).setText("星河科技有限公司");
        ((TextView) invoice.findViewById(R.id.tax)).setText("12345678");
        // An 8-character tax number is refused here and a 10-character one below; the 15-character
        // one is accepted.
        invoice.findViewById(R.id.confirm).performClick();
        assertEquals("纳税人识别号长度不正确", SignIn.latestToast());
        ((TextView) invoice.findViewById(R.id.tax)).setText("1234567890");
        invoice.findViewById(R.id.confirm).performClick();
        assertEquals("纳税人识别号长度不正确", SignIn.latestToast());
        ((TextView) invoice.findViewById(R.id.tax)).setText("123456789012345");
        invoice.findViewById(R.id.confirm).performClick();
        shadowOf(submit).receiveResult(bill, shadowOf(invoice).getResultCode(), null);
        assertEquals("星河科技有限公司", text(R.id.billtype));

        Shop.tap(submit.findViewById(R.id.submit_order));
        // A cash-on-delivery order opens the order summary, not the list of pay apps.
        OnlinePaymentActivity summary = Shop.next(submit, OnlinePaymentActivity.class);
        Shop.Answer detail = new Shop.Answer();
        // The full order is fetched by id, because the pay code and invoice title are checked on
        // it.
        ApiController.getInstance().getOrderInfo(detail, serverOrders().get(0).getOrderId(),
                Account.INSTANCE.getTokenId());
        Order order = (Order) detail.get();
        assertEquals("cod", order.getOrderPayCode());
        assertEquals("星河科技有限公司", order.getReceiptTitle());
        assertEquals(130, order.getOrderPayStatus());
        // The summary offers no pay button for this order.
        assertEquals(View.GONE, summary.findViewById(R.id.pay_button).getVisibility());
    }
}
