/*
 * Shows the user's notification messages, first from the local MessageStore cache and then
 * refreshed from the server through AddressService.fetchMessages for the current account. The
 * fetch callback replaces the shared messages list in place, saves it back to the cache and posts
 * message 1 or 2 to a local handler. The handler refreshes MessageAdapter and chooses between the
 * list, an empty notice and a failure view. Tapping a row opens a web page or an activity
 * depending on the message type.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.b.AddressService;
import cn.dradaria.nubiashop.b.ResultCallback;
import cn.dradaria.nubiashop.f.ApiError;
import cn.dradaria.nubiashop.f.MessageStore;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.MessageItem;
import cn.dradaria.nubiashop.view.LoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_layout);
		setTitle(getText(R.string.message_noti));
		ListView lv = (ListView) findViewById(R.id.message_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		messages = MessageStore.load();
		// messages is made non-null here, which getView and the callback's clear call rely on.
		if (messages == null) {
			messages = new ArrayList<MessageItem>();
		}
		adapter = new MessageAdapter(this);
		lv.setAdapter(adapter);

		// The loading view is shown only when the cache had nothing, so cached messages stay
		// visible during the fetch.
		if (adapter.getCount() <= 0) {
			loadingView.showLoading();
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					adapter.notifyDataSetChanged();
					if (adapter.getCount() <= 0) {
						loadingView.showErrorWithIcon(R.string.message_empty);
					} else {
						loadingView.hideLoading();
					}
				} else if (msg.what == 2) {
					if (adapter.getCount() <= 0) {
						loadingView.showFailedView();
					} else {
						loadingView.hideLoading();
					}
				}
			}
		};

		ResultCallback callback = new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object, String response) {
				// A null result keeps the current list and cache but still sends message 1, so an
				// empty list then shows message_empty.
				if (object != null) {
					// clear and addAll keep the same list object that the adapter reads, so
					// notifyDataSetChanged is enough to show the new data.
					messages.clear();
					messages.addAll((List<MessageItem>) object);
					MessageStore.save(messages);
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(ApiError error, String response) {
				handler.sendEmptyMessage(2);
			}
		};
		AddressService.INSTANCE.fetchMessages(callback, AccountManager.INSTANCE.getAccountId());
	}

	List<MessageItem> messages;
	MessageAdapter adapter;
	LoadingView loadingView;

	/**
	 * Reads the activity's messages field directly rather than holding its own copy.
	 */
	final class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MessageAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages == null ? null : messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.message_list_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.message_list_layout);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentView.setText(messages.get(position).getContent());
			// getTime is in seconds, so it is multiplied by 1000 for Date; for example, 90 becomes
			// 90000 ms. Only the day is shown, in the device's default time zone.
			holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L * messages.get(position).getTime())));
			// The listener is replaced on each bind, so a recycled row always acts on the message
			// at its current position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				Intent intent = null;
				
				@Override
				public void onClick(View v) {
					int type = messages.get(position).getType();
					switch (type) {
					// Type 2 treats target as a URL for WebActivity and type 3 as an activity
					// class name inside this app's package; other types do nothing on tap.
					case 2:
						intent = new Intent(MessageActivity.this, WebActivity.class);
						intent.putExtra("load_url", messages.get(position).getTarget());
						startActivity(intent);
						break;
					case 3:
						intent = new Intent();
						intent.setClassName(AppContext.getAppContext(), messages.get(position).getTarget());
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's child views in the row's tag, so getView looks them up only when inflating
	 * a new row.
	 */
	private final class ViewHolder {
		RelativeLayout itemLayout;
		TextView contentView;
		TextView timeView;
	}
}
