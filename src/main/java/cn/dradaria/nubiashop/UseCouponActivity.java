/*
 * Lets the user pick coupons for the order held by SaleService's data manager, and bind a new
 * coupon by code. The applied coupon serial numbers start from the comma-joined string in the
 * order parameters. Tapping a row builds a pending list from them and sends it to
 * changeOrderAmount. Only when the price-change callback arrives does the handler commit pending
 * to applied and write the joined string back. Binding goes through ApiController, and its result
 * replaces the shown list. Every network callback becomes a Handler message, so views are updated
 * on the thread that created the activity.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder.CouponsInfo;
import cn.dradaria.nubiashop.model.CreateOrderParam;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UseCouponActivity extends BaseFragmentActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_coupon);
		setContentView(R.layout.usecoupon_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Seeds appliedCouponSns from the order parameters: "A1,B2" becomes [A1, B2]. toggleCoupon
		// builds every pending selection on top of this list.
		if (!TextUtils.isEmpty(SaleService.INSTANCE.getDataManager().getParam()
				.getCouponSn())) {
			appliedCouponSns.clear();
			String[] coupons = SaleService.INSTANCE.getDataManager().getParam()
					.getCouponSn().split(",");
			if (coupons != null) {
				for (int i = 0; i < coupons.length; i++) {
					appliedCouponSns.add(coupons[i]);
				}
			}
		}
		listView = (ListView) findViewById(R.id.couponlist);
		noCouponView = (TextView) findViewById(R.id.no_coupon);

		couponInput = (EditText) findViewById(R.id.coupon_input);
		couponButton = (Button) findViewById(R.id.btn_coupon);
		couponButton.setOnClickListener(this);

		loadingView = (LoadingView) findViewById(R.id.loading);
		adapter = new CouponListAdapter(inflater);

		listView.setAdapter(adapter);
		// Runs after the adapter is attached, because it fills the shared coupons list and then
		// notifies the adapter.
		verifySignature();
	}

	/**
	 * Nothing is loaded unless the result, its apk info and that info's receipt all exist; in that
	 * case neither the list nor the empty view is toggled. A null or empty coupon list shows the
	 * empty view instead.
	 */
	private void verifySignature() {
		OrderDataManager manager = SaleService.INSTANCE.getDataManager();
		if ((manager.getResult() == null)
				|| (manager.getResult().getApkInfo() == null)
				|| (manager.getResult().getApkInfo().getReceipt() == null)) {
			return;
		}
		List<CouponsInfo> couponsInfos = manager.getResult().getApkInfo()
				.getCoupons();
		if (couponsInfos == null || couponsInfos.size() <= 0) {
			// 无优惠券
			listView.setVisibility(View.GONE);
			noCouponView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noCouponView.setVisibility(View.GONE);
			coupons.clear();
			coupons.addAll(couponsInfos);
			adapter.notifyDataSetChanged();
		}
	}

	private LoadingView loadingView;

	private void showLoading() {
		loadingView.showLoading();
	}

	private void hideLoading() {
		loadingView.hideLoading();
	}

	private EditText couponInput;

	private CouponListAdapter adapter;

	/**
	 * The adapter's backing list. It is refilled in place with clear then addAll, so the adapter
	 * keeps the same reference.
	 */
	private List<CouponsInfo> coupons = new ArrayList<CouponsInfo>();
	private ListView listView;
	private TextView noCouponView;
	private LayoutInflater inflater;
	private Button couponButton;
	/**
	 * Mirrors the coupon string last accepted through a price change; message 0 is the only place
	 * it is replaced.
	 */
	private ArrayList<String> appliedCouponSns = new ArrayList<String>();
	/**
	 * Holds the candidate selection sent with the latest changeOrderAmount call. It is copied into
	 * appliedCouponSns only on a price-change reply.
	 */
	private ArrayList<String> pendingCouponSns = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		// The reply arrives through requestCallback as message 2 or 3, and that message hides the
		// loading view shown here.
		String coupon = couponInput.getText().toString();
		if (!TextUtils.isEmpty(coupon)) {
			showLoading();
			ApiController.getInstance().bindCoupon(requestCallback, 1, coupon);
		} else {
			XToast.showToast("优惠券序号不能为空", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Built on the activity's main thread, so handleMessage runs there. Codes: 0 is the order
	 * price recalculated after a toggle, 1 is an order-amount error, 2 is a successful bind
	 * carrying the new list, and 3 is a failed bind. Every code first hides the loading view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 1:
				XToast.showCenterToast((String) msg.obj, Gravity.CENTER,
						Toast.LENGTH_SHORT);

				break;

			case 2:
				coupons.clear();
				coupons.addAll((List<CouponsInfo>) msg.obj);
				// The new list is written back into the checkout result only when it is non-empty.
				// An empty reply leaves the stored list untouched but still clears the screen's
				// list.
				if (coupons != null && coupons.size() > 0
						&& SaleService.INSTANCE.getDataManager().getResult() != null
						&& SaleService.INSTANCE.getDataManager().getResult().getApkInfo() != null) {
					SaleService.INSTANCE.getDataManager().getResult()
							.getApkInfo().setCoupons(coupons);
				}
				couponInput.setText("");
				XToast.showToast(R.string.bind_suc, Toast.LENGTH_SHORT);
				listView.setVisibility(View.VISIBLE);
				noCouponView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				HashMap<String, String> eventMap1 = new HashMap<String, String>();
				eventMap1.put("use_coupon", "bind_coupon");
				StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_coupon",
						eventMap1);
				break;
			case 3:
				String errorMessage = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMessage)) {
					XToast.showCenterToast(errorMessage, Gravity.CENTER,
							Toast.LENGTH_SHORT);
				}
				break;
			case 0:// 调用优惠券成功

				// The pending selection becomes the applied one, and its joined form goes into the
				// order parameters, which getView reads to draw the check marks.
				appliedCouponSns.clear();
				appliedCouponSns.addAll(pendingCouponSns);
				String couponSn = joinCouponSns(appliedCouponSns);
				SaleService.INSTANCE.getDataManager().getParam()
						.setCouponSn(couponSn);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private RequestCallback requestCallback = new RequestCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Object data, String handlerError) {
			// Forwards the bind result unchanged; handler case 2 casts it to the full coupon list.
			Message message = handler.obtainMessage(2);
			message.obj = data;
			handler.sendMessage(message);
		}

		@Override
		public void onError(AppException e, String handlerError) {
			String description = e.getDescription();
			if (TextUtils.isEmpty(description)) {
				Resources resource = AppContext.getAppContext().getResources();
				description = resource.getString(R.string.bind_error);
			}
			// An empty description falls back to the bind error text.
			Message message = handler.obtainMessage(3);
			message.obj = description;
			handler.sendMessage(message);
		}

	};

	/**
	 * A row's check mark is derived from the order parameters' coupon string on each bind, not
	 * from view state. Tapping the row starts toggleCoupon.
	 */
	private class CouponListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private CouponListAdapter(LayoutInflater mInflater) {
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
			final CouponItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.use_coupon_item, null);
				holder = new CouponItemHolder();
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.select);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.coupon_name);
				holder.illustrateView = (TextView) convertView
						.findViewById(R.id.coupon_illustrate);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.price_info);

				convertView.setTag(holder);
			} else {
				holder = (CouponItemHolder) convertView.getTag();
			}
			if (coupons != null && coupons.size() >= 1) {
				// The listener is set again on every bind, so a recycled view toggles the coupon
				// at its current position.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleCoupon(position, holder);
					}
				});
				holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_normal));
				// Matching compares whole entries split from the joined SN string.
				if (Arrays.asList(SaleService.INSTANCE.getDataManager().getParam()
						.getCouponSn().split(","))
						.contains(coupons.get(position).getCouponSn())) {
					holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_select));
					// toggleCoupon later reads this model flag to choose between adding and
					// removing the serial number.
					coupons.get(position).setSelect(true);
				} else {
					holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_normal));
					coupons.get(position).setSelect(false);
				}

				Resources resource = AppContext.getAppContext().getResources();
				String defaultName = String.format(
						resource.getString(R.string.coupon_number), coupons
								.get(position).getCouponDisplayName(), coupons
								.get(position).getCouponSn());
				// Named coupons show "name:sn". Otherwise the coupon_number format string receives
				// the same two values.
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

				String couponString = AppContext.getAppContext()
						.getResources()
						.getString(R.string.use_coupon_this_time);
				float couponValue = coupons.get(position).getCouponValue();
				// Whole values drop the decimal part: 20.0 shows as "20", while 12.5 keeps "12.5".
				// The chosen text is also the substring that highlightText searches for.
				int intValue = (int) Math.floor(couponValue);

				if ((couponValue - intValue) > 0) {
					String illustrateString1 = String.format(couponString, ""
							+ couponValue);
					holder.illustrateView.setText(highlightText(
							illustrateString1, couponValue + "", 1));
					holder.priceView.setText(couponValue + "");
				} else {
					String illustrateString1 = String.format(couponString, ""
							+ intValue);
					holder.illustrateView.setText(highlightText(
							illustrateString1, intValue + "", 1));
					holder.priceView.setText(intValue + "");
				}
			}

			return convertView;
		}

		/**
		 * Styles the first match of underline plus caret characters before it. For "save 20 now"
		 * with underline "20" and caret 1, indexOf is 5, so the span covers indices 4 to 7, which
		 * is " 20".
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

		/**
		 * 以已应用的优惠券为基础切换该项的选中状态，并请求重新计算订单金额
		 */
		private void toggleCoupon(final int position, final CouponItemHolder holder) {
			// Because the list is rebuilt from appliedCouponSns, an earlier toggle that never
			// received a price-change reply is discarded.
			pendingCouponSns.clear();
			String couponSn = coupons.get(position).getCouponSn();
			boolean isSelect = coupons.get(position).isSelect();
			pendingCouponSns.addAll(appliedCouponSns);
			if (!isSelect) {
				pendingCouponSns.add(couponSn);
			} else {
				pendingCouponSns.remove(couponSn);
			}
			String couponSns = joinCouponSns(pendingCouponSns);
			applyCoupons(couponSns);
		}
	}

	/**
	 * 将ArrayList类型的优惠券转化为String。如果列表为空，返回空字符串
	 */
	private String joinCouponSns(ArrayList<String> appliedCouponSns) {
		StringBuilder sb = new StringBuilder("");
		if (appliedCouponSns != null && appliedCouponSns.size() > 0) {
			for (int i = 0; i < appliedCouponSns.size(); i++) {
				sb.append(appliedCouponSns.get(i));
				sb.append(",");
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
				return sb.toString();
			}
		}
		return "";
	}

	/**
	 * Recalculates the order amount with the candidate string while keeping the current beans and
	 * voucher choices, sent as "1" or "0". onPriceShowChange leads to the commit in message 0.
	 * onError shows the text through code 1 and leaves appliedCouponSns unchanged.
	 */
	private void applyCoupons(final String couponSns) {
		showLoading();
		CreateOrderParam param = SaleService.INSTANCE.getDataManager()
				.getParam();
		boolean isUseBeans = param.isUseBeans();
		boolean isUseVoucher = param.isUseVoucher();
		int beans = isUseBeans ? 1 : 0;
		int voucher = isUseVoucher ? 1 : 0;
		SaleService.INSTANCE.changeOrderAmount(orderCallback,
				param.getApkSign(), "1",
				couponSns, "" + beans, "" + voucher);
	}

	/**
	 * 调用优惠券回调接口
	 */
	private final ICreateOrderCallback orderCallback = new ICreateOrderCallback() {

		@Override
		public void onSubmitSuccess(OrderResult result) {
		}

		@Override
		public void onError(CreateOrderOperationType operation, String msg,
				int errCode) {
			Message message = handler.obtainMessage(1);
			message.obj = msg;
			handler.sendMessage(message);
		}

		@Override
		public void onPriceShowChange() {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onCheckoutSuccess() {
		}

	};

	private class CouponItemHolder {
		public ImageView selectIcon;
		public TextView nameView;
		public TextView illustrateView;
		public TextView priceView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so that no handler case touches views or the data manager after
		// the activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
