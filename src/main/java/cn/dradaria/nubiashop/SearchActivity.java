/*
 * Runs a search screen that swaps fragments in R.id.content_view as the embedded search view
 * reports queries and picked items. A blank query brings back the home fragment. A query with text
 * goes to AddressService, and its callback shows a result fragment and sends the result count back
 * to the search view. Picking an item shows a product detail fragment and resets the search view.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.nubiashop.b.AddressService;
import cn.dradaria.nubiashop.b.Analytics;
import cn.dradaria.nubiashop.b.ResultCallback;
import cn.dradaria.nubiashop.f.ApiError;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.view.CustomSearchView;

import java.util.ArrayList;

public class SearchActivity extends BaseFragmentActivity implements
        View.OnClickListener, CustomSearchView.OnSearchListener, CustomSearchView.OnDetailListener {

    CustomSearchView searchView;
    private View backButton;
    /**
     * Gates doSearch: while this is false, a call does no search and only sets it back to true.
     */
    private boolean searchEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        searchView = (CustomSearchView) super.findViewById(R.id.search_all);

        searchView.setOnSearchListener(this);
        searchView.setOnDetailListener(this);

        backButton = super.findViewById(R.id.search_back);
        backButton.setOnClickListener(this);

        final FragmentTransaction ft = d().a();
        ft.a(R.id.content_view, SearchHomeFragment.newInstance());
        ft.c();
        // Initially, show SearchHomeFragment(init fragment)

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
        }
    }

    @Override
    public void doSearch(String query) {
        if (searchEnabled) {
            Logger.log("zpy", "doSearch");
            // A truly empty query, as when the user deletes the text, goes back to a new home
            // fragment instead of searching.
            if (TextUtils.isEmpty(query)) {
                // user remove search word, reset to the SearchHomeFragment
                Logger.log("zpy", "resetToInitFragment");
                // The isFinishing check keeps fragment changes from being started on an activity
                // that is closing.
                if (!isFinishing()) {
                    Fragment f = SearchHomeFragment.newInstance();
                    FragmentTransaction ft = d().a();
                    ft.b(R.id.content_view, f);
                    ft.b();
                    ft.d();
                }
            } else {
                // Whitespace-only text such as "   " passes the empty check above but trims to
                // nothing, so it is dropped here before any tracking or request.
                if (TextUtils.isEmpty(query.trim())) {
                    return;
                }
                Analytics.getInstance().getTracker()
                        .trackEvent("search_product");
                ResultCallback callback = new ResultCallback() {

                    @Override
                    public void onSuccess(Object data, String msg) {
                        // Null data is treated as zero results, so the result fragment and a count
                        // of 0 still show.
                        ArrayList list = data == null ? new ArrayList() : (ArrayList) data;
                        Logger.log("zpy", "jumpToResultFragment");
                        // The reply can arrive after the user has left, so the same finishing
                        // check guards the swap.
                        if (!isFinishing()) {
                            Fragment f = SearchResultFragment.newInstance(list);
                            FragmentTransaction ft = d().a();
                            ft.b(R.id.content_view, f);
                            ft.b();
                            ft.d();
                            searchView.setResultCount(list.size());
                        }
                    }

                    @Override
                    public void onError(ApiError error, String msg) {
                    }
                };
                AddressService.INSTANCE.search(callback, query);

            }
        } else {
            searchEnabled = true;
        }

    }

    @Override
    public void openDetail(String id) {
        // An empty id skips the tracking and the swap, and only the final log runs.
        if (!TextUtils.isEmpty(id)) {
            Analytics.getInstance().getTracker()
                    .trackEvent("search_product");
            Logger.log("zpy", "jumpToResultDetailFragment");
            if (!isFinishing()) {

                Fragment f = ProductDetailFragment.newInstance(id);
                FragmentTransaction ft = d().a();
                ft.b(R.id.content_view, f);
                ft.b();
                ft.d();
                // The search view is reset once the detail fragment is in place.
                searchView.reset();
            }
        }
        Logger.log("zpy", "EnterSearch");
    }

    /**
     * Back closes the whole activity, whichever fragment is showing.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Forwards a count to the search view, the same update the search callback makes.
     */
    public void setResultCount(int size) {
        searchView.setResultCount(size);
    }

}
