package cn.dradaria.nubiashop.model;

/**
 * Id and serial start as empty strings, not null.
 */
public class OrderResult {
	private String mOrderId = "";
	private String mOrderSn = "";
	
	public String getOrderId() {
		return mOrderId;
	}
	
	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}
	
	public String getOrderSn() {
		return mOrderSn;
	}
	
	public void setOrderSn(String orderSn) {
		mOrderSn = orderSn;
	}
	
}
