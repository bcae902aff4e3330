/*
 * Tests the my-shares screen, opened from the account page of a main screen signed in anew through
 * Screens.signedInMain. The single test walks the screen's three pages: products to share, shares
 * received from friends and prizes won. Each page's list is read through its adapter once it holds
 * the expected number of rows. A share is made through the share sheet, and the draw it earns is
 * then checked on the lottery button. The test also counts the broadcast receivers registered for
 * the WeChat share-success action. After the test the Account singleton is emptied.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.reservation.PrizeShareFragment;
import cn.dradaria.nubiashop.ui.account.reservation.RewardShareReceiverFragment;
import cn.dradaria.nubiashop.ui.account.reservation.RewardShareSendFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** My shares, opened from the account tab of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Built signed in before each test; openShares needs it to reach the account page.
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

    private ActivityController<MyShareActivity> openShares() throws Exception {
        // Returns the controller rather than the activity so the test can pause and resume the
        // screen; setup has already taken it through create, start and resume.
        Screens.page(main, AccountFragment.class).findViewById(R.id.rl_my_share).performClick();
        return Robolectric.buildActivity(MyShareActivity.class,
                Screens.started(main, MyShareActivity.class)).setup();
    }

    /** The list of a page once it holds the number of rows given. */
    private static ListView page(MyShareActivity shares, Class<? extends android.support.v4.app.Fragment> type,
            final int rows) throws Exception {
        // The list sits inside the page's pull-to-refresh view; Screens.rows leaves header and
        // footer rows out of the count.
        final ListView list = Screens.list(Screens.page(shares, type), R.id.reservation_list);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.rows(list) == rows;
            }
        });
        // Asserted again after waiting, so that a timeout fails with the expected and actual
        // counts instead of a bare false.
        assertEquals(rows, Screens.rows(list));
        return list;
    }

    /** The receivers of WeChat's share success that are registered. */
    private static int shareReceivers() {
        int count = 0;
        // Walks every receiver registered with the application; a receiver registered twice under
        // that action counts twice.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("weixin_share_success")) {
                count++;
            }
        }
        return count;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void sharingAProductRecordsTheShareAndEarnsADraw() throws Exception {
        ActivityController<MyShareActivity> controller = openShares();
        final MyShareActivity shares = controller.get();
        final Button draw = (Button) shares.findViewById(R.id.luck_draw);
        // Disabled until the server reports a draw earned by a share.
        assertFalse(draw.isEnabled());

        // Nothing shared yet: the page offers the server's two products to share.
        View offer = Screens.row(page(shares, RewardShareSendFragment.class, 2), 0);
        // The first offer row shows the share button and the server's first product.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.more_share).getVisibility());
        assertEquals("分享", text(offer, R.id.share_state));
        assertEquals("星河 X1 8GB+256GB 曜石黑", text(offer, R.id.share_type));
        // Opens the share sheet; its friends entry is looked up through the window's decor view
        // rather than the activity.
        offer.findViewById(R.id.share_item).performClick();
        shares.getWindow().getDecorView().findViewById(R.id.share_friends).performClick();
        // The QQ stand-in shares at once; the server's reward is a draw on the guessing page.
        assertTrue(Screens.started(shares, NewRookieBagActivity.class).getStringExtra("load_url")
                .endsWith("/h5/guess.html"));

        // Pausing and resuming is what the test uses to make the screen fetch its draw count
        // again; the button is then polled until it turns enabled.
        controller.pause().resume();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return draw.isEnabled();
            }
        });
        // The label is R.string.lottery_number formatted with a count of 1, the one draw earned
        // above.
        assertEquals(shares.getString(R.string.lottery_number, 1), draw.getText().toString());
        // With a draw available, tapping the button opens the same guessing page as the share
        // reward.
        draw.performClick();
        assertTrue(Screens.started(shares, NewRookieBagActivity.class).getStringExtra("load_url")
                .endsWith("/h5/guess.html"));
        // The rules link opens the statement screen on the share rules page, passed as its url
        // extra.
        shares.findViewById(R.id.play_explain).performClick();
        assertTrue(Screens.started(shares, PrivacyStatementActivity.class).getStringExtra("url")
                .endsWith("/h5/share.html"));

        // Friends' shares, the prizes won, and now the share made above.
        shares.findViewById(R.id.receive_share).performClick();
        // The received page has three rows; its first is headed by the friend's name followed by
        // 的分享.
        assertEquals("海岛蓝的分享", text(Screens.row(page(shares, RewardShareReceiverFragment.class, 3), 0),
                R.id.share_state));
        shares.findViewById(R.id.prize_record).performClick();
        // The prize page has two rows, the charger first.
        assertEquals("65W 快充充电器", text(Screens.row(page(shares, PrizeShareFragment.class, 2), 0),
                R.id.prize_name));
        // Back on the first page, whose list was made anew: one WeChat share receiver a list.
        shares.findViewById(R.id.send_share).performClick();
        // Lets the first page's list be made anew before the receivers are counted.
        Screens.settle();
        assertEquals(2, shareReceivers());
        // A second shares screen is opened from the main screen; its first page now has three
        // rows, the share made above first with the sent header and the share-again label.
        View shared = Screens.row(page(openShares().get(), RewardShareSendFragment.class, 3), 0);
        assertEquals("我发出的", text(shared, R.id.share_head));
        assertEquals("再次分享", text(shared, R.id.share_state));
    }
}
