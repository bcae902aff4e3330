/*
 * Drives the main screen under Robolectric against the stub shop server and checks two of its tab
 * pages: the home page's banner and product sections, and the cart page as a signed-out user sees
 * it. Before each test the server is reset and the start screen's consent is stored as given, so
 * the activity opens straight onto its tabs. After each test pending sign-in work is settled and
 * the shared account emptied. Asynchronous loads are waited for by idling the main looper until a
 * condition on the views holds.
 */
package cn.dradaria.nubiashop.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.LoopViewPagerAdapter;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** The main screen's tab pages, filled from the stub shop server. The activity is never destroyed. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        ShopServer.reset();
        // The user has accepted the start screen's consent before.
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
    }

    @After
    public void logOut() throws Exception {
        // Runs after every test because Account.INSTANCE is shared and outlives each test
        // instance; settle() comes first, then the account is emptied.
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private void startMainScreen() {
        // setup() drives the activity through create, start, resume and visible, so its fragments
        // exist when this returns; the activity is kept in the field for page() to search.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give the five-second bound. The condition is checked
        // before each round, so a condition that already holds costs no sleep. If it never holds
        // the loop just ends, and the caller's assertions report the failure.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle flushes any tasks posted while the condition became true, so the views are
        // settled before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type among those the activity's
        // fragment manager holds; isInstance also matches subclasses. The test fails if there is
        // none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void homeTabShowsTheServersBannersAndProducts() throws Exception {
        startMainScreen();
        View home = page(ChoicenessFragment.class);
        final ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        // The refreshable list has header views, so its adapter is a HeaderViewListAdapter;
        // sections are counted on the wrapped adapter so headers are not counted.
        final ListAdapter sections = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final ViewPager banner = (ViewPager) home.findViewById(R.id.robot_viewpager);
        // Waits until both the product sections and the banner's adapter have been filled, since
        // both come from the server.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getCount() > 0 && banner.getAdapter().getCount() > 0;
            }
        });

        // The server holds three slides, and hot phones and accessories of four products each.
        assertEquals(3, ((LoopViewPagerAdapter) banner.getAdapter()).getRealCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, sections.getCount());
        // getView with no view to recycle builds the first section's row, the hot phones, so its
        // grid can be inspected without laying out the list.
        View phones = sections.getView(0, null, list);
        assertEquals("热销机型", ((TextView) phones.findViewById(R.id.banner_hot_title)).getText().toString());
        GridLayout grid = (GridLayout) phones.findViewById(R.id.home_product);
        assertEquals(4, grid.getChildCount());
        assertEquals("星河 X1 8GB+256GB 曜石黑",
                ((TextView) grid.getChildAt(0).findViewById(R.id.recommend_name)).getText().toString());
    }

    @Test
    public void cartTabLoggedOutShowsTheEmptyCart() {
        startMainScreen();
        // A single idle of the main looper is all this test gives; no server reply is awaited for
        // the signed-out cart.
        ShadowLooper.idleMainLooper();
        View cart = page(CartFragment.class);

        // Signed out, the content and the edit button are hidden, while the loading area stays
        // visible holding the empty-cart message and the button back to home.
        assertEquals(View.GONE, cart.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.loading).getVisibility());
        TextView message = (TextView) cart.findViewById(R.id.failed);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.cart_empty), message.getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.to_home).getVisibility());
    }
}
