/*
 * Shows the detail of one group-buy order and keeps it current. onCreate reads the order keys from
 * the launching intent, registers a receiver for share-success broadcasts, and builds the views
 * before loadDetail runs. loadDetail needs the handler and loading view that initViews creates.
 * Each API result goes through DetailHandler on the main looper, which stores it in shopDetail,
 * redraws the views and restarts the countdown. When the countdown reaches zero it calls
 * loadDetail again, so the load, redraw and countdown cycle repeats while the group is open. The
 * status tag of each result chooses the tip text, the state image and what the collage button
 * does.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.share.ShareCallback;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.ShareDialog;
import cn.dradaria.nubiashop.view.XToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MyCollageShopDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView productImage;
    private ImageView productStateImage;
    private ImageView leaderImage;
    private ImageView selfImage;
    private ImageView moreHeadImage;
    private TextView productTitle;
    private TextView productFeature;
    private TextView groupNumText;
    private TextView recommendPriceText;
    private TextView originPriceText;
    private TextView titleTipText;
    private View toHomeView;
    private Button moreProductButton;
    private Button collageButton;
    private LinearLayout layoutContainer;
    private RelativeLayout ruleLayout;
    private LoadingView loadingView;

    /**
     * Latest result from the API; it is written only by DetailHandler and read by the redraw,
     * countdown and share code, so all of them see the same snapshot.
     */
    private CollageShopDetail shopDetail;
    /**
     * getStringExtra returns null when the extra is absent, so these empty defaults last only
     * until onCreate reads the intent.
     */
    private String uniqueCode = "";
    private String itemId = "";

    /**
     * Used only when loading fails with code 41000, to open the order detail screen for this order
     * instead.
     */
    private String orderSn = "";

    /**
     * Only one timer is kept; startCountDown cancels the previous one before making a new one, so
     * repeated reloads never run two countdowns at once.
     */
    CountDownTimer countDownTimer;
    private String remainingNumFormat = "仅剩 %s 个名额，%s后结束。";
    private String countdownFormat = "%02d:%02d:%02d";

    private DetailHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.collage_shop_order_detail);
        setContentView(R.layout.activity_collage_shop_detail);
        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");
        orderSn = getIntent().getStringExtra("order_sn");
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        // Registered here and unregistered in onDestroy, so share-success broadcasts can open the
        // success dialog only while this activity exists.
        registerReceiver(shareReceiver,filter);
        // initViews must run before loadDetail, because loadDetail uses loadingView and the
        // handler created there.
        initViews();
        loadDetail();

    }

    /**
     * Counts down the server's remaining time in seconds, with one tick per second. For example,
     * 90 seconds gives a 90000 ms timer. Nothing starts when there is no detail or no time left,
     * so a finished or expired group shows no countdown.
     */
    private void startCountDown() {
        if (shopDetail == null || shopDetail.getRemainingTime() <= 0) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The seconds are multiplied by the long 1000L, so the millisecond product is computed as
        // a long.
        countDownTimer = new CountDownTimer(shopDetail.getRemainingTime() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("TAG", "onTick: " + millisUntilFinished);
                // Integer division truncates to whole seconds, so any tick with less than a second
                // left reads as 0; that tick reloads the detail and cancels the timer, and
                // onFinish reloads when no such tick occurs. For example, 2500 ms left shows
                // 00:00:02, and 800 ms left triggers the reload.
                millisUntilFinished /= 1000;
                // Guards against a null detail, since msg.obj from a reload is cast and stored
                // without a check.
                if (shopDetail == null) {
                    return;
                }
                if (millisUntilFinished <= 0) {
                    loadDetail();
                    cancel();
                } else {
                    updateCountdownText(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                loadDetail();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops later ticks or onFinish from calling loadDetail and
        // touching views after the activity is destroyed.
        super.onDestroy();
        unregisterReceiver(shareReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {
        // The handler is bound to the main looper, so API results handed to it are applied on the
        // UI thread.
        handler = new DetailHandler(getMainLooper(), this);
        layoutContainer = (LinearLayout) findViewById(R.id.layout);
        productImage = (ImageView) findViewById(R.id.product_img);
        productStateImage = (ImageView) findViewById(R.id.product_state);
        leaderImage = (ImageView) findViewById(R.id.leader);
        selfImage = (ImageView) findViewById(R.id.myself);
        moreHeadImage = (ImageView) findViewById(R.id.more_head);
        productTitle = (TextView) findViewById(R.id.product_title);
        productFeature = (TextView) findViewById(R.id.product_feature);
        groupNumText = (TextView) findViewById(R.id.num);
        recommendPriceText = (TextView) findViewById(R.id.recommend_price);
        originPriceText = (TextView) findViewById(R.id.origin_price);
        titleTipText = (TextView) findViewById(R.id.title_tip);
        toHomeView = findViewById(R.id.to_home);
        toHomeView.setOnClickListener(this);
        moreProductButton = (Button) findViewById(R.id.more_product);
        moreProductButton.setOnClickListener(this);
        collageButton = (Button) findViewById(R.id.collage_shop_button);
        collageButton.setOnClickListener(this);
        ruleLayout = (RelativeLayout) findViewById(R.id.rule);
        ruleLayout.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // The retry action in the loading view's error state repeats the same request with the
        // same keys.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    /**
     * Shows the loading state and requests the detail by uniqueCode and itemId. Errors are handled
     * through runOnUiThread, and successes are passed to the handler as message 1. Both paths keep
     * view work on the UI thread.
     */
    private void loadDetail() {
        loadingView.showLoading();
        ApiController.getInstance().getCollageShopDetail(new RequestCallback() {
            @Override
            public void onError(final AppException exception, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 41000 does not show an error. It opens the order detail for
                        // orderSn and closes this screen. Any other code shows the exception's
                        // description in the loading view.
                        if (exception.getCode() == 41000) {
                            loadingView.hideLoading();
                            Intent intent = new Intent();
                            intent.putExtra("order_id",orderSn);
                            intent.setClass(AppContext.getAppContext(),OrderDetailActivity.class);
                            startActivity(intent);
                            MyCollageShopDetailActivity.this.finish();
                        } else {
                            loadingView.showErrorMessage(exception.getDescription());
                        }
                    }
                });
            }

            @Override
            public void onComplete(Object data, String status_message) {
                Message message = handler.obtainMessage(1);
                message.obj = data;
                handler.sendMessage(message);
            }
        }, uniqueCode, itemId);
    }

    /**
     * Fills the views from shopDetail. The loading view is hidden and the content shown only if
     * loading is still visible, which covers the first load and any reload.
     */
    private void refreshDetail() {
        if (shopDetail == null) {
            return;
        }
        if (loadingView.isLoading()) {
            loadingView.hideLoading();
            layoutContainer.setVisibility(View.VISIBLE);
        }

        NeoImageLoader.getInstance().displayImage(shopDetail.getImageId(), productImage, NetworkUtils.getDisplayOptions(AppContext.getAppContext()));
        productTitle.setText(shopDetail.getName());
        productFeature.setText(shopDetail.getSubName());
        groupNumText.setText(shopDetail.getGroupNum() + "人团");
        recommendPriceText.setText(shopDetail.getGroupPrice());
        originPriceText.setText(shopDetail.getSinglePrice());
        // Sets the strike-through flag on the original price so it reads as the struck-out single
        // price next to the group price.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        updateStatus(shopDetail.getStatusTag());

        // Every user entry with the master tag gets its avatar loaded into leaderImage; if several
        // entries have the tag, the last one loaded wins.
        if (shopDetail.getUserItem() != null && shopDetail.getUserItem().size() > 0) {
            for (int i = 0; i < shopDetail.getUserItem().size(); i++) {
                if (shopDetail.getUserItem().get(i).isMasterTag()) {
                    loadAvatar(leaderImage, shopDetail.getUserItem().get(i).getAvatarUrl());
                }
            }
        }
    }

    /**
     * Takes whole seconds and splits them into hours, minutes and seconds. For example, 7384
     * seconds gives 2 h (7200 s), then 184 s gives 3 m and 4 s, so the text is 02:03:04. Zero
     * shows 00:00:00, and negative values leave the text unchanged.
     */
    private void updateCountdownText(long remainingTime) {
        if (remainingTime < 0) {
            return;
        }
        long h = remainingTime / 3600;
        long m = (remainingTime % 3600) / 60;
        long s = remainingTime % 60;
        String countTime = String.format(countdownFormat, h, m, s);
        SpannableString string = new SpannableString(countTime);
        // An opaque ARGB colour, used by the foreground span below.
        int symbolColor = 0xFFFE5E5E;

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(symbolColor);
        // Builds the text in pieces rather than using remainingNumFormat, so spans can be attached
        // to the count and the time.
        SpannableStringBuilder builder = new SpannableStringBuilder("仅剩 ");
        builder.append(shopDetail.getRemainingNum() + "", colorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" 个名额，");
        builder.append(countTime, colorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("后结束。");
        titleTipText.setText(builder);
    }

    /**
     * Status 1 shows the countdown and makes the button open the share dialog. Statuses 2, 3 and 4
     * set a fixed tip and state image and point the button at a web page. Any other value leaves
     * the views as they were. Each case replaces the button listener set in initViews.
     */
    private void updateStatus(int status_tag) {
        switch (status_tag) {
            case 1:
                // This first text is drawn from the full remaining seconds before the timer's
                // first tick updates it.
                updateCountdownText(shopDetail.getRemainingTime());
                collageButton.setText("一键拼团");
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCollageShareDialog();
                    }
                });
                break;
            case 2:
                titleTipText.setText("恭喜您，已拼团成功");
                collageButton.setText("去逛其他商品");
                productStateImage.setImageDrawable(getDrawable(R.drawable.ns_collage_success));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        intent.putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/index?isinapk=1");
                        startActivity(intent);
                    }
                });
                // Shows the current user's avatar only for an entry tagged as self and not as
                // master, because refreshDetail has already drawn the leader's avatar.
                if (shopDetail.getUserItem() != null && shopDetail.getUserItem().size() > 0) {
                    for (int i = 0; i < shopDetail.getUserItem().size(); i++) {
                        if (shopDetail.getUserItem().get(i).isSelfTag() && !shopDetail.getUserItem().get(i).isMasterTag()) {
                            selfImage.setVisibility(View.VISIBLE);
                            loadAvatar(selfImage, shopDetail.getUserItem().get(i).getAvatarUrl());
                        }
                    }
                }
                moreHeadImage.setVisibility(View.GONE);
                break;
            case 3:
                titleTipText.setText("很遗憾，拼团失败");
                collageButton.setText("去逛其他商品");
                productStateImage.setImageDrawable(getDrawable(R.drawable.ns_collage_fail));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        intent.putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/index?isinapk=1");
                        startActivity(intent);
                    }
                });
                break;
            case 4:
                titleTipText.setText("您来晚了一步，该团已超时");
                collageButton.setText("自己开团");
                productStateImage.setImageDrawable(getDrawable(R.drawable.ns_collage_timeout));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        // Passes uniqueCode so the web page opens the same product, letting the
                        // user start a new group for it.
                        intent.putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/buy?isinapk=1&a=show.product.show&unique_code=" + uniqueCode);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * The radius is half the ns_60_dp dimension, so an avatar shown at that size is drawn as a
     * circle. Avatars skip the memory and disk caches, and show the white head drawable while
     * loading and on failure.
     */
    private void loadAvatar(ImageView imageView, String imageUrl) {
        int radiusPixelSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp) / 2;
        DisplayImageOptions.Builder avatarBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ns_account_head_white)
                .showImageOnFail(R.drawable.ns_account_head_white)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .delayBeforeLoading(50)
                .displayer(new RoundedBitmapDisplayer(radiusPixelSize));
        NeoImageLoader.getInstance().displayImage(imageUrl, imageView, avatarBuilder.build());
    }

    /**
     * Builds the share content from the current detail and opens the share dialog. A successful
     * share opens the success dialog, and a failed or cancelled share only shows a toast.
     */
    private void showCollageShareDialog() {
        ShareInfo shareInfo = new ShareInfo(shopDetail.getName(), shopDetail.getImageId(), shopDetail.getShareContent(), shopDetail.getLicenseResultUrl());
        ShareCallback.Listener shareCallback = new ShareCallback.Listener() {
            @Override
            public void onShareSuccess() {
                showShareSuccessDialog();
            }

            @Override
            public void onShareFail() {
                XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onShareCancel() {
                XToast.showToast("取消分享", Toast.LENGTH_SHORT);
            }
        };

        // The formatter uses UTC so that a plain millisecond count formats as a duration, not a
        // local clock time. Hours are counted separately and do not wrap at 24: 3725 s gives
        // 01:02:05, and 90000 s gives 25:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String times = String.format("%02d:", shopDetail.getRemainingTime() / 3600) + formatter.format(shopDetail.getRemainingTime() * 1000L);
        String title = "人满发货，人不满退款 " + times + " 后结束";
        // A remaining count of 0 still shows one person missing, so the text never says zero
        // people are needed.
        String desc = shopDetail.getRemainingNum() == 0 ? "仅差 1 人，赶紧邀请小伙伴来拼团吧" : "仅差 " + shopDetail.getRemainingNum() + " 人，赶紧邀请小伙伴来拼团吧";
        new ShareDialog(MyCollageShopDetailActivity.this, "拼团中", desc, title, shareInfo, shareCallback);
    }
    /**
     * Opened both by the share callback and by the share broadcasts. Its continue button opens the
     * share dialog again before dismissing itself, so the user can share repeatedly.
     */
    private void showShareSuccessDialog() {
        final Dialog dialog = new Dialog(MyCollageShopDetailActivity.this, R.style.FullDialog);
        View shareSuccessView = LayoutInflater.from(MyCollageShopDetailActivity.this).inflate(R.layout.dialog_share_success, null);
        ImageView close = (ImageView) shareSuccessView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button goOn = (Button) shareSuccessView.findViewById(R.id.to_continue);
        goOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollageShareDialog();
                dialog.dismiss();
            }
        });
        dialog.setContentView(shareSuccessView);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the Weibo SSO authorization result back to its handler
        if (requestCode == 32973) {
            Logger.info("Share", "onActivityResult weibo");
            if (ShareHelper.getInstance() != null && ShareHelper.getInstance().getSsoHandler() != null) {
                ShareHelper.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Handles the home, more-products and rule views. The collage button reaches this method only
     * until updateStatus replaces its listener, and there is no case for it, so clicks before a
     * status is set do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.to_home:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.more_product:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/index?isinapk=1");
                startActivity(intent);
                break;
            case R.id.rule:
                intent = new Intent(this, PrivacyStatementActivity.class);
                // The rule page is opened in PrivacyStatementActivity, which receives the page
                // address under the url key.
                intent.putExtra("url", "https://m.shop.example/active/spelling.html?isinapk=1");
                startActivity(intent);
                break;
        }
    }

    /**
     * A static class holding only a weak reference, so a pending message does not keep a finished
     * activity in memory.
     */
    private static class DetailHandler extends Handler {
        WeakReference<MyCollageShopDetailActivity> activityRef;

        public DetailHandler(Looper looper, MyCollageShopDetailActivity activity) {
            super(looper);
            activityRef = new WeakReference<MyCollageShopDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCollageShopDetailActivity activity = activityRef.get();
            // Results that arrive after the activity is collected or finishing are dropped, so no
            // views are touched after teardown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // shopDetail is stored first because refreshDetail and startCountDown both
                    // read it, and the countdown must restart from the new remaining time.
                    activity.shopDetail = (CollageShopDetail) msg.obj;
                    activity.refreshDetail();
                    activity.startCountDown();
                    break;
            }
        }
    }

    /**
     * Both accepted actions open the same success dialog, and any other action is ignored.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("weixin_share_success".equals(action)) {
                showShareSuccessDialog();
            } else if ("sina_share_successe".equals(action)) {
                showShareSuccessDialog();
            }
        }
    };
}
