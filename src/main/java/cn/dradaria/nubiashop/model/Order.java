/*
 * Holds one shop order's fields, passes them between Android components as a Parcelable, and sends
 * order actions (cancel, follow, accept, status query) to the ApiController singleton.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel is read back strictly in sequence. Each action call wraps the caller's IOrderCallback
 * in a private listener that holds it only weakly. Results therefore reach the callback only while
 * something else still references it. Nested classes group the integer codes used for the status
 * fields.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.LogisticsInfo;
import cn.dradaria.nubiashop.utils.AppException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

	private String mId;
	private String mOrderSn;

	private float mOrderAmount;
	private int mOrderStatus;
    private String mOrderCreateTime;

	private String mPayName;
	private String mPayCode;//alipay/wxapppay/cod
	private int mPayStatus;

	private float mShippingAmount;
	private int mShippingStatus;
    private String mShippingName;

	private String mShippingTime;
	
	private String mInvoiceNumber;
	private String mReceiptTitle;
	private String mReceiptContent;
	private String mNeedReceipt;

	private String mIdentifyNumber;

	private String mBillType;

    private String mDownloadLink;
    
    private Address mAddress;
    /**
     * The merchandise list, price list and logistics info are not written to the Parcel, so an
     * Order rebuilt from a Parcel has all three null.
     */
    private ArrayList<Merchandise> mMerchandiseList;
    private List<PriceShowItem> mPriceShowList;
    
    private LogisticsInfo mLogisticsInfo;

	/**
	 * Constant holders are non-static inner classes with only compile-time constants, read as
	 * Order.CollageOrderStatus.COLLAGE_FAIL and so on without creating any instance.
	 */
	public class CollageOrderStatus {
		// 5，拼团失败；4，已完成；3，已失败；2，拼团中；1，待付款
		public static final int COLLAGE_FAIL = 5;
		public static final int ORDER_COMPLETE = 4;
		public static final int ORDER_FAIL = 3;
		public static final int ORDER_IN_PROGRESS = 2;
		public static final int ORDER_TOPAY = 1;
	}
	public class PayType {
		public static  final int NORMAL = 1;
		public static  final int DRAW_PAY=2;
	}
	/**
	 * Order-state codes run from 120 to 127, and no constant uses 124.
	 */
	public class OrderStatus{
		public static final int ORDER_TODO = 120;
		public static final int ORDER_CONFIRM = 121;
		public static final int ORDER_DOING = 122;
		public static final int ORDER_UNDO = 123;
		public static final int ORDER_COMPLETE = 125;
		public static final int ORDER_PART_QUIT =126;
		public static final int ORDER_QUIT =127;
	}

	/**
	 * Pay-status codes run from 130 to 136 with no gaps.
	 */
	public class OrderPayStatus {
		public static final int ORDER_TOPAY = 130;
		public static final int ORDER_BUYER_PAY = 131;
		public static final int ORDER_VENDER_FAIL = 132;
		public static final int ORDER_VENDER_SUC = 133;
		public static final int ORDER_REFUNDING = 134;
		public static final int ORDER_REFUND_SUC = 135;
		public static final int ORDER_REUND_FAIL = 136;
	}

	/**
	 * Delivery codes run from 150 to 162 with 157 unused; ORDER_JIANHUO_ING is 6, so a range check
	 * on 150–162 would not catch it.
	 */
	public class DeliverStatus {
		public static final int ORDER_TO_DELIVER = 150;
		public static final int ORDER_TO_PREPARE = 151;
		public static final int ORDER_PREPARING = 152;
		public static final int ORDER_PREPARED = 153;
		public static final int ORDER_LACK = 154;
		public static final int ORDER_LACK_WAIT = 155;
		public static final int ORDER_JIANHUO_ED = 156;
		public static final int ORDER_DELIVERED = 158;
		public static final int ORDER_DELIVER_FAIL = 159;
		public static final int ORDER_DELIVER_RETRY = 160;
		public static final int ORDER_ACCEPT = 161;
		public static final int ORDER_TUIHUO = 162;
		public static final int ORDER_JIANHUO_ING = 6;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the Parcel carries only strings, numbers and a nested Parcelable, not
		// file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mOrderSn);
		dest.writeFloat(mOrderAmount);
		dest.writeInt(mOrderStatus);
		dest.writeString(mOrderCreateTime);
		dest.writeString(mPayName);
		dest.writeString(mPayCode);
		dest.writeInt(mPayStatus);
		dest.writeFloat(mShippingAmount);
		dest.writeInt(mShippingStatus);
		// mInvoiceNumber goes before mShippingTime and mShippingName, not in field-declaration
		// order; the Parcel constructor reads them in this same sequence, and any reordering must
		// change both places together.
		dest.writeString(mInvoiceNumber);
		dest.writeString(mShippingTime);
		dest.writeString(mShippingName);
		dest.writeString(mReceiptTitle);
		dest.writeString(mReceiptContent);
		dest.writeString(mBillType);
		dest.writeString(mIdentifyNumber);
		dest.writeString(mDownloadLink);
		dest.writeString(mNeedReceipt);
		// The address is written last with the caller's flags; the constructor reads it back with
		// Address's class loader so the nested type can be found.
		dest.writeParcelable(mAddress,flags);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; unlike the no-arg constructor,
	 * it leaves the merchandise list, price list and logistics info null.
	 */
	public Order(Parcel parcel){
		mId = parcel.readString();
		mOrderSn = parcel.readString();
		mOrderAmount = parcel.readFloat();
		mOrderStatus = parcel.readInt();
		mOrderCreateTime = parcel.readString();
		mPayName = parcel.readString();
		mPayCode = parcel.readString();
		mPayStatus = parcel.readInt();
		mShippingAmount = parcel.readFloat();
		mShippingStatus = parcel.readInt();
		mInvoiceNumber = parcel.readString();
		mShippingTime = parcel.readString();
		mShippingName = parcel.readString();
		mReceiptTitle = parcel.readString();
		mReceiptContent = parcel.readString();
		mBillType = parcel.readString();
		mIdentifyNumber = parcel.readString();
		mDownloadLink = parcel.readString();
		mNeedReceipt = parcel.readString();
		mAddress = parcel.readParcelable(Address.class.getClassLoader());
	}
	
	/**
	 * Android uses this CREATOR to rebuild Orders and Order arrays from a Parcel, delegating
	 * single objects to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
	
	/**
	 * Starts with an empty address, empty lists and an empty logistics object, so getters return
	 * non-null values until a setter replaces them.
	 */
	public Order() {
		mAddress = new Address();
		mMerchandiseList = new ArrayList<>();
		mPriceShowList = new ArrayList<>();
		mLogisticsInfo = new LogisticsInfo();
	}

	public String getOrderId() {
		return mId;
	}

	public void setOrderId(String OrderId) {
		mId = OrderId;
	}

	public String getOrderSn() {
		return mOrderSn;
	}

	public void setOrderSn(String OrderSn) {
		mOrderSn = OrderSn;
	}

	public String getOrderCreateTime() {
		return mOrderCreateTime;
	}

	public void setOrderCreateTime(String OrderCreateTime) {
		mOrderCreateTime = OrderCreateTime;
	}

	public float getOrdeAmount() {
		return mOrderAmount;
	}

	public void setOrdeAmount(float OrderAmount) {
		mOrderAmount = OrderAmount;
	}

	public float getShippingAmount() {
		return mShippingAmount;
	}

	public void setShippingAmount(float ShippingAmount) {
		mShippingAmount = ShippingAmount;
	}

	public String getShippingName() {
		return mShippingName;
	}

	public void setShippingName(String ShippingName) {
		mShippingName = ShippingName;
	}

	public String getShippingTime() {
		return mShippingTime;
	}

	public void setShippingTime(String ShippingTime) {
		mShippingTime = ShippingTime;
	}

	public int getOrderStatus() {
		return mOrderStatus;
	}

	/**
	 * Stores into mOrderStatus, not the pay status, whatever the parameter name suggests.
	 */
	public void setOrderStatus(int paystate) {
		mOrderStatus = paystate;
	}

	/**
	 * Returns mPayStatus, the value written by setOrderPayStatus and carried through the Parcel.
	 */
	public int getOrderPayStatus() {
		return mPayStatus;
	}

	public void setOrderPayStatus(int PayStatus) {
		mPayStatus = PayStatus;
	}

	public String getOrderPayName() {
		return mPayName;
	}

	public void setOrderPayName(String PayName) {
		mPayName = PayName;
	}

	public String getOrderPayCode() {
		return mPayCode;
	}

	public void setOrderPayCode(String PayCode) {
		mPayCode = PayCode;
	}

	public int getOrdeShippingStatus() {
		return mShippingStatus;
	}

	public void setOrderShippingStatus(int shipstate) {
		mShippingStatus = shipstate;
	}

	public String getInvoiceNumber() {
		return mInvoiceNumber;
	}

	public void setInvoiceNumber(String InvoiceNumber) {
		mInvoiceNumber = InvoiceNumber;
	}

	public Address getAddress() {
		return mAddress;
	}
	
	public void setAddress(Address address) {
		mAddress = address;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up here.
	 */
	public void setMerchandiseList(ArrayList<Merchandise> merchandiseList) {
		mMerchandiseList = merchandiseList;
	}

	public ArrayList<Merchandise> getMerchandiseList() {
		return mMerchandiseList;
	}

	public List<PriceShowItem> getPriceShowList() {
		return mPriceShowList;
	}

	public void setPriceShowList(List<PriceShowItem> priceShowList) {
		mPriceShowList = priceShowList;
	}

	public LogisticsInfo getLogisticsInfo() {
		return mLogisticsInfo;
	}

	public void setLogisticsInfo(LogisticsInfo logisticsInfo) {
		mLogisticsInfo = logisticsInfo;
	}

	public String getReceiptTitle() {
		return mReceiptTitle;
	}

	public void setReceiptTitle(String mReceiptTitle) {
		this.mReceiptTitle = mReceiptTitle;
	}

	public String getReceiptContent() {
		return mReceiptContent;
	}

	public void setReceiptContent(String mReceiptContent) {
		this.mReceiptContent = mReceiptContent;
	}

	public String getBillType() {
		return mBillType;
	}

	public void setBillType(String mBillType) {
		this.mBillType = mBillType;
	}

	public String getIdentifyNumber() {
		return mIdentifyNumber;
	}

	public void setIdentifyNumber(String mIdentifyNumber) {
		this.mIdentifyNumber = mIdentifyNumber;
	}

	public String getDownloadLink() {
		return mDownloadLink;
	}

	public void setDownloadLink(String mDownloadLink) {
		this.mDownloadLink = mDownloadLink;
	}

	public String getNeedReceipt() {
		return mNeedReceipt;
	}
	
	public void setNeedReceipt(String needReceipt){
		this.mNeedReceipt = needReceipt;
	}
	
	/**
	 * The order id comes from the argument, not from mId; this method and the three that follow
	 * use none of the instance fields.
	 */
	public void cancelOrder(IOrderCallback callback , String orderId ,String remark) {
		ApiController.getInstance().cancelOrder(new OrderListener(callback), orderId, remark);
	}
	
	public void followOrder(IOrderCallback callback , String orderId ,String remark) {
		ApiController.getInstance().followOrder(new OrderListener(callback), orderId, remark);
	}
	
	public void acceptOrder(IOrderCallback callback , String orderId ,String remark) {
		ApiController.getInstance().acceptOrder(new OrderListener(callback), orderId, remark);
	}
	
	/**
	 * All arguments pass unchanged to ApiController, and only the callback is wrapped.
	 */
	public void getOrderStatusByState(IOrderCallback callback ,String cardNo ,int status , int show ,String remark) {
		ApiController.getInstance().getOrderStatusByState(new OrderListener(callback), cardNo, status, show, remark);
	}

	/**
	 * Adapts RequestCallback to IOrderCallback, forwarding only completion and error.
	 */
	private class OrderListener implements RequestCallback {
		
		/**
		 * A weak reference lets the callback's owner be collected while a request is still
		 * pending.
		 */
		private WeakReference<IOrderCallback> mWeakRef;
		
		public OrderListener(IOrderCallback callback) {
			mWeakRef = new WeakReference<IOrderCallback>(callback);
		}

		/**
		 * Start and progress events are ignored, so IOrderCallback only ever sees the final result
		 * or error.
		 */
		public 	void onStart(String url) {

		}

		public void onProgress(float progress, String url) {

		}

		@Override
		public void onComplete(Object data, String url) {
			// If the callback has been collected, get() returns null and the result is dropped
			// with no other notice.
			IOrderCallback callback = mWeakRef.get();
			if (callback !=null) {
				callback.onComplete(data, url);
			}
		}

		@Override
		public void onError(AppException error, String url) {
			IOrderCallback callback = mWeakRef.get();
			if (callback != null) {
				callback.onError(error, url);
			}
		}
		
	}
}
