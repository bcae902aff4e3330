/*
 * Fills each row of the activity-message list with a date, title and image, and decides whether
 * the row can be tapped. A row opens its app link in WebActivity only while the link is non-empty
 * and the end time has not passed. Otherwise the row shows the expired marker and ignores taps.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.List;

public class MessageActiveAdapter extends BaseMessageAdapter<MessageItem> {

	public MessageActiveAdapter(Context context,
			List<MessageItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageItem info = getItem(position);
		// Standard view-holder reuse: the child views are looked up once per inflated row and kept
		// in the view's tag.
		ActiveHolder holder;
		
		if (convertView == null) {
			holder = new ActiveHolder();
			convertView = getInflater().inflate(R.layout.message_active, null);
			holder.activeItem = (LinearLayout) convertView.findViewById(R.id.message_active_item);
			holder.activeTime = (TextView) convertView.findViewById(R.id.message_active_time);
			holder.activeTitle = (TextView) convertView.findViewById(R.id.message_active_title);
			holder.activeImg = (ImageView) convertView.findViewById(R.id.message_active_img);
			holder.activeExpired=(ImageView)convertView.findViewById(R.id.message_active_expired);
			convertView.setTag(holder);
		} else {
			holder = (ActiveHolder) convertView.getTag();
		}
		holder.activeTime.setText(CommonUtils.makeDisplayDate(
				info.getBeginTime()));
		holder.activeTitle.setText(info.getTitle());

		NeoImageLoader.getInstance().displayImage(
				info.getImageId(), holder.activeImg,
				CommonUtils
						.getDefaultPhotoDisplayOptions(AppContext
								.getAppContext()), null);
		
		long nowTime = System.currentTimeMillis();
		// True while the current time is before the end time. getEndTime is in seconds and is
		// scaled to milliseconds. Casting to long first keeps the product from overflowing; for
		// example, an end time of 2,000,000,000 seconds gives 2,000,000,000,000 ms, which is well
		// past the int limit.
		boolean isOverdue = (nowTime < (((long) info.getEndTime()) * 1000L));
		if (!TextUtils.isEmpty(info.getAppLink()) && isOverdue) {
			// Both the marker visibility and the listener are set on every call, because a
			// recycled row may still hold the previous item's state.
			holder.activeExpired.setVisibility(View.GONE);
			holder.activeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WebActivity.class);
					intent.putExtra("load_url", info.getAppLink());
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.activeExpired.setVisibility(View.VISIBLE);
			holder.activeItem.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so a recycled row needs no new findViewById calls.
	 */
	static class ActiveHolder {
		LinearLayout activeItem;
		TextView activeTime;
		ImageView activeImg;
		TextView activeTitle;
		ImageView activeExpired;
	}

}
