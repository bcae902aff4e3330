/*
 * Follows the header menu on the ecology screen, which the test reaches from a web page link. The
 * test waits for the stub server's three menu entries and follows each one to its aggregate
 * screen, checking the category id or web link each intent carries. Both helpers poll through
 * BrowseTestBase.await, because the menu list and the product grid fill from server replies after
 * the screen is set up. On the dark-style page, the model tabs then reload the grid, which drops
 * from five products to four.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AggregateNormalActivity;
import cn.dradaria.nubiashop.AggregateRedMagicActivity;
import cn.dradaria.nubiashop.AggregateWebActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header bar's menu from the server and the aggregate pages its entries open. */
@RunWith(RobolectricTestRunner.class)
public class AggregatePagesTest extends BrowseTestBase {

    /** Opens the header menu and waits for the server's entries. */
    private static ViewGroup openMenu(android.app.Activity activity) throws Exception {
        // The click shows the menu as a fragment transaction. Running the pending transactions
        // makes the fragment findable by its tag right away.
        activity.findViewById(R.id.head_menu).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FullDialogFragment");
        final ViewGroup list = (ViewGroup) menu.getView().findViewById(R.id.menu_list);
        // await stops after its ten seconds without failing, so a caller still has to check the
        // entries itself, as the test does with its count of three.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** The page's product grid once the server's page is in. */
    private static GridLayout products(android.app.Activity page) throws Exception {
        final GridLayout grid = (GridLayout) page.findViewById(R.id.cate_product_item);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    @Test
    public void headerMenuOpensTheAggregatePagesAndTabsLoadTheirAccessories() throws Exception {
        // The ecology page, opened from its link in a web page, carries the header bar.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("load_url", "https://m.store.example/shop/intelligence");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // Loading the link starts the ecology screen. started() fails unless that is the next
        // screen the web screen started.
        IntelligentEcologyActivity ecology = open(started(web, IntelligentEcologyActivity.class));

        ViewGroup menu = openMenu(ecology);
        assertEquals(3, menu.getChildCount());
        assertEquals("星河系列", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        Intent normal = started(ecology, AggregateNormalActivity.class);
        assertEquals("1", normal.getStringExtra("cate_id"));
        assertEquals(5, products(open(normal)).getChildCount());
        // openMenu is called again for each entry and waits anew for its list before the child at
        // that index is clicked.
        openMenu(ecology).getChildAt(2).performClick();
        assertEquals("http://127.0.0.1:18080/h5/accessories.html",
                open(started(ecology, AggregateWebActivity.class)).getIntent().getStringExtra("load_url"));
        openMenu(ecology).getChildAt(1).performClick();
        Intent dark = started(ecology, AggregateRedMagicActivity.class);
        assertEquals("133", dark.getStringExtra("cate_id"));

        AggregateRedMagicActivity page = open(dark);
        // products() waits only for a non-empty grid, so the count of five is checked separately.
        final GridLayout grid = products(page);
        // All five accessories, and one tab per phone model after the label.
        assertEquals(5, grid.getChildCount());
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.flexbox_layout);
        assertEquals("星河 X1", ((TextView) tabs.getChildAt(1)).getText().toString());
        TextView other = (TextView) tabs.getChildAt(2);
        assertEquals("晨光 A2", other.getText().toString());
        assertEquals(View.VISIBLE, other.getVisibility());

        // The other model's tab: the case made for the first model is gone.
        other.performClick();
        // The tab reloads the grid from the server. The wait ends only at exactly four children,
        // so a grid still holding five keeps it polling.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 4;
            }
        });
        assertEquals(4, grid.getChildCount());
    }
}
