/*
 * Pairs a receipt type value with its display title as two mutable strings; both start null and
 * nothing ties one to the other.
 */
package cn.dradaria.nubiashop.model;

public class ReceiptTypeInfos {

    private String receiptypeValue;
    private String receiptypeTitle;

    public String getReceiptypeValue() {
        return receiptypeValue;
    }

    public void setReceiptypeValue(String receiptypeValue) {
        this.receiptypeValue = receiptypeValue;
    }

    public String getReceiptypeTitle() {
        return receiptypeTitle;
    }

    public void setReceiptypeTitle(String receiptypeTitle) {
        this.receiptypeTitle = receiptypeTitle;
    }

}
