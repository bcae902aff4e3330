/*
 * Shows a coupon list with multi-selection and a field for binding a new coupon by code. Tapping a
 * row flips its radio button and updates the selectedSns set. The change is then reported through
 * CouponSelectionListener: a copy of the set when it changes, or the removed serial number when
 * the last selection is cleared. Binding goes through BrowseService with the account token. Its
 * callback, like the order callback, posts a Handler message, so toasts and the loading view
 * update on the thread that created the fragment.
 */
package cn.dradaria.nubiashop;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UseCouponFragment extends Fragment implements OnClickListener {

	/**
	 * Receives selection changes from row taps. When a removal leaves the set empty,
	 * onLastCouponRemoved is sent instead of onCouponSelectionChanged.
	 */
	static public interface CouponSelectionListener {
		void onCouponSelectionChanged(ArrayList<String> selectedSns);
		void onLastCouponRemoved(String couponSn);
	}

	/**
	 * Null-checked before each call, so taps still update selectedSns when no listener is set.
	 */
	private CouponSelectionListener selectionListener;

	private int type;
	private String productIds;

	/**
	 * Both keys fall back to 0 and "" when absent, but getArguments must return a Bundle or this
	 * throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		type = args.getInt("type", 0);
		productIds = args.getString("productIds", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.usecoupon_layout, null);
		couponListView = (ListView) root.findViewById(R.id.couponlist);
		couponInput = (EditText) root.findViewById(R.id.coupon_input);
		couponButton = (Button) root.findViewById(R.id.btn_coupon);
		couponButton.setOnClickListener(this);

		loadingView = (LoadingView) root.findViewById(R.id.loading);

		adapter = new CouponFragmentAdapter(getLayoutInflater(null));
		couponListView.setAdapter(adapter);
		setLoadingVisible(true);
		return root;
	}

	private void setLoadingVisible(boolean b) {
	}

	private LoadingView loadingView;

	private void showLoading() {
		loadingView.showLoading();
	}

	private void hideLoading() {
		loadingView.hideLoading();
	}

	private EditText couponInput;

	private CouponFragmentAdapter adapter;
	/**
	 * Rows are drawn from this list. Selection lives separately in selectedSns, keyed by serial
	 * number, so it does not depend on which view shows a row.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

	private ListView couponListView;

	private Button couponButton;
	/**
	 * A set, so adding an already selected serial number returns false and fires no callback.
	 */
	private HashSet<String> selectedSns=new HashSet<String>();

	@Override
	public void onClick(View v) {
		String coupon = couponInput.getText().toString();
		if (!TextUtils.isEmpty(coupon)) {
			showLoading();
			// The reply arrives through couponCallback as message 2 or 3, and that message hides
			// the loading view shown here.
			BrowseService.INSTANCE.bindCoupon(couponCallback, coupon,
					Account.INSTANCE.getTokenId());
		} else {
			XToast.showToast("优惠券序号不能为空", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Codes: 2 is a successful bind, 3 is a failed bind, and 1 is an order-amount error. Codes 3
	 * and 1 share the same toast branch, and every code first hides the loading view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 2:// 绑定成功

				couponInput.setText("");
				XToast.showToast(R.string.bind_suc, Toast.LENGTH_SHORT);
				setLoadingVisible(false);
				HashMap<String, String> eventMap1 = new HashMap<String, String>();
				eventMap1.put("use_coupon", "bind_coupon");
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_coupon",
						eventMap1);
				break;

			case 3://绑定失败
			case 1:// 回调失败
				String errorMessage = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMessage)) {
					XToast.showToast(errorMessage, Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes queued messages so handleMessage cannot touch the views after the fragment is
		// destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private final ICreateOrderCallback orderCallback = new ICreateOrderCallback() {

		@Override
		public void onSubmitSuccess(OrderResult result) {
		}

		@Override
		public void onError(CreateOrderOperationType operation, String msg,
				int errCode) {
			// An empty message posts nothing, so in that case the loading view is not hidden by
			// this path.
			if (!TextUtils.isEmpty(msg)) {
				Message message = handler.obtainMessage(1);
				message.obj = msg;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onPriceShowChange() {
		}

		@Override
		public void onCheckoutSuccess() {
		}

	};

	private class CouponRadioHolder {
		public RadioButton checkBox;
		public TextView nameView;
		/**
		 * checkBox also carries the row's serial number as its tag, and the row's click listener
		 * reads it from there.
		 */
		public TextView illustrateView; 
		public TextView priceView;
	}

	private ICouponCallback couponCallback = new ICouponCallback() {

		@Override
		public void onComplete(Object data, String handlerError) {
			// The bind result data is not passed on. Success only clears the input, shows a toast
			// and records the statistics event.
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onError(AppException e, String handlerError) {
			// Falls back to the bind_error string when the exception has no description, so code 3
			// always carries text.
			String description = e.getDescription();
			if (TextUtils.isEmpty(description)) {
				Resources resource = AppContext.getAppContext().getResources();
				description = resource.getString(R.string.bind_error);
			}
			// An empty description is replaced by the generic bind error text.
			Message message = handler.obtainMessage(3);
			message.obj = description;
			handler.sendMessage(message);
		}

	};

	/**
	 * Each row has a radio button whose checked state is taken from selectedSns on every bind.
	 */
	private class CouponFragmentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private CouponFragmentAdapter(LayoutInflater mInflater) {
			this.inflater = mInflater;
		}

		@Override
		public int getCount() {
			return coupons != null ? coupons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return coupons != null ? coupons.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (coupons != null && position < coupons.size()) ? Long
					.valueOf(coupons.get(position).getId()) : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CouponRadioHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.use_coupon_item, null);
				holder = new CouponRadioHolder();
				holder.checkBox = (RadioButton) convertView
						.findViewById(R.id.select);
				// Attached once per inflated view, capturing its holder. It reads the serial
				// number from the radio button's tag, which getView rewrites on each bind, so a
				// recycled row acts on the coupon it currently shows.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the state first and then reads the new value: checked adds the
						// serial number and unchecked removes it.
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
						boolean changed=false;
						boolean checked = holder.checkBox.isChecked();
						String sn = (String) holder.checkBox.getTag();
						if(checked){
							changed = selectedSns.add(sn);
						}else{
							changed = selectedSns.remove(sn);
							// With {A} selected, unchecking A empties the set. Only
							// onLastCouponRemoved("A") fires, and the return skips the change
							// callback.
							if(changed&&selectedSns.size()==0){
								if(selectionListener!=null){
									selectionListener.onLastCouponRemoved(sn);
								}
								return;
							}
						}
						if(changed){
							if(selectionListener!=null){
								// Passes a copy, so the listener cannot alter selectedSns. The
								// order follows HashSet iteration, not the order of taps.
								selectionListener.onCouponSelectionChanged(new ArrayList<String>
									(selectedSns));
							}
						}
					}
				});
				holder.nameView = (TextView) convertView
						.findViewById(R.id.coupon_name);
				holder.illustrateView = (TextView) convertView
						.findViewById(R.id.coupon_illustrate);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.price_info);

				convertView.setTag(holder);
			} else {
				holder = (CouponRadioHolder) convertView.getTag();
			}
			if (coupons != null && coupons.size() >= 1) {

				// The checked state comes only from selectedSns, so a row scrolled away and back
				// shows the same selection.
				boolean isSelect = selectedSns.contains(coupons.get(position).getCouponSn());
				holder.checkBox.setChecked(isSelect);
				holder.checkBox.setTag(coupons.get(position).getCouponSn());

				Resources resource = AppContext.getAppContext().getResources();
				String defaultName = String.format(
						resource.getString(R.string.coupon_number), coupons
								.get(position).getCouponDisplayName(), coupons
								.get(position).getCouponSn());
				if (!TextUtils.isEmpty(coupons.get(position)
						.getCouponDisplayName())) {
					String nameString = coupons.get(position)
							.getCouponDisplayName()
							+ ":"
							+ coupons.get(position).getCouponSn();
					holder.nameView.setText(nameString);
				} else {
					holder.nameView.setText(defaultName);
				}

				Coupon coupon = coupons.get(position);
				// Type "1" uses the use_coupon_this_time and price strings and highlights the
				// value plus one preceding character. Type "2" uses the discount strings and
				// highlights only the value, since caret is 0.
				if(coupon.getCouponType().equals("1")){
					String illustrateString1 = String.format(AppContext.getAppContext()
							.getResources()
							.getString(R.string.use_coupon_this_time),coupon.getCouponValue());
					holder.illustrateView.setText(highlightText(
							illustrateString1, coupon.getCouponValue(), 1));
					illustrateString1 = String.format(AppContext.getAppContext()
							.getResources()
							.getString(R.string.price),coupon.getCouponValue());
					holder.priceView.setText(illustrateString1);
				}else if(coupon.getCouponType().equals("2")){
					String illustrateString1 = String.format(AppContext.getAppContext()
							.getResources()
							.getString(R.string.use_coupon_discount),coupon.getCouponValue());
					holder.illustrateView.setText(highlightText(
							illustrateString1, coupon.getCouponValue(), 0));
					illustrateString1 = String.format(AppContext.getAppContext()
							.getResources()
							.getString(R.string.discount),coupon.getCouponValue());
					holder.priceView.setText(illustrateString1);
				}
				
				
			}

			return convertView;
		}

		/**
		 * Applies the red style from caret characters before the first match of underline to the
		 * end of that match. For "20% off" with underline "20" and caret 0, the span covers
		 * indices 0 to 2, which is "20".
		 */
		private SpannableStringBuilder highlightText(String str,
				String underline, int caret) {
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
					AppContext.getAppContext(),
					R.style.TextSize12RedTransparent87);
			Logger.log("str,underline:" + str + "," + underline + ","
					+ str.indexOf(underline));
			style.setSpan(textAppearanceSpan,
					str.indexOf(underline) - caret, str.indexOf(underline)
							+ underline.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return style;
		}
	}
}
