/*
 * Checks the message centre of a signed-in user, opened from the categories tab's message icon.
 * The first test follows the unread count on the home and categories badges as each page of the
 * centre is read. It then checks that notice rows open either their link in WebActivity or the
 * screen of their kind. The second test first opens the group-buy list so a shipped draw order
 * exists. It then checks that an activity row opens its product page and a logistics row opens
 * that order's logistics. setUp signs in before each test and logOut empties the shared account
 * afterwards.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.collageshop.CollageShopListActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActiveFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageLogisticsFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageNoticeFragment;
import cn.dradaria.nubiashop.ui.classify.ClassificationFragment;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre, opened from the categories tab's message icon of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Main screen signed in before each test; both tab pages and the message centre are reached
     * from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Screens.signedInMain();
    }

    /**
     * Empties the static Account singleton so no test inherits another's sign-in.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * A hidden badge reads as "", so after everything is read the assertions expect "" rather than
     * "0".
     */
    private static String badge(View page) {
        TextView badge = (TextView) page.findViewById(R.id.message_symbol);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void readingThePagesClearsTheUnreadCountAndRowsOpenTheirLinks() throws Exception {
        // Both tab pages are taken so every step can check that their badges stay equal.
        final View home = Screens.page(main, ChoicenessFragment.class);
        final View categories = Screens.page(main, ClassificationFragment.class);
        // The server holds one activity and two notices for everyone, none read.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The categories badge is the one awaited; once it shows 3, the home badge is
                // asserted directly.
                return badge(categories).equals("3");
            }
        });
        assertEquals("3", badge(home));

        categories.findViewById(R.id.iv_msg).performClick();
        MessageActivity centre = Screens.open(main, MessageActivity.class);
        // The first page, the activities, is read as soon as it shows.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the centre reads its first page, the activities, so the count drops from
                // 3 to 2.
                return badge(categories).equals("2");
            }
        });
        assertEquals("2", badge(home));

        // Opening the notice tab reads both notices, leaving no unread messages and hiding the
        // badges.
        centre.findViewById(R.id.message_tab_notice).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(categories).isEmpty();
            }
        });
        assertEquals("", badge(home));

        ListView list = Screens.list(Screens.page(centre, MessageNoticeFragment.class), R.id.message_list);
        // Two rows, the server's two notices; row 0 is the newer one.
        assertEquals(2, Screens.rows(list));
        // The newest first: a notice with a link opens its page, one without opens the screen of
        // its kind (3: beans).
        View linked = Screens.row(list, 0);
        assertEquals("配件满减开启", ((TextView) linked.findViewById(R.id.message_notice_title)).getText().toString());
        linked.findViewById(R.id.message_notice_item).performClick();
        Intent web = Screens.started(centre, WebActivity.class);
        // Only the URL's ending is checked, so the test holds whatever base URL the app is
        // configured with.
        assertTrue(web.getStringExtra("load_url").endsWith("/h5/accessory.html"));
        Screens.row(list, 1).findViewById(R.id.message_notice_item).performClick();
        // For the notice without a link, only the class of the started screen is asserted.
        Screens.started(centre, MyCowBeansActivity.class);
    }

    @Test
    public void activityAndLogisticsRowsOpenTheirPages() throws Exception {
        // The member's group buys hold a won lucky draw; its prize is shipped, which the server
        // tells in a logistics message.
        final CollageShopListActivity groups = Robolectric.buildActivity(CollageShopListActivity.class)
                .setup().get();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for any row means the group list request has completed, which is what
                // creates the shipped draw order for the logistics message.
                return Screens.rows(Screens.list(groups.getWindow().getDecorView(), R.id.order_list)) > 0;
            }
        });
        Screens.page(main, ClassificationFragment.class).findViewById(R.id.iv_msg).performClick();
        MessageActivity centre = Screens.open(main, MessageActivity.class);

        // Both lists come from the centre's pager pages; each is filled by its own request.
        final ListView active = Screens.list(Screens.page(centre, MessageActiveFragment.class), R.id.message_list);
        final ListView logistics = Screens.list(Screens.page(centre, MessageLogisticsFragment.class),
                R.id.message_list);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts are awaited together because the two pages load independently.
                return Screens.rows(active) == 1 && Screens.rows(logistics) == 1;
            }
        });
        Screens.row(active, 0).findViewById(R.id.message_active_item).performClick();
        assertTrue(Screens.started(centre, WebActivity.class).getStringExtra("load_url")
                .endsWith("/h5/product.html?id=101"));
        View shipped = Screens.row(logistics, 0);
        assertEquals("订单已发货", ((TextView) shipped.findViewById(R.id.message_logistics_status)).getText().toString());
        shipped.findViewById(R.id.message_logistics_item).performClick();
        // The order_sn passed to LookLogisticsActivity must match the order number shown on the
        // row, after the label prefix.
        String orderSn = Screens.started(centre, LookLogisticsActivity.class).getStringExtra("order_sn");
        assertEquals("订单号:" + orderSn,
                ((TextView) shipped.findViewById(R.id.message_logistics_order_id)).getText().toString());
    }
}
