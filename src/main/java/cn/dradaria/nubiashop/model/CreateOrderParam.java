/*
 * Collects the values an order is created from: amounts, signatures, address, receipt details,
 * coupon, beans and voucher choices, and the payment and shipping settings. Every field is read
 * and written through its own accessor with no cross-checks between fields. Three fields are fixed
 * constants with getters only. The shipping time getter is the one accessor that substitutes a
 * default.
 */
package cn.dradaria.nubiashop.model;

import android.text.TextUtils;

/**
 * 创建订单需要的所有参数
 */
public class CreateOrderParam {
    /**
     * Amounts are float, so sums carry binary rounding, e.g. 0.1f is not exactly 0.1; round or
     * format before comparing or displaying.
     */
    private float orderAmount;
    private float couponAmount;
    private float mCreditAmount;
    private String orderSign;
    private String apkSign;
    /**
     * Starts at 0 alongside a false mIsUseVoucher, so an untouched object carries no voucher
     * amount and a false voucher flag.
     */
    private float mVoucher = 0;


    /**
     * Address strings, the receipt title and length, the signatures and the payment default to
     * null, unlike the receipt type, receipt name, coupon sn and tax number, which default to the
     * empty string.
     */
    private String mAddressName;
    private String mAddressPhone;
    private String mAddressDetail;
    private int mUserCredit;
    private int mNeedReceipt;
    private int mShipping;
    private String mReceiptTitle;
    private String mReceiptType = "";
    private String mReceiptName = "";
    private int mShippingAddress = 0;
    private int mReceiptCode;
    private String mReceiptLength;

    /**
     * All three use-flags start false, so coupon, beans and voucher stay off until a setter turns
     * them on.
     */
    private boolean mIsUseCoupon = false;
    private String mCouponSn = "";
    private boolean mIsUseBeans = false;
    private boolean mIsUseVoucher = false;
    private String mTaxNumber = "";
    private String mShippingTime;

    public float getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public float getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(float couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getApkSign() {
        return apkSign;
    }

    public void setApkSign(String apkSign) {
        this.apkSign = apkSign;
    }

    public String getReceiptLength() {
        return mReceiptLength;
    }

    public void setReceiptLength(String mReceiptLength) {
        this.mReceiptLength = mReceiptLength;
    }

    public float getCreditAmount() {
        return mCreditAmount;
    }

    public void setCreditAmount(float mCreditAmount) {
        this.mCreditAmount = mCreditAmount;
    }

    public int getReceiptCode() {
        return mReceiptCode;
    }

    public void setReceiptCode(int mReceiptCode) {
        this.mReceiptCode = mReceiptCode;
    }

    public String getReceiptName() {
        return mReceiptName;
    }

    public void setReceiptName(String mReceiptName) {
        this.mReceiptName = mReceiptName;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String mAddressName) {
        this.mAddressName = mAddressName;
    }

    public String getAddressPhone() {
        return mAddressPhone;
    }

    public void setAddressPhone(String mAddressPhone) {
        this.mAddressPhone = mAddressPhone;
    }

    public String getAddressDetail() {
        return mAddressDetail;
    }

    public void setAddressDetail(String mAddressDetail) {
        this.mAddressDetail = mAddressDetail;
    }

    /**
     * These three are final and have no setters, so every instance reports an empty bank code, 0
     * for pay online and 0 for due count.
     */
    private final String mBankCode = "";
    private final float mPayOnline = 0;
    private final int mDueCount = 0;

    public String getBankCode() {
        return mBankCode;
    }

    public float getPayOnline() {
        return mPayOnline;
    }

    public int getDueCount() {
        return mDueCount;
    }

    public String getShippingTime() {
        // TextUtils.isEmpty treats both null and "" as empty, so an unset or cleared shipping time
        // reads back as "WorkingDay"; the field itself keeps the raw value.
        if (!TextUtils.isEmpty(mShippingTime)) {
            return mShippingTime;
        } else {
            return "WorkingDay";
        }
    }

    public void setShippingTime(String mShippingTime) {
        this.mShippingTime = mShippingTime;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public void setCouponSn(String mCouponSn) {
        this.mCouponSn = mCouponSn;
    }

    public int getUserCredit() {
        return mUserCredit;
    }

    public void setUserCredit(int mUserCredit) {
        this.mUserCredit = mUserCredit;
    }

    public int getShippingAddress() {
        return mShippingAddress;
    }

    public void setShippingAddress(int mShippingAddress) {
        this.mShippingAddress = mShippingAddress;
    }

    /**
     * Declared among the methods, but it is an ordinary instance field that defaults to null like
     * the other unset strings.
     */
    private String mPayment;

    public String getPayment() {
        return mPayment;
    }

    public void setPayment(String mPayment) {
        this.mPayment = mPayment;
    }

    public String getTaxNumber() {
        return mTaxNumber;
    }

    public void setTaxNumber(String mTaxNumber) {
        this.mTaxNumber = mTaxNumber;
    }

    public int getShipping() {
        return mShipping;
    }

    public void setShipping(int mShipping) {
        this.mShipping = mShipping;
    }

    public int getNeedReceipt() {
        return mNeedReceipt;
    }

    public void setNeedReceipt(int mNeedReceipt) {
        this.mNeedReceipt = mNeedReceipt;
    }

    public String getReceiptType() {
        return mReceiptType;
    }

    public void setReceiptType(String mReceiptType) {
        this.mReceiptType = mReceiptType;
    }

    public String getReceiptTitle() {
        return mReceiptTitle;
    }

    public void setReceiptTitle(String mReceiptTitle) {
        this.mReceiptTitle = mReceiptTitle;
    }

    public boolean isUseCoupon() {
        return mIsUseCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.mIsUseCoupon = useCoupon;
    }


    public boolean isUseBeans() {
        return mIsUseBeans;
    }

    public void setUseBeans(boolean useBeans) {
        this.mIsUseBeans = useBeans;
    }

    public float getVoucher() {
        return mVoucher;
    }

    public void setVoucher(float voucher) {
        this.mVoucher = voucher;
    }

    public boolean isUseVoucher() {
        return mIsUseVoucher;
    }

    /**
     * The setter name differs from its getter isUseVoucher; both work on mIsUseVoucher.
     */
    public void setIsUseVoucher(boolean isUseVoucher) {
        this.mIsUseVoucher = isUseVoucher;
    }
}
