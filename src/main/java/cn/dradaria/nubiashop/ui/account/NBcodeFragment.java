/*
 * Shows one type of NB code, chosen by the "type" argument, in a list that loads more when pulled
 * up, and opens a code's operation URL when a usable code is tapped. Requests go to BrowseService
 * through couponCallback, whose results are posted to NBcodeHandler on the main looper and handed
 * to onCodesLoaded or showLoadFailed. The host must be a MyNbCodeActivity: onCreateView registers
 * updateCallback with it, onDestroyView removes it, and an update reloads the codes. pageOffset
 * grows by pageSize on each pull-up, falls back after an empty page, and returns to 0 in onResume,
 * which also empties the list.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NBcodeFragment extends Fragment {

	/**
	 * Stores the type in the arguments, where onCreateView reads it back with 0 as the default.
	 */
	public static Fragment newInstance(int type) {
		Fragment fragment = new NBcodeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	private PullToRefreshListView listView;
	/**
	 * Created in initViews; a non-refreshing load replaces it with a new list rather than changing
	 * it in place.
	 */
	private ArrayList<NBCode> codes;
	private NBcodeAdapter adapter;
	private LoadingView loadingView;

	private Context context;
	private NBcodeHandler handler;

	private int couponType;
	private int pageSize = 10;
	/**
	 * Offset of the first row in the latest request: 0, then 10, 20 and so on with the page size
	 * of 10.
	 */
	private int pageOffset = 0;

	/**
	 * Invoked through MyNbCodeActivity; shows the loading view and reloads at the current
	 * pageOffset.
	 */
	private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {

		@Override
		public void onUpdate() {
			loadingView.showLoading();
			loadCodes();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// handler and context are set here, before onCreateView casts context to MyNbCodeActivity
		// and starts the first load.
		handler = new NBcodeHandler(getActivity().getMainLooper(), this);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nbcodefragment_layout, container, false);
		initViews(view, inflater);
		((MyNbCodeActivity) context).addCouponCallback(updateCallback);
		// Read before loadCodes, since the request sends couponType.
		couponType = getArguments().getInt("type", 0);
		loadingView.showLoading();
		loadCodes();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MyNbCodeActivity) context).removeCouponCallback(updateCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (codes != null) {
			codes.clear();
			adapter.notifyDataSetChanged();
		}
		// Each resume starts again from the first page, and the result replaces the list from row
		// 0. Because the load in onCreateView also uses offset 0, the second of the two results on
		// first display overwrites the first instead of being added to it.
		pageOffset = 0;
		loadCodes();
	}

	/**
	 * Sends couponType as a string, with pageSize, pageOffset and the account's token id; the
	 * reply arrives through couponCallback.
	 */
	private void loadCodes() {
		BrowseService.INSTANCE.getNBcode(couponCallback,
				String.valueOf(couponType),
				pageSize, pageOffset, Account.INSTANCE.getTokenId());
	}

	private void initViews(View view, LayoutInflater inflater) {
		if (codes == null) {
			codes = new ArrayList<NBCode>();
		}
		listView = (PullToRefreshListView) view.findViewById(R.id.nbcodelist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network the spinner closes and pageOffset stays the same, so the next
				// pull asks for the same page.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
					refreshView.onRefreshComplete();
				} else {
					// For example, 0 becomes 10, which requests rows 10 to 19.
					pageOffset += pageSize;
					loadCodes();
				}
			}
		});
		adapter = new NBcodeAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBCode code = (NBCode) parent.getItemAtPosition(position);
				// Taps on null, used or expired codes are ignored; a usable code opens WebActivity
				// with its operation URL under "load_url", but only when that URL is not empty.
				if (code == null || code.getCanUse().equals("0") || code.getExpired() != 0) {
					return;
				}
				if (!TextUtils.isEmpty(code.getOpurl())) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("load_url", code.getOpurl());
					startActivity(intent);
				}
			}
		});
		loadingView = (LoadingView) view.findViewById(R.id.loading);
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry sends the same request at the current offset.
				loadCodes();
			}
		});
	}

	private void showLoadFailed() {
		// Also ends the pull-up spinner so the list can be pulled again.
		loadingView.showErrorMessage(context.getString(R.string.load_fail));
		listView.onRefreshComplete();
	}

	private void onCodesLoaded(ArrayList<NBCode> dataSets) {
		// An empty page while listView.isRefreshing() holds rolls the offset back one page, never below
		// 0: 20 becomes 10, and 10 becomes 0.
		if (listView.isRefreshing() && (dataSets == null || dataSets.size() < 1)) {
			XToast.showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
			listView.onRefreshComplete();
			if (pageOffset >= pageSize) {
				pageOffset -= pageSize;
			}
			return;
		}
		// While listView.isRefreshing() holds, pages are appended; otherwise the returned list replaces
		// the rows from pageOffset on. An empty result keeps the codes already shown.
		if (dataSets != null && dataSets.size() > 0) {
			if (listView.isRefreshing()) {
				codes.addAll(dataSets);
			} else {
				// For example, with 25 rows shown and pageOffset 10, rows 0 to 9 are kept and the
				// 10 returned rows follow them, giving 20.
				ArrayList<NBCode> kept = new ArrayList<NBCode>(
						codes.subList(0, Math.min(pageOffset, codes.size())));
				kept.addAll(dataSets);
				codes = kept;
			}
		}
		// An empty list shows the no-code message with its icon; otherwise the loading view is
		// hidden.
		if (codes != null && codes.size() > 0) {
			loadingView.hideLoading();
		} else {
			loadingView.showErrorWithIcon(R.string.no_nbcode);
		}
		adapter.notifyDataSetChanged();
	}

	private class NBcodeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private NBcodeAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return codes != null ? codes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return codes != null ? codes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NBcodeViewHolder holder;
			// Views are inflated and the holder stored only for a new row; recycled rows take the
			// holder from their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nbcode_fragment_item, null);
				holder = new NBcodeViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.pname_txt);
				holder.snText = (TextView) convertView.findViewById(R.id.psn_txt);
				holder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
				holder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired);
				holder.useText = (TextView) convertView.findViewById(R.id.use_nbcode);
				convertView.setTag(holder);
			} else {
				holder = (NBcodeViewHolder) convertView.getTag();
			}
			if (codes == null || codes.size() < 1) {
				return null;
			}

			NBCode code = codes.get(position);
			if (code == null) {
				return null;
			}

			holder.nameText.setText(code.getPriorityName());
			holder.snText.setText(code.getPrioritySn());
			String expireDateStr = String.format(
					context.getResources().getString(R.string.valid_time),
					NetworkUtils.formatDate(Long.parseLong(code.getEndTime())));
			holder.dateText.setText(expireDateStr);
			// Both branches set every color and the icon's visibility, because a recycled row may
			// still carry the other state.
			if (code.getExpired() != 0) {
				holder.dateText.setTextColor(ResourceUtils.getColor(context, R.color.color_red_light_transparent_26));
				holder.snText.setTextColor(ResourceUtils.getColor(context, R.color.color_red_light_transparent_26));
				holder.nameText
						.setTextColor(ResourceUtils.getColor(context, R.color.color_black_transparent_26));
				holder.expiredIcon.setVisibility(View.VISIBLE);
			} else {
				holder.dateText.setTextColor(ResourceUtils.getColor(context, R.color.color_black_transparent_54));
				holder.snText.setTextColor(ResourceUtils.getColor(context, R.color.ark_color_red_light));
				holder.nameText
						.setTextColor(ResourceUtils.getColor(context, R.color.color_black_87));
				holder.expiredIcon.setVisibility(View.GONE);
			}

			// A canUse of "0" shows the gray used label. Otherwise an expired code hides the
			// label, "1" on a live code shows the red use label, and any other value hides it.
			if (code.getCanUse() != null) {
				if (code.getCanUse().equals("0")) {
					holder.useText.setVisibility(View.VISIBLE);
					holder.useText.setTextColor(getResources().getColor(R.color.ark_color_gray));
					holder.useText.setText(R.string.used_netflow);
				} else {
					if (code.getExpired() != 0) {
						holder.useText.setVisibility(View.GONE);
					} else {
						if (code.getCanUse().equals("1")) {
							holder.useText.setVisibility(View.VISIBLE);
							holder.useText.setTextColor(getResources().getColor(R.color.color_red_80));
							holder.useText.setText(R.string.use_netflow);
						} else {
							holder.useText.setVisibility(View.GONE);
						}
					}

				}
			}
			return convertView;
		}

		private class NBcodeViewHolder {
			public TextView nameText;
			public TextView snText;
			public TextView dateText;
			public ImageView expiredIcon;
			public TextView useText;
		}
	}

	/**
	 * Holds the fragment weakly. After every message, listView.onRefreshComplete() runs whenever listView.isRefreshing()
	 * holds.
	 */
	private static class NBcodeHandler extends Handler {
		WeakReference<NBcodeFragment> fragmentRef;

		public NBcodeHandler(Looper looper, NBcodeFragment fragment) {
			super(looper);
			fragmentRef = new WeakReference<NBcodeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NBcodeFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case 0:// load codes complete
					try {
						// If obj is not an ArrayList, the cast throws and the error is logged
						// rather than reaching the looper, and the same holds for any exception
						// from onCodesLoaded.
						ArrayList<NBCode> msgs = (ArrayList<NBCode>) msg.obj;
						fragment.onCodesLoaded(msgs);
					} catch (Exception e) {
						Log.e("NBcode", e.toString());
					}
					break;

				case 1:// load codes error
					// The error description carried in obj is not used; showLoadFailed shows the
					// generic load-failed text.
					fragment.showLoadFailed();
					break;
			}
			if (fragment.listView.isRefreshing()) {
				fragment.listView.onRefreshComplete();
			}
		}

	}


	private ICouponCallback couponCallback = new ICouponCallback() {
		@Override
		public void onComplete(Object data, String tag) {
			// Success and error are both matched on the tag "get_nbcode"; results with other tags
			// are ignored.
			if (tag.equals("get_nbcode")) {
				Message message = handler.obtainMessage(0);
				message.obj = data;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onError(AppException exception, String tag) {
			if (tag.equals("get_nbcode")) {
				Message message = handler.obtainMessage(1);
				message.obj = exception.getDescription();
				handler.sendMessage(message);
			}
		}
	};
}
