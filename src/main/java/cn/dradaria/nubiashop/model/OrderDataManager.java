/*
 * Keeps the checkout data for one order being placed and turns it into the request fields of a
 * CreateOrderParam. setResult stores the CheckoutOrder. initCreateOrderParam then copies defaults
 * from it into the single mParam (address, first payment, first shipping time, first receipt type,
 * amounts) and reports view events. The other methods let the UI read and change those fields.
 * setResult must run before initCreateOrderParam and hasPaymentCode, both of which read mResult.
 */
package cn.dradaria.nubiashop.model;

import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.CheckoutOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * CheckoutOrder 数据管理
 */
public class OrderDataManager {
	/**
	 * Only getResult and setResult lock on the manager; the other methods read this field without
	 * that lock.
	 */
	private CheckoutOrder mResult = null;
	private UseCouponResult mCouponResult = null;
	/**
	 * Created once and reused, so values written by initCreateOrderParam stay until a later setter
	 * or another init call overwrites them.
	 */
	private CreateOrderParam mParam = new CreateOrderParam();
    List<Production> productions = new ArrayList<Production>();

	/**
	 * Filled from R.array.shippingarray the first time any of four methods needs it; the code
	 * reads entries 0 to 2, so the array needs at least three entries.
	 */
	private String[] mShippingArray = null;
	
	//异步
	public synchronized CheckoutOrder getResult() {
		return mResult;
	}

	//异步
	public synchronized void setResult(CheckoutOrder result) {
		mResult = result;
	}

	public CreateOrderParam getParam() {
		return mParam;
	}

	public List<Production> getProductions() {
		return productions;
	}

	public void setProductions(List<Production> productions) {
		this.productions = productions;
	}

	/**
	 * Whole-number match against each number in the receipt-length string. If it were "15,18", a
	 * length of 18 would match. A null or empty string gives false.
	 */
	public boolean isTaxLengValid(int length) {
		if(TextUtils.isEmpty(mParam.getReceiptLength())) return false;
		// A leading separator gives an empty first token, and a negative length produces a minus
		// sign; neither can equal a digits-only token.
		for (String allowed : mParam.getReceiptLength().split("\\D+")) {
			if (allowed.equals(""+length)) return true;
		}
		return false;
	}
	
	/**
	 * Sorts higher getIsDefault values first: with lhs 1 and rhs 0, the result is -1, so lhs comes
	 * before rhs.
	 */
	private class AddressComparator implements Comparator<Address>{
		@Override
		public int compare(Address lhs, Address rhs) {
			return rhs.getIsDefault() - lhs.getIsDefault();
		}
	}
	
	public UseCouponResult getCouponResult() {
		return mCouponResult;
	}
	
	/**
	 * Returns false when no result is set, when payments are null or empty, or when amount info is
	 * missing; in the last two cases, fields already copied stay in mParam.
	 */
	public boolean initCreateOrderParam() {
		if (mResult == null) {
			return false;
		}
		
		if (mShippingArray == null) {
			mShippingArray = AppContext.getAppResources().getStringArray(
					R.array.shippingarray);
		}
		
		// Address fields are copied only when the checkout carries an address; otherwise they keep
		// whatever mParam held before.
		CheckoutOrder.CheckoutAddress address = mResult.getApkInfo().getApkMemberAddress();
		if (address != null) {
			// Region name and street address are joined with no separator between them.
			mParam.setAddressDetail(address.getRegionName()+address.getAddress());
			mParam.setAddressName(address.getConsignee());
			mParam.setAddressPhone(address.getMobile());
			mParam.setShippingAddress(address.getId());
		}

		// Each call resets the shipping time to the first array entry, discarding an earlier
		// choice.
		mParam.setShippingTime(mShippingArray[0]);
		
		List<CheckoutOrder.Payments> payments = mResult.getApkInfo().getPayments();
		if (payments!= null && payments.size() > 0) {
			// The first payment entry becomes the default, and hasPaymentCode later checks choices
			// against this same list.
			CheckoutOrder.Payments payment = payments.get(0);
			mParam.setPayment(payment.getCode());
		}else
			return false;
		mParam.setOrderSign(mResult.getApkInfo().getOrderSign());
		mParam.setApkSign(mResult.getApkInfo().getApkSign());
		
		//默认取第一种发票类型
		CheckoutOrder.Receipt receipt = mResult.getApkInfo().getReceipt();
		mParam.setNeedReceipt(receipt.getAllowReceipt());
		// The need-receipt flag is stored as given; type names are copied only when that flag is
		// positive and the info list is present.
		if(receipt.getAllowReceipt()>0&& receipt.getReceiptInfos()!=null){
		mParam.setReceiptType(((CheckoutOrder.ReceiptInfo) receipt.getReceiptInfos().get(0)).getNameEn());
		mParam.setReceiptName(((CheckoutOrder.ReceiptInfo) receipt.getReceiptInfos().get(0)).getNameCn());
		}
		mParam.setReceiptLength(mResult.getApkInfo().getReceiptLength());
		mParam.setReceiptTitle("个人");//默认个人
		// Receipt code 1 is the value that getReceiptType reports until setReceiptType changes it.
		mParam.setReceiptCode(1);

	    CheckoutOrder.OrderAmount amountInfo = mResult.getApkInfo().getApkOrderAmountInfo();
		if(amountInfo!=null) {
			mParam.setUserCredit(amountInfo.getMaxCanUseCreditNum());
			mParam.setCreditAmount(amountInfo.getCreditAmount());
			mParam.setVoucher(amountInfo.getRecyleAmount());
			mParam.setCouponAmount(amountInfo.getCouponAmount());
			mParam.setOrderAmount(amountInfo.getOrderAmount());

			//埋点 evt_view_order_check
			String request_id = UUID.randomUUID().toString();
			List<CheckoutOrder.CheckoutProductInfo> mProductList = null;
			if (mResult != null && mResult.getApkInfo().getApkProductInfo()!= null)
				mProductList = mResult.getApkInfo().getApkProductInfo();
			if (mProductList != null){
				for (CheckoutOrder.CheckoutProductInfo mInfo: mProductList){
                    try{
                        /**
                         * attr_number：下单数量
                         * attr_price：下单商品单价
                         * attr_parent_id：父商品id
                         * attr_product_id：商品id
                         * */
						HashMap<String, String> extra = new HashMap<String, String>();
						extra.put("attr_view_request_id",request_id);
						extra.put("attr_order_amount",""+mResult.getApkInfo().getApkOrderAmountInfo().getOrderAmount());
						extra.put("attr_product_amount",""+mResult.getApkInfo().getApkOrderAmountInfo().getProductAmount());
						extra.put("attr_product_type",""+mInfo.getProductType());
						extra.put("attr_product_id",""+mInfo.getSpecId());
						extra.put("attr_number",""+mInfo.getNumber());
						extra.put("attr_cate_id",""+mInfo.getCateId());
						extra.put("attr_price",""+mInfo.getPrice());
						// Top-level products report parent id "0", while their children report the
						// product's spec id.
						extra.put("attr_parent_id","0");
						StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "evt_view_order_check", extra);
						List<CheckoutOrder.ChildrenInfo> children = mInfo.getChildrenInfos();
						// A failure anywhere in this product's reporting is caught below, which
						// skips this product's remaining children but continues with the next
						// product.
						for (CheckoutOrder.ChildrenInfo childrenInfo : children) {
                            /**
                             * attr_price：下单商品单价
                             * attr_parent_id：父商品id
                             * attr_product_id：商品id
                             * */
							HashMap<String, String> extraChildrenInfo = new HashMap<String, String>();
							extraChildrenInfo.put("attr_view_request_id",request_id);
							extraChildrenInfo.put("attr_order_amount",""+mResult.getApkInfo().getApkOrderAmountInfo().getOrderAmount());
							extraChildrenInfo.put("attr_product_amount",""+mResult.getApkInfo().getApkOrderAmountInfo().getProductAmount());
							extraChildrenInfo.put("attr_product_type",""+childrenInfo.getProducType());
							extraChildrenInfo.put("attr_product_id",""+childrenInfo.getSpecId());
							extraChildrenInfo.put("attr_number",""+childrenInfo.getNum());
							extraChildrenInfo.put("attr_cate_id",""+childrenInfo.getCateId());
							extraChildrenInfo.put("attr_price",""+childrenInfo.getPrice());
							extraChildrenInfo.put("attr_origin_price",""+childrenInfo.getOriginalPrice());
							extraChildrenInfo.put("attr_parent_id",""+mInfo.getSpecId());
							StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "evt_view_order_check", extraChildrenInfo);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		else
			return false;
		
		return true;
	}
	/**
	 * 获取支付方式字符串
	 */
	public String getPayName() {
		String code = mParam.getPayment();
		// "alipay" and "wxapppay" both map to the online-payment string and "cod" maps to the
		// other one; any other code, including null, gives null.
		if ("alipay".equals(code) || "wxapppay".equals(code)) {
			return AppContext.getAppResources().getString(R.string.pay_online);
		}
		else if ("cod".equals(code)) {
			return AppContext.getAppResources().getString(R.string.pay_on);
		}

		return null;
	}
	/**
	 * 获取寄送时间字符串
	 */
	public String getShippingTimeName() {
		if (mShippingArray == null) {
			mShippingArray = AppContext.getAppResources().getStringArray(
					R.array.shippingarray);
		}
		// Matches the stored time against entries 0 to 2; an empty time or a value outside them
		// gives null.
		String time = mParam.getShippingTime();
		if (!TextUtils.isEmpty(time)) {
			if (time.equals(mShippingArray[0])) {
				return AppContext.getAppResources().getString(R.string.deliver_weekday);
			}
			else if (time.equals(mShippingArray[1])) {
				return AppContext.getAppResources().getString(R.string.deliver_all_time).toString();
			}
			else if (time.equals(mShippingArray[2])) {
				return AppContext.getAppResources().getString(R.string.deliver_weekend).toString();
			}
		}
		
		return null;
	}
	/**
	 * 获取寄送时间索引
	 */
	public int getShippingTimeIndex() {
		if (mShippingArray == null) {
			mShippingArray = AppContext.getAppResources().getStringArray(
					R.array.shippingarray);
		}
		// Uses the same matching as getShippingTimeName but returns the index or -1; for 0 to 2,
		// setShippingIndex(getShippingTimeIndex()) leaves the time unchanged.
		String time = mParam.getShippingTime();
		if (!TextUtils.isEmpty(time)) {
			if (time.equals(mShippingArray[0])) {
				return 0;
			}
			else if (time.equals(mShippingArray[1])) {
				return 1;
			}
			else if (time.equals(mShippingArray[2])) {
				return 2;
			}
		}
		
		return -1;
	}
	/**
	 * 按索引设置寄送时间
	 * @param pos 寄送时间索引
	 */
	public void setShippingIndex(int pos) {
		if (mShippingArray == null) {
			mShippingArray = AppContext.getAppResources().getStringArray(
					R.array.shippingarray);
		}
		// Out-of-range positions, including the -1 that getShippingTimeIndex returns, are ignored.
		if (pos >= 0 && pos < mShippingArray.length) {
			mParam.setShippingTime(mShippingArray[pos]);
		}
	}
	public String getReceiptTitle(){
		return mParam.getReceiptTitle();
	}

	public String getPaymentCode(){
		return  mParam.getPayment();
	}
	public boolean hasPaymentCode(String code){
		// Matching is exact and case-sensitive against each payment's code; a null list or no
		// match returns false.
		List<CheckoutOrder.Payments> payments = mResult.getApkInfo().getPayments();
		if (payments!= null) {
			for (CheckoutOrder.Payments payment : payments) {
				if (payment.getCode().equals(code)) {
					return true;
				}
			}
		}else
			return false;
		return false;
	}
	public  int getReceiptType(){
		return  mParam.getReceiptCode();
	}
    /**
     * Writes the receipt code, which the next initCreateOrderParam call resets to 1.
     */
    public void setReceiptType(int type){
		mParam.setReceiptCode(type);
	}
	public String getTaxNumber(){
		return mParam.getTaxNumber();
	}
	public void setTaxNumber(String code){
		mParam.setTaxNumber(code);
	}
	public void setReceiptTitle(String receiptTitle) {
		mParam.setReceiptTitle(receiptTitle);
	}

}
