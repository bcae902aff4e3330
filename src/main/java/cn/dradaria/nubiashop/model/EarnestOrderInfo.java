/*
 * Mutable earnest order record: ids, amount, contact, address, shipping and receipt details. Most
 * fields have only setters; id, orderAmount and bookSn can also be read back.
 */
package cn.dradaria.nubiashop.model;

public class EarnestOrderInfo {
    private int id;
    private int memberId;
    /**
     * A float amount: values such as 0.1 are not exact in binary, so adding many amounts can drift
     * by small fractions before rounding for display.
     */
    private float orderAmount;
    private String mobile;
    private String email;
    private String consignee;
    private String address;
    private String shippingTime;
    /**
     * bookSn is text, kept separate from the int id.
     */
    private String bookSn;
    private String regionName;
    private String receiptTitle;
    private String receiptContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    public String getBookSn() {
        return bookSn;
    }

    public void setBookSn(String bookSn) {
        this.bookSn = bookSn;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setReceiptTitle(String receiptTitle) {
        this.receiptTitle = receiptTitle;
    }

    public void setReceiptContent(String receiptContent) {
        this.receiptContent = receiptContent;
    }
}
