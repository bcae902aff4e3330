/*
 * Checks the main screen's account tab for a signed-in user against the stub server. It covers the
 * member summary the tab shows, that each row opens its screen, that a trade-in reply arriving
 * after the tab is removed starts nothing, and that the standalone activity form of the page shows
 * the same data. Screens helpers start the signed-in main screen, find the tab's view, settle
 * pending work and check which activity was started. After each test pending sign-in work is
 * settled and the shared account emptied.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.nubiashop.AccountActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account tab of a signed-in user: the server's member summary and the rows' screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    @After
    public void logOut() throws Exception {
        // Settled before emptying, so each test starts from an empty shared account.
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedInTabShowsTheMemberAndOpensEachRow() throws Exception {
        MainActivity main = Screens.startSignedIn();
        View page = Screens.accountTab(main);

        // The account of accounts.json: its nickname, gold rank and the new member's 200 beans.
        assertEquals("星河用户", text(page, R.id.tv_account));
        // Compared after trim(), so whitespace around the rank name in the level text does not
        // matter.
        assertEquals("黄金会员", text(page, R.id.tv_level).trim());
        assertEquals("200", text(page, R.id.tv_cowbean_number));
        assertEquals("0", text(page, R.id.tv_coupon_number));
        assertEquals("0.00", text(page, R.id.tv_vouchers_number));
        // For this signed-in account the to-pay badge is hidden and the login button is gone.
        assertEquals(View.GONE, page.findViewById(R.id.order_to_pay_symbol).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_login).getVisibility());

        // rows and screens are parallel arrays: rows[i] is clicked and screens[i] is the activity
        // it must start. Both must keep the same length and order when a row is added; a mismatch
        // fails the check or overruns screens.
        int[] rows = {R.id.ll_collect, R.id.ll_coupon, R.id.ll_cowbean, R.id.ll_vouchers,
                R.id.iv_setting, R.id.iv_ivatar, R.id.rl_receiving_address, R.id.rl_nb_code,
                R.id.rl_my_award, R.id.rl_exclusive_medal, R.id.order_to_pay};
        Class<?>[] screens = {MyCollectionActivity.class, MyCouponActivity.class,
                MyCowBeansActivity.class, MyVochersActivity.class, SettingActivity.class,
                AccountUserCenterActivity.class, AddressListActivity.class, MyNbCodeActivity.class,
                MyAwardActivity.class, ExclusiveMedalActivity.class, OrderListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            // The cast from Class<?> is why the method suppresses unchecked warnings; each click
            // is checked before the next row is tapped.
            Screens.started(main, (Class<? extends Activity>) screens[i]);
        }
    }

    @Test
    public void tradeInOpensItsPageAndAReplyAfterTheTabIsGoneOpensNothing() throws Exception {
        MainActivity main = Screens.startSignedIn();
        View page = Screens.accountTab(main);
        page.findViewById(R.id.rl_trade_in).performClick();
        // The first tap opens a WebActivity whose load_url extra ends in the recycle page's path.
        assertTrue(Screens.started(main, WebActivity.class).getStringExtra("load_url").endsWith("/h5/recycle/index.html"));

        // Tapped again, and the tab leaves the screen before the server's reply comes.
        page.findViewById(R.id.rl_trade_in).performClick();
        // Each AccountFragment is removed with commitNow, so the tab is gone synchronously before
        // settle() lets the server's reply arrive.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        Screens.settle();
        Intent opened;
        // Drains the remaining recorded activity starts one by one, failing if any names
        // WebActivity; the loop ends when getNextStartedActivity returns null.
        while ((opened = shadowOf(main).getNextStartedActivity()) != null) {
            assertNotEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void theActivityFormOfThePageShowsTheMemberToo() throws Exception {
        MainActivity main = Screens.startSignedIn();
        // Nothing in the app opens it: it is started as it is declared.
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class,
                new Intent(main, AccountActivity.class)).setup().get();
        Screens.settle();
        View root = page.getWindow().getDecorView();
        assertEquals("黄金会员", text(root, R.id.tv_level).trim());
        assertEquals("200", text(root, R.id.tv_cowbean_number));
        Screens.tap(page, R.id.ll_collect);
        Screens.started(page, MyCollectionActivity.class);
    }
}
