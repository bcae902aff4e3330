/*
 * Holds one after-sale order as a read-only record: id, order number, status text, insurance name,
 * two amounts, an image, a payment link and an edit flag. Nothing in the class writes its fields,
 * so any field left unset reads as its Java default (0, false or null).
 */
package cn.dradaria.nubiashop.gson;

public class AfterSaleOrderInfo {
    private int id;
    private String orderSn;
    private String statusDesc;
    private String insuranceName;
    /**
     * Kept as text, unlike payAmount, so it is shown exactly as given and must be parsed before
     * any arithmetic.
     */
    private String orderAmount;
    /** A float: the pay screen reads the amount it is handed as a float extra. */
    private float payAmount;
    private String image;
    private String paymentLink;
    /**
     * Reads false unless set, since a boolean field defaults to false.
     */
    private boolean canedit;

    public int getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public String getImage() {
        return image;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public boolean isCanedit() {
        return canedit;
    }
}
