/*
 * Describes one gift voucher as strings (serial, bind time, validity, value, name, exchange text),
 * plus a local checked flag. There is no parsing or validation: every value is kept as the text it
 * was given.
 */
package cn.dradaria.nubiashop.gson;

/**
 * @ClassName: GiftVoucher
 * @Description: 礼品卷
 */

public class GiftVoucher {
    private String couponSn;
    private String bindTime;
    private String validityDesc;
    /**
     * Kept as a String, so any arithmetic on the value needs the caller to parse it first.
     */
    private String couponValue;
    private String displayName;
    private String exchangeDesc;
    /**
     * Starts false. It is read through getChecked and written through setChecked, not through an
     * is-prefixed accessor.
     */
    private boolean isChecked = false;

    public String getCouponSn() {
        return couponSn;
    }

    public void setCouponSn(String couponSn) {
        this.couponSn = couponSn;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getValidityDesc() {
        return validityDesc;
    }

    public void setValidityDesc(String validityDesc) {
        this.validityDesc = validityDesc;
    }

    public String getExchangeDesc() {
        return exchangeDesc;
    }

    public void setExchangeDesc(String exchangeDesc) {
        this.exchangeDesc = exchangeDesc;
    }

    /**
     * Plain getter for the checked flag; toggling it only changes this object.
     */
    public boolean getChecked(){
        return isChecked;
    }

    public void setChecked(boolean checked){
        this.isChecked = checked;
    }


}
