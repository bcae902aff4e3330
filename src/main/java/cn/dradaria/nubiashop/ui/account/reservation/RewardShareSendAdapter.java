/*
 * Lists the share items the user has sent and lets a tap on any still-shareable item share it to
 * QQ friends, QZone, Sina Weibo, WeChat or WeChat moments. getView binds each row and opens a
 * DialogPlus chooser on tap; the chosen helper passes the field mShareInfo to ShareManager along
 * with mCallback. A success, reported either through mCallback or through the
 * "weixin_share_success" broadcast caught by mReceiver, calls isShareReward. That method reports
 * the share to the server and opens a reward page when a URL comes back. The receiver is
 * registered in the constructor and stays registered until unregisterReceiver is called.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * 我分享的界面
 */
public class RewardShareSendAdapter extends BaseShareAdapter<RewardShareItem> {
	private final static String TAG = "MyShareActivity";
	/**
	 * The hosting activity; because the constructor casts the given context to this type, the
	 * adapter can only be created from a MyShareActivity.
	 */
	protected MyShareActivity mContext;
	/**
	 * Holds the views of one row and is stored as that row's tag.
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

	public RewardShareSendAdapter(Context context, List<RewardShareItem> dataList) {
		super(context, dataList);
		// Throws ClassCastException if the context is not a MyShareActivity.
		mContext = (MyShareActivity) context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin_share_success");
		// WeChat shares report their result as this broadcast rather than through mCallback, so
		// the registration is made as soon as the adapter exists.
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void unregisterReceiver() {
		// Must be called exactly once for each adapter; Android throws IllegalArgumentException
		// when a receiver that is not registered is unregistered.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RewardShareItem info = (RewardShareItem) getItem(position);
		RewardShareSend holder = new RewardShareSend();
		convertView = getInflater().inflate(R.layout.share_gift_send, null);
		holder.mRvShareItem = (RelativeLayout) convertView.findViewById(R.id.share_item);
		holder.mLlMoreShare = (LinearLayout) convertView.findViewById(R.id.more_share);
		holder.mTvShareHead = (TextView) convertView.findViewById(R.id.share_head);
		holder.mIvShareImg = (ImageView) convertView.findViewById(R.id.share_img);
		holder.mTvShareType = (TextView) convertView.findViewById(R.id.share_type);
		holder.mTvSharePrice = (TextView) convertView.findViewById(R.id.share_price);
		holder.mTvShareState = (TextView) convertView.findViewById(R.id.share_state);
		convertView.setTag(holder);

		// Items whose show name is "分享" hide the header, and only the item at index
		// MyShareActivity.sendTotal shows the more-shares strip. Any other show name gets the
		// "我发出的" header. getShowName() must not be null here.
		if (info.getShowName().equals("分享")) {
			holder.mTvShareHead.setVisibility(View.GONE);
			if (MyShareActivity.sendTotal == position) {
				holder.mLlMoreShare.setVisibility(View.VISIBLE);
				isFirst = 1;
			} else {
				holder.mLlMoreShare.setVisibility(View.GONE);
			}
		} else {
			holder.mTvShareHead.setVisibility(View.VISIBLE);
			holder.mTvShareHead.setText("我发出的");
		}
		// A null or empty image URL leaves the image view unchanged.
		if (!TextUtils.isEmpty(info.getImgurl())) {
			NeoImageLoader.getInstance().displayImage(info.getImgurl(), holder.mIvShareImg,
					CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()));
		}
		holder.mTvShareType.setText(info.getProductName());
		holder.mTvSharePrice.setText("¥" + info.getPrice());
		holder.mTvSharePrice.setTextColor(mContext.getResources().getColor(R.color.ark_color_red_light));
		// A canShare of 1 means the item is still open: its show name appears in red and a tap
		// opens the dialog. Any other value shows "已结束" in grey, and a tap only shows a toast.
		if (info.getCanShare() == 1) {
			holder.mTvShareState.setText(info.getShowName());
			holder.mTvShareState.setTextColor(mContext.getResources().getColor(R.color.ark_color_red_light));
		} else {
			holder.mTvShareState.setText("已结束");
			holder.mTvShareState.setTextColor(mContext.getResources().getColor(R.color.color_black_84));
		}

		holder.mRvShareItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (info.getCanShare() == 1) {
					showShareDialog(info);
				} else {
					XToast.showToast("活动已结束", Toast.LENGTH_SHORT);
				}
			}
		});
		return convertView;
	}

	/**
	 * shareWeixinFriend compares getWXAppSupportAPI against this value before it shares to
	 * moments.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private DialogPlus mDialog;
	/**
	 * Overwritten each time a dialog opens and read later by the share helpers, mCallback,
	 * mReceiver and isShareReward, so it always describes the most recently opened item.
	 */
	private ShareInfo mShareInfo;
	private JumpShareGift mIsJumpShareGift;
	private int isFirst = 0;

	/**
	 * 分享的弹出框
	 */
	private void showShareDialog(final RewardShareItem info) {
		View headView = getInflater().inflate(R.layout.share_dialog, null);
		TextView mCopyLink = (TextView) headView.findViewById(R.id.copy_link);
		if (info.getImgurl() != null && info.getImgurl().startsWith("https")) {
			info.setImgurl(info.getImgurl().replace("https", "http"));
		}
		mShareInfo = new ShareInfo(info.getContent(), info.getImgurl(), info.getContent(), info.getUrl());
		// Throws NumberFormatException when the product id is not a plain integer, and the dialog
		// is then never built.
		mShareInfo.setProductId(Integer.parseInt(info.getProductId()));
		mCopyLink.setVisibility(View.GONE);
		mDialog = DialogPlus.newDialog(mContext).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(headView))
				.setCancelable(true)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						// Each platform button runs its share helper, records the platform name
						// that isShareReward later sends, then closes the dialog. click_share
						// opens MyShareActivity and leaves the dialog open.
						switch (view.getId()) {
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
						case R.id.share_sina: // 分享新浪
							shareSina();
							mShareInfo.setSharePlatform("shareSina");
							mDialog.dismiss();
							break;
						case R.id.click_share:
							Intent intent = new Intent();
							intent.setClass(mContext, MyShareActivity.class);
							mContext.startActivity(intent);
							break;
						case R.id.share_close:
							mDialog.dismiss();
							break;
						}
					}
				}).create();
		mDialog.show();
	}

	/**
	 * 分享新浪点击
	 */
	private void shareSina() {
		NeoLog.o(TAG, "shareSina");
		// ShareManager reports the outcome through mCallback.
		ShareManager.shareSina(mContext, mShareInfo, mCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("share_Sina", mShareInfo.title);
		StatisticsEvent.statisticesOnEvent(mContext, "share", values);
	}

	/**
	 * 分享QQ空间点击
	 */
	private void shareQZone() {
		NeoLog.o(TAG, "shareQZone");
		ShareManager.shareQZone(mContext, mShareInfo, mCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("share_QZone", mShareInfo.title);
		StatisticsEvent.statisticesOnEvent(mContext, "share", values);
	}

	/**
	 * 分享QQ好友点击
	 */
	private void shareQFriengs() {
		NeoLog.o(TAG, "shareQFriends");
		ShareManager.shareQFriends(mContext, mShareInfo, mCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("share_QZone", mShareInfo.title);
		StatisticsEvent.statisticesOnEvent(mContext, "share", values);
	}

	/**
	 * 分享到微信
	 */
	private void shareWeixin() {
		NeoLog.o(TAG, "shareWeixin");
		AppContext api;
		api = (AppContext) mContext.getApplicationContext();
		// Without WeChat installed, only a toast is shown, and neither a share nor a statistics
		// event happens.
		boolean isWXInstalled = api.getWxApi().isWXAppInstalled();
		if (!isWXInstalled) {
			XToast.showToast(mContext.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
		} else {
			ShareManager.shareWeixin(mContext, mShareInfo, mCallback);
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("share_weinxin", mShareInfo.title);
			StatisticsEvent.statisticesOnEvent(mContext, "share", values);
		}

	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareWeixinFriend() {
		NeoLog.o(TAG, "shareWeixinFriend");
		AppContext api;
		api = (AppContext) mContext.getApplicationContext();
		// 检查微信是否安装
		boolean isWXInstalled = api.getWxApi().isWXAppInstalled();
		// 检查微信版本是否支持分享朋友圈
		if (!isWXInstalled) {
			XToast.showToast(mContext.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
		} else if (api.getWxApi().getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION)// 553779201
		{
			// This branch is reached when WeChat is installed but its supported API is below
			// TIMELINE_SUPPORTED_VERSION; nothing is shared or logged to statistics.
			XToast.showToast(mContext.getResources().getString(R.string.weixin_version), Toast.LENGTH_SHORT);
			NeoLog.o(TAG, "weixin version is too low");
		} else {
			ShareManager.shareWexinMoments(mContext, mShareInfo, mCallback);

			HashMap<String, String> values = new HashMap<String, String>();
			values.put("share_WeixinFriend", mShareInfo.title);
			StatisticsEvent.statisticesOnEvent(mContext, "share", values);
		}

	}

	/**
	 * Shared by every ShareManager call. An error shows a failure toast, a cancel does nothing,
	 * and a success runs isShareReward before showing the success toast.
	 */
	private Share.IShareCallback mCallback = new Share.IShareCallback() {
		@Override
		public void onShareError() {
			XToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
		}

		@Override
		public void onShareCancel() {
		}

		@Override
		public void onShareSuccess() {
			isShareReward();
			XToast.showToast(R.string.share_success, Toast.LENGTH_SHORT);
		}

	};

	/**
	 * 接收微信分享成功的广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			NeoLog.o(TAG, "onReceive:" + action);

			// isShareReward is skipped while no dialog has set mShareInfo yet, but the success
			// toast still shows.
			if ("weixin_share_success".equals(action)) {
				if (mShareInfo != null) {
					isShareReward();
				}
				XToast.showToast("微信分享成功", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 是否中奖接口，有奖励地址时跳转领取页面
	 */
	private void isShareReward() {
		// The statistics event is sent before the request, whatever the server later answers.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("new_share_reward", "new_share_reward");
		StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "share_reward_success", values);
		// Sends the product id, URL, platform, URL again and image URL from mShareInfo. Start,
		// progress and error are ignored, so a failed request shows nothing to the user.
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
			public void onComplete(Object data, String requestCode) {
				mIsJumpShareGift = (JumpShareGift) data;
				// The reply must be a JumpShareGift; only a non-empty URL opens
				// NewRookieBagActivity, which receives that URL as "load_url".
				if (!TextUtils.isEmpty(mIsJumpShareGift.getUrl())) {
					Intent intent = new Intent(mContext, NewRookieBagActivity.class);
					intent.putExtra("load_url", mIsJumpShareGift.getUrl());
					mContext.startActivity(intent);
				}
			}

		}, mShareInfo.getProductId(), mShareInfo.getUrl(), mShareInfo.getSharePlatform(), mShareInfo.getUrl(),
				mShareInfo.getImageUrl());
	}
}
