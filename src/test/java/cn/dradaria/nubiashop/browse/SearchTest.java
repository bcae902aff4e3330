/*
 * Drives the search screen opened from the home tab's bar against the stub server. The screen
 * swaps fragments in R.id.content_view: a SearchFragment with hot words and history for an empty
 * box, a SearchResultFragment of live suggestions while typing, and a SearchResultDetailFragment
 * with full results after a submit. shown(), list() and rows() read whichever fragment is current,
 * so every lookup after a swap sees the new list. awaitList idles until both the fragment type and
 * the row count match. The tests cover sorting, the layout switch, history, an empty query, paging
 * past the end and the filter drawer.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchFragment;
import cn.dradaria.nubiashop.ui.homepage.SearchResultDetailFragment;
import cn.dradaria.nubiashop.ui.homepage.SearchResultFragment;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search from the home tab's bar: hot words, live results, the result list and the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BrowseTestBase {

    /**
     * Set by openSearch. Every helper below reads the screen through it, so openSearch must run
     * first in each test.
     */
    private SearchActivity search;

    private SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab's search bar is found by scanning the support fragments for
        // ChoicenessFragment rather than by a fixed index.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChoicenessFragment) {
                fragment.getView().findViewById(R.id.search).performClick();
            }
        }
        search = open(started(main, SearchActivity.class));
        return search;
    }

    private Fragment shown() {
        return search.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** Waits for the shown page to be of the type and its list to hold the count of rows. */
    private ListAdapter awaitList(final Class<? extends Fragment> type, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment swap and the server's rows arrive at different times, so both
                // conditions are checked together.
                return type.isInstance(shown()) && rows().getCount() == count;
            }
        });
        // If the ten-second wait ran out, these assertions fail and report the fragment actually
        // shown.
        assertTrue(String.valueOf(shown()), type.isInstance(shown()));
        assertEquals(count, rows().getCount());
        return rows();
    }

    private ListView list() {
        View view = shown().getView();
        // The suggestion fragment's view is the ListView itself. For the others, the detail
        // fragment's pull view is tried first, and the history list is used only when that view is
        // absent.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        View pull = view.findViewById(R.id.search_result_detail);
        return pull != null ? ((PullToRefreshListView) pull).getRefreshableView()
                : (ListView) view.findViewById(R.id.history_listview);
    }

    private ListAdapter rows() {
        return list().getAdapter();
    }

    private String name(int row) {
        // The result rows are SearchResult items, so name(i) is the product name at that position.
        return ((SearchResult) rows().getItem(row)).getName();
    }

    @Test
    public void typingSubmittingSortingAndOpeningAResultKeepsItInTheHistory() throws Exception {
        openSearch();
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hotword_wrapview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hotWords.getChildCount() > 0;
            }
        });
        // Four hot phones, then the two category words.
        assertEquals(6, hotWords.getChildCount());

        EditText box = (EditText) search.findViewById(R.id.search_name);
        box.setText("星河");
        awaitList(SearchResultFragment.class, 3);

        search.findViewById(R.id.searchbutton).performClick();
        // Two results a row, then one a row.
        awaitList(SearchResultDetailFragment.class, 2);
        search.findViewById(R.id.search_result_item_change).performClick();
        // Three results fill 2 rows at two a row. After the switch to one a row, they fill 3 rows.
        assertEquals(3, rows().getCount());
        // The first price tap puts the case first and the 12GB phone last. A second tap reverses
        // the order, as the checks after each wait show.
        search.findViewById(R.id.search_result_price).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name(0).endsWith("保护壳");
            }
        });
        assertEquals("星河 X1 透明保护壳", name(0));
        assertEquals("星河 X1 12GB+512GB 冰川银", name(2));
        search.findViewById(R.id.search_result_price).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name(0).startsWith("星河 X1 12GB");
            }
        });
        assertEquals("星河 X1 透明保护壳", name(2));

        // The row opens the product's page and lands in the history.
        rows().getView(1, null, list()).findViewById(R.id.search_item).performClick();
        assertEquals("http://127.0.0.1:18080/h5/product.html?id=101",
                started(search, ProductDetailActivity.class).getStringExtra("load_url"));
        // Emptying the box swaps back to SearchFragment. Its history now holds one entry: the name
        // of the product just opened.
        box.setText("");
        ListAdapter history = awaitList(SearchFragment.class, 1);
        assertEquals("星河 X1 8GB+256GB 曜石黑", ((TextView) history.getView(0, null, list())
                .findViewById(R.id.search_key)).getText().toString());
        search.findViewById(R.id.clear_btn).performClick();
        // Clearing the history empties its list and hides the whole history block.
        assertEquals(0, rows().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.history_view).getVisibility());
    }

    @Test
    public void anEmptyQueryIsRefusedPullingPastTheLastPageSaysNoMoreAndTheFilterNarrowsTheResults() throws Exception {
        openSearch();
        search.findViewById(R.id.searchbutton).performClick();
        // An empty query only raises a toast. The shown page stays the SearchFragment, as the next
        // assertion checks.
        assertEquals("搜索词不能为空", SignIn.latestToast());
        assertTrue(shown() instanceof SearchFragment);

        // The hot word "配件" searches for itself.
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hotword_wrapview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hotWords.getChildCount() == 6;
            }
        });
        // Index 5 is the last of the six words: the two category words follow the four phones.
        hotWords.getChildAt(5).findViewById(R.id.hot_search_key).performClick();
        awaitList(SearchResultDetailFragment.class, 3);
        // Five accessories fit on the first page of ten; the pull from the end asks for page 2.
        ShadowToast.reset();
        // One result a row, scrolled to the end.
        search.findViewById(R.id.search_result_item_change).performClick();
        // Selecting the last row scrolls the list to its end, so the pull counts as one from the
        // bottom.
        list().setSelection(rows().getCount() - 1);
        ShadowLooper.idleMainLooper();
        // The touch stream goes to the list's parent, the pull-to-refresh view, which handles the
        // pull.
        pullUp((View) list().getParent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(search.getString(R.string.no_more_data), SignIn.latestToast());
        // Page 2 brings nothing, so the toast appears and the five rows stay.
        assertEquals(5, rows().getCount());

        // The filter drawer: accessories for the first phone model.
        search.findViewById(R.id.search_result_filter).performClick();
        final DrawerLayout drawer = (DrawerLayout) search.findViewById(R.id.drawer_layout);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.isDrawerOpen(search.findViewById(R.id.filter_content));
            }
        });
        ((RadioGroup) search.findViewById(R.id.search_cate)).check(R.id.parts);
        GridView models = (GridView) search.findViewById(R.id.phone_model);
        // Idling lets the model grid fill after the category radio button changes.
        ShadowLooper.idleMainLooper();
        assertEquals("星河 X1", models.getAdapter().getItem(0));
        models.performItemClick(models.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        search.findViewById(R.id.commit).performClick();
        // Committing the filter narrows the results to the one case for that model.
        awaitList(SearchResultDetailFragment.class, 1);
        assertEquals("星河 X1 透明保护壳", name(0));
    }

    /**
     * Sends a down event 10 pixels above the bottom edge, ten moves each 60 pixels higher, then an
     * up event 600 pixels above the start, over 200 ms of event time. For a view 1000 pixels tall,
     * the finger goes from y=990 to y=390.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move i is stamped at t + 10·i ms, so the last move comes at t + 100 and the up event
        // follows at t + 200.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
