/*
 * Builds the account screen: it shows login state, order badges, member rank styling and counters,
 * and sends taps on its tiles to other screens or to web pages. Network replies from ApiController
 * reach callbacks that only wrap the result in a Message for ActivityHandler. That handler then
 * writes the views and fields such as memberCenterUrl, the service link URLs and the recycle link.
 * A broadcast receiver, EventBus events and every activity result re-run refreshLoginState or
 * loadMemberInfo to keep the header current. Most tiles first pass through isNetworkAvailable and
 * a login check, and ensureLoggedIn opens the login flow instead of only showing a toast.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountUserCenterActivity;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;
import cn.dradaria.nubiashop.ui.account.ExclusiveMedalActivity;
import cn.dradaria.nubiashop.ui.account.MyAwardActivity;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.MyCowBeansActivity;
import cn.dradaria.nubiashop.ui.account.MyNbCodeActivity;
import cn.dradaria.nubiashop.ui.account.MyVochersActivity;
import cn.dradaria.nubiashop.ui.account.SettingActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Account screen activity that handles the seven summary taps itself in onClick, while
 * orderClickListener and serviceClickListener handle the order row, avatar and service rows by
 * switching on the tapped view id.
 */
public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Indexed by member rank from MemberInfo.getRank(), where ranks 0 and 1 share the same
     * entries. All three rank tables must keep six entries, because the handler indexes them with
     * one rank after checking only rank < 6.
     */
    private static final String[] backgroundColors =
            {"#000000", "#000000",
                    "#00716F", "#233670",
                    "#AB7200", "#5E1278"};
    /**
     * Level text and border colours in #AARRGGBB form, so the 0x99 alpha dims each colour; indexed
     * by the same rank as backgroundColors.
     */
    private static final String[] textColors =
            {"#99FFFFFF", "#99FFFFFF",
                    "#99b3f8e3", "#99d9e1e8",
                    "#99fff04a", "#99eb72ff"};
    /**
     * Drawable placed left of the level text, one per rank index 0 to 5.
     */
    private static final int[] memberIcons = {R.drawable.ns_ordinary_member, R.drawable.ns_ordinary_member,
            R.drawable.ns_bronze_member, R.drawable.ns_silver_member,
            R.drawable.ns_gold_member, R.drawable.ns_diamonds_member};

    private final String logTag = AccountActivity.class.getSimpleName();

    private Button loginButton;

    private TextView couponNumberView;

    private TextView vouchersNumberView;

    private TextView cowBeanNumberView;

    private TextView accountNameView;

    private ImageView avatarView;

    private TextView orderToPaySymbolView;

    private TextView orderToAcceptSymbolView;

    private TextView messageSymbolView;

    private TextView levelView;

    private RelativeLayout backgroundLayout;

    private TextView collectNumberView;
    /**
     * Receives every API result and applies it to the views; it is created at the start of
     * initViews, before any request that posts to it is sent.
     */
    private ActivityHandler handler;
    private HeadView headView;
    /**
     * Shown only while the recycle-order link request is running.
     */
    private LoadingView loadingView;

    /**
     * Set from the member info reply and null until then, so openMemberCenter shows a toast
     * instead of a page before that reply arrives.
     */
    private String memberCenterUrl;

    /**
     * Last recycle-order reply; handler case 1 reads it together with orderType to choose which
     * link to open.
     */
    private RecycleOrderLink recycleOrderLink;

    /**
     * Filled from the service links reply by link number (2 here, 3 and 4 below, 0 for
     * afterSaleServiceUrl); while a field is still empty, its tile does nothing when tapped.
     */
    private String noInsuredPriceUrl = "";
    private String repairServiceUrl = "";
    private String brokenScreenSaverUrl = "";
    private String afterSaleServiceUrl = "";
    /**
     * 0 makes handler case 1 open recycleOrderLink.getLink(), while any other value opens
     * getAccessLink(); the tapped tile sets it right before loadRecycleOrder.
     */
    private int orderType = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_accout);

        // Views and the handler must exist before the receiver, the event bus or the requests
        // below can deliver anything that touches them.
        initViews();

        // Registered for two actions and unregistered in onDestroy; only the login-change action
        // leads to a refresh.
        IntentFilter f = new IntentFilter();
        f.addAction("cn.dradaria.loginstate.change");
        f.addAction("action_refresh_cart_count");
        registerReceiver(loginStateReceiver, f);
        // Registration lets onEventMainThread receive unread-count and reload events until
        // onDestroy unregisters.
        EventBusHelper.register(this);

        // Member info is fetched only when logged in, while service links are always fetched.
        loadMemberInfo();
        loadServiceLinks();
    }

    /**
     * Sends the member info request with the current token only when logged in. A reply is posted
     * as what 11 and an error as what 10, which hides the two order badges. When logged out
     * nothing is sent, so the views keep what refreshLoginState set.
     */
    private void loadMemberInfo() {
        if (Account.INSTANCE.getLoginStatus()) {
            ApiController.getInstance().getMemberInfo(new RequestCallback() {
                @Override
                public void onError(AppException e, String errorMsg) {
                    handler.sendEmptyMessage(10);
                }

                @Override
                public void onComplete(Object obj, String errorMsg) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }, Account.INSTANCE.getTokenId());
        }
    }

    /**
     * Fetches the service link list whatever the login state and posts the reply as what 0. On
     * error nothing is posted, so the URL fields stay empty and their tiles stay inert.
     */
    private void loadServiceLinks() {
        ApiController.getInstance().getServiceLinks(new RequestCallback() {
            @Override
            public void onError(AppException exception, String errorString) {

            }

            @Override
            public void onComplete(Object obj, String errorString) {
                Message message = new Message();
                message.what = 0;
                message.obj = obj;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Shows the loading view and requests the recycle link, hiding the view on both the success
     * and error paths. Nothing happens when logged out, so the tiles that call this check login
     * first to give feedback.
     */
    private void loadRecycleOrder() {
        if (Account.INSTANCE.getLoginStatus()) {
            loadingView.showLoading();
            ApiController.getInstance().getRecycleOrderLink(new RequestCallback() {
                @Override
                public void onError(AppException e, String errorString) {
                    loadingView.hideLoading();
                }

                @Override
                public void onComplete(Object obj, String errorString) {
                    loadingView.hideLoading();
                    // Stored before posting, because what 1 carries no object and the handler
                    // reads this field instead.
                    recycleOrderLink = (RecycleOrderLink) obj;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void initViews() {
        // Created first so that no later step can post a result before the handler exists.
        handler = new ActivityHandler(Looper.getMainLooper(), this);
        loadingView = (LoadingView) findViewById(R.id.loading);

        avatarView = (ImageView) findViewById(R.id.iv_ivatar);
        // The avatar, login button, order tiles and message icon share orderClickListener, which
        // tells them apart by view id.
        avatarView.setOnClickListener(orderClickListener);
        orderToPaySymbolView = (TextView) findViewById(R.id.order_to_pay_symbol);
        orderToAcceptSymbolView = (TextView) findViewById(R.id.order_to_accept_symbol);
        // Order badges start hidden; only a member info reply with positive counts shows them.
        orderToAcceptSymbolView.setVisibility(View.GONE);
        orderToPaySymbolView.setVisibility(View.GONE);
        headView = (HeadView) findViewById(R.id.main_head);

        RelativeLayout orderToPayLayout = (RelativeLayout) findViewById(R.id.order_to_pay);
        orderToPayLayout.setOnClickListener(orderClickListener);
        RelativeLayout orderToReceiveLayout = (RelativeLayout) findViewById(R.id.order_to_accept);
        orderToReceiveLayout.setOnClickListener(orderClickListener);
        RelativeLayout orderAcceptedLayout = (RelativeLayout) findViewById(R.id.order_finish);
        orderAcceptedLayout.setOnClickListener(orderClickListener);
        RelativeLayout orderRecoveryLayout = (RelativeLayout) findViewById(R.id.order_recovery);
        orderRecoveryLayout.setOnClickListener(orderClickListener);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(orderClickListener);

        // These six summary views are dispatched by this activity's own onClick.
        findViewById(R.id.ll_total_order).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        findViewById(R.id.ll_cowbean).setOnClickListener(this);
        findViewById(R.id.ll_vouchers).setOnClickListener(this);

        accountNameView = (TextView) findViewById(R.id.tv_account);
        ImageView messageBtn = (ImageView) findViewById(R.id.iv_msg);
        messageBtn.setOnClickListener(orderClickListener);

        messageSymbolView = (TextView) findViewById(R.id.message_symbol);
        // The initial unread badge comes from MainActivity's static count; later changes arrive as
        // EventBus type 3.
        if (MainActivity.messageCount == 0) {
            messageSymbolView.setVisibility(View.GONE);
        } else {
            messageSymbolView.setVisibility(View.VISIBLE);
            messageSymbolView.setText("" + MainActivity.messageCount);
        }

        backgroundLayout = (RelativeLayout) findViewById(R.id.account_background);
        collectNumberView = (TextView) findViewById(R.id.tv_collect_number);
        couponNumberView = (TextView) findViewById(R.id.tv_coupon_number);
        cowBeanNumberView = (TextView) findViewById(R.id.tv_cowbean_number);
        vouchersNumberView = (TextView) findViewById(R.id.tv_vouchers_number);
        levelView = (TextView) findViewById(R.id.tv_level);
        levelView.setOnClickListener(this);
        // Runs after every view it touches is bound; it would return early if one of the checked
        // views were still null.
        refreshLoginState();

        ((RelativeLayout) findViewById(R.id.rl_member_center)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_receiving_address)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_my_reservation)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_nb_code)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_my_award)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_collage_shop)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_my_share)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_exclusive_medal)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.after_sale_service)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_trade_in)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_repair_place)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_repair_order)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_service_fact)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_no_insured_price_query)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_repair_service)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_broken_screen_saver)).setOnClickListener(serviceClickListener);
        ((RelativeLayout) findViewById(R.id.rl_after_sales_order)).setOnClickListener(serviceClickListener);

        // The login button takes focus at start; refreshLoginState repeats this whenever it finds
        // the user logged out.
        loginButton.setFocusable(true);
        loginButton.setFocusableInTouchMode(true);
        loginButton.requestFocus();
    }

    /**
     * Switches the header between its logged-in and logged-out forms. When logged in it hides the
     * login button, shows the name and level, and reloads the avatar, while the counters wait for
     * the member info reply. When logged out it resets the avatar, hides the badges and level, and
     * sets the counters to zero.
     */
    private void refreshLoginState() {
        // Also called from the broadcast receiver, so it guards against views that are not yet
        // bound.
        if (null == loginButton || null == accountNameView || null == couponNumberView
                || null == collectNumberView || null == vouchersNumberView
                || null == cowBeanNumberView || null == levelView) {
            return;
        }
        if (Account.INSTANCE.getLoginStatus()) {
            Logger.e(logTag, "login success");
            loginButton.setVisibility(View.GONE);
            accountNameView.setVisibility(View.VISIBLE);
            accountNameView.setText(Account.INSTANCE.getShowName());
            levelView.setVisibility(View.VISIBLE);


            loadHeadImage();
        } else {
            Logger.e(logTag, "login is not login");
            avatarView.setImageResource(R.drawable.account_empty);
            loginButton.setVisibility(View.VISIBLE);
            orderToAcceptSymbolView.setVisibility(View.GONE);
            orderToPaySymbolView.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            loginButton.setFocusable(true);
            loginButton.setFocusableInTouchMode(true);
            loginButton.requestFocus();

            // These zeros replace any counts left over from a previous login.
            couponNumberView.setText("0");
            collectNumberView.setText("0");
            cowBeanNumberView.setText("0");
            // The vouchers text is formatted with the double 0d, and the member info reply passes
            // getRecyleamount() + 0 to the same format string.
            vouchersNumberView.setText(AppContext.getAppContext().getResources().getString(R.string.vochers_number, 0d));
            accountNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the account's head image into the avatar, rounded with a radius of half the 60dp size
     * so that a 60dp square becomes a circle. For example, if ns_60_dp resolves to 180px, the
     * radius is 90. Caching is off in memory and on disk, and any disk entry for the URL is
     * removed first, so each call fetches the image again. A null URL is only logged before being
     * passed to the loader.
     */
    private void loadHeadImage() {
        String headImgUrl = Account.INSTANCE.getHeadImgUrl();
        if (null != headImgUrl) {
            Logger.e(logTag, "HeadImage:" + headImgUrl);
        } else {
            Logger.e(logTag, "HeadImage is null");
        }
        Logger.e(logTag, " head view is " + String.valueOf(avatarView.getVisibility()));

        int px60dp = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp);
        int adjustRadius = px60dp / 2;
        // ARGB_4444 stores 2 bytes per pixel instead of 4, and the white placeholder covers both
        // the loading and the failed states.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ns_account_head_white)
                .showImageOnFail(R.drawable.ns_account_head_white)
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).delayBeforeLoading(50)
                .displayer(new RoundedBitmapDisplayer(adjustRadius))
                .build();  //设置显示圆角图片

        NeoImageLoader.getInstance().getDiscCache().remove(headImgUrl);
        NeoImageLoader.getInstance().displayImage(headImgUrl, avatarView, options);
    }

    /**
     * The avatar opens login with request 3 when logged out and the user center with request 4
     * when logged in. The order tiles need network and login, showing a toast otherwise, and open
     * OrderListActivity with type 1, 2 or 3. The recovery tile instead fetches the recycle link,
     * whose page the handler opens later.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_ivatar:
                    if (!Account.INSTANCE.getLoginStatus()) {
                        intent.setClass(AccountActivity.this, InitActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        intent.setClass(AccountActivity.this, AccountUserCenterActivity.class);
                        startActivityForResult(intent, 4);
                    }
                    break;
                case R.id.btn_login:
                    intent.setClass(AccountActivity.this, InitActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                case R.id.order_to_pay:
                    // With ||, the login check and its toast run only when the network is up, so a
                    // tap shows at most one toast.
                    if (!isNetworkAvailable() || !checkLoggedIn()) {
                        return;
                    }
                    intent.putExtra("type", 1);
                    intent.setClass(AccountActivity.this, OrderListActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.order_to_accept:
                    if (!isNetworkAvailable() || !checkLoggedIn()) {
                        return;
                    }
                    intent.putExtra("type", 2);
                    intent.setClass(AccountActivity.this, OrderListActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.order_finish:
                    if (!isNetworkAvailable() || !checkLoggedIn()) {
                        return;
                    }
                    intent.putExtra("type", 3);
                    intent.setClass(AccountActivity.this, OrderListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.order_recovery:
                    if (!isNetworkAvailable() || !checkLoggedIn()) {
                        return;
                    }
                    // This must be set before loadRecycleOrder, because the handler reads
                    // orderType only when the reply arrives.
                    orderType = 0;
                    loadRecycleOrder();
                    break;
                case R.id.iv_msg:
                    // Unlike checkLoggedIn, ensureLoggedIn opens the login screen when logged out.
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, MessageActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * The map is used only by the cases that log a statistics event; each case applies its own
     * network, login or URL conditions.
     */
    private View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            HashMap<String, String> map = new HashMap<>();
            switch (v.getId()) {
                case R.id.rl_member_center:
                    openMemberCenter();
                    break;

                case R.id.rl_receiving_address:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, AddressListActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rl_my_reservation:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    // The statistics event is logged only after the login check passes.
                    map.put("reservation", "reservation");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext().getApplicationContext(), "reservation", map);
                    intent.setClass(AccountActivity.this, MyReservationActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rl_nb_code:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, MyNbCodeActivity.class);
                    startActivity(intent);
                    map.put("NB_code", "NB_code");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "NB_code_click", map);
                    break;

                case R.id.rl_my_award:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, MyAwardActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rl_collage_shop:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, WebActivity.class);
                    // The group-shop page is opened in WebActivity using the configured base URL
                    // plus a fixed path and the isinapk=1 query.
                    intent.putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/index?isinapk=1");
                    startActivity(intent);
                    break;

                case R.id.rl_my_share:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, MyShareActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rl_exclusive_medal:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    intent.setClass(AccountActivity.this, ExclusiveMedalActivity.class);
                    startActivity(intent);
                    break;

                case R.id.after_sale_service:
                    // Opens the after-sale page when logged in, and the login screen when logged
                    // out. Both branches need the URL from the service links reply, so a tap does
                    // nothing until that reply has arrived.
                    if (Account.INSTANCE.getLoginStatus() && !TextUtils.isEmpty(afterSaleServiceUrl)) {
                        Intent after_sale_intent = new Intent(AccountActivity.this, WebActivity.class);
                        after_sale_intent.putExtra("load_url", afterSaleServiceUrl);
                        startActivity(after_sale_intent);
                    } else if (!Account.INSTANCE.getLoginStatus() && !TextUtils.isEmpty(afterSaleServiceUrl)) {
                        intent.setClass(AccountActivity.this, InitActivity.class);
                        startActivityForResult(intent, 1);
                    }

                    break;

                case R.id.rl_trade_in:
                    // orderType 1 makes the handler open getAccessLink(); the statistics event
                    // below is logged even when the network or login check fails.
                    if (isNetworkAvailable() && checkLoggedIn()) {
                        orderType = 1;
                        loadRecycleOrder();
                    }
                    map.put("trade_in", "trade_in");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "trade_in_click", map);
                    break;

                case R.id.rl_repair_place:
                    // The service center region and fact query screens open without any network or
                    // login check.
                    intent = new Intent(AccountActivity.this, ServiceCenterRegionActivity.class);
                    startActivity(intent);
                    map.put("key_service_center_region", "access_service_center_region");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "service_center_region", map);
                    break;

                case R.id.rl_repair_order:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    Intent order_intent = new Intent(AccountActivity.this, RepairOrderListActivity.class);
                    startActivity(order_intent);
                    break;

                case R.id.rl_service_fact:
                    intent = new Intent(AccountActivity.this, FactQueryActivity.class);
                    startActivity(intent);
                    map.put("service_fact", "service_fact");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "service_fact_click", map);
                    break;

                case R.id.rl_no_insured_price_query:
                    // This tile and the next two need only their URL from the service links reply,
                    // with no login check.
                    if (!TextUtils.isEmpty(noInsuredPriceUrl)) {
                        Intent no_insured_price_intent = new Intent(AccountActivity.this, WebActivity.class);
                        no_insured_price_intent.putExtra("load_url", noInsuredPriceUrl);
                        startActivity(no_insured_price_intent);
                    }

                    break;

                case R.id.rl_repair_service:
                    if (!TextUtils.isEmpty(repairServiceUrl)) {
                        Intent repair_intent = new Intent(AccountActivity.this, WebActivity.class);
                        repair_intent.putExtra("load_url", repairServiceUrl);
                        startActivity(repair_intent);
                    }

                    break;

                case R.id.rl_broken_screen_saver:
                    if (!TextUtils.isEmpty(brokenScreenSaverUrl)) {
                        Intent broken_saver_intent = new Intent(AccountActivity.this, WebActivity.class);
                        broken_saver_intent.putExtra("load_url", brokenScreenSaverUrl);
                        startActivity(broken_saver_intent);
                    }
                    break;

                case R.id.rl_after_sales_order:
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    Intent sale_intent = new Intent(AccountActivity.this, AfterSaleOrderListActivity.class);
                    startActivity(sale_intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the login status and shows a please-log-in toast when it is false; unlike
     * ensureLoggedIn it does not open the login screen.
     */
    private boolean checkLoggedIn() {
        boolean hasLoggedIn = false;
        if (Account.INSTANCE.getLoginStatus()) {
            hasLoggedIn = true;
        } else {
            XToast.showToast(R.string.please_log_in, Toast.LENGTH_SHORT);
        }
        return hasLoggedIn;
    }

    /**
     * Type 4 opens OrderListActivity without the pay, accept or finished filter used by types 1 to
     * 3.
     */
    private void openAllOrders() {
        Intent intent = new Intent();
        if (!ensureLoggedIn()) {
            return;
        }
        intent.putExtra("type", 4);
        intent.setClass(AccountActivity.this, OrderListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens settings with no checks, using request 1; on return, onActivityResult reloads member
     * info and the shown name.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(AccountActivity.this, SettingActivity.class);
        startActivityForResult(intent, 1);
    }

    private void openCoupons() {
        Intent intent = new Intent();
        if (!ensureLoggedIn()) {
            return;
        }
        intent.setClass(AccountActivity.this, MyCouponActivity.class);
        startActivity(intent);
    }

    private void openVouchers() {
        Intent intent = new Intent();
        if (!ensureLoggedIn()) {
            return;
        }
        intent.setClass(AccountActivity.this, MyVochersActivity.class);
        startActivity(intent);
    }

    private void openCowBeans() {
        Intent intent = new Intent();
        if (!ensureLoggedIn()) {
            return;
        }
        intent.setClass(AccountActivity.this, MyCowBeansActivity.class);
        startActivity(intent);
    }

    /**
     * Depends only on memberCenterUrl from the member info reply, not on the login state directly:
     * while that URL is null or empty, a toast is shown instead of a page.
     */
    private void openMemberCenter() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(memberCenterUrl)) {
            intent.setClass(AccountActivity.this, WebActivity.class);
            intent.putExtra("load_url", memberCenterUrl);
            startActivity(intent);
        } else {
            XToast.showToast("请登录账户", Toast.LENGTH_SHORT);
        }
    }

    private void openCollection() {
        Intent intent = new Intent();
        if (!ensureLoggedIn()) {
            return;
        }
        intent.setClass(AccountActivity.this, MyCollectionActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the network first and shows its own toast when offline. It then checks the login
     * state and, when logged out, opens InitActivity with request 1. It returns true only when
     * both checks pass.
     */
    private boolean ensureLoggedIn() {
        if (!isNetworkAvailable()) {
            XToast.showToast("网络不可用！请检查网络状态", Toast.LENGTH_SHORT);
            return false;
        } else if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(this, InitActivity.class);
            startActivityForResult(intent, 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any registered action reaches here, but only the login-change action refreshes the header.
     */
    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("cn.dradaria.loginstate.change".equals(intent.getAction())) {
                refreshLoginState();
            }
        }
    };

    public void onEventMainThread(EventInfo eventInfo) {
        switch (eventInfo.getType()) {
            // unread message count changed
            case 3:
                if (null != messageSymbolView) {
                    // Unboxing throws if the event object is null or not an Integer, so type 3
                    // events must carry an Integer count.
                    int count = (Integer) eventInfo.getObject();
                    if (count == 0) {
                        messageSymbolView.setVisibility(View.GONE);
                    } else {
                        messageSymbolView.setText("" + count);
                        messageSymbolView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // member info needs reloading
            case 2:
                loadMemberInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every request code and result, so returning from any launched screen refreshes
     * member info and the shown name; only result code 2 also reloads the avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadMemberInfo();
        accountNameView.setText(Account.INSTANCE.getShowName());
        if (resultCode == 2) {
            loadHeadImage();
        }
    }

    /**
     * Shows the network-invalid toast itself when offline, so callers need not show their own.
     */
    private boolean isNetworkAvailable() {
        boolean isNetWorkAvailable = false;
        if (!NetworkUtils.isConnected(AppContext.getAppContext())) {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        } else {
            isNetWorkAvailable = true;
        }
        return isNetWorkAvailable;
    }

    /**
     * Undoes what onCreate registered. Clearing the handler queue drops replies posted after
     * destruction, so they never touch the views of a finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loginStateReceiver) {
            unregisterReceiver(loginStateReceiver);
        }
        EventBusHelper.unregister(this);
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * a message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<AccountActivity> activityRef;

        public ActivityHandler(Looper looper, AccountActivity activity) {
            activityRef = new WeakReference<AccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AccountActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    // member info loaded
                    case 11:
                        MemberInfo info = (MemberInfo) msg.obj;
                        // Login is checked again because the user may have logged out while the
                        // request ran; in that case only the badges are hidden.
                        if (Account.INSTANCE.getLoginStatus()) {
                            // Badge example: 3 unpaid orders show the text "3", while 0 hides the
                            // badge.
                            if (info.getUnpaid() > 0) {
                                activity.orderToPaySymbolView.setVisibility(View.VISIBLE);
                                activity.orderToPaySymbolView.setText(info.getUnpaid() + "");
                            } else {
                                activity.orderToPaySymbolView.setVisibility(View.GONE);
                            }

                            if (info.getUnreceived() > 0) {
                                activity.orderToAcceptSymbolView.setVisibility(View.VISIBLE);
                                activity.orderToAcceptSymbolView.setText(info.getUnreceived() + "");
                            } else {
                                activity.orderToAcceptSymbolView.setVisibility(View.GONE);
                            }
                            activity.collectNumberView.setText(info.getFavoritenum());

                            activity.vouchersNumberView.setText(AppContext.getAppContext().getResources().getString(R.string.vochers_number,
                                    info.getRecyleamount() + 0));

                            activity.cowBeanNumberView.setText("" + info.getCredit());
                            activity.couponNumberView.setText(info.getCouponnum());
                            activity.levelView.setText(info.getRankname() + "  ");
                            // The rank selects a row in all three tables; for example, rank 2
                            // gives background #00716F, text #99b3f8e3 and ns_bronze_member. For
                            // ranks 6 and above, the previous colours and icon stay in place.
                            if (info.getRank() < 6) {
                                activity.levelView.setTextColor(Color.parseColor(textColors[info.getRank()]));
                                activity.backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColors[info.getRank()]));
                                ((GradientDrawable) activity.levelView.getBackground()).setStroke(3, Color.parseColor(textColors[info.getRank()]));
                                Resources res = AppContext.getAppContext().getResources();
                                Drawable frontIcon = res.getDrawable(memberIcons[info.getRank()]);
                                // setCompoundDrawables draws nothing without bounds, so the icon
                                // is sized to its minimum width and height.
                                frontIcon.setBounds(0, 0, frontIcon.getMinimumWidth(), frontIcon.getMinimumHeight());
                                activity.levelView.setCompoundDrawables(frontIcon, null, null, null);
                            }
                            // Stored whatever the rank, so that openMemberCenter can open this
                            // page.
                            activity.memberCenterUrl = info.getRankurl();
                        } else {
                            activity.orderToPaySymbolView.setVisibility(View.GONE);
                            activity.orderToAcceptSymbolView.setVisibility(View.GONE);
                        }
                        break;

                    // member info request failed
                    case 10:
                        activity.orderToPaySymbolView.setVisibility(View.GONE);
                        activity.orderToAcceptSymbolView.setVisibility(View.GONE);
                        break;
                    // service links loaded
                    case 0:
                        // Each link number selects a URL field; for example, an entry with num 3
                        // sets repairServiceUrl. A later entry with the same number overwrites an
                        // earlier one, and numbers other than 0, 2, 3 and 4 are ignored.
                        MyServiceLinkList list = (MyServiceLinkList) msg.obj;
                        for (int i = 0; i < list.getLinks().size(); i++) {
                            if (list.getLinks().get(i).getNum() == 0) {
                                activity.afterSaleServiceUrl = list.getLinks().get(i).getLink();
                            }
                            if (list.getLinks().get(i).getNum() == 2) {
                                activity.noInsuredPriceUrl = list.getLinks().get(i).getLink();
                            }

                            if (list.getLinks().get(i).getNum() == 3) {
                                activity.repairServiceUrl = list.getLinks().get(i).getLink();
                            }

                            if (list.getLinks().get(i).getNum() == 4) {
                                activity.brokenScreenSaverUrl = list.getLinks().get(i).getLink();
                            }
                        }
                        break;
                    // recycle order link loaded
                    case 1:
                        // Both links must be non-empty, even though only the one chosen by
                        // orderType is used; otherwise nothing opens.
                        if (TextUtils.isEmpty(activity.recycleOrderLink.getLink())
                                || TextUtils.isEmpty(activity.recycleOrderLink.getAccessLink())) {
                            return;
                        }
                        Intent recycleIntent = new Intent(activity, WebActivity.class);
                        if (activity.orderType == 0) {
                            recycleIntent.putExtra("load_url", activity.recycleOrderLink.getLink());
                        } else {
                            recycleIntent.putExtra("load_url", activity.recycleOrderLink.getAccessLink());
                        }
                        recycleIntent.putExtra("title_click_finish", 1);
                        activity.startActivity(recycleIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles the summary views wired to this in initViews; the level text and the member center
     * row both open the same memberCenterUrl page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_level:
                openMemberCenter();
                break;
            case R.id.ll_total_order:
                openAllOrders();
                break;
            case R.id.iv_setting:
                openSettings();
                break;
            case R.id.ll_collect:
                openCollection();
                break;
            case R.id.ll_coupon:
                openCoupons();
                break;
            case R.id.ll_cowbean:
                openCowBeans();
                break;
            case R.id.ll_vouchers:
                openVouchers();
                break;
            default:
                break;
        }
    }
}
