/*
 * Binds notice messages to list rows using two layouts: one for items with an image id and one for
 * items without. Each row is live while its end time is in the future. A live row opens its app
 * link in WebActivity when it has a link. A live row without a link opens a screen chosen by its
 * sub type, or shows a toast when no screen fits. A row whose end time has passed shows the
 * expired marker and ignores taps.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.MyCowBeansActivity;
import cn.dradaria.nubiashop.ui.account.MyVochersActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.view.XToast;

import java.util.List;

public class MessageNoticeAdapter extends BaseMessageAdapter<MessageItem> {
	/**
	 * View-type ids must stay in the range 0 to getViewTypeCount() - 1, as ListView expects.
	 */
	private final int TYPE1 = 0;
	private final int TYPE2 = 1;

	public MessageNoticeAdapter(Context context, List<MessageItem> list) {
		super(context, list);
	}

	@Override
	public int getViewTypeCount() {
		// Reporting two types makes ListView recycle rows only within their own layout, so the tag
		// cast in getView matches the holder class.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A non-empty image id chooses the image layout; an empty or null one chooses the
		// text-only layout.
		if (!TextUtils.isEmpty(getItem(position).getImageId())) {
			return TYPE1;
		} else {
			return TYPE2;
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final MessageItem info = getItem(position);
		final int type = getItemViewType(position);
		// Only the holder for this row's type is set; the other stays null and is never read.
		NoticeImgHolder imgholder = null;
		NoticeNoImgHolder noImgholder = null;

		if (convertView == null) {
			switch (type) {
			case TYPE1:
				imgholder = new NoticeImgHolder();
				convertView = getInflater().inflate(
						R.layout.message_notice_img, null);

				imgholder.noticeItem = (LinearLayout) convertView
						.findViewById(R.id.message_notice_item);
				imgholder.noticeTime = (TextView) convertView
						.findViewById(R.id.message_notice_time);
				imgholder.noticeStatus = (TextView) convertView
						.findViewById(R.id.message_notice_status);
				imgholder.noticeImg = (ImageView) convertView
						.findViewById(R.id.message_notice_img);
				imgholder.noticeTitle = (TextView) convertView
						.findViewById(R.id.message_notice_title);
				imgholder.noticeExpired = (ImageView) convertView
						.findViewById(R.id.message_notice_expired);
				convertView.setTag(imgholder);
				break;

			case TYPE2:
				noImgholder = new NoticeNoImgHolder();
				convertView = getInflater().inflate(
						R.layout.message_notice_no_img, null);

				noImgholder.noticeItem = (LinearLayout) convertView
						.findViewById(R.id.message_notice_item);
				noImgholder.noticeTime = (TextView) convertView
						.findViewById(R.id.message_notice_time);
				noImgholder.noticeTitle = (TextView) convertView
						.findViewById(R.id.message_notice_title);
				noImgholder.noticeDetail = (TextView) convertView
						.findViewById(R.id.message_notice_detail);
				noImgholder.noticeExpired = (ImageView) convertView
						.findViewById(R.id.message_notice_expired);
				convertView.setTag(noImgholder);
				break;

			default:
				break;
			}

		} else {
			switch (type) {
			case TYPE1:
				imgholder = (NoticeImgHolder) convertView.getTag();
				break;

			case TYPE2:
				noImgholder = (NoticeNoImgHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}

		long nowTime = System.currentTimeMillis();
		// True while now is before the end time. Seconds are converted to milliseconds in long
		// arithmetic, so large end times cannot overflow int.
		boolean isOverdue = (nowTime < (((long) info.getEndTime()) * 1000L));

		switch (type) {
		case TYPE1:
			imgholder.noticeTime.setText(CommonUtils.makeDisplayDate(info
					.getBeginTime()));
			imgholder.noticeStatus.setText(info.getTitle());
			imgholder.noticeTitle.setText(info.getContent());
			NeoImageLoader.getInstance().displayImage(info.getImageId(),
					imgholder.noticeImg,
					CommonUtils.getDefaultPhotoDisplayOptions(AppContext
							.getAppContext()), null);

			// Three cases: a live row with a link, a live row without a link, and an expired row.
			// Each sets both visibility and listener, so recycled rows are reset.
			if (!TextUtils.isEmpty(info.getAppLink()) && isOverdue) {
				imgholder.noticeExpired.setVisibility(View.GONE);
				imgholder.noticeItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("load_url", info.getAppLink());
						mContext.startActivity(intent);
					}
				});
			} else if (TextUtils.isEmpty(info.getAppLink()) && isOverdue) {
				imgholder.noticeExpired.setVisibility(View.GONE);
				imgholder.noticeItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// messageStartActivity is called twice here; the first result only serves
						// as the null check.
						if (null != messageStartActivity(info.getSubType())) {
							mContext.startActivity(messageStartActivity(info
									.getSubType()));
						} else {

							// A sub type with no mapped screen shows a short centered toast
							// instead of starting anything.
							XToast.showCenterToast("此功能需新版本才能使用，请更新到最新版！",
									Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					}
				});
			} else {
				imgholder.noticeExpired.setVisibility(View.VISIBLE);
				imgholder.noticeItem.setOnClickListener(null);
			}
			break;

		case TYPE2:
			noImgholder.noticeTime.setText(CommonUtils.makeDisplayDate(info
					.getBeginTime()));
			// In this layout the title goes in the title view and the content in the detail view,
			// unlike the image layout, which uses the status view for the title.
			noImgholder.noticeTitle.setText(info.getTitle());
			noImgholder.noticeDetail.setText(info.getContent());

			// Same three-way choice as the image layout.
			if (!TextUtils.isEmpty(info.getAppLink()) && isOverdue) {
				noImgholder.noticeExpired.setVisibility(View.GONE);
				noImgholder.noticeItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("load_url", info.getAppLink());
						mContext.startActivity(intent);
					}
				});
			} else if (TextUtils.isEmpty(info.getAppLink()) && isOverdue) {
				noImgholder.noticeExpired.setVisibility(View.GONE);
				noImgholder.noticeItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != messageStartActivity(info.getSubType())) {
							mContext.startActivity(messageStartActivity(info
									.getSubType()));
						} else {
							XToast.showCenterToast("此功能需新版本才能使用，请更新到最新版！",
									Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					}
				});

			} else {
				noImgholder.noticeExpired.setVisibility(View.VISIBLE);
				noImgholder.noticeItem.setOnClickListener(null);
			}
			break;
		default:
			break;
		}

		return convertView;
	}
	
	// Maps a message sub type to the screen it opens, or null if unsupported
	private Intent messageStartActivity(int messageType) {
		Intent intent=null;
		switch (messageType) {
		case 5:
			intent = new Intent(AppContext.getAppContext(),
					CartActivity.class);
			return intent;
		case 2:
			intent = new Intent(AppContext.getAppContext(),
					MyVochersActivity.class);
			return intent;
		case 3:
			intent = new Intent(AppContext.getAppContext(),
					MyCowBeansActivity.class);
			return intent;
		case 6:
		case 7:
			intent = new Intent(AppContext.getAppContext(),
					MyCouponActivity.class);
			return intent;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Holder for the image layout, including its status line and picture.
	 */
	static class NoticeImgHolder {
		LinearLayout noticeItem;
		TextView noticeTime;
		TextView noticeStatus;
		ImageView noticeImg;
		TextView noticeTitle;
		ImageView noticeExpired;
	}

	/**
	 * Holder for the text-only layout, which uses a detail line in place of the status line and
	 * image.
	 */
	static class NoticeNoImgHolder {
		LinearLayout noticeItem;
		TextView noticeTime;
		TextView noticeTitle;
		TextView noticeDetail;
		ImageView noticeExpired;
	}
}
