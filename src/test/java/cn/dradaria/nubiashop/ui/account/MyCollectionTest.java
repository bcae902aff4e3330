/*
 * Checks the favourites screen against the server. favour adds products through the ApiController,
 * the way the cart's move-to-favourites does, and waits for either reply. The single test adds
 * three products and opens MyCollectionActivity from the account tab. It checks the list order and
 * the first row's product page, then enters edit mode, selects all and deletes, expecting an empty
 * list with the edit button hidden. logOut empties the shared account after the test.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Favourites: the list from the server, edit mode, select all, delete, and a product's page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    /**
     * Empties the static Account singleton so the sign-in does not carry into other tests.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** Marks the product as favourite the way the cart's "move to favourites" does. */
    private static void favour(String id) throws Exception {
        // The array lets the anonymous callback report back. Both onComplete and onError set it,
        // so the wait ends on failure too, and the later count of 3 is what shows all three calls
        // succeeded.
        final boolean[] replied = {false};
        ApiController.getInstance().addToFavorites(new RequestCallback() {
            @Override
            public void onComplete(Object o, String tag) {
                replied[0] = true;
            }

            @Override
            public void onError(AppException e, String tag) {
                replied[0] = true;
            }
        }, id, "1", "1");
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replied[0];
            }
        });
    }

    @Test
    public void favouritesAreListedOpenedAndDeleted() throws Exception {
        MainActivity main = Screens.startSignedIn();
        // Favoured in the order 101, 202, 203; with the newest listed first, 203 is expected at
        // the top.
        favour("101");
        favour("202");
        favour("203");
        Screens.accountTab(main).findViewById(R.id.ll_collect).performClick();
        MyCollectionActivity screen = Screens.next(main, MyCollectionActivity.class);

        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_mycollects))
                .getRefreshableView();
        // The adapter is read directly; three entries means all three additions reached the server
        // before the screen loaded.
        assertEquals(3, list.getAdapter().getCount());
        // The newest first.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("星河 X1 透明保护壳", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        // A favourite opens its product page.
        first.findViewById(R.id.rl_content).performClick();
        // getNextStartedActivity returns the intent of the activity the row started.
        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The id at the end of the URL ties the opened page to the top row's product, 203.
        assertTrue(page.getStringExtra("load_url").endsWith("id=203"));

        // Edit mode, select all, delete: the server forgets them and the list is empty.
        Screens.tap(screen, R.id.btn_edit);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_delete).getVisibility());
        // A row built again after entering edit mode shows its checkbox, so edit mode reaches the
        // adapter's rows.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.cb_check).getVisibility());
        Screens.tap(screen, R.id.cb_select_all);
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_all)).isChecked());
        Screens.tap(screen, R.id.btn_delete);
        // After the delete, the adapter is empty and the edit button is hidden, since there is
        // nothing left to edit.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_edit).getVisibility());
    }
}
