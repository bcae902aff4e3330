/*
 * An adapter that turns a list of reward share items into rows, and lets the user share an active
 * item to Sina, WeChat, WeChat moments, QQ friends or QZone from a DialogPlus sheet. Clicking a
 * row builds a ShareInfo into mShareInfo, and that one instance is then read by the platform
 * methods, the share callback and the broadcast receiver. A successful share, reported through
 * mCallback or through a "weixin_share_success" broadcast, leads to isShareReward. That method
 * sends a statistics event and a reward request, and can then open NewRookieBagActivity. The
 * constructor registers the receiver, so the owner must call unregisterReceiver exactly once when
 * it is done with the adapter.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.RewardShareItem;
import cn.dradaria.nubiashop.share.Share;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.ShareManager;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.HashMap;
import java.util.List;

public class RewardShareReceiverAdapter extends BaseShareAdapter<RewardShareItem> {
    private static final String TAG = "MyShareActivity";

    /**
     * Lowest value of the WeChat API's getWXAppSupportAPI that shareWeixinFriend accepts before it
     * shares to moments; lower values only show a version toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    protected MyShareActivity mContext;
    private DialogPlus mDialog;
    private ShareInfo mShareInfo;
    private int isFirst = 0;
    /**
     * Holds the most recent reward response, assigned in isShareReward's onComplete.
     */
    private JumpShareGift mIsJumpShareGift;

    /**
     * Shared by every share platform. Only success leads to the reward request, errors only show a
     * toast, and cancel does nothing.
     */
    private Share.IShareCallback mCallback = new Share.IShareCallback() {
        @Override
        public void onShareSuccess() {
            // 分享成功
            isShareReward();
            XToast.showToast(R.string.share_success, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareError() {
            // 分享失败
            XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShareCancel() {
            // 分享取消
        }
    };

    public RewardShareReceiverAdapter(Context context, List<RewardShareItem> data) {
        super(context, data);
        // The cast means the adapter can only be built with a MyShareActivity context; any other
        // Context throws ClassCastException here, before the receiver is registered.
        mContext = (MyShareActivity) context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        // RECEIVER_NOT_EXPORTED exists from API 33, so newer devices register the receiver for
        // broadcasts from this app only, while older ones use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // mReceiver is already set here because instance field initializers run before the
            // rest of the constructor body, even though the field is declared at the end of the
            // class.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must run once for each adapter.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RewardShareItem info = getItem(position);
        // A fresh view and holder are inflated for every call and convertView is ignored, so the
        // tag is never read back and no state carries over from recycled rows.
        RewardShareSend holder = new RewardShareSend();
        View view = getInflater().inflate(R.layout.share_gift_send, null);

        holder.mRvShareItem = (RelativeLayout) view.findViewById(R.id.share_item);
        holder.mLlMoreShare = (LinearLayout) view.findViewById(R.id.more_share);
        holder.mTvShareHead = (TextView) view.findViewById(R.id.share_head);
        holder.mIvShareImg = (ImageView) view.findViewById(R.id.share_img);
        holder.mTvShareType = (TextView) view.findViewById(R.id.share_type);
        holder.mTvSharePrice = (TextView) view.findViewById(R.id.share_price);
        holder.mTvShareState = (TextView) view.findViewById(R.id.share_state);

        view.setTag(holder);
        // Rows named "分享" hide the header. Only the row whose position equals
        // MyShareActivity.receiveTotal shows the "more share" block. Every other row gets the
        // "我收到的" header.
        if (info.getShowName().equals("分享")) {
            holder.mTvShareHead.setVisibility(View.GONE);
            if (MyShareActivity.receiveTotal == position) {
                holder.mLlMoreShare.setVisibility(View.VISIBLE);
                isFirst = 1;
            } else {
                holder.mLlMoreShare.setVisibility(View.GONE);
            }
        } else {
            holder.mTvShareHead.setVisibility(View.VISIBLE);
            holder.mTvShareHead.setText("我收到的");
        }

        // With an empty or null URL no load is started, and the ImageView keeps whatever the
        // inflated layout shows.
        if (!TextUtils.isEmpty(info.getImgurl())) {
            NeoImageLoader.getInstance().displayImage(info.getImgurl(), holder.mIvShareImg,
                    CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()));
        }
        holder.mTvShareType.setText(info.getProductName());
        // The price is concatenated after a yuan sign, e.g. a price of 99 shows as "¥99".
        holder.mTvSharePrice.setText("¥" + info.getPrice());
        holder.mTvSharePrice.setTextColor(mContext.getResources().getColor(R.color.ark_color_red_light));
        // Only canShare == 1 counts as active and shows the item's own label in red; any other
        // value shows "已结束" in grey, and the click handler below checks the same flag.
        if (info.getCanShare() == 1) {
            holder.mTvShareState.setText(info.getShowName());
            holder.mTvShareState.setTextColor(mContext.getResources().getColor(R.color.ark_color_red_light));
        } else {
            holder.mTvShareState.setText("已结束");
            holder.mTvShareState.setTextColor(mContext.getResources().getColor(R.color.color_black_84));
        }

        holder.mRvShareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getCanShare() == 1) {
                    showShareDialog(info);
                } else {
                    XToast.showToast("活动已结束", Toast.LENGTH_SHORT);
                }
            }
        });
        return view;
    }

    private void showShareDialog(RewardShareItem info) {
        View content = getInflater().inflate(R.layout.share_dialog, null);
        TextView mCopyLink = (TextView) content.findViewById(R.id.copy_link);

        // Images are shared over plain http
        if (info.getImgurl().startsWith("https")) {
            info.setImgurl(info.getImgurl().replace("https", "http"));
        }

        mShareInfo = new ShareInfo(info.getContent(), info.getImgurl(), "", info.getUrl());
        // A productId that is not a plain integer, e.g. "12a", throws NumberFormatException here,
        // before the dialog is shown.
        mShareInfo.setProductId(Integer.parseInt(info.getProductId()));
        mCopyLink.setVisibility(View.GONE);
        // Each click replaces mDialog and mShareInfo, so the callbacks always act on the most
        // recently opened item.
        mDialog = DialogPlus.newDialog(mContext).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(content)).setCancelable(true).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.share_close:
                        mDialog.dismiss();
                        break;
                    // Each platform button starts the share first and then stores the platform
                    // name that isShareReward later sends to the server, then closes the sheet.
                    case R.id.share_sina:
                        shareSina();
                        mShareInfo.setSharePlatform("shareSina");
                        mDialog.dismiss();
                        break;
                    case R.id.share_weixin:
                        shareWeixin();
                        mShareInfo.setSharePlatform("share_weixin");
                        mDialog.dismiss();
                        break;
                    case R.id.share_weixinfriend:
                        shareWeixinFriend();
                        mShareInfo.setSharePlatform("share_weixinfriend");
                        mDialog.dismiss();
                        break;
                    case R.id.share_friends:
                        shareQFriengs();
                        mShareInfo.setSharePlatform("shareQFriengs");
                        mDialog.dismiss();
                        break;
                    case R.id.share_qzone:
                        shareQZone();
                        mShareInfo.setSharePlatform("shareQZone");
                        mDialog.dismiss();
                        break;
                    // Opens MyShareActivity on top without dismissing the dialog.
                    case R.id.click_share:
                        Intent myshare = new Intent();
                        myshare.setClass(mContext, MyShareActivity.class);
                        mContext.startActivity(myshare);
                        break;
                    default:
                        break;
                }
            }
        }).create();
        mDialog.show();
    }

    private void shareSina() {
        NeoLog.o(TAG, "shareSina");
        ShareManager.shareSina(mContext, mShareInfo, mCallback);

        // Every successful dispatch logs a "share" statistics event keyed by platform, with the
        // share title as value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("share_Sina", mShareInfo.title);
        StatisticsEvent.statisticesOnEvent(mContext, "share", map);
    }

    private void shareQZone() {
        NeoLog.o(TAG, "shareQZone");
        ShareManager.shareQZone(mContext, mShareInfo, mCallback);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("share_QZone", mShareInfo.title);
        StatisticsEvent.statisticesOnEvent(mContext, "share", map);
    }

    private void shareQFriengs() {
        NeoLog.o(TAG, "shareQFriends");
        ShareManager.shareQFriends(mContext, mShareInfo, mCallback);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("share_QZone", mShareInfo.title);
        StatisticsEvent.statisticesOnEvent(mContext, "share", map);
    }

    private void shareWeixin() {
        NeoLog.o(TAG, "shareWeixin");
        AppContext appContext = (AppContext) mContext.getApplicationContext();
        // Without WeChat installed, only a toast is shown: no share is started and no statistics
        // event is sent.
        if (!appContext.getWxApi().isWXAppInstalled()) {
            XToast.showToast(mContext.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
        } else {
            ShareManager.shareWeixin(mContext, mShareInfo, mCallback);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("share_weinxin", mShareInfo.title);
            StatisticsEvent.statisticesOnEvent(mContext, "share", map);
        }
    }

    private void shareWeixinFriend() {
        NeoLog.o(TAG, "shareWeixinFriend");
        AppContext appContext = (AppContext) mContext.getApplicationContext();
        if (!appContext.getWxApi().isWXAppInstalled()) {
            XToast.showToast(mContext.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
        } else {
            // Moments sharing also needs the installed WeChat to report at least
            // TIMELINE_SUPPORTED_VERSION.
            if (appContext.getWxApi().getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                XToast.showToast(mContext.getResources().getString(R.string.weixin_version), Toast.LENGTH_SHORT);
                NeoLog.o(TAG, "weixin version is too low");
            } else {
                ShareManager.shareWexinMoments(mContext, mShareInfo, mCallback);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("share_WeixinFriend", mShareInfo.title);
                StatisticsEvent.statisticesOnEvent(mContext, "share", map);
            }
        }
    }

    /**
     * Reached from mCallback.onShareSuccess and from the WeChat broadcast, so one share can run it
     * through either path. It logs "share_reward_success" and then asks the server about a reward
     * for the product, URL, platform and image in mShareInfo.
     */
    private void isShareReward() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("new_share_reward", "new_share_reward");
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "share_reward_success", map);
        BusinessControler.getInstance().isShareReward(new IRequestListener() {
            @Override
            public void onStart(String requestCode) {

            }

            @Override
            public void onProgress(float progress, String requestCode) {

            }

            @Override
            public void onError(AppException exception, String requestCode) {

            }

            @Override
            public void onComplete(Object result, String requestCode) {
                mIsJumpShareGift = (JumpShareGift) result;

                // Only a non-empty URL in the response opens NewRookieBagActivity.
                // TextUtils.isEmpty also treats null as empty, so a response without a URL does
                // nothing.
                if (!TextUtils.isEmpty(mIsJumpShareGift.getUrl())) {
                    Intent intent = new Intent(mContext, NewRookieBagActivity.class);
                    intent.putExtra("load_url", mIsJumpShareGift.getUrl());
                    mContext.startActivity(intent);
                }
            }
        }, mShareInfo.getProductId(), mShareInfo.getUrl(), mShareInfo.getSharePlatform(), mShareInfo.getUrl(), mShareInfo.getImageUrl());
    }

    /**
     * View references for one row, attached to the row view as its tag.
     */
    static class RewardShareSend {
        RelativeLayout mRvShareItem;
        LinearLayout mLlMoreShare;
        TextView mTvShareHead;
        ImageView mIvShareImg;
        TextView mTvShareType;
        TextView mTvSharePrice;
        TextView mTvShareState;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String actName = intent.getAction();
            NeoLog.o(TAG, "onReceive:" + actName);
            if ("weixin_share_success".equals(actName)) {
                // mShareInfo stays null until a share dialog has been opened, so a broadcast
                // before that only shows the toast and sends no reward request.
                if (mShareInfo != null) {
                    isShareReward();
                }
                XToast.showToast("微信分享成功", Toast.LENGTH_SHORT);
            }
        }
    };
}
