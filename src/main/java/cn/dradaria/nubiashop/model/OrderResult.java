/*
 * Holds an order's id, serial and amount, all as strings; each starts as an empty string rather
 * than null until its setter runs.
 */
package cn.dradaria.nubiashop.model;

public class OrderResult {
	private String mOrderId = "";
	private String mOrderSn = "";
	private String mOrderAmount = "";
	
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

	public String getOrderAmount() {
		return mOrderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		mOrderAmount = orderAmount;
	}
}
