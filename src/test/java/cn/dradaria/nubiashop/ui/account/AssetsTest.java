/*
 * Drives a signed-in user's asset screens, opened from the account tab, against the stub server.
 * It covers binding coupon, NB and data-plan codes and seeing them listed by state, the bean and
 * voucher balances with their help pages, using a data-plan card for a phone number, and the gift
 * voucher list. Lists sit in pull-to-refresh views, often one fragment per tab, so helpers find a
 * fragment by type and index, count data rows without header and footer views, and build rows
 * through the adapter. One coupon test also turns the network off and on to check how paging
 * behaves.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.Shop;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Coupons, beans, vouchers, NB codes, data-plan cards and gift vouchers, from the server. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** The list of the screen's page (a fragment of the given type and index among them). */
    private static ListView list(FragmentActivity screen, Class<? extends Fragment> type, int index,
            int listId) {
        // index counts only fragments of the given type, in the manager's order. Because &&
        // short-circuits, seen grows only on matches: for index 2 the matches meet seen at 0, 1
        // and 2, and the third one is returned.
        int seen = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && seen++ == index) {
                return ((PullToRefreshListView) fragment.getView().findViewById(listId))
                        .getRefreshableView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " " + index);
    }

    /**
     * Used for screens whose list sits in the activity itself rather than in a fragment.
     */
    private static ListView list(android.app.Activity screen, int listId) {
        return ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views. For example, one data row with one
        // header and one footer gives 3 - 1 - 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Shifts the position past the header views, so position 0 is the first data row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Types the code and taps the bind button; the outcome is read afterwards from the toast or
     * the counters.
     */
    private static void bind(android.app.Activity screen, int input, int button, String code) throws Exception {
        ((EditText) screen.findViewById(input)).setText(code);
        Screens.tap(screen, button);
    }

    @Test
    public void couponsAreBoundListedAndShowTheirProducts() throws Exception {
        MainActivity main = Screens.startSignedIn();
        Screens.accountTab(main).findViewById(R.id.ll_coupon).performClick();
        MyCouponActivity coupons = Screens.next(main, MyCouponActivity.class);
        // The unused tab's title carries the count in brackets, 0 for the fresh account.
        assertEquals("未使用(0)", text(coupons.getWindow().getDecorView(), R.id.unused));

        bind(coupons, R.id.input_coupon, R.id.bind_coupon, "NOSUCH");
        assertEquals("优惠码无效", Screens.toast());
        bind(coupons, R.id.input_coupon, R.id.bind_coupon, "ACC20");
        assertEquals("绑定成功", Screens.toast());
        // OLD50 binds as an expired coupon, so unused stays at 1 and expired goes to 1.
        bind(coupons, R.id.input_coupon, R.id.bind_coupon, "OLD50");
        assertEquals("未使用(1)", text(coupons.getWindow().getDecorView(), R.id.unused));
        assertEquals("已过期(1)", text(coupons.getWindow().getDecorView(), R.id.invalid));

        ListView unused = list(coupons, CouponFragment.class, 0, R.id.couponlist);
        assertEquals(1, rows(unused));
        assertEquals("满199元可用", text(row(unused, 0), R.id.min_use_money));
        // Index 2 is the third CouponFragment, the expired list, whose count is checked just
        // above.
        ListView expired = list(coupons, CouponFragment.class, 2, R.id.couponlist);
        assertEquals(1, rows(expired));

        // A pull-up without network ends, so the next one, online again, asks for more.
        ConnectivityManager network = (ConnectivityManager) coupons.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the real info is kept in online
        // so it can be restored.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        // pullUp is handed the pull-to-refresh view, which is the list's parent.
        Shop.pullUp((View) unused.getParent());
        Screens.settle();
        assertEquals(coupons.getString(R.string.network_is_invalid), Screens.toast());
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        Shop.pullUp((View) unused.getParent());
        Screens.settle();
        // Online again, the second pull-up reaches the server, which has nothing beyond the one
        // coupon shown.
        assertEquals(coupons.getString(R.string.no_more_data), Screens.toast());

        // "Use" opens the products the coupon applies to: the five accessories.
        row(unused, 0).findViewById(R.id.coupon_to_use).performClick();
        CanUseCouponActivity products = Screens.next(coupons, CanUseCouponActivity.class);
        ListView productList = list(products, R.id.can_use_coupon_list);
        assertEquals(5, rows(productList));
    }

    @Test
    public void beansVouchersAndNbCodes() throws Exception {
        MainActivity main = Screens.startSignedIn();
        View tab = Screens.accountTab(main);

        tab.findViewById(R.id.ll_cowbean).performClick();
        MyCowBeansActivity beans = Screens.next(main, MyCowBeansActivity.class);
        // The balance matches the 200 beans on the account tab, with one income entry listed.
        assertEquals("200", text(beans.getWindow().getDecorView(), R.id.number));
        ListView income = list(beans, CowBeansDetailFragment.class, 0, R.id.beans_list);
        assertEquals(1, rows(income));
        // Its help button opens the server's page of the beans' rules.
        Screens.tap(beans, R.id.beans_help);
        Screens.next(beans, PrivacyStatementActivity.class);

        tab.findViewById(R.id.ll_vouchers).performClick();
        MyVochersActivity vouchers = Screens.next(main, MyVochersActivity.class);
        assertEquals("0.00", text(vouchers.getWindow().getDecorView(), R.id.number));
        // Its help button opens the server's page about vouchers.
        Screens.tap(vouchers, R.id.vochers_help);
        Screens.next(vouchers, PrivacyStatementActivity.class);

        tab.findViewById(R.id.rl_nb_code).performClick();
        MyNbCodeActivity codes = Screens.next(main, MyNbCodeActivity.class);
        // A wrong NB code is refused with a toast. The right one binds and appears on the first
        // page, while the second page stays empty.
        bind(codes, R.id.input_nb_code, R.id.bind_nb_code, "WRONG");
        assertEquals("优先码无效", Screens.toast());
        bind(codes, R.id.input_nb_code, R.id.bind_nb_code, "NB2026");
        assertEquals("绑定成功", Screens.toast());
        ListView unused = list(codes, NBcodeFragment.class, 0, R.id.nbcodelist);
        assertEquals(1, rows(unused));
        assertEquals(0, rows(list(codes, NBcodeFragment.class, 1, R.id.nbcodelist)));
    }

    @Test
    public void aDataPlanCardIsUsedAndGiftVouchersListed() throws Exception {
        MainActivity main = Screens.startSignedIn();
        View tab = Screens.accountTab(main);
        // The card is bound with its code where coupons are.
        tab.findViewById(R.id.ll_coupon).performClick();
        MyCouponActivity coupons = Screens.next(main, MyCouponActivity.class);
        bind(coupons, R.id.input_coupon, R.id.bind_coupon, "FLOW1G");
        assertEquals("绑定成功", Screens.toast());

        tab.findViewById(R.id.rl_my_award).performClick();
        MyAwardActivity award = Screens.next(main, MyAwardActivity.class);
        Screens.tap(award, R.id.my_flow_cord_item);
        MyNetflowActivity cards = Screens.next(award, MyNetflowActivity.class);
        ListView unused = list(cards, NetflowFragment.class, 0, R.id.netflowlist);
        assertEquals(1, rows(unused));
        // performItemClick takes the raw list position, so the header count is used to reach data
        // row 0.
        int first = unused.getHeaderViewsCount();
        unused.performItemClick(row(unused, 0), first, first);
        UseNetflowActivity use = Screens.next(cards, UseNetflowActivity.class);
        EditText phone = (EditText) use.findViewById(R.id.bind_phone);
        // The field the user types in has the focus (Robolectric keeps it apart).
        Shadows.shadowOf(use).setCurrentFocus(phone);
        phone.setText("13912345678");
        Screens.tap(use, R.id.btn_confirm);
        // After btn_confirm, the second confirm control is found through the decor view and
        // pressed. The settle lets the server's reply arrive before the success toast is read.
        use.getWindow().getDecorView().findViewById(R.id.confirm).performClick();
        Screens.settle();
        assertEquals(use.getString(R.string.use_netflow_success), Screens.toast());
        // The server now holds it as used.
        Screens.tap(award, R.id.my_flow_cord_item);
        // Reopening the screen reloads it: the card has moved from the first page to the second.
        cards = Screens.next(award, MyNetflowActivity.class);
        assertEquals(0, rows(list(cards, NetflowFragment.class, 0, R.id.netflowlist)));
        assertEquals(1, rows(list(cards, NetflowFragment.class, 1, R.id.netflowlist)));

        Screens.tap(award, R.id.my_award_item);
        GiftVoucherActivity gifts = Screens.next(award, GiftVoucherActivity.class);
        // The fresh account has no gift vouchers.
        assertEquals(0, rows(list(gifts, R.id.lv_gift_voucher)));
    }
}
