/*
 * Builds and runs the shop's home tab. It is a pull-to-refresh list whose header views hold a
 * looping banner pager, a shortcut entrance strip, a recommend block of one to three images and a
 * limited-time spike strip with a countdown. Its rows are two product sections, followed by a
 * service footer. Request callbacks store their results in fields and post numbered messages to
 * one Handler, which shows or hides each block. Views are built once and kept in rootView, so
 * later onCreateView calls reuse them. onAttach must run before onCreate, because the inflater and
 * screen width depend on the stored context, and the EventBus registration made there is undone in
 * onDestroy.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.HomeProductShow;
import cn.dradaria.nubiashop.gson.HomeProductsInfo;
import cn.dradaria.nubiashop.gson.HomeProductsList;
import cn.dradaria.nubiashop.gson.LimiteSpike;
import cn.dradaria.nubiashop.gson.NewUserCoupon;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.SearchHistoryUtils;
import cn.dradaria.nubiashop.view.HorizontalListView;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.LoopViewPagerAdapter;
import cn.dradaria.nubiashop.view.ShortcutEntrance;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.State;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChoicenessFragment extends Fragment implements OnClickListener {

	/**
	 * Items from the "show" key of the choiceness response. Only whether it is empty is used here:
	 * message 3 picks the failure view when it is empty, and showContent refreshes the adapter
	 * only when it is not.
	 */
	private List<ChoicenessBean> showList = new ArrayList<ChoicenessBean>();
	/**
	 * Starts true and is not reassigned in this class. It gates the banner header in
	 * addHeaderViews and showContent, and the 4-second timer in onStart.
	 */
	private boolean loopEnabled = true;
	private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Banner items from the "slide" key, handed to loopPagerAdapter in showContent. The banner
	 * header is made visible only when this holds at least one item.
	 */
	private List<ChoicenessBean> slideList = new ArrayList<ChoicenessBean>();
	/**
	 * Items from the "other" key. The recommend block is shown only when this holds 1, 2 or 3
	 * entries, because bindRecommend has a layout for exactly those counts.
	 */
	private List<ChoicenessBean> recommendList = new ArrayList<ChoicenessBean>();
	private List<String> newMemberActiveList =  new ArrayList<String>();
	/**
	 * The inflated content view, kept across onCreateView calls so headers, adapters and loaded
	 * data survive when the fragment's view is recreated.
	 */
	private View rootView;
	private Context context;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private LayoutInflater inflater;
	private LoadingView loadingView;
	private View viewPagerLayout;
	private LoopViewPagerAdapter loopPagerAdapter;
	private ViewPager bannerViewPager;
	private LinearLayout pageIndicator;
	/**
	 * A new Timer and task are created in each onStart and cancelled in onStop, because a
	 * cancelled Timer cannot be scheduled again.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private View shortcutView;

	private int screenWidth;
	private RelativeLayout searchBarLayout;
	private View searchBackground;
	private ImageView searchLogo;
	private TextView messageSymbol;
	private View searchLine;
	private ImageView messageIcon;
	private ImageView toTopView;
	private View recommendView;
	private View spikeView;
	private HorizontalListView spikeListView;
	private LinearLayout spikeTimeLayout;
	private RelativeLayout spikeHeadLayout;
	private View spikeLine;
	private SpikeAdapter spikeAdapter;
	private TextView spikeTitleView;
	private TextView spikeTipsView;
	private TextView spikeHourView;
	private TextView spikeMinuteView;
	private TextView spikeSecondView;
	/**
	 * The countdown currently driving the spike clock. It is cancelled before every refresh and in
	 * onDestroy, so an old timer does not keep writing into the hour, minute and second views.
	 */
	private SpikeCountdownTimer countdownTimer;
	/**
	 * Latest spike response. It is left unchanged when the spike request fails, so message 6 then
	 * redraws the previous value, or hides the block if none ever arrived.
	 */
	private LimiteSpike limitedSpike;
	private HomeProductsList homeProducts;
	private HomeProductsAdapter homeProductsAdapter;
	private EntranceItemList entranceItemList;
	/**
	 * Exactly two sections after each successful home-products response: index 0 from the hot
	 * lists and index 1 from the jingxuan lists. HomeProductsAdapter reads it directly.
	 */
	private ArrayList<HomeProductShow> homeProductShowList = new ArrayList<>();
	private NewUserCoupon newUserCoupon;


	/**
	 * Takes no arguments; all state is built during the lifecycle.
	 */
	public static Fragment newInstance() {
		return new ChoicenessFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is already set here because the fragment lifecycle calls onAttach before
		// onCreate. getWidth on the default display returns the width in pixels.
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
	}


	@Override
	public void onAttach(Activity activity) {
		// Keeps the activity as context for inflating, starting activities and the isFinishing
		// checks, and registers for EventBus so onEventMainThread receives unread-count updates.
		super.onAttach(activity);
		context = activity;
		EventBusHelper.register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a cached rootView is detached from its old container
		// before it is returned again. Only the first call inflates the layout and fires the
		// initial requests.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		} else {
			rootView = createContentView(inflater, container);
		}
		return rootView;
	}

	private View createContentView(LayoutInflater inflater, ViewGroup container) {
		// Wires the search bar, loading view, pull-to-refresh list, footer and headers, then fires
		// the first five requests. The list stays hidden until message 4 arrives.
		View view = inflater.inflate(R.layout.choiceness_layout, container, false);
		toTopView = (ImageView) view.findViewById(R.id.to_top);
		// setSelection(0) jumps to the first adapter position, which is the topmost header, the
		// banner.
		toTopView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView)refreshListView.getRefreshableView()).setSelection(0);
			}
		});
		initSearchBar(view);
		loadingView = (LoadingView)view.findViewById(R.id.loading);
		loadingView.setRefreshClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the failed view. It re-issues the four refresh requests and cancels
				// the running countdown, because message 6 will start a new one on the same views.
				loadingView.showLoading();
				requestChoicenessList();
				requestLimitedSpike();
				requestEntrance();
				requestHomeProducts();
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
			}				
		});
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// The search bar is hidden while the list is pulled so it does not cover the
				// refresh header. It is shown again once the pull state returns to RESET.
				searchBarLayout.setVisibility(View.GONE);
				if (state == State.RESET) {
					searchBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no network, the refresh is completed at once so the header springs back,
				// and only a toast is shown. The new-user coupon request is not repeated on
				// refresh.
				if (NetworkUtils.isNetworkAvailable(context)) {
					loadingView.showLoading();
					requestChoicenessList();
					requestLimitedSpike();
					requestEntrance();
					requestHomeProducts();
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
				} else {
					refreshListView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView = refreshListView.getRefreshableView();
		// Footer with service, privacy, cookie and record links. Every clickable view in it is
		// routed to this fragment's onClick, which dispatches by view id.
		View footView = inflater.inflate(R.layout.choiceness_layout_footview,
				listView, false);
		
		RelativeLayout severOnline = (RelativeLayout) footView.findViewById(R.id.sever_online);
		severOnline.setOnClickListener(this);
		RelativeLayout severPhone = (RelativeLayout) footView.findViewById(R.id.sever_phone);
		severPhone.setOnClickListener(this);
		TextView privacy = (TextView) footView.findViewById(R.id.privacy);
		privacy.setOnClickListener(this);
		TextView aboutCookie = (TextView) footView.findViewById(R.id.aboutCookie);
		aboutCookie.setOnClickListener(this);
		TextView copyright = (TextView) footView.findViewById(R.id.copyright);
		int currentYear = NetworkUtils.getCurrentYear();
		String copyrightYear = getResources().getString(R.string.copyright, currentYear);
		copyright.setText(copyrightYear);
		TextView recordNo = (TextView) footView.findViewById(R.id.recordNo);
		recordNo.setOnClickListener(this);
		TextView licence = (TextView) footView.findViewById(R.id.licence);
		TextView netSafetyNumber = (TextView) footView.findViewById(R.id.netSafetyNumber);
		netSafetyNumber.setOnClickListener(this);
		listView.addFooterView(footView);
		// PauseOnScrollListener pauses image loading while the list scrolls and while it flings
		// (the two true flags), and forwards every scroll callback to scrollListener so the search
		// bar fading keeps working.
		listView.setOnScrollListener(new PauseOnScrollListener(NeoImageLoader.getInstance(), true, true, scrollListener));
		// Headers and the footer are added before setAdapter, which older ListView versions
		// require.
		addHeaderViews(inflater);
		homeProductsAdapter = new HomeProductsAdapter();
		listView.setDivider(null);
		listView.setAdapter(homeProductsAdapter);
		listView.setVisibility(View.GONE);
		// Initial load. Each response arrives through its own callback and shows its own block, so
		// the blocks can appear in any order.
		requestChoicenessList();
		requestLimitedSpike();
		requestEntrance();
		requestHomeProducts();
		requestNewUserCoupon();
		return view;
	}

	private void addHeaderViews(LayoutInflater inflater) {
		// Headers are added in a fixed order: banner, shortcut entrance, recommend, spike. Each
		// starts GONE and becomes visible only when its data arrives. The banner is wrapped in a
		// vertical LinearLayout before being added.
		if (loopEnabled) {
			LinearLayout headLayout = new LinearLayout(context);
			headLayout.setOrientation(LinearLayout.VERTICAL);
			viewPagerLayout = inflater.inflate(
					R.layout.choiceness_viewpager, null);
			bannerViewPager = (ViewPager) viewPagerLayout
					.findViewById(R.id.robot_viewpager);
			pageIndicator = (LinearLayout) viewPagerLayout
					.findViewById(R.id.page_indicator);
			loopPagerAdapter = new LoopViewPagerAdapter(context, bannerViewPager,
					pageIndicator);
			bannerViewPager.setAdapter(loopPagerAdapter);
			bannerViewPager.setOnPageChangeListener(loopPagerAdapter);
			headLayout.addView(viewPagerLayout);
			viewPagerLayout.setVisibility(View.GONE);
			listView.addHeaderView(headLayout);
		}

		shortcutView = inflater.inflate(R.layout.shortcut_view, null);
		shortcutView.setVisibility(View.GONE);
		listView.addHeaderView(shortcutView);

		recommendView = inflater.inflate(
				R.layout.choiceness_recommend_layout, null);
		recommendView.setVisibility(View.GONE);
		listView.addHeaderView(recommendView);

		spikeView = inflater.inflate(R.layout.limited_spike, null);
		spikeView.setVisibility(View.GONE);
		listView.addHeaderView(spikeView);
	}

	private void showContent() {
		// Called for message 4 after the choiceness lists were refilled. It also makes
		// refreshListView visible again when message 3 had set it INVISIBLE after an earlier
		// failure.
		listView.setVisibility(View.VISIBLE);
		loopPagerAdapter.setData(slideList);
		if (showList != null && showList.size() > 0) {
			refreshListView.setVisibility(View.VISIBLE);
			homeProductsAdapter.notifyDataSetChanged();
		}
		if(slideList != null && slideList.size() > 0) {
			if (loopEnabled) {
				viewPagerLayout.setVisibility(View.VISIBLE);
			}
		}
		// The upper bound matters. With 4 entries, for example, bindRecommend would bind no
		// images, so the block is hidden instead.
		if (recommendList != null && recommendList.size() > 0 && recommendList.size() < 4) {
			recommendView.setVisibility(View.VISIBLE);
			bindRecommend();
		} else {
			recommendView.setVisibility(View.GONE);
		}
	}

	private void initSearchBar(View view) {
		searchBarLayout = (RelativeLayout) view.findViewById(R.id.rv_search_view);
		searchLine = view.findViewById(R.id.search_line);
		searchBackground = view.findViewById(R.id.search_background);
		searchLogo = (ImageView) view.findViewById(R.id.search_logo);
		messageSymbol = (TextView) view.findViewById(R.id.message_symbol);
		// The initial badge comes from MainActivity.unreadMessageCount. Later changes arrive
		// through onEventMainThread.
		if(MainActivity.unreadMessageCount == 0) {
			messageSymbol.setVisibility(View.GONE);
		} else {
			messageSymbol.setVisibility(View.VISIBLE);
			messageSymbol.setText(""+MainActivity.unreadMessageCount);		
		}
		TextView searchTextView = (TextView) view.findViewById(R.id.search);
		searchTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});

		// Default hint. It is replaced by the first cached hot product's name. Any exception, such
		// as get(0) on an empty cache, is swallowed and the default is kept.
		String hotWord = "搜索商品";
		try{
			hotWord = SearchHistoryUtils.getHotMerchandiseCache().get(0).getProductName();
		}catch (Exception e){}
		if (!TextUtils.isEmpty(hotWord)) {
			// The two leading spaces pad the hint away from the search box edge.
			searchTextView.setHint("  "+hotWord);
		}
		messageIcon = (ImageView) view.findViewById(R.id.iv_msg);
		messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message_white));
		messageIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A logged-in user opens the message list; everyone else is sent to InitActivity
				// to log in first.
				if (Account.INSTANCE.getLoginStatus()) {
					intent.setClass(context, MessageActivity.class);
					context.startActivity(intent);
				} else {
					intent.setClass(context, InitActivity.class);
					context.startActivity(intent);
				}

			}
		});
	}
	
	/**
	 * Fades the search bar from transparent to solid white over the first 350 pixels of scrolling,
	 * switching its icons at the same point, and shows the back-to-top button past 5000 pixels.
	 */
	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int scroollY = computeScrollOffset();
			if (scroollY <= 350) {
				// Alpha grows linearly with the offset. At a scroll of 175, for example, 175 / 350
				// × 255 = 127.5, truncated to 127, which gives a half-transparent white bar with
				// the white-variant icons.
				searchBarLayout.setBackgroundColor(Color.argb((int) (scroollY / 350.0F * 255.0F), 255, 255, 255));
				toTopView.setVisibility(View.GONE);
				searchLine.setVisibility(View.GONE);
				messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message_white));
				searchBackground.setBackground(getResources().getDrawable(R.drawable.search_white_background));
				searchLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_white));
			}
			if (scroollY > 350) {
				// Past 350 the bar is opaque white, so the logo, message icon and search box
				// switch to their dark variants and the separator line appears.
				searchBarLayout.setBackgroundResource(R.color.white);
				searchLine.setVisibility(View.VISIBLE);
				messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message));
				searchBackground.setBackground(getResources().getDrawable(R.drawable.search_gray_background));
				searchLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_black));
			}
			// The back-to-top button is hidden only at offsets of 350 or less. Between 351 and
			// 5000 it keeps whatever state it last had.
			if (scroollY > 5000) {
				toTopView.setVisibility(View.VISIBLE);
			}
		}

		// Estimates the scroll distance from the first visible child, assuming every row has that
		// child's height. Example: first visible position 2, child height 300, top -50, list
		// height 1000 gives 50 + 2 × 300 + 1000 = 1650. At position 0 with top -120 the result is
		// 120. With no children it returns 0.
		private int computeScrollOffset() {
			int scroollY = 0;
			View firstView = listView.getChildAt(0);
			if (null != firstView) {
				int firstItemPosition = listView.getFirstVisiblePosition();
				int top = firstView.getTop();
				// once past the first row, the list height is counted as already scrolled
				int offset = firstItemPosition >= 1 ? listView.getHeight() : 0;
				offset = -top + firstItemPosition * firstView.getHeight() + offset;
				scroollY = offset;
			}
			return scroollY;
		}
	};

	private void showShortcut() {
		// Runs for message 8, which is sent only after entranceItemList and its icons were checked
		// to be non-null. The background image is loaded separately from the entrance items.
		shortcutView.setVisibility(View.VISIBLE);
		ShortcutEntrance shortcutEntrance = (ShortcutEntrance) shortcutView.findViewById(R.id.shortcut_entrance);
		shortcutEntrance.addItems(shortcutEntrance, entranceItemList);

		ImageView shortcutEntranceImage = (ImageView) shortcutView.findViewById(R.id.shortcut_entrance_image);
		NeoImageLoader.getInstance().displayImage(entranceItemList.getBgImage(), shortcutEntranceImage, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
	}

	private void bindRecommend(){
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		ImageView leftImg = (ImageView) recommendView.findViewById(R.id.left_img);
		ImageView rightTopImg = (ImageView) recommendView.findViewById(R.id.right_top_img);
		ImageView rightBottomImg = (ImageView) recommendView.findViewById(R.id.right_bottom_img);
		View rightView = recommendView.findViewById(R.id.right_view);
		View divider1 = recommendView.findViewById(R.id.divider_1);
		View divider2 = recommendView.findViewById(R.id.divider_2);
		// The layout depends on the count. With 1 entry only the left image is shown. With 2,
		// index 0 goes left and index 1 top right. With 3 the order is reversed: index 2 left, 1
		// top right, 0 bottom right. The click handlers below use the same mapping.
		if (recommendList.size() == 1) {
			rightView.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			NeoImageLoader.getInstance().displayImage(recommendList.get(0).getImage(), leftImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		} else if(recommendList.size() == 2) {
			rightView.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.GONE);
			rightBottomImg.setVisibility(View.GONE);
			NeoImageLoader.getInstance().displayImage(recommendList.get(0).getImage(), leftImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			NeoImageLoader.getInstance().displayImage(recommendList.get(1).getImage(), rightTopImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		} else if(recommendList.size() == 3) {
			rightView.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			rightBottomImg.setVisibility(View.VISIBLE);
			NeoImageLoader.getInstance().displayImage(recommendList.get(2).getImage(), leftImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			NeoImageLoader.getInstance().displayImage(recommendList.get(1).getImage(), rightTopImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			NeoImageLoader.getInstance().displayImage(recommendList.get(0).getImage(), rightBottomImg, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		}
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches the image bound above: index 2 when there are three entries, 0
				// otherwise. The id of the same entry is logged to statistics.
				int leftIndex = recommendList.size() == 3 ? 2 : 0;
				recommendList.get(leftIndex).showDetailNoTitle(context);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key_leftimg", "left");
				map.put("active_id", recommendList.get(leftIndex).getId());
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "leftimg", map);
			}
		});
		rightTopImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-right image is visible only for two or three entries, and in both cases
				// it shows index 1.
				recommendList.get(1).showDetailNoTitle(context);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key_right_top_img", "right_top");
				map.put("active_id", recommendList.get(1).getId());
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "right_top_img", map);
			}
		});
		rightBottomImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom-right image is visible only with three entries, where it shows index
				// 0.
				recommendList.get(0).showDetailNoTitle(context);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key_right_bottom_img", "right_bottom");
				map.put("active_id", recommendList.get(0).getId());
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "right_bottom_img", map);
			}
		});
	}
	private void initSpike(){
		// Called from both hideSpike and showSpike on every message 6. It looks the views up again
		// and installs a fresh SpikeAdapter, which reads limitedSpike directly, so the list
		// reflects the latest response.
		spikeLine = spikeView.findViewById(R.id.spike_line);
		spikeTimeLayout = (LinearLayout) spikeView.findViewById(R.id.spike_time);
		spikeHeadLayout = (RelativeLayout) spikeView.findViewById(R.id.spike_head);
		spikeHeadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the spike page only for a logged-in user with a network. The else branch
				// covers both a logged-out user and a missing network; in the second case
				// isNetworkAvailable also shows a toast.
				if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
					intent.setClass(context,WebActivity.class);
					intent.putExtra("load_url", limitedSpike.getUrl());
					startActivity(intent);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("limit_spike", "limit_spike");
					StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "limit_spike", map);
				} else {
					intent.setClass(context, InitActivity.class);
					startActivity(intent);
				}
			}
		});
		spikeListView = (HorizontalListView) spikeView.findViewById(R.id.spike_item);
		spikeTitleView = (TextView) spikeView.findViewById(R.id.title);
		spikeTipsView = (TextView) spikeView.findViewById(R.id.tips);
		spikeHourView = (TextView) spikeView.findViewById(R.id.hour);
		spikeMinuteView = (TextView) spikeView.findViewById(R.id.minute);
		spikeSecondView = (TextView) spikeView.findViewById(R.id.second);
		spikeAdapter = new SpikeAdapter();
		spikeListView.setAdapter(spikeAdapter);
		spikeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Same rule as the header click. Every item leads to the single spike page URL
				// rather than to a page for that product.
				if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
					intent.setClass(context,WebActivity.class);
					intent.putExtra("load_url", limitedSpike.getUrl());
					startActivity(intent);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("limit_spike", "limit_spike");
					StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "limit_spike", map);
				} else {
					intent.setClass(context, InitActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the banner adapter. The null check covers calls made before
		// createContentView built it.
		if (loopPagerAdapter != null) {
			loopPagerAdapter.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loopPagerAdapter != null) {
			loopPagerAdapter.pause();
		}
	}

	private void requestChoicenessList() {
		// choicenessCallback is a shared field, so every call reports through the same object, and
		// responses are told apart by requestCode.
		BrowseService.INSTANCE.getNetChoicenessList(choicenessCallback);
	}

	private void requestNewUserCoupon() {
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onComplete(Object bean, String requestCode) {
                // Failures are ignored. On success the coupon is stored, and message 7 opens the
                // new-user page only if it carries a non-empty page URL.
                newUserCoupon = (NewUserCoupon) bean;
				Message msg = handler.obtainMessage();
				msg.what = 7;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(AppException e, String requestCode) {
			}
		};
		BrowseService.INSTANCE.getNetNewUesr(requestCallback);
	}

	private void requestLimitedSpike() {
		ApiController.getInstance().getLimitedSpike(new RequestCallback() {

			@Override
			public void onError(AppException e, String requestCode) {
				// Errors and successes both post message 6, so the spike block is re-evaluated
				// either way. On error it uses the previous limitedSpike.
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onComplete(Object bean, String requestCode) {
				limitedSpike = (LimiteSpike) bean;
				handler.sendEmptyMessage(6);
			}		
		});
	}

	private void requestEntrance() {
		ApiController.getInstance().getShortcutEntrance(new RequestCallback() {

			@Override
			public void onError(AppException e, String requestCode) {
				handler.sendEmptyMessage(9);
			}

			@Override
			public void onComplete(Object bean, String requestCode) {
				entranceItemList = (EntranceItemList) bean;
				// An entrance list without icons hides the shortcut header right here in the
				// callback; an error hides it through message 9.
				if(entranceItemList != null && entranceItemList.getIcons() != null) {
					handler.sendEmptyMessage(8);
				} else {
					shortcutView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void requestHomeProducts() {
		ApiController.getInstance().getHomeProducts(new RequestCallback() {
			// Errors are ignored, so the sections from the last successful response stay on
			// screen.
			@Override
			public void onError(AppException e, String requestCode) {
			}

			@Override
			public void onComplete(Object bean, String requestCode) {
				// Cleared before rebuilding so repeated refreshes replace the two sections rather
				// than appending more.
				if(homeProductShowList.size() != 0){
					homeProductShowList.clear();
				}
				homeProducts = (HomeProductsList) bean;
				// Section order is fixed. bindHomeSection chooses statistics keys and "more" links
				// by index, expecting 0 for the hot lists and 1 for the jingxuan lists.
				HomeProductShow homeProductHot = new HomeProductShow();
				homeProductHot.setHomeTitle("热销机型");
				homeProductHot.setHomeBanner(homeProducts.getHotBanner());
				homeProductHot.setHomeProduct(homeProducts.getHot());
				homeProductShowList.add(homeProductHot);

				HomeProductShow homeProductJingxuan = new HomeProductShow();
				homeProductJingxuan.setHomeTitle("精选配件");
				homeProductJingxuan.setHomeBanner(homeProducts.getJinxuanBanner());
				homeProductJingxuan.setHomeProduct(homeProducts.getJingxuan());
				homeProductShowList.add(homeProductJingxuan);
				homeProductsAdapter.notifyDataSetChanged();
			}

		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, so no view or
			// activity work is done for a closing screen.
			if (((Activity) context).isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Message 3 means the choiceness request failed or returned no map. The failure view
			// is shown only when no earlier rows exist; otherwise the old content stays and only
			// the loading view is hidden.
			case 3:
				if (refreshListView.isRefreshing()) {
					refreshListView.onRefreshComplete();
					searchBarLayout.setVisibility(View.VISIBLE);
				}
				if (showList.size() <= 0) {
					loadingView.showFailedView();
					refreshListView.setVisibility(View.INVISIBLE);
				} else {
					loadingView.hideLoading();
				}
				break;
			// Message 4 means the choiceness lists were refilled: stop the refresh indicator,
			// restore the search bar and show the new content.
			case 4:
				if (refreshListView.isRefreshing()) {
					refreshListView.onRefreshComplete();
					searchBarLayout.setVisibility(View.VISIBLE);
				}
				loadingView.hideLoading();
				showContent();
				break;
			case 5:
				showContent();
				break;
			case 6:
				// The spike times are in seconds. A positive begin time means a sale is upcoming,
				// so the clock counts down to its start. Otherwise a positive end time means a
				// sale is running, so it counts down to its end. Example: begin 0 and end 90 start
				// a 90,000 ms countdown to the end. Both at 0 or below hide the block.
				if (limitedSpike == null) {
					hideSpike();
				} else if (limitedSpike.getBeginlefttime() > 0) {
					showSpike();
					spikeTitleView.setText("限时秒杀");
					spikeTipsView.setText("距离下一场");
					startSpikeCountdown(limitedSpike.getBeginlefttime());
				} else if (limitedSpike.getEndlefttime() > 0) {
					showSpike();
					spikeTitleView.setText("秒杀中，先下单先得");
					spikeTipsView.setText("距离结束");
					startSpikeCountdown(limitedSpike.getEndlefttime());
				} else {
					hideSpike();
				}
				break;
            case 7:
                // Opens the new-user page only when the coupon response carried a non-empty page
                // URL. This message is posted only by the request made when the view is first
                // built.
                if (newUserCoupon != null
                        && !TextUtils.isEmpty(newUserCoupon.getPage_url())) {
                    Intent intent = new Intent(context, NewRookieBagActivity.class);
                    intent.putExtra("load_url", newUserCoupon.getPage_url());
                    context.startActivity(intent);
                }
                break;
            case 8:
				showShortcut();
				break;
			case 9:
				shortcutView.setVisibility(View.GONE);
				break;
			}
		}
	};

	private RequestCallback choicenessCallback = new RequestCallback() {

		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public void onComplete(Object bean, String requestCode) {
			// Responses are ignored once the activity is finishing and when the request code is
			// not the choiceness code. The four lists are read from the map under the keys slide,
			// show, other and newmemberactive.
			if (!((Activity) context).isFinishing()) {
				if ("request_choicenesslist_code".equals(requestCode)) {
					Map<String, List> map = (Map<String, List>) bean;
					if (null != map) {					
						List<ChoicenessBean> slideList = map.get("slide");
						List<ChoicenessBean> showList = map.get("show");						
						List<ChoicenessBean> otherList = map.get("other");
						List<String> newMemberActiveList = map.get("newmemberactive");
 						updateLists(slideList, showList, otherList, newMemberActiveList);
						handler.sendEmptyMessage(4);
					} else {
						// A null map is treated like a network failure and shows the failure view
						// through message 3.
						handler.sendEmptyMessage(3);
					}
				}
			}
		}

		@Override
		public void onError(AppException e, String requestCode) {
			// Unlike onComplete, there is no isFinishing check here; the Handler performs that
			// check before acting on message 3.
			if ("request_choicenesslist_code".equals(requestCode)) {
				handler.sendEmptyMessage(3);
			}
		}

	};
	
	/**
	 * 更新数据
	 */
	private void updateLists(List<ChoicenessBean> slideList, List<ChoicenessBean> showList, List<ChoicenessBean> otherList,List<String> newMemberActiveList) {
		// The three view-backing lists are cleared and refilled in place rather than replaced, so
		// the fields keep the same list objects. A null incoming list leaves its field empty.
		this.slideList.clear();
		this.showList.clear();
		this.recommendList.clear();
		if (null != slideList) {
			Logger.debug("dev", "slideList->" + slideList.size());
			this.slideList.addAll(slideList);
		}
		if (null != showList) {
			Logger.debug("dev", "showList->" + showList.size());
			this.showList.addAll(showList);
		}
		if (null != otherList) {
			Logger.debug("dev", "recommendList->" + otherList.size());
			this.recommendList.addAll(otherList);
		}
		if (null != newMemberActiveList) {
			this.newMemberActiveList.addAll(newMemberActiveList);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (loopEnabled) {
			// The timer runs on a daemon thread (the true flag). After an initial 4000 ms it posts
			// message 1 every 4000 ms.
			timer = new Timer(true);
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(timerTask, 4000, 4000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling stops further posts. onStart creates a fresh Timer, because a cancelled one
		// cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
		}
		timerTask = null;
	}

	private void hideSpike(){
		// initSpike must run before the spike fields are used, because it is where they are
		// assigned. On the first message 6 they are still null.
		spikeView.setVisibility(View.GONE);
		initSpike();
		spikeListView.setVisibility(View.GONE);
		spikeLine.setVisibility(View.GONE);
		spikeTimeLayout.setVisibility(View.GONE);
		spikeTitleView.setVisibility(View.GONE);
	}
	private void showSpike(){
		// Same order as hideSpike: lookup first, then visibility. The outer spikeView and its
		// inner parts are toggled together.
		spikeView.setVisibility(View.VISIBLE);
		initSpike();
		spikeListView.setVisibility(View.VISIBLE);
		spikeLine.setVisibility(View.VISIBLE);
		spikeTimeLayout.setVisibility(View.VISIBLE);
		spikeTitleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns false when NetworkUtils reports no network, and shows a toast as a side effect, so
	 * callers need not show their own.
	 */
	private boolean isNetworkAvailable() {
		boolean available = true;
		if(!NetworkUtils.isNetworkAvailable(context)){
			XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			available = false;
		}
		return available;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sever_online:
			openWebPage("https://m.shop.example/live800.php?a=showchatbox");
			break;
		case R.id.sever_phone:
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
			// The statistics event is logged before the dialer starts.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")) ;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key_customer_service", "access_telephone_customer");
			StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "customer_service", map);
			startActivity(intent);
			break;
		case R.id.privacy:
			openWebPage("https://m.shop.example/active/privacy.html?isinapk=1");
			break;
		case R.id.aboutCookie:
			openWebPage(UrlConfig.aboutCookieUrl);
			break;
		case R.id.recordNo:
			openWebPage("http://beian.miit.gov.cn/");
			break;
		case R.id.netSafetyNumber:
			openWebPage("http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=44030502000309");
			break;
		default:
			break;
		}
	}

	private void openWebPage(String url) {
		// Every footer link and the spike page open inside WebActivity, which receives the address
		// under the "load_url" extra.
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("load_url", url);
		startActivity(intent);
	}

	private void bindHomeSection(TextView bannerTitle, ImageView bannerImage, GridLayout productGrid, TextView moreButton, final int index) {
		// Binds one section into a row that may be recycled, so the product grid is emptied first.
		// A missing banner list or product list throws here, and the try in
		// HomeProductsAdapter.getView swallows it, leaving the row partly bound.
		if (homeProductShowList == null || index < 0 || index > homeProductShowList.size())
			return;
		productGrid.removeAllViews();
		bannerTitle.setText(homeProductShowList.get(index).getHomeTitle());
		// Only the first banner of the section is shown, and its link and id are reused by the
		// click handler below.
		NeoImageLoader.getInstance().displayImage(homeProductShowList.get(index).getHomeBanner().get(0).getImage(), bannerImage, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
		bannerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("title", context.getString(R.string.product_detail));
				intent.putExtra("load_url", homeProductShowList.get(index).getHomeBanner().get(0).getLink());
				context.startActivity(intent);
				HashMap<String, String> map = new HashMap<String, String>();
				if (index == 0) {
					map.put("banner_index_hot_type", "hot_banner");
				} else if (index == 1) {
					map.put("banner_index_hot_type", "jingxuan_banner");
				}
				map.put("product_id", homeProductShowList.get(index).getHomeBanner().get(0).getId());
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "banner_index_hot", map);
			}
		});

		// Each product gets a freshly inflated home_product view, so no text or strike-through
		// flags carry over from an earlier bind.
		for (int i = 0; i < homeProductShowList.get(index).getHomeProduct().size(); i++) {
			final HomeProductsInfo bean = (HomeProductsInfo) homeProductShowList.get(index).getHomeProduct().get(i);
			View view = inflater.inflate(R.layout.home_product, null);
			RelativeLayout recommend = (RelativeLayout) view.findViewById(R.id.recommend);
			ImageView hotPicture = (ImageView) view.findViewById(R.id.hot_picture);
			TextView hotText = (TextView) view.findViewById(R.id.hot_text);
			ImageView recommendPicture = (ImageView) view.findViewById(R.id.recommend_picture);
			TextView recommendName = (TextView) view.findViewById(R.id.recommend_name);
			TextView subtitleName = (TextView) view.findViewById(R.id.subtitle_name);
			TextView recommendPrice = (TextView) view.findViewById(R.id.recommend_price);
			TextView originPrice = (TextView) view.findViewById(R.id.origin_price);
			TextView memberName = (TextView) view.findViewById(R.id.member_name);
			// The sale-point badge is shown only when both its text and its color are non-empty.
			// The color string goes through Color.parseColor, for example "#FF0000", and tints the
			// badge's GradientDrawable background.
			if(TextUtils.isEmpty(bean.getExtendSalePoint().getText()) || TextUtils.isEmpty(bean.getExtendSalePoint().getColor())){
				hotPicture.setVisibility(View.GONE);
			} else {
				hotPicture.setVisibility(View.VISIBLE);
				((GradientDrawable)hotPicture.getBackground()).setColor(Color.parseColor(bean.getExtendSalePoint().getColor()));
				hotText.setText(bean.getExtendSalePoint().getText());
			}
			NeoImageLoader.getInstance().displayImage(bean.getImage(), recommendPicture, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			recommendName.setText(bean.getProductName());
			if(!TextUtils.isEmpty(bean.getSubtitle())){
				subtitleName.setVisibility(View.VISIBLE);
				subtitleName.setText(bean.getSubtitle());
			} else {
				subtitleName.setVisibility(View.GONE);
			}
			// A member price with a non-zero status is shown as the main price, labelled with the
			// rank name plus a suffix, and the regular price is struck through beside it.
			// Otherwise the regular price is shown, and the original price appears struck through
			// only when it differs.
			if(bean.getMemberPrice() != null && bean.getMemberPrice().getStatus() != 0){
				recommendPrice.setText(bean.getMemberPrice().getPrice());
				originPrice.setText("¥" + NetworkUtils.formatPrice(bean.getPrice()));
				originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				memberName.setText(bean.getMemberPrice().getRankname() + "价");
				memberName.setVisibility(View.VISIBLE);
			} else {
				recommendPrice.setText(NetworkUtils.formatPrice(bean.getPrice()));
				memberName.setVisibility(View.GONE);
				if (bean.getPrice() != bean.getOriginalPrice()) {
					originPrice.setText("¥" + NetworkUtils.formatPrice(bean.getOriginalPrice()));
					originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}
			// The product's position within the section, as a string for the statistics map.
			final String j = i + "";
			recommend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("title", context.getString(R.string.product_detail));
					intent.putExtra("load_url", bean.getLink());
					context.startActivity(intent);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("product_index_hot", j);
					if (index == 0) {
						map.put("product_index_hot_type", "hot_product");
					} else if (index == 1) {
						map.put("product_index_hot_type", "jingxuan_product");
					}
					map.put("product_id", bean.getId());
					StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "product_index_hot", map);
				}
			});

			productGrid.addView(view);
		}

		// Both the label and the link of the "more" button depend on the section index: phones for
		// 0, accessories for 1.
		if (index == 0) {
			moreButton.setText("查看更多手机");
		} else if (index == 1) {
			moreButton.setText("查看更多配件和周边产品");
		}

		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);
				if (index == 0) {
					intent.putExtra("load_url", UrlConfig.getMorePhonesUrl());
				} else if (index == 1) {
					intent.putExtra("load_url", UrlConfig.getMoreAccessoriesUrl());
				}
				context.startActivity(intent);
			}
		});
	}



	/**
	 * One row per section in homeProductShowList. The row position is passed to bindHomeSection as
	 * the section index.
	 */
	private class HomeProductsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return homeProductShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HomeProductsHolder homeProductsHolder;
			// Standard holder pattern: the four views are looked up once per inflated row and kept
			// in its tag.
			if (convertView == null) {
				homeProductsHolder = new HomeProductsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.home_products_list,
						null);
				homeProductsHolder.bannerTitle = (TextView) convertView.findViewById(R.id.banner_hot_title);
				homeProductsHolder.bannerImage = (ImageView) convertView.findViewById(R.id.banner_hot_product);
				homeProductsHolder.productGrid = (GridLayout) convertView.findViewById(R.id.home_product);
				homeProductsHolder.moreButton = (TextView) convertView.findViewById(R.id.home_more_product);
				convertView.setTag(homeProductsHolder);
			} else {
				homeProductsHolder = (HomeProductsHolder) convertView.getTag();
			}
			// Exceptions from bad or missing section data are swallowed, so the row is still
			// returned.
			try {
				bindHomeSection(homeProductsHolder.bannerTitle, homeProductsHolder.bannerImage, homeProductsHolder.productGrid, homeProductsHolder.moreButton, position);
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	private class HomeProductsHolder {
		TextView bannerTitle;
		ImageView bannerImage;
		GridLayout productGrid;
		TextView moreButton;
	}

	/**
	 * Lists the spike products. getCount returns 0 while limitedSpike or its product list is null,
	 * so the other methods are only reached once data exists.
	 */
	private class SpikeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(limitedSpike != null && limitedSpike.getProductinfo() != null ){
				return limitedSpike.getProductinfo().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return limitedSpike.getProductinfo().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A single product gets the wide one-item layout with its name and description. Any
			// other count uses the compact item layout.
			if(limitedSpike.getProductinfo().size() != 1){
				SpikeItemHolder holder ;
				if (convertView == null) {
					holder = new SpikeItemHolder();
					convertView = inflater.inflate(R.layout.limite_spike_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.spike_img);
					holder.promotionalPrice = (TextView) convertView.findViewById(R.id.promotional_price);
					holder.originalPrice = (TextView) convertView.findViewById(R.id.original_price);
					holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
					convertView.setTag(holder);
				}else {
					holder = (SpikeItemHolder) convertView.getTag();
				}
				// The regular price is shown when there is no member price description or the
				// member price is the string "0.00". Otherwise the member price is shown with its
				// description. Prices are strings here, compared with equals.
				if(TextUtils.isEmpty(limitedSpike.getProductinfo().get(position).getMemberpricedesc()) || limitedSpike.getProductinfo().get(position).getMemberPrice().equals("0.00")) {
					holder.memberName.setVisibility(View.GONE);
					holder.promotionalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getPrice());
					if(!limitedSpike.getProductinfo().get(position).getPrice().equals(limitedSpike.getProductinfo().get(position).getOriginalPrice())){
						holder.originalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getOriginalPrice());
						holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
				} else {
					holder.memberName.setVisibility(View.VISIBLE);
					holder.memberName.setText(limitedSpike.getProductinfo().get(position).getMemberpricedesc());
					holder.promotionalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getMemberPrice());
					if(!limitedSpike.getProductinfo().get(position).getPrice().equals(limitedSpike.getProductinfo().get(position).getOriginalPrice())){
						holder.originalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getOriginalPrice());
						holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
				}
				
				String image = limitedSpike.getProductinfo().get(position).getImg();
				NeoImageLoader.getInstance().displayImage(image, holder.image, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
			}else {
				SpikeOneItemHolder oneItemHolder;
				if(convertView == null){
					oneItemHolder = new SpikeOneItemHolder();
					convertView = inflater.inflate(R.layout.limited_spike_oneitem, null);
					oneItemHolder.image = (ImageView) convertView.findViewById(R.id.one_item_img);
					oneItemHolder.title = (TextView) convertView.findViewById(R.id.spike_title);
					oneItemHolder.hot = (TextView) convertView.findViewById(R.id.spike_hot);
					oneItemHolder.memberName = (TextView) convertView.findViewById(R.id.spike_member_name);
					oneItemHolder.originalPrice = (TextView) convertView.findViewById(R.id.one_original_price);
					oneItemHolder.promotionalPrice = (TextView) convertView.findViewById(R.id.one_promotional_price);
					convertView.setTag(oneItemHolder);
				} else {
					oneItemHolder = (SpikeOneItemHolder) convertView.getTag();
				}
				// The same price rule as the compact layout, applied to the one-item layout's
				// views.
				if(TextUtils.isEmpty(limitedSpike.getProductinfo().get(position).getMemberpricedesc()) || limitedSpike.getProductinfo().get(position).getMemberPrice().equals("0.00")) {
					oneItemHolder.memberName.setVisibility(View.GONE);
					oneItemHolder.promotionalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getPrice());
					if(!limitedSpike.getProductinfo().get(position).getPrice().equals(limitedSpike.getProductinfo().get(position).getOriginalPrice())){
						oneItemHolder.originalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getOriginalPrice());
						oneItemHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
				} else {
					oneItemHolder.memberName.setVisibility(View.VISIBLE);
					oneItemHolder.memberName.setText(limitedSpike.getProductinfo().get(position).getMemberpricedesc());
					oneItemHolder.promotionalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getMemberPrice());
					if(!limitedSpike.getProductinfo().get(position).getPrice().equals(limitedSpike.getProductinfo().get(position).getOriginalPrice())){
						oneItemHolder.originalPrice.setText("¥" + limitedSpike.getProductinfo().get(position).getOriginalPrice());
						oneItemHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
				}
				String image = limitedSpike.getProductinfo().get(position).getImg();
				NeoImageLoader.getInstance().displayImage(image, oneItemHolder.image, NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
				oneItemHolder.title.setText(limitedSpike.getProductinfo().get(position).getProductname());
				oneItemHolder.hot.setText(limitedSpike.getProductinfo().get(position).getProductdesc());
			}

			return convertView;
		}
	}

	private class SpikeItemHolder{
		ImageView image;
		TextView promotionalPrice;
		TextView originalPrice;
		TextView memberName;
	}

	private class SpikeOneItemHolder{
		ImageView image;
		TextView title;
		TextView hot;
		TextView memberName;
		TextView originalPrice;
		TextView promotionalPrice;
	}
	public void startSpikeCountdown(int remainTime) {
		// Converts the server's seconds to milliseconds and ticks once per second. Example: 3725
		// seconds becomes 3,725,000 ms.
		countdownTimer = new SpikeCountdownTimer(remainTime * 1000L, 1000L);
		countdownTimer.start();
	}

	class SpikeCountdownTimer extends CountDownTimer {

		public SpikeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into h:m:s. Example: 3,725,000 ms gives 1 hour, then
			// 125,000 ms left gives 2 minutes, then 5,000 ms gives 5 seconds, shown as "01", "02",
			// "05". Values below 10 get a leading zero.
			int hours  = (int)Math.floor((millisUntilFinished) / (60 * 60 * 1000L));
			int minutes = (int)Math.floor((millisUntilFinished -  hours * 60 * 60 * 1000L)/ (60 * 1000L));
			int seconds = (int)Math.floor((millisUntilFinished - hours * 60 * 60 * 1000L 
					- minutes * 60 * 1000L)/ 1000L);
			if(hours < 10){
				spikeHourView.setText("0" + hours);
			}else {
				spikeHourView.setText("" + hours);
			}
			if(minutes < 10){
				spikeMinuteView.setText("0" + minutes);
			}else {
				spikeMinuteView.setText("" + minutes);
			}
			if(seconds < 10){
				spikeSecondView.setText("0" + seconds);
			}else {
				spikeSecondView.setText("" + seconds);
			}
		}

		@Override
		public void onFinish() {
			// When the clock reaches zero, the spike is requested again so message 6 can move on,
			// for example from "next sale" to "on sale", or hide the block.
			requestLimitedSpike();
		}

	}

	/**
	 * EventBus calls this by its method-name convention on the main thread. Type 3 carries the
	 * unread message count as an Integer: 0 hides the badge, anything else is shown as the badge
	 * text.
	 */
	public void onEventMainThread(EventInfo eventInfo) {
		switch (eventInfo.getType()) {
		case 3:
			if (messageSymbol != null) {
				int bage = ((Integer)eventInfo.getObject()).intValue();
				if (bage == 0) {
					messageSymbol.setVisibility(View.GONE);
				} else {
					messageSymbol.setText(bage + "");
					messageSymbol.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus, drops pending Handler messages so none runs after
		// destruction, clears the shared image memory cache and stops the countdown so it no
		// longer writes into released views.
		EventBusHelper.unregister(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (refreshListView != null) {
			refreshListView.removeAllViews();
		}
		imageCache.clear();
		NeoImageLoader.getInstance().clearMemoryCache();
		if(countdownTimer != null){
			countdownTimer.cancel();
		}
	}
}
