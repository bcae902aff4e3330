/*
 * Shows the search results for one keyword as a paged list that can be switched between one
 * product per row and two per row, with a price-sort toggle, a reset button and a filter drawer.
 * Query parameters arrive in the argument bundle and are copied into fields that loadData sends to
 * BrowseService on each request. The reply goes through a main-thread Handler into handleResults,
 * which appends or replaces the shared results list and then refreshes ResultAdapter. Sorting,
 * resetting and pull-up paging each change those fields and call loadData again.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.SearchResultList;
import cn.dradaria.nubiashop.gson.main.MemberPrice;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.SearchHistoryUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for the layout toggle, default sort, price sort and
 * filter controls, and onClick sends each one to its handler by view id.
 */
public class SearchResultDetailFragment extends Fragment implements OnClickListener{

    private View rootView;
    private TextView titleView;
    private TextView defaultSortView;
    private TextView priceSortView;
    private ImageView priceArrowView;
    private TextView filterView;
    private ImageView filterSignView;
    private PullToRefreshListView listView;
    private LoadingView loadingView;
    private CheckBox changeCheckBox ;
    private View contentView;
    private ResultAdapter adapter ;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The two view types the adapter reports. Every position gets the same type, chosen by the
     * layout checkbox.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_AVERAGE = 1;
    /**
     * Shared by handleResults, which writes it, and the adapter and click listeners, which read
     * it. A pull-up page is appended here, while any other load replaces it.
     */
    private List<SearchResult> results = new ArrayList<SearchResult>();
    private int priceSortState = 1; // 1 = next click sorts up, 2 = next click sorts down
    private int promotion = 0; // 促销过滤条件
    private int stock = 0;// 库存过滤条件
    /**
     * Set to 0 on reset. The price toggle sets it to 3 for ascending and 4 for descending.
     */
    private int sortType = 0;// 排序方式
    private long productId = 0;
    private int cateId = 0;// 分类ID
    private String specValue = "";// 规格值
    private int pageIndex = 1; // 当前页数，从1开始
    private int pageSize = 10;// 每页加载的数量
    private String keyword;
    
    /**
     * The argument keys written here are the ones onCreate reads back, so a renamed key has to
     * change in both places.
     */
    public static SearchResultDetailFragment newInstance(String keyword , int prom , int stock ,int cateId , long productId , String specValue){
    	SearchResultDetailFragment newFragment = new SearchResultDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("keyword", keyword);
    	bundle.putInt("promotion", prom);
    	bundle.putInt("stock", stock);
    	bundle.putInt("cate_id", cateId);
    	bundle.putLong("product_id", productId);
    	bundle.putString("spec_value", specValue);
    	newFragment.setArguments(bundle);
    	return newFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle bundle = getArguments();
    	// Restores the query fields from the arguments. These fields become the first request's
    	// parameters once inflateView calls loadData.
    	keyword = bundle.getString("keyword");
    	promotion = bundle.getInt("promotion");
    	stock = bundle.getInt("stock");
    	cateId = bundle.getInt("cate_id");
    	productId = bundle.getLong("product_id");
    	specValue = bundle.getString("spec_value");
    	// Uses the activity stored in onAttach, because onAttach runs before onCreate in the
    	// Fragment lifecycle. The adapter inflates its list-mode rows with this inflater.
    	inflater = LayoutInflater.from(activity);
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.activity = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view is kept across view recreation. A retained rootView is detached from its old
    	// parent so it can be returned again, and because only inflateView calls loadData, reusing
    	// the view does not reload the data.
    	if(rootView != null){
    		if(rootView.getParent() != null){
    			((ViewGroup)rootView.getParent()).removeView(rootView);
    		}
    	} else {
    		rootView = inflateView(inflater, container);
    	}
    	try{
			// Hides the soft keyboard left open by the search box. getCurrentFocus can be null,
			// and any exception here is printed and ignored so the view is still returned.
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
    	return rootView;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
    	View view = inflater.inflate(R.layout.search_result_detail_layout, container, false);
    	contentView = view.findViewById(R.id.content);
    	changeCheckBox = (CheckBox)view.findViewById(R.id.search_result_item_change);
    	changeCheckBox.setOnClickListener(this);
    	defaultSortView = (TextView)view.findViewById(R.id.search_result_default);
    	defaultSortView.setOnClickListener(this);
    	priceArrowView = (ImageView)view.findViewById(R.id.search_result_arrow);
    	priceSortView = (TextView)view.findViewById(R.id.search_result_price);
    	priceSortView.setOnClickListener(this);
    	filterSignView = (ImageView)view.findViewById(R.id.search_result_filter_sign);
    	filterView = (TextView)view.findViewById(R.id.search_result_filter);
    	filterView.setOnClickListener(this);
    	loadingView = (LoadingView) view.findViewById(R.id.loading);
    	// The retry button repeats the last request with the same page and parameters.
    	loadingView.setRefreshClick(new OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    		loadingView.showLoading();
    		loadData();
    	    }
    	});
    	listView = (PullToRefreshListView) view.findViewById(R.id.search_result_detail);
        // Only pull-from-end is enabled, so paging is driven by onPullUpToRefresh and the
        // pull-down callback is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
    		@Override
    		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		}
    
    		@Override
    		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// With no network the refresh spinner is closed and pageIndex is not incremented,
    			// so the next pull asks for the same page.
    			if (!NetworkUtils.isNetworkAvailable(activity)) {
    				XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
    				listView.onRefreshComplete();
    				return;
    			}
    			// Moves to the next page before loading. If the request fails, the failure branch
    			// in loadData's handler decrements pageIndex again.
    			pageIndex++;
    			loadData();
    		}
    	});
    	titleView = (TextView)view.findViewById(R.id.search_result_detail_title);
    	adapter = new ResultAdapter();
    	listView.setAdapter(adapter);
    	// 有过滤条件时高亮过滤按钮
    	if( !(cateId == 0 && promotion == 0 && stock == 0)){
    	    defaultSortView.setTextColor(Color.BLACK);
    	    filterView.setTextColor(Color.RED);
    	    filterSignView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_red));
    	} else {
    	    defaultSortView.setTextColor(Color.RED);
    	    filterView.setTextColor(Color.BLACK);
    	    filterSignView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
    	}
    	
    	// The first load for a new view. isRefreshing is false here, so handleResults replaces
    	// results instead of appending.
    	loadData();
    	return view;
    }

    @Override
    public void onClick(View v) {
    	switch(v.getId()){
	    	// The checkbox switches between one product per row and two per row. getCount and
	    	// getItemViewType read isChecked directly, so redrawing the list is enough.
	    	case R.id.search_result_item_change:
	    	    adapter.notifyDataSetChanged();
	    	    break;
	    	case R.id.search_result_default:
	    	    resetFilters();
	    	    break;
	    	case R.id.search_result_price:
	    	    toggleSortByPrice();
	    	    break;
	    	case R.id.search_result_filter:
	    	    showFilter();
	    	    break;
    	}
    }

    /**
     * 恢复默认排序和过滤
     */
    protected void resetFilters() {
    	defaultSortView.setTextColor(Color.RED);
    	priceSortView.setTextColor(Color.BLACK);
    	priceArrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_normal));
    	filterView.setTextColor(Color.BLACK);
    	filterSignView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
    	// Clears every query field and goes back to page 1. The reload is not a pull-up refresh,
    	// so handleResults replaces the list.
    	priceSortState = 1;
    	promotion = 0;
    	stock = 0;
    	sortType = 0;
    	productId = 0;
    	cateId = 0;
    	specValue = "";
    	pageIndex = 1;
    	loadData();
    }

    private void toggleSortByPrice() {
	 	 // A price sort drops any active filter and restarts at page 1.
	 	 promotion = 0;
	   	 stock = 0;
	   	 productId = 0;
	   	 cateId = 0;
	   	 specValue = "";
	   	 pageIndex = 1;
    	defaultSortView.setTextColor(Color.BLACK);
    	priceSortView.setTextColor(Color.RED);
    	filterView.setTextColor(Color.BLACK);
    	filterSignView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
    	// Two-state cycle. From state 1 a tap sets sortType 3, shows the up arrow and moves to
    	// state 2. The next tap sets sortType 4, shows the down arrow and returns to state 1, and
    	// so on.
    	if(priceSortState == 1){
    	    // sort by ascending
    		sortType = 3;
    	    priceArrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_up));
    	    priceSortState = 2;
    	} else if(priceSortState == 2){
    	    // sort by descending
    		sortType = 4;
    	    priceArrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_down));
    	    priceSortState = 1;
    	}
    	loadData();
    }

    /**
     * 过滤的实现
     */
    private void showFilter() {
    	// Resetting the price state makes the next price tap sort ascending. Nothing is reloaded
    	// here, because the drawer is opened on the hosting activity, which must be a
    	// SearchActivity.
    	priceSortState = 1;
    	defaultSortView.setTextColor(Color.BLACK);
    	priceSortView.setTextColor(Color.BLACK);
    	priceArrowView.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_normal));
    	filterView.setTextColor(Color.RED);
    	filterSignView.setImageDrawable( AppContext.getAppResources().getDrawable(R.drawable.filter_red));
    	if(results != null){
    	    // to show filter list
    	    ((SearchActivity)getActivity()).showFilterDrawer();
    	}   
    }

    /**
     * 处理获取的数据
     * @param list
     */
private void handleResults(ArrayList<SearchResult> list) {
    
    // A pull-up that returns nothing ends paging with a no-more-data toast and leaves the current
    // results untouched.
    if (listView.isRefreshing() && (list == null || list.size() < 1)) {
		loadingView.hideLoading();
		XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
		listView.onRefreshComplete();
		return;
	} else if (list != null && list.size() > 0) {
		// Turns server values into display values. The image path is prefixed with the image host,
		// the URL is built, and the member price JSON string is parsed into a MemberPrice. A
		// failure on one item is printed and the item is still kept.
		for (int i = 0; i < list.size(); i++) {
			try {
				list.get(i).setPic(UrlConfig.getImageHost() + list.get(i).getPic());
				list.get(i).setUrl(UrlConfig.buildUrl(list.get(i).getUrl()));
				list.get(i).setMemberPrice(
						AppContext.getGson().fromJson(
								list.get(i).getMember_price(),
								MemberPrice.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A pull-up page is appended. For example, a 10-item page 1 followed by a 4-item page 2
		// gives 14 results. Any other load replaces the list, so results ends up referencing the
		// passed list.
		if (listView.isRefreshing()) {
			results.addAll(list);
		} else {
			results = list;
		}
	} else {
		// A first load or reload that returns no items clears the list, so the empty-result
		// message replaces stale products.
		results = new ArrayList<SearchResult>();
	}
	if (results != null && results.size() > 0) {
		loadingView.hideLoading();
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		((SearchActivity)activity).updateTotalCount(results.size());
	} else {
		loadingView.showErrorWithIcon(R.string.empty_search_result);
		((SearchActivity)activity).updateTotalCount(0);
	}
	// Always redraws the adapter, including the empty case, so the list matches results.
	adapter.notifyDataSetChanged();
}
    
    private void loadData() {
	loadingView.showLoading();
	/** 处理显示结果数据 */
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		// Message 1 carries the result list and message 0 means failure, whether from onError or
		// from a null response or list.
		if (msg.what == 1) {
	    	    handleResults((ArrayList<SearchResult>) msg.obj);
		} else if (msg.what == 0) {
		    loadingView.showFailedView();
	        if (listView.isRefreshing()) {
			   // Undoes the increment from onPullUpToRefresh, so retrying a failed page requests
			   // that same page again.
			   pageIndex--;
			   listView.onRefreshComplete();
		   }
		}
	    }
	};

	RequestCallback back = new RequestCallback() {
	    @Override
	    public void onComplete(Object result, String id) {
		SearchResultList list = (SearchResultList) result;
		// When the response or its list is null, it is handled as a failure.
		if (list != null && list.getSearchList() != null) {
		    Message msg = handler.obtainMessage(1);
		    msg.obj = list.getSearchList();
		    handler.sendMessage(msg);
		} else {
		    handler.sendEmptyMessage(0);
		}
	    }

	    @Override
	    public void onError(AppException e, String id) {
		handler.sendEmptyMessage(0);
	    }

	};
	// The request is sent only for a non-empty keyword, with every current query field and the
	// 1-based page index.
	if(!TextUtils.isEmpty(keyword)){
	    BrowseService.INSTANCE.searchDetialList(back,keyword, promotion, stock, sortType,
				productId, cateId, specValue, pageIndex, pageSize);
	}
    }
    
    private void bindSalePoint(TextView salePointView, SearchResult item){
    	// The badge is shown only when both its text and its colour are non-empty, and the colour
    	// must be a string Color.parseColor accepts. The view is reused across rows, so both
    	// branches set visibility.
    	if (TextUtils.isEmpty(item.getSalePoint().getBlackImageIcon().getText()) || TextUtils.isEmpty(item.getSalePoint().getBlackImageIcon().getColor())) {
			salePointView.setVisibility(View.GONE);
		} else {
			salePointView.setText(item.getSalePoint().getBlackImageIcon().getText());
			salePointView.setBackgroundColor(Color.parseColor(item.getSalePoint().getBlackImageIcon().getColor()));
			salePointView.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Grid row index maps to two results: left is 2*index and right is 2*index+1. For example, row
     * 2 shows results 4 and 5.
     */
    private void bindAverageItem(AverageHolder holder,final int index){
		holder.leftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read from results when tapped, not when bound, so the tap follows
				// whatever the list holds at that moment.
				SearchResult result = results.get(index * 2);
				SearchHistoryUtils.addToSearchHistory(result);
				result.showDetail(activity);
			}
		});

		NeoImageLoader.getInstance().displayImage(
				results.get(index * 2).getPic(),
				holder.leftPicture, NetworkUtils.getImageOptions(AppContext.getAppContext()));
		holder.leftName.setText(results.get(2 * index).getName());
		highlightKeyword(holder.leftName);
		holder.leftSubtitle.setText(results.get(2 * index).getProductPoint());
		holder.leftMoneySign.setVisibility(View.VISIBLE);
		bindSalePoint(holder.leftHotText, results.get(2 * index));
         // A member price with non-zero status is shown in the original-price slot without
         // strike-through. The flag is cleared by bit mask because a recycled row may still carry
         // it from a strikethrough price.
         if(results.get(2 * index).getMemberPrice() != null && results.get(2 * index).getMemberPrice().getStatus() != 0){
 	    		holder.leftPrice.setText(results.get(2 * index).getPrice() + "");	
 	    		holder.leftOriginPrice.getPaint().setFlags(holder.leftOriginPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
 	    		holder.leftOriginPrice.setText("¥" + results.get(2 * index).getMemberPrice().getPrice());
 	    		holder.leftMemberName.setText(results.get(2 * index).getMemberPrice().getRankname() + "价");
 	    		holder.leftMemberName.setVisibility(View.VISIBLE);
	    	} else {
 	    		holder.leftPrice.setText(results.get(2 * index).getPrice() + "");
	    		holder.leftMemberName.setVisibility(View.GONE);
	    		// The crossed-out original price is hidden when it equals the sale price or is
	    		// zero.
	    		if(results.get(2 * index).getPrice() == results.get(2 * index).getOriginalPrice() || results.get(2 * index).getOriginalPrice() == 0){
	    			holder.leftOriginPrice.setText("");
	    		} else {
	    			holder.leftOriginPrice.setText("¥" + results.get(2 * index).getOriginalPrice());
	    			holder.leftOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	    		}
	    	}
		
		// 结果数为奇数时，最后一行只显示左侧商品
		if (index == (int) Math.round((double)results.size() / 2) - 1 && results.size() % 2 == 1) {
			holder.rightPicture.setVisibility(View.GONE);
			holder.rightName.setVisibility(View.GONE);
			holder.rightSubtitle.setVisibility(View.GONE);
			holder.rightMoneySign.setVisibility(View.GONE);
			holder.rightPrice.setVisibility(View.GONE);
			holder.rightMemberName.setVisibility(View.GONE);
			holder.rightOriginPrice.setVisibility(View.GONE);
			holder.rightHotText.setVisibility(View.GONE);
			holder.rightLayout.setOnClickListener(null);
		} else {
			// The member label and badge are left out of this list because the price branch and
			// bindSalePoint below set their visibility themselves.
			holder.rightPicture.setVisibility(View.VISIBLE);
			holder.rightName.setVisibility(View.VISIBLE);
			holder.rightSubtitle.setVisibility(View.VISIBLE);
			holder.rightMoneySign.setVisibility(View.VISIBLE);
			holder.rightPrice.setVisibility(View.VISIBLE);
			holder.rightOriginPrice.setVisibility(View.VISIBLE);
			holder.rightLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchResult result = results.get(2 * index + 1);
					SearchHistoryUtils.addToSearchHistory(result);
					result.showDetail(activity);
				}
			});
			bindSalePoint(holder.rightHotText, results.get(2 * index + 1));
			NeoImageLoader.getInstance().displayImage(
					results.get(2 * index + 1).getPic(), holder.rightPicture,
					NetworkUtils.getImageOptions(AppContext.getAppContext()));
			holder.rightName.setText(results.get(2 * index + 1).getName());
			highlightKeyword(holder.rightName);
			holder.rightSubtitle.setText(results.get(2 * index + 1).getProductPoint());
			holder.rightMoneySign.setVisibility(View.VISIBLE);
	    	if(results.get(2 * index + 1).getMemberPrice() != null && results.get(2 * index + 1).getMemberPrice().getStatus() != 0){
 	    		holder.rightPrice.setText(results.get(2 * index + 1).getPrice() + "");
 	    		holder.rightOriginPrice.getPaint().setFlags(holder.rightOriginPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
 	    		holder.rightOriginPrice.setText("¥" + results.get(2 * index + 1).getMemberPrice().getPrice());
	    		holder.rightMemberName.setText(results.get(2 * index + 1).getMemberPrice().getRankname() + "价");
	    		holder.rightMemberName.setVisibility(View.VISIBLE);
			} else {
 	    		holder.rightPrice.setText(results.get(2 * index + 1).getPrice() + "");
	    		holder.rightMemberName.setVisibility(View.GONE);
	    		if(results.get(2 * index + 1).getPrice() == results.get(2 * index + 1).getOriginalPrice() || results.get(2 * index + 1).getOriginalPrice() == 0){
	    			holder.rightOriginPrice.setText("");
	    		} else {	
	    			holder.rightOriginPrice.setText("¥" + results.get(2 * index + 1).getOriginalPrice());
	    			holder.rightOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	    		}
	    	}
		}
    }
    
    /**
     * Colours the first case-insensitive match of the keyword in the view's current text, and
     * keyword must be non-null here. For example, keyword "pro" in "Nubia Pro 5" gives start 6 and
     * end 9. Text with no match is left as plain text.
     */
    private void highlightKeyword(TextView view){
    	String text = view.getText().toString();
        SpannableString ss = new SpannableString(text);
        if(text.toLowerCase().contains(keyword.toLowerCase())){
        	int start = (text.toLowerCase()).indexOf(keyword.toLowerCase());
        	int end = start + keyword.length();
        	ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d4d")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	view.setText(ss);
        }
    }
    
    /**
     * Feeds the list in two modes that share the same results list. In one-per-row mode each
     * position is one result, and in two-per-row mode each position is a pair handled by
     * bindAverageItem.
     */
    private class ResultAdapter extends BaseAdapter {

    	@Override
    	public int getCount() {
    	    int count = 0;
    	    if (changeCheckBox.isChecked()) {
    		if (results != null) {
    		    count = results.size();
    		}
    	    } else {
    		if (results != null) {
    		    // Rounds half up so an odd count gets a final half-filled row. For example, 7
    		    // results give round(3.5) = 4 rows and 6 give 3.
    		    count =  (int) Math.round((double)results.size() / 2) ;
    		}
    	    }
    	    return count ;
    	}

    	@Override
    	public Object getItem(int position) {
    	    if (results == null) {
    		return null;
    	    }
    	    return results.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    	    return position;
    	}
    	
    	@Override
        public int getViewTypeCount() {
            // Two types let the ListView keep recycled row layouts separate, so a convertView
            // always matches the holder type read from its tag.
            return 2;
        }
    	
    	@Override
        public int getItemViewType(int position) {
    	    return changeCheckBox.isChecked() ? VIEW_TYPE_ITEM  : VIEW_TYPE_AVERAGE;
        }

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    	    ItemHolder holder = null;
    	    AverageHolder holder_average = null;
    	    View view = null;
    	    view = convertView;
    	    int viewType = getItemViewType(position);
    	    // A new row is inflated for its type and its holder is stored as the tag. A recycled
    	    // row gets its holder back from the tag, and the type-based recycling makes that cast
    	    // match.
    	    if (view == null) {
    		 switch(viewType){
    		    case VIEW_TYPE_ITEM:
    		        holder = new ItemHolder();
    			view = inflater.inflate(R.layout.search_result_detail_item,null);
    			holder.searchItem = (RelativeLayout) view.findViewById(R.id.search_item);
    			holder.productImg = (ImageView) view.findViewById(R.id.product_img);
    			holder.hotText = (TextView) view.findViewById(R.id.hot_text);
    			holder.productName = (TextView) view.findViewById(R.id.product_name);
    			holder.subtitleName = (TextView) view.findViewById(R.id.subtitle_name);
    			holder.productPrice = (TextView) view.findViewById(R.id.product_price);
    			holder.originPrice = (TextView) view.findViewById(R.id.origin_price);
    			holder.memberName = (TextView) view.findViewById(R.id.member_name);
    			view.setTag(holder);
    		        break;
    		   case VIEW_TYPE_AVERAGE:
    		       holder_average = new AverageHolder();
    		       view = LayoutInflater.from(activity).inflate(R.layout.search_result_average_item, null);
    				holder_average.leftLayout = (LinearLayout) view.findViewById(R.id.ll_left_recommend);
    				holder_average.leftHotPicture = (ImageView) view.findViewById(R.id.left_hot_picture);
    				holder_average.leftHotText = (TextView) view.findViewById(R.id.left_hot_text);
    				holder_average.leftPicture = (ImageView) view.findViewById(R.id.left_recommend_picture);
    				holder_average.leftName = (TextView) view.findViewById(R.id.left_recommend_name);
    				holder_average.leftSubtitle = (TextView) view.findViewById(R.id.left_subtitle_name);
    				holder_average.leftPrice = (TextView) view.findViewById(R.id.left_recommend_price);
    				holder_average.leftOriginPrice = (TextView) view.findViewById(R.id.left_origin_price);
    				holder_average.leftMoneySign = (TextView) view.findViewById(R.id.left_money_sign);
    				holder_average.leftMemberName = (TextView) view.findViewById(R.id.left_member_name);

    				holder_average.rightLayout = (LinearLayout) view.findViewById(R.id.ll_right_recommend);
    				holder_average.rightHotPicture = (ImageView) view.findViewById(R.id.right_hot_picture);
    				holder_average.rightHotText = (TextView) view.findViewById(R.id.right_hot_text);
    				holder_average.rightPicture = (ImageView) view.findViewById(R.id.right_recommend_picture);
    				holder_average.rightName = (TextView) view.findViewById(R.id.right_recommend_name);
    				holder_average.rightSubtitle = (TextView) view.findViewById(R.id.right_subtitle_name);
    				holder_average.rightPrice = (TextView) view.findViewById(R.id.right_recommend_price);
    				holder_average.rightOriginPrice = (TextView) view.findViewById(R.id.right_origin_price);
    				holder_average.rightMoneySign = (TextView) view.findViewById(R.id.right_money_sign);
    				holder_average.rightMemberName = (TextView) view.findViewById(R.id.right_member_name);
    				view.setTag(holder_average); 
    		       break;
    		 }
    	    } else {
    		switch(viewType){
    		    case VIEW_TYPE_ITEM:
    			holder = (ItemHolder) view.getTag();
    		        break;
    		    case VIEW_TYPE_AVERAGE:
    			holder_average = (AverageHolder) view.getTag();
    		        break;
    		}
    	    }
    	   switch(viewType){
    	   case VIEW_TYPE_ITEM:
    	       // List mode binds one result per position. The click listener reads results again
    	       // when tapped.
    	       final SearchResult result = results.get(position);
 		       holder.searchItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SearchResult result = results.get(position);
					SearchHistoryUtils.addToSearchHistory(result);
					result.showDetail(activity);
				}
			});

			bindSalePoint(holder.hotText, result);
			holder.productName.setText(result.getName());// 产品标题。
			holder.subtitleName.setText(result.getProductPoint());// 子标题

	    	if(result.getMemberPrice() != null && result.getMemberPrice().getStatus() != 0){
	    		holder.productPrice.setText(result.getPrice() + "");
	    		// The member-price and plain-price cases are handled the same way as in
	    		// bindAverageItem, which the grid layout uses.
	    		holder.originPrice.getPaint().setFlags(holder.originPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.originPrice.setText("¥" + result.getMemberPrice().getPrice());
	    		holder.memberName.setText(result.getMemberPrice().getRankname() + "价");
	    		holder.memberName.setVisibility(View.VISIBLE);
	    	} else {
	    		holder.productPrice.setText(result.getPrice() + "");
	    		holder.memberName.setVisibility(View.GONE);
	    		if(result.getPrice() == result.getOriginalPrice() || result.getOriginalPrice() == 0){
	    			holder.originPrice.setText("");
	    		} else {
	    			holder.originPrice.setText("¥" + result.getOriginalPrice());
	    			holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	    		}
	    	}

	    	// Runs after the name is set, because highlightKeyword reads the text already in the
	    	// view.
	    	highlightKeyword(holder.productName);
			NeoImageLoader.getInstance().displayImage(
					result.getPic(), holder.productImg,
					NetworkUtils.getImageOptions(activity), null);
    		   break;
    	   case VIEW_TYPE_AVERAGE:
    	       bindAverageItem(holder_average, position);
    	       break;
    	   }
    	    
    	    return view;
    	}
        }
    
    /**
     * Holds the views of a one-product row, stored as that row's tag so bindings skip
     * findViewById.
     */
    private class ItemHolder{
    	RelativeLayout searchItem;
    	ImageView productImg;
    	TextView productName;
    	TextView subtitleName;
    	TextView productPrice;
    	TextView originPrice;
    	TextView memberName;
    	TextView hotText;
    }
    
    /**
     * Holds the left and right halves of a two-product row. The right half is hidden for the last
     * row when the result count is odd.
     */
    private class AverageHolder {
    	LinearLayout leftLayout;
    	ImageView leftHotPicture;
    	TextView leftHotText;
    	ImageView leftPicture;
    	TextView leftName;
    	TextView leftPrice;
    	TextView leftOriginPrice;
    	TextView leftMemberName;
    	TextView leftMoneySign;
    	TextView leftSubtitle;
    	LinearLayout rightLayout;
    	ImageView rightHotPicture;
    	TextView rightHotText;
    	ImageView rightPicture;
    	TextView rightName;
    	TextView rightPrice;
    	TextView rightOriginPrice;
    	TextView rightMemberName;
    	TextView rightMoneySign;
    	TextView rightSubtitle;

    }
}
