/*
 * Lists the account's Vochers items page by page in a pull-up list and shows their total and a
 * help link. loadVochers asks ApiController for page pageIndex of pageSize items. Its callback
 * posts message 1 with the Vochers result, or message 3 on error, to VochersHandler, which calls
 * showVochers or verifySignature on the activity. showVochers appends each page to items, which
 * VochersAdapter renders, and stores the response's link for the help button. A pull-up raises
 * pageIndex before loading, and a failed load lowers it again.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.VocherItem;
import cn.dradaria.nubiashop.model.Vochers;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyVochersActivity extends BaseFragmentActivity {

	/**
	 * Created without a looper in onCreate, so it binds to the UI thread's looper and all view
	 * changes from the request callback run there; the activity is reached only weakly.
	 */
	private static class VochersHandler extends Handler {

		private WeakReference<MyVochersActivity> activityRef;

		public VochersHandler(MyVochersActivity activity) {
			activityRef = new WeakReference<MyVochersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			MyVochersActivity activity = activityRef.get();
			switch (msg.what) {
				case 1://get vochers list, show to ui
					if (msg.obj != null) {
						activity.showVochers((Vochers) msg.obj);
					}
					break;
				case 2:// open link
					if (msg.obj != null) {
						activity.openLink((String) msg.obj);
					}
					break;
				case 3:// request failed
					activity.verifySignature();
					break;
			}
		}

	}

	private VochersHandler handler;
	private RelativeLayout vochersLayout;
	private PullToRefreshListView listView;
	private TextView numberText;
	private ImageView helpButton;
	private LoadingView loadingView;
	private VochersAdapter adapter;
	/**
	 * Pages are numbered from 1, and pageIndex is the page most recently requested.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * Only grows, by appending each page in showVochers; initViews clears it before the first
	 * load.
	 */
	private List<VocherItem> items = new ArrayList<VocherItem>();
	/**
	 * Starts empty, so the help button does nothing until a response supplies an http or https
	 * link.
	 */
	private String link = "";

	/**
	 * Handles a failed request by undoing the pull-up's increment, so the same page is requested
	 * next time. For example, a failure on page 3 leaves pageIndex at 2 and the next pull asks for
	 * 3 again; page 1 is never lowered.
	 */
	private void verifySignature() {
		if (pageIndex > 1) {
			pageIndex--;
		}
		// Shows the failure view and ends any pull-up spinner so the list can be pulled again.
		loadingView.showFailedView();
		listView.onRefreshComplete();
	}

	private void showVochers(Vochers vochers) {
		loadingView.hideLoading();
		// A null item list adds nothing, but the count and link below are still updated.
		if (vochers.getVocherItemList() != null) {
			items.addAll(vochers.getVocherItemList());
		}
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
			int size = vochers.getVocherItemList() == null ? 0 : vochers.getVocherItemList().size();
			// The no-more-data toast appears only while listView.isRefreshing() holds and the page is empty.
			if (size == 0) {
				XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
			}
		}

		// The total comes from each response, not from the size of items.
		String str = String.format(getResources().getString(R.string.vochers_number), vochers.getTotal());
		numberText.setText(str);

		link = vochers.getLink();

		// Emptiness is judged on all pages gathered so far, so an empty later page keeps the list
		// visible.
		if (items.isEmpty()) {
			vochersLayout.setVisibility(View.GONE);
			loadingView.showErrorWithIcon(R.string.vochers_nodata);
		} else {
			vochersLayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	private void openLink(String link) {
		// Only absolute http or https links open, in PrivacyStatementActivity under the extra
		// "url"; any other value, including null, is ignored.
		if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
			Intent intent = new Intent(this, PrivacyStatementActivity.class);
			intent.putExtra("url", link);
			startActivity(intent);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vochers_layout);
		setTitle(R.string.vochers_title);
		initViews();
		// initViews must run first: it creates the handler and loadingView that loadVochers uses.
		loadVochers();
	}

	private void initViews() {
		handler = new VochersHandler(this);
		vochersLayout = (RelativeLayout) findViewById(R.id.vochers_layout);
		listView = (PullToRefreshListView) findViewById(R.id.vochers_list);
		// Only pulling from the end is enabled, so pull-down does nothing and each pull loads the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		numberText = (TextView) findViewById(R.id.number);
		// Shows a count of 0.0 until the first response arrives.
		String str = String.format(getResources().getString(R.string.vochers_number), 0.0);
		numberText.setText(str);
		helpButton = (ImageView) findViewById(R.id.vochers_help);
		loadingView = (LoadingView) findViewById(R.id.loading);
		items.clear();
		adapter = new VochersAdapter();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network the pull closes at once and pageIndex stays unchanged, so no
				// page is skipped.
				if (!NetworkUtils.isNetworkAvailable(MyVochersActivity.this)) {
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
					refreshView.onRefreshComplete();
				} else {
					pageIndex++;
					loadVochers();
				}
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same link rule as openLink to the link from the latest response.
				if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
					Intent intent = new Intent(MyVochersActivity.this, PrivacyStatementActivity.class);
					intent.putExtra("url", link);
					startActivity(intent);
				}
			}
		});
	}

	private void loadVochers() {
		// Runs on every load, pull-ups included, until showVochers or verifySignature replaces it.
		loadingView.showLoading();
		RequestCallback callback = new RequestCallback() {
			@Override
			public void onError(AppException exception, String type) {
				Logger.debug("", "" + exception.getMessage());
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onComplete(Object data, String type) {
				Logger.debug("", "" + type);
				// The cast throws ClassCastException inside the callback if data is not a Vochers;
				// null data passes through, and the handler then skips it.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = (Vochers) data;
				handler.sendMessage(message);
			}
		};
		ApiController.getInstance().getVochers(callback, pageSize, pageIndex);
	}


	/**
	 * Keeps a row's three text views in the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class ItemViewHolder {
		private TextView noteView;
		private TextView incomeView;
		private TextView timeView;

		public ItemViewHolder(TextView noteView, TextView incomeView, TextView timeView) {
			this.noteView = noteView;
			this.incomeView = incomeView;
			this.timeView = timeView;
		}

		public TextView getNoteView() {
			return this.noteView;
		}

		public TextView getIncomeView() {
			return this.incomeView;
		}

		public TextView getTimeView() {
			return this.timeView;
		}
	}


	private class VochersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, which is why hasStableIds returns false.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				// A row is inflated and its holder stored only when there is no recycled view to
				// reuse.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vocher_detail_item, null);
				TextView noteView = (TextView) convertView.findViewById(R.id.vocher_note);
				TextView incomeView = (TextView) convertView.findViewById(R.id.vocher_income);
				TextView timeView = (TextView) convertView.findViewById(R.id.vocher_time);
				holder = new ItemViewHolder(noteView, incomeView, timeView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			VocherItem item = (VocherItem) getItem(position);
			holder.getNoteView().setText(item.getNote());
			String incomeText = String.format(getResources().getString(R.string.vocher_income), item.getIncome());
			holder.getIncomeView().setText(incomeText);
			// The income time must be a decimal long string, or Long.parseLong throws
			// NumberFormatException; NetworkUtils.formatTime turns the parsed value into the text
			// that is shown.
			String incomeTimeText = String.format(getResources().getString(R.string.vocher_incometime), NetworkUtils.formatTime(Long.parseLong(item.getIncomeTime())));
			holder.getTimeView().setText(incomeTimeText);
			return convertView;
		}
	}
}
