/*
 * Holds one deposit reservation's fields on top of those inherited from BaseReservationInfo: ids,
 * amounts, an image, status text, two order numbers and an operate code, each reached through a
 * plain accessor.
 */
package cn.dradaria.nubiashop.model;

public class DepositeReservationInfo extends BaseReservationInfo {

    private int bookId;
    private String bookFlag;
    private double orderAmount;
    private double discountAmount;
    private int earnestId;
    private String defaultImage;
    private String statusDesc;
    /**
     * Starts at -1 rather than 0, so an operate code that was never set can be told apart from a
     * code of 0 set by a caller.
     */
    private int operate = -1;
    /**
     * Two separate order numbers are kept, orderSn and earnestOrderSn; nothing here links or
     * checks one against the other.
     */
    private String orderSn;
    private String earnestOrderSn;

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookFlag() {
        return bookFlag;
    }

    public void setBookFlag(String bookFlag) {
        this.bookFlag = bookFlag;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException;
     * the getter boxes the value and never returns null.
     */
    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public int getEarnestId() {
        return earnestId;
    }

    public void setEarnestId(int earnestId) {
        this.earnestId = earnestId;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getEarnestOrderSn() {
        return earnestOrderSn;
    }

    public void setEarnestOrderSn(String earnestOrderSn) {
        this.earnestOrderSn = earnestOrderSn;
    }

}
