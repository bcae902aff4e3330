/*
 * Plain data holder for one after-sale order as shown in detail: order identity and status, buyer,
 * payment, review, insured device and image fields. Every field is a String with a matching getter
 * and setter, so times, amounts and descriptions are kept as text, with no parsing or checks.
 */
package cn.dradaria.nubiashop.gson;

public class AfterSaleOrderDetail {
	
    /**
     * Order number, the time it was added and a text status description.
     */
    private String orderSn;
    private String addTime;
    private String statusDesc;
    
    /**
     * Buyer name, mobile number and purchase date.
     */
    private String username;
    private String mobile;
    private String buydate;
    
    /**
     * Payment method, time and description, plus a description of the purchase source.
     */
    private String paymentName;
    private String payTime;
    private String paymentdesc;
    private String buysourcedesc;
    
    /**
     * Time and remark of the order check.
     */
    private String checkTime;
    private String checkRemark;
    
    /**
     * Device IMEI, insurance name and product amount, the amount also held as text.
     */
    private String imei;
    private String insuranceName;
    private String productAmount;
    
    /**
     * Phone model and image references for the phone front, back and receipt.
     */
    private String phonemodel;
    private String phoneImg;
    private String phoneBackImg;
    private String receiptImg;
    
	public String getOrderSn() {
		return orderSn;
	}
	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBuydate() {
		return buydate;
	}
	public void setBuydate(String buydate) {
		this.buydate = buydate;
	}
	public String getPaymentName() {
		return paymentName;
	}
	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getPaymentdesc() {
		return paymentdesc;
	}
	public void setPaymentdesc(String paymentdesc) {
		this.paymentdesc = paymentdesc;
	}
	public String getBuysourcedesc() {
		return buysourcedesc;
	}
	public void setBuysourcedesc(String buysourcedesc) {
		this.buysourcedesc = buysourcedesc;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public String getCheckRemark() {
		return checkRemark;
	}
	public void setCheckRemark(String checkRemark) {
		this.checkRemark = checkRemark;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getInsuranceName() {
		return insuranceName;
	}
	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}
	public String getProductAmount() {
		return productAmount;
	}
	public void setProductAmount(String productAmount) {
		this.productAmount = productAmount;
	}
	public String getPhonemodel() {
		return phonemodel;
	}
	public void setPhonemodel(String phonemodel) {
		this.phonemodel = phonemodel;
	}
	public String getPhoneImg() {
		return phoneImg;
	}
	public void setPhoneImg(String phoneImg) {
		this.phoneImg = phoneImg;
	}
	public String getPhoneBackImg() {
		return phoneBackImg;
	}
	public void setPhoneBackImg(String phoneBackImg) {
		this.phoneBackImg = phoneBackImg;
	}
	public String getReceiptImg() {
		return receiptImg;
	}
	public void setReceiptImg(String receiptImg) {
		this.receiptImg = receiptImg;
	}
	
	
}
