/*
 * Runs the shop's search screen. A CustomSearchView sits on top, a content area swaps between the
 * start page, the live result list and the detailed result fragment, and a filter drawer sits at
 * the side. Typing calls onSearchTextChanged: empty text goes back to SearchFragment, and other
 * text starts a live search whose reply is shown only if it still matches the current text. A
 * keyboard submit, or a tap on a history entry or hot word in SearchFragment, goes through
 * doKeywordSearch, which saves the keyword and opens SearchResultDetailFragment with no filters.
 * The drawer's radio group, model grid and check boxes set filter fields held here, and the commit
 * button reopens the detail fragment with the saved keyword plus those fields.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.controler.VolleyApi;
import cn.dradaria.nubiashop.gson.SearchResultInfo;
import cn.dradaria.nubiashop.gson.SearchSpec;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.CustomSearchView;

import java.util.ArrayList;

public class SearchActivity extends BaseFragmentActivity implements
        View.OnClickListener, CustomSearchView.OnSearchTextChangedListener,
        CustomSearchView.OnSearchSubmitListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    private CustomSearchView searchView;
    private View backButton;
    private Fragment resultDetailFragment;
    private DrawerLayout drawerLayout;
    private GridView modelGrid;
    private RelativeLayout filterContent;
    private CheckBox promoteCheckBox, availableCheckBox;
    private RadioGroup cateGroup;
    private SearchSpec searchSpec;
    private String[] phoneTypeNames, cateNames;
    private FilterItemAdapter filterAdapter;
    private TextView resetButton, commitButton;

    // flags
    private boolean suppressSearch = true;
    /**
     * Latest text from the search box; each live search reply is checked against it so a reply for
     * older text is not shown.
     */
    private String query = "";
    /**
     * Last submitted keyword; the filter commit reuses it, so filters apply to the search that was
     * run and not to text typed since.
     */
    private String keyword ="";
    private int promoteSales = 0;
    private int available = 0;
    /**
     * filterType is set by the radio group (18 or 17) and back to 0 on reset. The selected id and
     * model name below are written by FilterItemAdapter.getView when it draws the highlighted row.
     */
    private int filterType = 0;
    private long selectedProductId = 0;
    private String selectedModelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initViews();
        showSearchFragment();
    }

    private void showSearchFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment searchFragment = SearchFragment.newInstance();
        // The start page is placed without addToBackStack, so it stays at the bottom of the
        // fragment stack.
        fragmentTransaction.replace(R.id.content_view, searchFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initViews() {
        searchView = (CustomSearchView) findViewById(R.id.search_all);
        searchView.setOnSearchListener(this);
        searchView.setOnSubmitListener(this);
        backButton = findViewById(R.id.search_back);
        backButton.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so the user cannot swipe the drawer open; showFilterDrawer opens it from
        // code, which the lock mode does not block.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        modelGrid = (GridView) findViewById(R.id.phone_model);
        // cateNames is still null at this point, so the grid starts empty (getCount returns 0)
        // until the filter spec has been loaded.
        filterAdapter = new FilterItemAdapter(this, cateNames);
        filterAdapter.setItems(cateNames);
        modelGrid.setAdapter(filterAdapter);
        modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tap only moves the highlight; the chosen value is recorded when getView
                // redraws that row.
                filterAdapter.setSelectedIndex(position);
            }
        });

        filterContent = (RelativeLayout) findViewById(R.id.filter_content);
        cateGroup = (RadioGroup) findViewById(R.id.search_cate);
        cateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every check change opens the drawer and shows the grid, including the -1 that
                // clearCheck sends. Picking one category clears the other category's selection
                // field and loads its own list, which also drops any highlighted row.
                showFilterDrawer();
                modelGrid.setVisibility(View.VISIBLE);
                switch (checkedId) {
                case R.id.parts:
                    filterType = 18;
                    selectedModelName = "";
                    filterAdapter.setItems(phoneTypeNames);
                    break;
                case R.id.phone:
                    filterType = 17;
                    selectedProductId = 0;
                    filterAdapter.setItems(cateNames);
                    break;
                default:
                    break;
                }
            }
        });
        promoteCheckBox = (CheckBox) findViewById(R.id.promote_sales);
        availableCheckBox = (CheckBox) findViewById(R.id.available);
        resetButton = (TextView) findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
    }

    // Opens the filter drawer, loading the filter options first if needed
    protected void showFilterDrawer() {
        // Both arrays are filled together in the callback below, so when both are non-null the
        // spec has already been fetched and the drawer can open at once.
        if (phoneTypeNames != null && cateNames != null) {
            drawerLayout.openDrawer(filterContent);
        } else {
            ApiController.getInstance()
                    .getSearchSpec(new RequestCallback() {

                        @Override
                        public void onError(AppException error, String requestkey) {
                        }

                        @Override
                        public void onComplete(Object results,
                                String requestkey) {
                            // Each name array is built in the same order as its spec list, so a
                            // grid position maps to the same index in searchSpec; getView relies
                            // on this to read the product id of the selected row. On error nothing
                            // is stored and the drawer stays closed.
                            searchSpec = (SearchSpec) results;
                            if (searchSpec != null
                                    && searchSpec.getPhoneType().size() >= 0
                                    && searchSpec.getCateSpec().size() >= 0) {
                                phoneTypeNames = new String[searchSpec.getPhoneType().size()];
                                cateNames = new String[searchSpec.getCateSpec().size()];
                                for (int i = 0; i < searchSpec.getPhoneType()
                                        .size(); i++) {
                                    phoneTypeNames[i] = searchSpec
                                            .getPhoneType().get(i).getName();
                                }
                                for (int i = 0; i < searchSpec.getCateSpec()
                                        .size(); i++) {
                                    cateNames[i] = searchSpec.getCateSpec()
                                            .get(i).getName();
                                }

                                // The view work runs on the main thread. The list is chosen by the
                                // button checked now, because the check may have changed while the
                                // request was pending.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        int checkedId = cateGroup.getCheckedRadioButtonId();
                                        if (checkedId == R.id.parts) {
                                            filterAdapter.setItems(phoneTypeNames);
                                        } else if (checkedId == R.id.phone) {
                                            filterAdapter.setItems(cateNames);
                                        }
                                        drawerLayout.openDrawer(filterContent);
                                    }
                                });
                            }
                        }
                    }, 5);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_back:
            finish();
            break;

        case R.id.reset:
            promoteCheckBox.setChecked(false);
            availableCheckBox.setChecked(false);
            // clearCheck calls the change listener, which makes the grid visible, so hiding the
            // grid has to come after this call.
            cateGroup.clearCheck();
            modelGrid.setVisibility(View.GONE);
            promoteSales = 0;
            available = 0;
            filterType = 0;
            selectedProductId = 0;
            selectedModelName = "";
            break;
        case R.id.commit:
            // Check boxes become 0/1 flags; for example, promote checked and available unchecked
            // gives promoteSales 1 and available 0.
            if (promoteCheckBox.isChecked()) {
                promoteSales = 1;
            } else {
                promoteSales = 0;
            }
            if (availableCheckBox.isChecked()) {
                available = 1;
            } else {
                available = 0;
            }
            jumpToResultDetailFragment(keyword, promoteSales, available,
                    filterType, selectedProductId, selectedModelName);
            drawerLayout.closeDrawer(filterContent);
            break;
        default:
            break;
        }
    }

    // 跳转搜索推荐界面
    private void resetToInitFragment() {
        Logger.debug("zpy", "resetToInitFragment");
        if (!this.isFinishing()) {
            Fragment newFragment = SearchFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_view, newFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    // 跳转搜索信息界面
    private void jumpToResultDetailFragment(String keyword, int promotionSales,
            int availble, int filterType, long id, String value) {
        Logger.debug("zpy", "jumpToResultDetailFragment");
        if (!this.isFinishing()) {
            resultDetailFragment = SearchResultDetailFragment.newInstance(
                    keyword, promotionSales, availble, filterType, id, value);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_view, resultDetailFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            searchView.hideTotalSearch();
        }
    }

    // 跳转实时搜索
    private void jumpToResultFragment(ArrayList<SearchResult> results) {
        Logger.debug("zpy", "jumpToResultFragment");
        if (!this.isFinishing()) {
            Fragment newFragment = SearchResultFragment.newInstance(results);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_view, newFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            searchView.setTotalSearch(results.size());
        }
    }

    @Override
    public void onSearchTextChanged(String query) {
        // Whitespace-only text does neither branch: no reset and no request. Empty text shows the
        // start page. Other text cancels requests tagged "search_product" before starting a new
        // live search.
        this.query = query;
        if (suppressSearch) {
            // 此处添加 动态搜索
            Logger.debug("zpy", "doSearch");
            if (TextUtils.isEmpty(query)) {
                resetToInitFragment();
            } else if (!TextUtils.isEmpty(query.trim())) {
                VolleyApi.getInstance().getRequestQueue().cancelAll("search_product");
                doRealTimeSearch(query);
            }
        }
        suppressSearch = true;
    }

    // 键盘调用搜索
    @Override
    public void onSearchSubmit(String keyword) {
        // Keyboard submit takes the same path as tapping a history entry or hot word in
        // SearchFragment.
        doKeywordSearch(keyword);
        Logger.debug("zpy", "EnterSearch");
    }

    private void doRealTimeSearch(String query) {
        RequestCallback calllback = new RequestCallback() {

            @Override
            public void onError(AppException error, String requestkey) {
            }

            @Override
            public void onComplete(Object results, String requestkey) {
                // A null reply shows nothing.
                if(results == null){
                    results = new ArrayList<SearchResult>();
                }else {
                    SearchResultInfo infor = (SearchResultInfo) results;
                    ArrayList<SearchResult> lists = infor.getmList();
                    Logger.debug("ccttss","search:"+SearchActivity.this.query+" key:"+infor.getKey());
                    // Drops stale replies. For example, if the user types "ab" then "abc" and the
                    // reply keyed "ab" arrives last, it does not match query "abc" and is ignored.
                    if(SearchActivity.this.query.equals(infor.getKey())){
                        jumpToResultFragment(lists);
                    }
                }

            }
        };
        BrowseService.INSTANCE.realTimeSearch(calllback, query);
    }

    /**
     * The keyword is stored even when empty, but only non-empty text cancels pending requests and
     * opens the detail page with every filter argument at 0 or "". The activity's filter fields
     * are left unchanged.
     */
    protected void doKeywordSearch(String query) {
        keyword = query;
        if (!TextUtils.isEmpty(query)) {
            VolleyApi.getInstance().getRequestQueue().cancelAll("search_product");
            jumpToResultDetailFragment(query, 0, 0, 0, 0, "");

        }
    }

    /**
     * Lets SearchFragment put a chosen history entry or hot word into the box; empty text is
     * ignored.
     */
    protected void fillSearchText(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchView.setEditText(query);
        }
    }

    /**
     * Back closes the whole activity instead of popping fragments that were pushed with
     * addToBackStack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Single-selection grid adapter for the filter drawer. selectedIndex 1000 matches no position
     * in a list shorter than 1001 items, so no row is highlighted after a reset.
     */
    class FilterItemAdapter extends BaseAdapter {
        private Context context;
        private String[] items;

        private int selectedIndex = 1000;

        public FilterItemAdapter(Context context, String[] names) {
            this.context = context;
            this.items = names;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Throws if position is outside the array.
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView. Drawing the highlighted
         * row also records the filter: with filterType 17 (items are cateNames) it stores the row
         * text, and with 18 (items are phoneTypeNames) it reads the product id at the same index
         * of the phone type list.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View root = null;
            TextView gridItemTV;
            root = View.inflate(context, R.layout.check_box_item, null);
            gridItemTV = (TextView) root.findViewById(R.id.gridview_item);
            gridItemTV.setText(items[position]);
            if (selectedIndex == position) {
                gridItemTV.setBackgroundResource(R.drawable.checkbox_red_bg);
                if(filterType==17){
                    selectedModelName = gridItemTV.getText().toString();
                }else if (filterType == 18) {
                    selectedProductId = searchSpec.getPhoneType().get(position)
                            .getProduct_id();
                }
            } else {
                gridItemTV.setBackgroundResource(R.drawable.checkbox_gray_bg);
            }
            return root;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        /**
         * Clears the selection so an index chosen in the old list is not applied to the new one.
         */
        public void setItems(String[] names) {
            this.items = names;
            selectedIndex = 1000;
            notifyDataSetChanged();
        }
    }

    // refresh the total product count shown in the search view
    public void updateTotalCount(int count) {
        searchView.setTotalSearch(count);
    }
}
