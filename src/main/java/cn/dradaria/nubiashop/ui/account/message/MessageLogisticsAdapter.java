/*
 * Binds logistics messages to list rows. It shows the date, the message title in the status view,
 * the content in the title view, an order number with a fixed prefix and an image. A row with a
 * non-empty message flag opens LookLogisticsActivity, passing that flag as "order_sn". Rows
 * without a flag get no click listener.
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
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.List;

public class MessageLogisticsAdapter extends BaseMessageAdapter<MessageItem> {

	public MessageLogisticsAdapter(Context context, List<MessageItem> list) {
		super(context, list);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageItem info = getItem(position);
		LogisticsHolder holder;
		// Rows are inflated once and their child views are cached in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			holder = new LogisticsHolder();
			convertView = getInflater().inflate(R.layout.message_logistics,
					null);
			holder.logisticsItem = (LinearLayout) convertView
					.findViewById(R.id.message_logistics_item);
			holder.logisticsTime = (TextView) convertView
					.findViewById(R.id.message_logistics_time);
			holder.logisticsStatus = (TextView) convertView
					.findViewById(R.id.message_logistics_status);
			holder.logisticsImg = (ImageView) convertView
					.findViewById(R.id.message_logistics_img);
			holder.logisticsTitle = (TextView) convertView
					.findViewById(R.id.message_logistics_title);
			holder.logisticsOrderId = (TextView) convertView
					.findViewById(R.id.message_logistics_order_id);
			convertView.setTag(holder);
		} else {
			holder = (LogisticsHolder) convertView.getTag();
		}
		holder.logisticsTime.setText(CommonUtils
				.makeDisplayDate(info.getBeginTime()));
		holder.logisticsStatus.setText(info.getTitle());
		holder.logisticsTitle.setText(info.getContent());
		// The order number shown is the message flag, which is also the value passed to the
		// logistics screen on click.
		holder.logisticsOrderId.setText("订单号:"+info.getMessageFlag());
		NeoImageLoader.getInstance().displayImage(info.getImageId(),
				holder.logisticsImg,
				CommonUtils.getDefaultPhotoDisplayOptions(AppContext
						.getAppContext()), null);

		// The listener is cleared in the else branch, so a recycled row does not keep the previous
		// item's click target.
		if (!TextUtils.isEmpty(info.getMessageFlag())) {
			holder.logisticsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent is built from the application context but started from the
					// adapter's context.
					Intent intent = new Intent(AppContext.getAppContext(),
							LookLogisticsActivity.class);
					intent.putExtra("order_sn", info.getMessageFlag());
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.logisticsItem.setOnClickListener(null);
		}

		return convertView;
	}
	
	/**
	 * Caches the six child views of a logistics row.
	 */
	static class LogisticsHolder {
		LinearLayout logisticsItem;
		TextView logisticsTime;
		TextView logisticsStatus;
		TextView logisticsTitle;
		ImageView logisticsImg;
		TextView logisticsOrderId;
	}
}
