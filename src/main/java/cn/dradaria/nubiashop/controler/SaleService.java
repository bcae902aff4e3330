/*
 * Runs the order flow of checkout, amount recalculation and submit against a single
 * OrderDataManager held by the enum singleton, so all callers share it. checkoutOut stores the
 * returned CheckoutOrder in the manager. changeOrderAmount copies recalculated amounts into the
 * manager's param and the result's price display, but only once a checkout result exists.
 * commitOrder builds its request from fields read out of the manager's param, so those must be set
 * before it is called. clearDate swaps in an empty manager.
 */
package cn.dradaria.nubiashop.controler;

import android.text.TextUtils;

import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.ICreateOrderCallback.CreateOrderOperationType;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;

/**
 * 销售类服务接口抽象
 */
public enum SaleService {

	INSTANCE;
	private static final String TAG = "SaleService";
	/**
	 * Written by the adapter's success handling, read by commitOrder, and replaced by clearDate.
	 */
	private OrderDataManager mDataManager = new OrderDataManager(); // 订单数据管理


	/**
	 * After clearDate, a reference fetched earlier no longer points at the manager the service
	 * uses.
	 */
	public OrderDataManager getDataManager() {
		return mDataManager;
	}

	/***************************************************************************************/
	/**************************----- 拆分订单相关回调 -------------***********************************/
	/***************************************************************************************/
	private class CreateOrderCallbackAdapter implements RequestCallback {
		private ICreateOrderCallback callback;

		private CreateOrderOperationType operationType;

		private CreateOrderCallbackAdapter(ICreateOrderCallback callback, CreateOrderOperationType operationType) {
			this.callback = callback;
			this.operationType = operationType;
		}

		@Override
		public void onComplete(Object o, String s) {
			// The result is stored before onCheckoutSuccess fires, so the callback can already
			// read it from the manager.
			if (operationType == CreateOrderOperationType.CHECKOUT_ORDER) {
				mDataManager.setResult((CheckoutOrder) o);
				if (callback != null) {
					callback.onCheckoutSuccess();
				}
			} else if (operationType == CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
				CheckoutOrder.OrderAmount orderAmount = (CheckoutOrder.OrderAmount) o;
				// Without a prior checkout result or a non-null amount object, nothing is copied,
				// yet onPriceShowChange below still fires.
				if(mDataManager!=null && mDataManager.getResult()!=null && orderAmount!=null) {
					mDataManager.getParam().setUserCredit(orderAmount.getMaxCanUseCreditNum());//根据实际配置积分所抵现多少钱
					mDataManager.getParam().setCreditAmount(orderAmount.getCreditAmount());
					mDataManager.getParam().setVoucher(orderAmount.getRecyleAmount());
					mDataManager.getParam().setCouponAmount(orderAmount.getCouponAmount());
					mDataManager.getParam().setOrderAmount(orderAmount.getOrderAmount());   //订单应付总额
					// Keeps the displayed total in step with the recalculated amounts just written
					// to the param.
					mDataManager.getResult().getApkInfo().getApkOrderAmountInfo().setPriceShow(orderAmount.getPriceShow());//根据计算后的总额重新设置购买总额priceshow
				}
				if (callback != null) {
					callback.onPriceShowChange();
				}
			} else if (operationType == CreateOrderOperationType.SUBMIT_ORDER) {
				if (callback != null) {
					callback.onSubmitSuccess((OrderResult) o);
				}
			}
		}

		@Override
		public void onError(AppException e, String operationType) {
			// A null exception reports nothing to the callback.
			if (e != null) {
				int code = e.getCode();
				String description = e.getDescription();
				Logger.d(TAG, "onError->Code:" + code + " Description:" + description);
				if (callback != null) {
					// The server's description wins. Only when it is null does a fixed
					// per-operation message stand in.
					if (description == null) {
						description = describeError(this.operationType);
					}
					callback.onError(this.operationType, description, code);
				}
			}
		}

		/**
		 * Maps each operation type to its fallback message; any other type gets the generic server
		 * error text.
		 */
		private String describeError(CreateOrderOperationType operationType) {

			if (operationType == CreateOrderOperationType.SUBMIT_ORDER) {
				return "提交订单异常,请稍后重试!";
			} else if (operationType == CreateOrderOperationType.CHECKOUT_ORDER) {
				return "获取结算信息异常";
			} else if (operationType == CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
				return "确认优惠券异常";
			} else {
				return "服务器异常";
			}
		}
	}

	public void changeOrderAmount(ICreateOrderCallback callback, String recycleSn, String isUseCredit, String isNew,
			String recicleYpe, String code){
		// The adapter's CHANGE_ORDER_AMOUNT branch writes the response into the shared manager
		// before notifying the caller.
		ApiController.getInstance().changeOrderAmount(
				new CreateOrderCallbackAdapter(callback, CreateOrderOperationType.CHANGE_ORDER_AMOUNT), recycleSn,
				isUseCredit, isNew, recicleYpe, code);
	}
	/**
	 * 提交购买单，订单参数取自订单数据管理
	 */
	public void commitOrder(ICreateOrderCallback callback, int orderFlag, int orderType, String platform, String key,
			String channelSign) {
		// A null or empty key reports SUBMIT_ORDER with code -1 and sends no request.
		if (TextUtils.isEmpty(key)) {
			callback.onError(CreateOrderOperationType.SUBMIT_ORDER, "您未登录", -1);
			return;
		}
		// Every value sent below comes from the shared manager's param, not from the arguments.
		// Anything unset there is sent as it stands.
		String orderSign = mDataManager.getParam().getOrderSign();// 拆分订单号
		int addressId = mDataManager.getParam().getShippingAddress(); // 用户收获地址id
		String payment = mDataManager.getParam().getPayment();// 支付方式
		String shippingTime = mDataManager.getParam().getShippingTime();// 配送方式

		// 发票信息
		String isInvoice = "" + mDataManager.getParam().getReceiptCode();// 是否开发票
		String invoiceCode = mDataManager.getParam().getReceiptType();// 开票类型-个人/企业
		String invoiceTitle = mDataManager.getParam().getReceiptTitle();// 发票抬头
		String invoiceTaxNumber = mDataManager.getParam().getTaxNumber();// 纳税人识别号
		String couponSn = mDataManager.getParam().getCouponSn();// NBCODE编号
		// Of the arguments, only orderFlag, orderType, platform and channelSign come from the
		// caller; the rest are fixed or read from the manager.
		ApiController.getInstance().submitOrder(
				new CreateOrderCallbackAdapter(callback, CreateOrderOperationType.SUBMIT_ORDER), 1, orderSign,
				addressId, payment, shippingTime, isInvoice, invoiceCode, invoiceTitle, invoiceTaxNumber, orderFlag,
				orderType, platform, couponSn, channelSign);
	}

	/**
	 * 获取结算信息实现
	 */
	public void checkoutOut(ICreateOrderCallback callback, int num, String content, String key) {
		// Same guard as commitOrder, tagged CHECKOUT_ORDER. The key is only checked here and is
		// not forwarded to ApiController.
		if (TextUtils.isEmpty(key)) {
			callback.onError(CreateOrderOperationType.CHECKOUT_ORDER, "您未登录", -1);
			return;
		}
		ApiController.getInstance().checkoutOut(new CreateOrderCallbackAdapter(callback, CreateOrderOperationType.CHECKOUT_ORDER),
				num, content);
	}

	/**
	 * Static and independent of the shared manager; the caller's callback receives the raw result.
	 */
	public static void addMerchandiseToCart(RequestCallback callback, String goodId, String authToken) {

		ApiController.getInstance().addMerchandiseToCart(callback, goodId, authToken);
	}

	public void clearDate(){
		// Discards the stored checkout result and params, so a new checkout starts from an empty
		// manager.
		mDataManager = null;
		mDataManager = new OrderDataManager();
	}
}
