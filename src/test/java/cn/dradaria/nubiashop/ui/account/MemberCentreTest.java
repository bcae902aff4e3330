/*
 * Covers the member centre and the exclusive medal flow for a signed-in user. The first test
 * builds MemberCenterActivity directly and checks the rank, the points line and the four-item
 * privilege list, including a recycled row. It then opens a privilege's detail pager and turns it
 * through the header. The second test claims a medal from the account tab by filling the bind
 * form. It reopens the medal screen to find the claim in the record page, and checks that the same
 * device details are then refused. logOut empties the shared account after each test.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member centre and its privileges, and the exclusive medals. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    /**
     * Empties the static Account singleton so the sign-in from startSignedIn does not carry into
     * other tests.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Reads a TextView under the given view; callers pass the decor view or a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCentreShowsTheRankAndOpensAPrivilege() throws Exception {
        MainActivity main = Screens.startSignedIn();
        // Nothing in the app opens the member centre: it is started as it is declared.
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class,
                new Intent(main, MemberCenterActivity.class)).setup().get();
        // Lets the member data requested when the centre was created arrive before its fields are
        // read.
        Screens.settle();
        // trim strips surrounding whitespace from the rank text before the exact comparison.
        assertEquals("黄金会员", text(centre.getWindow().getDecorView(), R.id.member_rank).trim());
        assertEquals("我的牛气值  200", text(centre.getWindow().getDecorView(), R.id.my_cow_number));
        ListView privileges = (ListView) centre.findViewById(R.id.privilege);
        // Four privileges, so position 3 is the last one used below.
        assertEquals(4, privileges.getAdapter().getCount());
        View last = privileges.getAdapter().getView(3, null, privileges);
        assertEquals("双倍牛豆", text(last, R.id.member_title));
        // A row the list hands back for another position shows that position's privilege.
        View reused = privileges.getAdapter().getView(0, privileges.getAdapter().getView(2, null, privileges), privileges);
        assertEquals("生日礼包", text(reused, R.id.member_title));

        // The last privilege opens the detail on its own page; a header item turns the pages.
        last.findViewById(R.id.member_item).performClick();
        PrivilegeDetailActivity detail = Screens.next(centre, PrivilegeDetailActivity.class);
        ViewPager pages = (ViewPager) detail.findViewById(R.id.vp_guide);
        // Opening from the row at position 3 puts the pager on page 3, the page of that privilege.
        assertEquals(3, pages.getCurrentItem());
        PrivilegeHeaderView header = (PrivilegeHeaderView) detail.findViewById(R.id.scroll);
        // The header's first child is a container, and that container's first child is the item
        // for the first privilege.
        View first = ((android.view.ViewGroup) ((android.view.ViewGroup) header.getChildAt(0))).getChildAt(0);
        assertEquals("生日礼包", text(first, R.id.text));
        first.findViewById(R.id.text).performClick();
        Screens.settle();
        // Clicking the first header item moves the pager to page 0 once the pending work settles.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void aMedalIsClaimedForTheDevice() throws Exception {
        MainActivity main = Screens.startSignedIn();
        Screens.accountTab(main).findViewById(R.id.rl_exclusive_medal).performClick();
        ExclusiveMedalActivity medals = Screens.next(main, ExclusiveMedalActivity.class);
        // The get_exclusive_medal button leads to BindMedalActivity, where the device details are
        // entered.
        Screens.tap(medals, R.id.get_exclusive_medal);
        BindMedalActivity bind = Screens.next(medals, BindMedalActivity.class);
        ((EditText) bind.findViewById(R.id.user_imei)).setText("861234567890123");
        ((EditText) bind.findViewById(R.id.user_meid)).setText("A1000012345678");
        ((EditText) bind.findViewById(R.id.user_mac)).setText("02:00:00:00:00:01");
        Screens.tap(bind, R.id.get_medal);
        // The bind screen sets result code 2 on a successful claim. returnTo hands that result to
        // the medal screen, which then shows page 1.
        assertEquals(2, org.robolectric.Shadows.shadowOf(bind).getResultCode());
        Screens.returnTo(medals, bind);
        assertEquals(1, ((ViewPager) medals.findViewById(R.id.content)).getCurrentItem());

        // The server holds the claim: the record page lists it, and a second claim is refused.
        Screens.accountTab(main).findViewById(R.id.rl_exclusive_medal).performClick();
        ExclusiveMedalActivity again = Screens.next(main, ExclusiveMedalActivity.class);
        // The record list is reached through the MedalRecordFragmet page of the reopened screen;
        // one row means the server kept the single claim.
        ListView records = (ListView) Screens.page(again, MedalRecordFragmet.class).findViewById(R.id.model_record);
        assertEquals(1, records.getAdapter().getCount());
        Screens.tap(again, R.id.get_exclusive_medal);
        BindMedalActivity twice = Screens.next(again, BindMedalActivity.class);
        ((EditText) twice.findViewById(R.id.user_imei)).setText("861234567890123");
        ((EditText) twice.findViewById(R.id.user_meid)).setText("A1000012345678");
        ((EditText) twice.findViewById(R.id.user_mac)).setText("02:00:00:00:00:01");
        // The same three values are entered again, so the server's refusal shows as this toast
        // instead of a result.
        Screens.tap(twice, R.id.get_medal);
        assertEquals("您已领取过该勋章", Screens.toast());
    }
}
