/*
 * Runs the shop's account page: login state, member figures, order badges, and entry points to
 * orders, services and member pages. Each ApiController callback wraps its reply in a Message for
 * mHandler, which updates views and stores links on the looper of the thread that built the
 * fragment. Click listeners then read those stored fields (service links, recycle links, level
 * URL) to decide what to open. A login-state broadcast and EventBusHelper events also refresh the
 * header and badges; both are registered in onAttach and removed in onDetach. View fields are
 * filled in onCreateView and initView, which must run before the header can be switched.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;
import cn.dradaria.nubiashop.ui.service.FactQueryActivity;
import cn.dradaria.nubiashop.ui.service.RepairOrderListActivity;
import cn.dradaria.nubiashop.ui.service.ServiceCenterRegionActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

/**
 * Acts as the click listener for the order summary, settings, collection, coupon, bean, voucher
 * and level views through onClick; other views use clickListener or mServiceListClickListener.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

	private final String TAG = AccountFragment.class.getSimpleName();

	private static final String KEY_COUNT = "message_count";

	/**
	 * What-code posted by getRecycleLink after mRecycleOrderLink is stored; the handler then opens
	 * the chosen link.
	 */
	private static final int POS_MY_RECYCLE_LINK = 1;
	private static final int GET_RECYCLE_LINK_SUCCESS = 5;
	private static final int GET_RECYCLE_LINK_FALSE = 6;
	/* NB码 */
	private static final int POS_NBCODE = 2;
	/* 我的服务 */
	private static final int POS_MY_SERVICE = 0;
	/* 会员信息 */
	private static final int MEMBER_INFO = 11;
	private static final int POS_NETFLOW = 3;
	/* 我要分享 */
	private static final int POS_SHARE = 4;

	/**
	 * What-code posted when member info fails; the handler hides both order badges.
	 */
	private static final int ORDER_COUNT_ERROR = 10;

	/**
	 * Web links filled by the POS_MY_SERVICE handler case from each link's num; they stay empty
	 * until a reply arrives, and each matching service row opens nothing while its link is empty.
	 */
	private String mPriceQuery = "";
	private String mRepairService = "";
	private String mBrokenScreen = "";
	private String mAfterSaleService = "";

	private LoadingView mLoadingView;

	private Activity mContext;

	/**
	 * Member center URL from the latest member info reply; clickTvLevel opens it, or shows a toast
	 * while it is null or empty.
	 */
	private String mLevelUrL;

	/**
	 * Chooses which recycle link the handler opens: 0 for the order recovery row (getLink), 1 for
	 * the trade-in row (getAccessLink). It is set just before getRecycleLink, so the reply opens
	 * the page for the row that started it.
	 */
	private int mRecycleSign = 0;

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * fragment; ApiController callbacks only post here instead of touching views. Pending messages
	 * are dropped in onDetach and onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Intent recycleIntent;
			switch (msg.what) {
				// Keeps the link whose num matches each service: 0 after-sale, 2 price query, 3
				// repair, 4 broken screen. Any other num is ignored, and when two links share a
				// num the later one wins. Example: links with num 0 and 3 set mAfterSaleService
				// and mRepairService and leave the other two unchanged.
				case POS_MY_SERVICE:
					MyServiceLinkList myList = (MyServiceLinkList) msg.obj;
					for (int i = 0; i < myList.getLinks().size(); i++) {
						if (myList.getLinks().get(i).getNum() == 0) {
							mAfterSaleService = myList.getLinks().get(i).getLink();
						}
						if (myList.getLinks().get(i).getNum() == 2) {
							mPriceQuery = myList.getLinks().get(i).getLink();
						}
						if (myList.getLinks().get(i).getNum() == 3) {
							mRepairService = myList.getLinks().get(i).getLink();
						}
						if (myList.getLinks().get(i).getNum() == 4) {
							mBrokenScreen = myList.getLinks().get(i).getLink();
						}

					}
					break;
				case POS_MY_RECYCLE_LINK:
					// Both links must be non-empty, whichever one is used; otherwise the tap opens
					// nothing. A reply that comes after the fragment left its screen opens nothing.
					if (!isAdded() || TextUtils.isEmpty(mRecycleOrderLink.getLink())
							|| TextUtils.isEmpty(mRecycleOrderLink.getAccessLink())) {
						break;
					}
					recycleIntent = new Intent(mContext, WebActivity.class);
					// Example: a trade-in tap sets mRecycleSign to 1, so the access link loads; an
					// order recovery tap sets 0 and loads the plain link.
					if (mRecycleSign == 0) {
						recycleIntent.putExtra("load_url", mRecycleOrderLink.getLink());
					} else {
						recycleIntent.putExtra("load_url", mRecycleOrderLink.getAccessLink());
					}
					recycleIntent.putExtra("title_click_finish", 1);
					startActivity(recycleIntent);
					break;
				// Without fresh counts the badges are hidden rather than left showing old numbers.
				case ORDER_COUNT_ERROR:
					mOrderTopay.setVisibility(View.GONE);
					mOrderToAccept.setVisibility(View.GONE);
					break;
				case MEMBER_INFO:
					MemberInfo memberInfo = (MemberInfo) msg.obj;
					// Login is checked again here because the user may have logged out while the
					// request ran; in that case only the badges are hidden and the figures are
					// left alone.
					if (Account.INSTANCE.getLoginStatus()) {
						// A badge shows only for a count above zero. Example: unpaid 3 shows "3",
						// while unpaid 0 hides the badge.
						if (memberInfo.getUnpaid() > 0) {
							mOrderTopay.setVisibility(View.VISIBLE);
							mOrderTopay.setText(memberInfo.getUnpaid() + "");
						} else {
							mOrderTopay.setVisibility(View.GONE);
						}

						if (memberInfo.getUnreceived() > 0) {
							mOrderToAccept.setVisibility(View.VISIBLE);
							mOrderToAccept.setText(memberInfo.getUnreceived() + "");
						} else {
							mOrderToAccept.setVisibility(View.GONE);
						}

						mTvCollect.setText(memberInfo.getFavoritenum());
						// The recycle amount is passed as a Float into the vochers_number format
						// string; the logged-out view formats a Double 0 into the same string.
						mTvVouchers.setText(AppContext.getAppContext().getResources()
								.getString(R.string.vochers_number, Float.valueOf(memberInfo.getRecyleamount())));
						mTvCowbean.setText(memberInfo.getCredit() + "");
						mTvCoupon.setText(memberInfo.getCouponnum());
						mTvLevel.setText(memberInfo.getRankname() + "  ");
						// Ranks below 6 index the three rank tables, which hold six entries each;
						// the level label's background is cast to GradientDrawable so its 3-pixel
						// border can take the rank's title color. For a rank of 6 or more, the
						// earlier colors and icon stay, but the name and URL still update.
						if (memberInfo.getRank() < 6) {
							mTvLevel.setTextColor(Color.parseColor(RANK_TITLE_COLOR[memberInfo.getRank()]));
							mAccountBackground.setBackgroundColor(Color.parseColor(RANK_COLOR[memberInfo.getRank()]));

							((GradientDrawable) mTvLevel.getBackground())
									.setStroke(3, Color.parseColor(RANK_TITLE_COLOR[memberInfo.getRank()]));

							Drawable leftDrawable = AppContext.getAppContext().getResources()
									.getDrawable(RANK_ICONS[memberInfo.getRank()]);
							// Compound drawables draw only with bounds set; using the minimum
							// width and height shows the rank icon at that size left of the text.
							leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
									leftDrawable.getMinimumHeight());
							mTvLevel.setCompoundDrawables(leftDrawable, null, null, null);
						}
						mLevelUrL = memberInfo.getRankurl();
					} else {
						mOrderTopay.setVisibility(View.GONE);
						mOrderToAccept.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Switches the header whenever the login-state broadcast arrives; it is registered on the
	 * application context, not on the activity.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if ("cn.dradaria.loginstate.change".equals(intent.getAction())) {
				configLoginAndLogoutView();
			}
		}

	};

	public static Fragment newInstance() {
		return new AccountFragment();
	}

	/**
	 * Keeps the activity for building intents and network checks, then registers the login
	 * receiver and the event bus subscriber. onDetach undoes both, so every attach must be paired
	 * with a detach.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.dradaria.loginstate.change");
		AppContext.getAppContext().registerReceiver(mReceiver, filter);

		EventBusHelper.register(this);
	}

	/**
	 * Clearing mHandler's queue drops any reply still waiting, so no view update or startActivity
	 * from it runs once the fragment has left its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		AppContext.getAppContext().unregisterReceiver(mReceiver);
		mHandler.removeCallbacksAndMessages(null);
		// 解除注册
		EventBusHelper.unregister(this);
	}

	/**
	 * Looks up only the views that configLoginAndLogoutView and the handler need beyond initView.
	 * The order badges start hidden until a member info reply shows a count.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accout, container, false);
		mLoadingView = (LoadingView) view.findViewById(R.id.loading);
		mHeadImg = (ImageView) view.findViewById(R.id.iv_ivatar);
		mHeadImg.setOnClickListener(clickListener);
		mOrderTopay = (TextView) view.findViewById(R.id.order_to_pay_symbol);
		mOrderToAccept = (TextView) view.findViewById(R.id.order_to_accept_symbol);
		mOrderToAccept.setVisibility(View.GONE);
		mOrderTopay.setVisibility(View.GONE);
		return view;
	}

	/**
	 * initView reads getView(), which is set only after onCreateView returns, so the wiring is
	 * done here rather than in onCreateView.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Each time the page becomes visible, it reloads the service links. For a logged-in user it
	 * also posts event type 4 with false and reloads member info, so the figures refresh on every
	 * visit.
	 */
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && Account.INSTANCE.getLoginStatus()) {
			EventBusHelper.post(4, Boolean.valueOf(false));
			getMemberInfo();
		}

		if (isVisibleToUser) {
			getMyService();
		}
	}

	/**
	 * Requests member figures with the session token and does nothing when logged out. Success
	 * posts MEMBER_INFO carrying the reply object; failure posts ORDER_COUNT_ERROR.
	 */
	private void getMemberInfo() {
		if (Account.INSTANCE.getLoginStatus()) {
			ApiController.getInstance().getMemberInfo(new RequestCallback() {
				@Override
				public void onError(AppException e, String errorLog) {
					mHandler.sendEmptyMessage(ORDER_COUNT_ERROR);
				}

				@Override
				public void onComplete(Object object, String returnLog) {
					Message msg = new Message();
					msg.what = MEMBER_INFO;
					msg.obj = object;
					mHandler.sendMessage(msg);
				}
			}, Account.INSTANCE.getTokenId());
		}
	}

	/**
	 * Service links need no login. Errors are ignored, so the links keep their previous values,
	 * which are empty on first load.
	 */
	private void getMyService() {
		ApiController.getInstance().getMyServiceLinks(new RequestCallback() {
			@Override
			public void onError(AppException e, String errorLog) {

			}

			@Override
			public void onComplete(Object object, String returnLog) {
				Message msg = new Message();
				msg.what = POS_MY_SERVICE;
				msg.obj = object;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Written on the callback before POS_MY_RECYCLE_LINK is sent and read by the handler when that
	 * message runs.
	 */
	private RecycleOrderLink mRecycleOrderLink;

	/**
	 * For a logged-in user, shows the loading view and requests both recycle links; either outcome
	 * hides it, and only success posts POS_MY_RECYCLE_LINK. Callers set mRecycleSign first.
	 */
	private void getRecycleLink() {
		if (Account.INSTANCE.getLoginStatus()) {
			mLoadingView.showLoading();
			ApiController.getInstance().getRecycleOrderLink(new RequestCallback() {
				@Override
				public void onError(AppException e, final String errorLog) {
					mLoadingView.hideLoading();
				}

				@Override
				public void onComplete(Object object, final String resultLog) {
					mLoadingView.hideLoading();
					mRecycleOrderLink = (RecycleOrderLink) object;
					Message msg = new Message();
					msg.what = POS_MY_RECYCLE_LINK;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	private ImageView mHeadImg;
	private TextView mOrderTopay;
	private TextView mOrderToAccept;

	/**
	 * Wires every click target, fills the message badge from MainActivity.messageCount, then calls
	 * configLoginAndLogoutView once all the view fields it checks are set.
	 */
	private void initView() {
		final View view = getView();
		((RelativeLayout) view.findViewById(R.id.order_to_pay)).setOnClickListener(clickListener);
		((RelativeLayout) view.findViewById(R.id.order_to_accept)).setOnClickListener(clickListener);
		((RelativeLayout) view.findViewById(R.id.order_finish)).setOnClickListener(clickListener);
		((RelativeLayout) view.findViewById(R.id.order_recovery)).setOnClickListener(clickListener);
		mLoginBtn = (Button) view.findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(clickListener);

		// These ids are routed to onClick in this class; the order rows, login button, avatar and
		// message icon go to clickListener, and the service rows to mServiceListClickListener.
		view.findViewById(R.id.ll_total_order).setOnClickListener(this);
		view.findViewById(R.id.iv_setting).setOnClickListener(this);
		view.findViewById(R.id.ll_collect).setOnClickListener(this);
		view.findViewById(R.id.ll_coupon).setOnClickListener(this);
		view.findViewById(R.id.ll_cowbean).setOnClickListener(this);
		view.findViewById(R.id.ll_vouchers).setOnClickListener(this);
		mAccountName = (TextView) view.findViewById(R.id.tv_account);
		((ImageView) view.findViewById(R.id.iv_msg)).setOnClickListener(clickListener);
		mMessageSymbol = (TextView) view.findViewById(R.id.message_symbol);
		// Example: a count of 5 shows "5", and 0 hides the badge; later counts arrive as event
		// type 3.
		if (MainActivity.messageCount == 0) {
			mMessageSymbol.setVisibility(View.GONE);
		} else {
			mMessageSymbol.setVisibility(View.VISIBLE);
			mMessageSymbol.setText(MainActivity.messageCount + "");
		}
		mAccountBackground = (RelativeLayout) view.findViewById(R.id.account_background);

		mTvCollect = (TextView) view.findViewById(R.id.tv_collect_number);
		mTvCoupon = (TextView) view.findViewById(R.id.tv_coupon_number);
		mTvCowbean = (TextView) view.findViewById(R.id.tv_cowbean_number);
		mTvVouchers = (TextView) view.findViewById(R.id.tv_vouchers_number);
		mTvLevel = (TextView) view.findViewById(R.id.tv_level);
		mTvLevel.setOnClickListener(this);

		// Every field this call checks has been found by now, so its null guard passes and the
		// header matches the current login state.
		configLoginAndLogoutView();

		((RelativeLayout) view.findViewById(R.id.rl_member_center)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_receiving_address)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_my_reservation)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_nb_code)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_my_award)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_my_share)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_exclusive_medal)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.after_sale_service)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_trade_in)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_repair_place)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_repair_order)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_service_fact)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_no_insured_price_query))
				.setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_repair_service)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_broken_screen_saver)).setOnClickListener(mServiceListClickListener);
		((RelativeLayout) view.findViewById(R.id.rl_after_sales_order)).setOnClickListener(mServiceListClickListener);

		// Focus goes to the login button after all listeners are set; configLoginAndLogoutView
		// does the same whenever it shows the logged-out state.
		mLoginBtn.setFocusable(true);
		mLoginBtn.setFocusableInTouchMode(true);
		mLoginBtn.requestFocus();

	}

	private TextView mMessageSymbol;
	private TextView mAccountName;
	private Button mLoginBtn;

	// 账户主页
	private RelativeLayout mAccountBackground;
	private TextView mTvCollect;
	private TextView mTvCoupon;
	private TextView mTvCowbean;
	private TextView mTvVouchers;
	private TextView mTvLevel;

	/**
	 * Switches the header between logged-in and logged-out views. It returns early while the login
	 * button or any checked text view is still null, which is the case when the broadcast arrives
	 * before initView.
	 */
	private void configLoginAndLogoutView() {
		if ((mLoginBtn == null) || (mAccountName == null) || (mTvCoupon == null) || (mTvCollect == null)
				|| (mTvVouchers == null) || (mTvCowbean == null) || (mTvLevel == null)) {
			return;
		}
		if (Account.INSTANCE.getLoginStatus()) {
			Logger.e(TAG, "login success");
			mLoginBtn.setVisibility(View.GONE);
			mAccountName.setVisibility(View.VISIBLE);
			mAccountName.setText(Account.INSTANCE.getShowName());
			mTvLevel.setVisibility(View.VISIBLE);
			loadHeadImg();
		} else {
			Logger.e(TAG, "login is not login");
			mHeadImg.setImageResource(R.drawable.account_empty);
			mLoginBtn.setVisibility(View.VISIBLE);
			mOrderToAccept.setVisibility(View.GONE);
			mOrderTopay.setVisibility(View.GONE);
			mTvLevel.setVisibility(View.GONE);
			mLoginBtn.setFocusable(true);
			mLoginBtn.setFocusableInTouchMode(true);
			mLoginBtn.requestFocus();

			// Logged out: counts are reset to zero and the vouchers line is formatted with 0, so
			// no figures from the previous account remain.
			mTvCoupon.setText("0");
			mTvCollect.setText("0");
			mTvCowbean.setText("0");

			mTvVouchers.setText(AppContext.getAppContext().getResources().getString(R.string.vochers_number,
					Double.valueOf(0)));
			mAccountName.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the avatar from Account's URL into mHeadImg with a corner radius of half ns_60_dp, so
	 * an image of that size shows as a circle. The white placeholder shows while loading and on
	 * failure.
	 */
	private void loadHeadImg() {
		String headImg = Account.INSTANCE.getHeadImgUrl();
		if (null != headImg) {
			Logger.e(TAG, "HeadImage:" + headImg);
		} else {
			Logger.e(TAG, "HeadImage is null");
		}
		Logger.e(TAG, " head view is " + String.valueOf(mHeadImg.getVisibility()));

		int headRadius = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp) / 2;
		// Memory and disk caching are off, and the disk entry for the URL is removed just before
		// display, so each call fetches the avatar again and a new picture at the same URL shows
		// up.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ns_account_head_white).showImageOnFail(R.drawable.ns_account_head_white)
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).delayBeforeLoading(50)
				.displayer(new RoundedBitmapDisplayer(headRadius)).build();

		NeoImageLoader.getInstance().getDiscCache().remove(headImg);
		NeoImageLoader.getInstance().displayImage(headImg, mHeadImg, displayImageOptions);
	}

	/**
	 * Handles the login button, avatar, message icon and the four order rows. Request codes 1 to 4
	 * all end in onActivityResult, which reloads member info whatever the code.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.btn_login:
					intent.setClass(mContext, InitActivity.class);
					startActivityForResult(intent, 3);
					break;
				// The avatar sends a logged-out user to login with request 3 and a logged-in user
				// to the user center with request 4.
				case R.id.iv_ivatar:
					if (!Account.INSTANCE.getLoginStatus()) {
						intent.setClass(mContext, InitActivity.class);
						startActivityForResult(intent, 3);
					} else {
						intent.setClass(mContext, AccountUserCenterActivity.class);
						startActivityForResult(intent, 4);
					}
					break;
				case R.id.iv_msg:
					if (getNetOrLoginStatus()) {
						intent.setClass(mContext, MessageActivity.class);
						mContext.startActivity(intent);
					}
					break;
				case R.id.order_to_pay:
					// checkNetStatus runs first, so with no network only its toast shows and login
					// is not checked; the order rows pass type 1, 2 or 3 to OrderListActivity.
					if (checkNetStatus() && checkLoginStatus()) {
						intent.putExtra("type", 1);
						intent.setClass(mContext, OrderListActivity.class);
						startActivityForResult(intent, 1);
					}
					break;
				case R.id.order_to_accept:
					if (checkNetStatus() && checkLoginStatus()) {
						intent.putExtra("type", 2);
						intent.setClass(mContext, OrderListActivity.class);
						startActivityForResult(intent, 2);
					}
					break;
				case R.id.order_finish:
					if (checkNetStatus() && checkLoginStatus()) {
						intent.putExtra("type", 3);
						intent.setClass(mContext, OrderListActivity.class);
						mContext.startActivity(intent);
					}
					break;
				// Nothing opens here; the recycle page opens later from mHandler once the link
				// arrives, using mRecycleSign 0.
				case R.id.order_recovery:
					if (checkNetStatus() && checkLoginStatus()) {
						mRecycleSign = 0;
						getRecycleLink();
					}
					break;

				default:
					break;
			}

		}

	};
	/**
	 * Dispatches the account and service rows by view id. Most native pages go through
	 * getNetOrLoginStatus, while the web-link rows open only after getMyService has filled their
	 * link.
	 */
	private View.OnClickListener mServiceListClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Intent recycleIntent;
			Intent sshopServiceIntent;
			HashMap<String, String> data = new HashMap<String, String>();
			int viewId = v.getId();
			if (viewId == R.id.rl_nb_code) {
				if (getNetOrLoginStatus()) {
					intent.setClass(mContext, MyNbCodeActivity.class);
					mContext.startActivity(intent);
					data.put("NB_code", "NB_code");
					StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "NB_code_click", data);
				}

			} else if (viewId == R.id.rl_trade_in) {
				// The trade_in statistic is sent even when the network or login check fails,
				// unlike the NB code row, which records its statistic only after the page opens.
				if (checkNetStatus() && checkLoginStatus()) {
					mRecycleSign = 1;
					getRecycleLink();
				}
				data.put("trade_in", "trade_in");
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "trade_in_click", data);
			} else if (viewId == R.id.rl_repair_place) {
				// Service center region and fact query open with no network or login check.
				sshopServiceIntent = new Intent(mContext, ServiceCenterRegionActivity.class);
				startActivity(sshopServiceIntent);
				data.put("key_service_center_region", "access_service_center_region");
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "service_center_region", data);
			} else if (viewId == R.id.rl_repair_order) {
				if (getNetOrLoginStatus()) {
					Intent repairOrderIntent = new Intent(mContext, RepairOrderListActivity.class);
					startActivity(repairOrderIntent);
				}
			} else if (viewId == R.id.rl_service_fact) {
				sshopServiceIntent = new Intent(mContext, FactQueryActivity.class);
				startActivity(sshopServiceIntent);
				data.put("service_fact", "service_fact");
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "service_fact_click", data);
			} else if (viewId == R.id.after_sale_service) {
				// While no after-sale link has arrived, the tap does nothing in either login
				// state; with a link, a logged-out user is sent to login with request 1 instead of
				// the page.
				if (Account.INSTANCE.getLoginStatus() && !TextUtils.isEmpty(mAfterSaleService)) {
					recycleIntent = new Intent(mContext, WebActivity.class);
					recycleIntent.putExtra("load_url", mAfterSaleService);
					startActivity(recycleIntent);
				} else if (!Account.INSTANCE.getLoginStatus() && !TextUtils.isEmpty(mAfterSaleService)) {
					intent = new Intent();
					intent.setClass(mContext, InitActivity.class);
					startActivityForResult(intent, 1);
				}
			} else if (viewId == R.id.rl_no_insured_price_query) {
				// The price query, repair and broken-screen rows need only a non-empty link, not
				// login or network.
				if (!TextUtils.isEmpty(mPriceQuery)) {
					recycleIntent = new Intent(mContext, WebActivity.class);
					recycleIntent.putExtra("load_url", mPriceQuery);
					startActivity(recycleIntent);
				}
			} else if (viewId == R.id.rl_repair_service) {
				if (!TextUtils.isEmpty(mRepairService)) {
					recycleIntent = new Intent(mContext, WebActivity.class);
					recycleIntent.putExtra("load_url", mRepairService);
					startActivity(recycleIntent);
				}
			} else if (viewId == R.id.rl_broken_screen_saver) {
				if (!TextUtils.isEmpty(mBrokenScreen)) {
					recycleIntent = new Intent(mContext, WebActivity.class);
					recycleIntent.putExtra("load_url", mBrokenScreen);
					startActivity(recycleIntent);
				}
			} else if (viewId == R.id.rl_after_sales_order) {
				if (getNetOrLoginStatus()) {
					recycleIntent = new Intent(mContext, AfterSaleOrderListActivity.class);
					startActivity(recycleIntent);
				}
			} else if (viewId == R.id.rl_my_share) {
				if (getNetOrLoginStatus()) {
					intent.setClass(mContext, MyShareActivity.class);
					mContext.startActivity(intent);
				}
			} else if (viewId == R.id.rl_receiving_address) {
				if (getNetOrLoginStatus()) {
					intent.setClass(mContext, AddressListActivity.class);
					mContext.startActivity(intent);
				}
			} else if (viewId == R.id.rl_my_reservation) {
				if (getNetOrLoginStatus()) {
					Intent oldIntent;
					data.put("reservation", "reservation");
					StatisticsEvent.statisticesOnEvent(mContext.getApplicationContext(), "reservation", data);
					oldIntent = new Intent(mContext, MyReservationActivity.class);
					mContext.startActivity(oldIntent);
				}
			} else if (viewId == R.id.rl_my_award) {
				if (getNetOrLoginStatus()) {
					intent.setClass(mContext, MyAwardActivity.class);
					mContext.startActivity(intent);
				}
			} else if (viewId == R.id.rl_exclusive_medal) {
				if (getNetOrLoginStatus()) {
					intent.setClass(mContext, ExclusiveMedalActivity.class);
					mContext.startActivity(intent);
				}
			} else if (viewId == R.id.rl_member_center) {
				// The member center row shares clickTvLevel with the level label.
				clickTvLevel();
			}

		}
	};

	/**
	 * Returns false and shows a toast when logged out; unlike getNetOrLoginStatus, it does not
	 * open login.
	 */
	private boolean checkLoginStatus() {
		boolean isLogin = true;
		if (!Account.INSTANCE.getLoginStatus()) {
			isLogin = false;
			XToast.showToast(R.string.please_log_in, Toast.LENGTH_SHORT);
		}
		return isLogin;
	}

	private void loadAllOrder() {
		Intent intent = new Intent();
		if (getNetOrLoginStatus()) {
			intent.putExtra("type", 4);
			intent.setClass(mContext, OrderListActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Opens settings with request 1 and no network or login check; on return, onActivityResult
	 * reloads member info and the shown name.
	 */
	private void setting() {
		Intent intent = new Intent();
		intent.setClass(mContext, SettingActivity.class);
		startActivityForResult(intent, 1);
	}

	private void coupon() {
		Intent intent = new Intent();
		if (getNetOrLoginStatus()) {
			intent.setClass(mContext, MyCouponActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void vouchers() {
		Intent intent = new Intent();
		if (getNetOrLoginStatus()) {
			intent.setClass(mContext, MyVochersActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void cowbean() {
		Intent intent = new Intent();
		if (getNetOrLoginStatus()) {
			intent.setClass(mContext, MyCowBeansActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * mLevelUrL comes only from a member info reply, so until one arrives this shows a toast
	 * instead of opening the page.
	 */
	private void clickTvLevel() {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(mLevelUrL)) {
			intent.setClass(mContext, WebActivity.class);
			intent.putExtra("load_url", mLevelUrL);
			intent.putExtra("hide_title", "hide");
			mContext.startActivity(intent);
		} else {
			XToast.showToast("请登录账户", Toast.LENGTH_SHORT);
		}
	}

	private void collection() {
		Intent intent = new Intent();
		if (getNetOrLoginStatus()) {
			intent.setClass(mContext, MyCollectionActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Gates most pages and returns true only when both checks pass. With no network,
	 * checkNetStatus shows its toast and this method shows a second one; when logged out, it
	 * starts login with request 1.
	 */
	private boolean getNetOrLoginStatus() {
		if (!checkNetStatus()) {
			XToast.showToast("网络不可用！请检查网络状态", Toast.LENGTH_SHORT);
			return false;
		} else if (!Account.INSTANCE.getLoginStatus()) {
			Intent intent = new Intent(mContext, InitActivity.class);
			startActivityForResult(intent, 1);
			return false;

		}
		return true;
	}

	/**
	 * Indexed by member rank 0 to 5, and ranks 0 and 1 share entries. The title colors have a
	 * leading alpha byte, which Color.parseColor reads in #AARRGGBB form.
	 */
	private static final String[] RANK_COLOR = { "#000000", "#000000", "#00716F", "#233670", "#AB7200", "#5E1278" };
	private static final String[] RANK_TITLE_COLOR = { "#99FFFFFF", "#99FFFFFF", "#99b3f8e3", "#99d9e1e8", "#99fff04a",
			"#99eb72ff" };
	private static final int[] RANK_ICONS = { R.drawable.ns_ordinary_member, R.drawable.ns_ordinary_member,
			R.drawable.ns_bronze_member, R.drawable.ns_silver_member, R.drawable.ns_gold_member,
			R.drawable.ns_diamonds_member };

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Type 2 reloads member info. Type 3 carries an Integer message count, shown on the badge or
	 * hidden at 0; the null check skips counts that arrive before initView.
	 */
	public void onEventMainThread(EventInfo event) {
		switch (event.getType()) {
			case 2:
				getMemberInfo();
				break;
			case 3:
				if (mMessageSymbol != null) {
					int count = (Integer) event.getObject();
					if (count == 0) {
						mMessageSymbol.setVisibility(View.GONE);
					} else {
						mMessageSymbol.setText(count + "");
						mMessageSymbol.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs after any page started for a result, whatever its request or result code: reloads
	 * member info and the shown name. Result code 2 also reloads the avatar.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getMemberInfo();
		mAccountName.setText(Account.INSTANCE.getShowName());
		if (resultCode == 2) {
			loadHeadImg();
		}

	}

	/**
	 * Shows the network toast itself, so callers only branch on the result.
	 */
	private boolean checkNetStatus() {
		boolean netIsOn = true;
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			netIsOn = false;
		}

		return netIsOn;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Clears mHandler's queue again, matching onDetach.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_total_order:
				loadAllOrder();
				break;
			case R.id.iv_setting:
				setting();
				break;
			case R.id.ll_collect:
				collection();
				break;
			case R.id.ll_coupon:
				coupon();
				break;
			case R.id.ll_cowbean:
				cowbean();
				break;
			case R.id.ll_vouchers:
				vouchers();
				break;
			case R.id.tv_level:
				clickTvLevel();
				break;
		}
	}
}
