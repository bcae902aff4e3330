/*
 * Forwards browse requests (flash sales, new-user offers, addresses, cart, categories, cow beans,
 * orders, search, coupons, logistics, messages and phone specs) to the ApiController singleton.
 * Some methods pass the caller's RequestCallback through unchanged. Others wrap a typed callback
 * interface in a private adapter, created per request, that turns onComplete/onError into that
 * interface's calls. The enum holds no fields, so calls share no state and need no order. The
 * three cow-bean methods check their login argument first and report "not logged in" without
 * making any request.
 */
package cn.dradaria.nubiashop.controler;

import android.text.TextUtils;

import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.model.IAddressCallback.AddressOperationType;
import cn.dradaria.nubiashop.model.ICartCallBack;
import cn.dradaria.nubiashop.model.ICategoryCallback;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.ISpecCallback;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.List;

/**
 * 内容浏览类服务的接口抽象
 */
public enum BrowseService {

	/**
	 * The only enum constant, so every caller reaches these methods through
	 * BrowseService.INSTANCE.
	 */
	INSTANCE;
	
	/**
	 * 异步获取秒杀抢购
	 */
	public void getNetChoicenessList(RequestCallback requestCallback){
		ApiController.getInstance().getChoicenessList(requestCallback);
	}
	
	/**
	 * 异步获取新用户专享
	 */
	public void getNetNewUesr(RequestCallback requestCallback){
		ApiController.getInstance().getNewUser(requestCallback);
	}

	/**
	 * 异步获取用户收货地址
	 * 
	 * @param addressCallback
	 *            返回结果处理
	 * @param authToken
	 *            用户登陆授权令牌
	 */
	public void getAddressList(IAddressCallback addressCallback,
			String authToken) {
		// Tagging the adapter with GET_ADDRESS_LIST makes its onComplete cast the result to
		// List<Address> and call onAddressListCallback.
		ApiController.getInstance().getAddressList(
				new AddressCallbackAdapter(addressCallback,
						AddressOperationType.GET_ADDRESS_LIST), authToken);
	}
	
	/**
	 * 异步获取购物车信息
	 */ 
	public void getCartInfo(final ICartCallBack callback, String authToken) {
		// Adapts the untyped RequestCallback to ICartCallBack for this one request.
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onError(AppException e,  String operationType) {
				// The operation-type string fills both of the first two arguments of
				// ICartCallBack.onError, and the exception goes last.
				callback.onError(operationType, operationType, e);
			}

			@Override
			public void onComplete(Object bean,  String resultsCode) {
				// The results code goes first and the bean second, the reverse of
				// RequestCallback's argument order.
				callback.onSuccess(resultsCode, bean);

			}
		};
		ApiController.getInstance().getCartInfo(requestCallback, authToken);
	}

	/**
	 * 异步获取分类列表
	 */
	public void getFirstCategory(final ICategoryCallback callback) {
		ApiController.getInstance().getFirstCategory(
				new CategoryCallbackAdapter(callback));
	}
	
	/**
	 * 根据错误码获取错误描述
	 */
	private static String getErrorDescription(int errorCode) {
		// The same fixed message is returned for any errorCode, so every cow-bean failure shows
		// the user one text.
		String description = "积分操作异常";
		
		return description;
	}

	/**
	 * 异步获取牛豆数量
	 *
	 * @param callback
	 *            返回结果处理
	 * @param authToken
	 *            用户登陆授权令牌
	 */
	public void getCowBeansCount(ICowBeansCallback callback, String authToken) {
		// TextUtils.isEmpty is true for null or "", so a missing token reports GET_COUNT with a
		// not-logged-in message and returns before any request is made.
		if (TextUtils.isEmpty(authToken)) {
			callback.onGetError(ICowBeansCallback.CowBeansOperationType.GET_COUNT,
					"您没有登陆");
			return;
		}
		ApiController.getInstance().getCowBeansCount(
				new CowBeansCallbackAdapter(callback,
						ICowBeansCallback.CowBeansOperationType.GET_COUNT), authToken);
	}

	/**
	 * 异步获取牛豆列表
	 *
	 * @param callback
	 *            返回结果处理
	 * @param userId
	 *            参数
	 */
	public void getCowBeansList(ICowBeansCallback callback, int page, int rows,
								String type, String userId) {
		// Here the login check is on userId rather than a token. The error is tagged
		// GET_BEANSLIST.
		if (TextUtils.isEmpty(userId)) {
			callback.onGetError(ICowBeansCallback.CowBeansOperationType.GET_BEANSLIST,
					"您没有登陆");
			return;
		}
		// The argument order changes on the way through: this method takes page, rows, type, but
		// ApiController receives type, page, rows, then userId.
		ApiController.getInstance().getCowBeansList(
				new CowBeansCallbackAdapter(callback,
						ICowBeansCallback.CowBeansOperationType.GET_BEANSLIST), type, page, rows,
				userId);
	}

	/**
	 * 普通预约商品
	 * @param requestCallback
	 * @param page
	 * @param rows
	 * @param userId
	 */
	public void getNormalReservationList(RequestCallback requestCallback, int page, int rows,
										 String userId){
		ApiController.getInstance().getNormalReservationList(requestCallback, page, rows, userId);
	}

	/**
	 * 获取分享奖励地址
	 * @param memberSharePrizeCallback
	 */
	public void getMemberSharePrize(RequestCallback memberSharePrizeCallback){
		ApiController.getInstance().getMemberSharePrize(memberSharePrizeCallback);
	}

	/**
	 * 定金预售
	 * @param requestCallback
	 * @param page
	 * @param rows
	 * @param userId
	 */
	public void getDepositeReservationList(RequestCallback requestCallback, int page, int rows,
										   String userId){
		ApiController.getInstance().getDepositeReservationList(requestCallback, page, rows, userId);
	}

	/**
	 * 异步获取牛豆使用说明
	 *
	 * @param callback
	 *            返回结果处理
	 * @param authToken
	 *            用户登陆授权令牌
	 */
	public void getCowBeanInstructions(ICowBeansCallback callback, String authToken) {
		// Same empty-token guard as getCowBeansCount, tagged GET_INSTRUCTIONS so the caller can
		// tell which request failed.
		if (TextUtils.isEmpty(authToken)) {
			callback.onGetError(ICowBeansCallback.CowBeansOperationType.GET_INSTRUCTIONS,
					"您没有登陆");
			return;
		}
		ApiController.getInstance().getCowBeanInstructions(
				new CowBeansCallbackAdapter(callback,
						ICowBeansCallback.CowBeansOperationType.GET_INSTRUCTIONS), authToken);
	}
	/**
	 * 待付款商品数量和待收货商品数量
	 * @param orderCallback
	 * @param authToken
	 *
	 */
	public void drawOrderInfo(IOrderCallback orderCallback, String authToken){
		// The order methods below all wrap the caller in a fresh OrderCallbackAdapter, which
		// passes results through and ignores a null callback.
		ApiController.getInstance().drawOrderInfo(new OrderCallbackAdapter(orderCallback), authToken);
	}

	public void getOrderList(IOrderCallback orderCallback, int page, int rows, String authToken){
		ApiController.getInstance().getOrderList(new OrderCallbackAdapter(orderCallback), page, rows, authToken);
	}

	public void getOrderInfo(IOrderCallback orderCallback, String OrderId,  String authToken){
		ApiController.getInstance().getOrderInfo(new OrderCallbackAdapter(orderCallback), OrderId, authToken);
	}

	/**
	 * 定金预售付款
	 * @param orderCallback
	 * @param type
	 * @param code
	 * @param authToken
	 * @param amount
	 */
	public void getEarnestOrder(IOrderCallback orderCallback, String type, String code, String authToken, String amount){
		ApiController.getInstance().getEarnestOrder(new OrderCallbackAdapter(orderCallback), type, code, authToken, amount);
	}

	public void applyRefunds(IOrderCallback orderCallback, String refundsCode,  String OrderId){
		ApiController.getInstance().applyRefunds(new OrderCallbackAdapter(orderCallback), refundsCode, OrderId);
	}

	/**
	 * 订单列表根据订单状态划分
	 */
	public void getOrderStatusByState(IOrderCallback orderCallback, String authToken, int page, int rows, String flag){
		ApiController.getInstance().getOrderStatusByState(new OrderCallbackAdapter(orderCallback), authToken, page, rows, flag);
	}
	
	/**
	 * Picks the success method from the result code string s, not from the stored operationType.
	 * The stored operationType is only used when reporting errors.
	 */
	private class CowBeansCallbackAdapter implements RequestCallback {
		private ICowBeansCallback callback;

		private ICowBeansCallback.CowBeansOperationType operationType;

		private CowBeansCallbackAdapter(ICowBeansCallback callback,
				ICowBeansCallback.CowBeansOperationType operationType) {
			this.callback = callback;
			this.operationType = operationType;
		}

		@Override
		public void onComplete(Object o, String s) {
			// With a null callback a success is silently dropped.
			if (callback != null) {

				// Example: s = "get_beans" casts o to BeanCount and calls onBeansCount.
				// "get_beans_type" gives CowBeans and "get_beans_dection" gives a String. Any
				// other code produces no callback, and an object that does not match its code
				// throws ClassCastException.
				if ("get_beans".equals((String)s)) {
					callback.onBeansCount((BeanCount)o);
				} else if ("get_beans_type".equals((String)s)) {
					callback.onBeansList((CowBeans) o);
				} else if("get_beans_dection".equals((String)s)){
					callback.onBeansInstructions((String) o);
				}
			}
		}

		@Override
		public void onError(AppException e,  String operationType) {

			// Reports the operation type fixed when the adapter was built, ignoring the
			// operationType string passed in. The text comes from getErrorDescription.
			callback.onGetError(this.operationType,
					getErrorDescription(e.getCode()));
		}
	}

	/***************************************************************************************/
	/************************** -----用户地址回调方法----- **********************************/
	/***************************************************************************************/

	/**
	 * RequestCallback 适配器
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class AddressCallbackAdapter implements RequestCallback {
		// Receives the result; set once in the constructor.
		private IAddressCallback callback;

		// Fixed per request; it alone decides which cast and callback onComplete uses.
		private AddressOperationType operationType;

		private AddressCallbackAdapter(IAddressCallback callback,
				AddressOperationType operationType) {
			this.callback = callback;
			this.operationType = operationType;
		}

		@Override
		public void onComplete(Object o,  String s) {
			// The result code s is ignored here. Operation types other than these two produce no
			// success callback.
			if (operationType == AddressOperationType.GET_ADDRESS_LIST) {
				callback.onAddressListCallback((List<Address>) o);
			} else if (operationType == AddressOperationType.GET_ADDRESS_INFO) {
				callback.onAddressInfoCallback((Address) o);
			}
		}

		@Override
		public void onError(AppException e,  String operationType) {

			// The user-facing text comes from Address.getErrorDescription, using both the error
			// code and the operation type this adapter was built with.
			callback.onError(this.operationType,
					Address.getErrorDescription(e.getCode(), this.operationType));
		}

	}

	/***************************************************************************************/
	/************************** -----商品分类列表回调方法----- ********************************/
	/***************************************************************************************/
	/**
	 * RequestCallback 适配器
	 */
	private class CategoryCallbackAdapter implements RequestCallback {

		/**
		 * Both RequestCallback methods are forwarded to this object with their arguments
		 * unchanged.
		 */
		private ICategoryCallback callback;

		public CategoryCallbackAdapter(ICategoryCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object o,  String s) {
			callback.onComplete(o, s);
		}

		@Override
		public void onError(AppException e,  String operationType) {

			callback.onError(e, operationType);
		}

	}
	/***************************************************************************************/
	/**************************-----订单回调----- ********************************/
	/***************************************************************************************/
	/**
	 * 订单回调 适配器
	 */
	private class OrderCallbackAdapter implements RequestCallback {
		/**
		 * Receives order results; a null value turns both callbacks into no-ops.
		 */
		private IOrderCallback callback;

		public OrderCallbackAdapter(IOrderCallback callback) {
			this.callback = callback;
		}
		@Override
		public void onComplete(Object o,  String s) {
			if(callback!=null){
				callback.onComplete(o, s);
			}
		}

		@Override
		public void onError(AppException e,  String operationType) {
			if(callback!=null){
				callback.onError(e, operationType);
			}
		}
	}

	
	/**
	 * 分页获取热门搜索关键字
	 */
	public void getHotSearchTopics(RequestCallback requestCallback){
		ApiController.getInstance().getHotSearchTopics(requestCallback);
	}
	
	/**
	 * 商品实时搜索
	 */
	public void realTimeSearch(RequestCallback requestCallback, String keyword){
		// Differs from the two-argument searchDetialList only in the first numeric argument: 10
		// here against 0 there.
		ApiController.getInstance().searchDetialList(requestCallback, keyword, 10, 0, 0);
	}
	
	public void searchDetialList(RequestCallback requestCallback,String keyword){
		ApiController.getInstance().searchDetialList(requestCallback,keyword,0, 0, 0);
	}
	/**
	 * 商品搜索
	 */
	public void searchDetialList(RequestCallback requestCallback,String keyword,int page,int rows, int promotion,long catId,
			int brandId,String attrStr,int priceMin,int priceMax){
		// All ten filter arguments are passed through in the same order as this method's
		// parameters.
		ApiController.getInstance().searchDetialList(requestCallback,keyword,page,rows,promotion,catId,brandId,attrStr,priceMin,priceMax);
	}

	/****************************************************************************/
	/************************ 优惠券回调方法 ************************/
	/****************************************************************************/
	/**
	 * RequestCallback 适配器
	 */
	private class CouponCallbackAdapter implements RequestCallback {

		/**
		 * Like OrderCallbackAdapter, a null callback makes both results no-ops.
		 */
		private ICouponCallback callback;

		public CouponCallbackAdapter(ICouponCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onComplete(Object o,  String s) {
			if(callback!=null){
				callback.onComplete(o, s);
			}
		}

		@Override
		public void onError(AppException e,  String operationType) {
			if(callback!=null){
				callback.onError(e, operationType);
			}
		}

	}

	/**
	 * 领取优惠券，查询限时领取优惠券列表
	 */
	public void getCoupon(ICouponCallback callback,  int page, int rows, int notExpire) {
		// This and the other coupon methods below each build a new CouponCallbackAdapter, so every
		// request reports to its own callback.
		ApiController.getInstance().getCoupon(new CouponCallbackAdapter(callback),
				page, rows, notExpire);
	}

	/**
	 * 点击检索查询当前用户所拥有的优惠券
	 */
	public void getNetflow(ICouponCallback callback, String key,  int page, int rows, String recyle_type) {
		ApiController.getInstance().getNetflow(new CouponCallbackAdapter(callback), key,
				page, rows, recyle_type);
	}

	/**
	 * 判断用户是否有牛码
	 */
	public void getNBcode(ICouponCallback callback, String key, int page, int rows,
                          String recyle_type) {
		ApiController.getInstance().getNBcode(new CouponCallbackAdapter(callback), key,
				page, rows, recyle_type);
	}

	/**
	 * 绑定牛码
	 */
	public void bindNBcode(ICouponCallback callback, String code) {
		ApiController.getInstance().bindNBcode(new CouponCallbackAdapter(callback), code);
	}

	/**
	 * 绑定补充优惠券
	 */
	public void bindCoupon(ICouponCallback callback,  String key, String recycle_sn) {
		ApiController.getInstance().bindCoupon(new CouponCallbackAdapter(callback), key,
				recycle_sn);
	}

	/**
	 物流追踪信息
	 */
	public void getOrderTrackingInfo(RequestCallback trackingCallback, String OrderId, String authToken){
		// The caller's callback is handed to ApiController directly, so it receives the raw result
		// object and code.
		ApiController.getInstance().getOrderTrackingInfo(trackingCallback, OrderId, authToken);
	}

	/**
	 * 获取快递公司信息
	 * @param logisticsCallback
	 * @param code
	 */
	public void getOrderLogisticsInfo(RequestCallback logisticsCallback, String code){
		ApiController.getInstance().getOrderLogisticsInfo(logisticsCallback, code);
	}
	/**
	 * 当前用户的订单，页面顶部消息通知
	 * @param requestCallback
	 * @param authToken
	 */
	public void listSystemMsg(RequestCallback requestCallback, String authToken, int page, int rows){
		ApiController.getInstance().listSystemMsg(requestCallback, authToken, page, rows);
	}

	/**
	 * * 获取手机参数配置
	 * 
	 */
	private class SpecCallbackAdapter implements RequestCallback{

		/**
		 * Both RequestCallback methods are forwarded to this callback with their arguments
		 * unchanged.
		 */
		private ISpecCallback callback;

		public SpecCallbackAdapter(ISpecCallback callback){
			this.callback = callback;
		}
		@Override
		public void onError(AppException e,  String operationType) {
			callback.onError(e,  operationType);
		}
		@Override
		public void onComplete(Object o,  String s) {
			 callback.onComplete(o,  s);
			
		}
		
	}
    /**
     * 获取手机配置
     */
	public void getPhoneSpec(ISpecCallback callback, String cat_id){
		// Both spec requests wrap the caller in a SpecCallbackAdapter, so ISpecCallback sees the
		// same object and code that ApiController delivers.
		ApiController.getInstance().getPhoneSpec(new SpecCallbackAdapter(callback), cat_id);
	}

	/**
	 * 获取手机指定配置
     */
	public void getAccessSpec(ISpecCallback callback, String accessName, String goods_id){
		ApiController.getInstance().getAccessSpec(new SpecCallbackAdapter(callback), accessName, goods_id);
	}

	/**
	 * 获取消息通知列表
	 *
	 * @param getMessageCallback
	 * @param page
	 * @param rows
     * @param type
     */
	public void getMessage(RequestCallback getMessageCallback, int page, int rows, int type){
		// Page, rows and type pass through unchanged to ApiController.getMessage.
		ApiController.getInstance().getMessage(getMessageCallback, page, rows, type);
	}


}
