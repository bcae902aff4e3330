/*
 * Holds one coupon's ids, serial number, names, type, validity times, owner and order ids, value,
 * minimum amount and product-spec and package-item ids, nearly all as strings that are stored and
 * returned unparsed. A parallel set of netflow fields sits beside them, and isNetFlow tests an int
 * flag to tell whether that set applies. Only the two int flags and the selection boolean are not
 * strings.
 */
package cn.dradaria.nubiashop.model;

public class Coupon {
    private String mId;
    private String mCouponId;
    private String mCouponSn;
    private String mCouponName;
    private String mCouponType;
    private String mCouponDisplayName;
    private String mStartTime;
    private String mEndTime;
    private String mMemberId;
    private String mOrderId;
    /**
     * Usability is kept as text; no value of it is interpreted in this class.
     */
    private String mCanUse;
    /**
     * The coupon value and the minimum amount below are strings, so comparing them as money needs
     * parsing first.
     */
    private String mCouponValue;
    /**
     * Kept as an int with no meaning assigned in this class; it defaults to 0.
     */
    private int mIsExpired;
    private int mIsNetflow;
    private String mNetflowId;
    private String mNetflowSn;
    private String mNetflowDisplayName;
    private String mNetflowValue;
    private String mMinAmount;
    /**
     * Starts false for every new coupon, so none is selected until setSelect is called.
     */
    private boolean isSelect = false;
    /**
     * Both id lists are kept as one string each, with no splitting in this class.
     */
    private String mProductSpecIds;
    private String mPackageItemIds;
    /**
     * True only when the flag equals exactly 1: 1 gives true, while 0, 2 or -1 give false.
     */
    public boolean isNetFlow(){
        return mIsNetflow == 1;
    }
    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setCouponId(String couponId) {
        mCouponId = couponId;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public void setCouponSn(String couponSn) {
        mCouponSn = couponSn;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public void setCouponName(String couponName) {
        mCouponName = couponName;
    }

    public String getCouponName() {
        return mCouponName;
    }

    public void setCouponType(String couponType) {
        mCouponType = couponType;
    }

    public String getCouponType() {
        return mCouponType;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setCanUse(String canUse) {
        mCanUse = canUse;
    }

    public String getCanUse() {
        return mCanUse;
    }

    public void setCouponValue(String couponValue) {
        mCouponValue = couponValue;
    }

    public String getCouponValue() {
        return mCouponValue;
    }

    public void setIsExpired(int isExpired) {
        mIsExpired = isExpired;
    }

    public int getIsExpired() {
        return mIsExpired;
    }

    public String getCouponDisplayName() {
        return mCouponDisplayName;
    }

    public void setCouponDisplayName(String couponDisplayName) {
        mCouponDisplayName = couponDisplayName;
    }

    public int getIsNetflow() {
        return mIsNetflow;
    }

    public void setIsNetflow(int isNetflow) {
        mIsNetflow = isNetflow;
    }

    public String getNetflowId() {
        return mNetflowId;
    }

    public void setNetflowId(String netflowId) {
        mNetflowId = netflowId;
    }

    public String getNetflowSn() {
        return mNetflowSn;
    }

    public void setNetflowSn(String netflowSn) {
        mNetflowSn = netflowSn;
    }

    public String getNetflowDisplayName() {
        return mNetflowDisplayName;
    }

    public void setNetflowDisplayName(String netflowDisplayName) {
        mNetflowDisplayName = netflowDisplayName;
    }

    public String getNetflowValue() {
        return mNetflowValue;
    }

    public void setNetflowValue(String netflowValue) {
        mNetflowValue = netflowValue;
    }

    public String getMinAmount() {
        return mMinAmount;
    }

    public void setMinAmount(String minAmount) {
        mMinAmount = minAmount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPackageItemIds() {
        return mPackageItemIds;
    }

    public void setPackageItemIds(String packageItemIds) {
        mPackageItemIds = packageItemIds;
    }

    public String getProductSpecIds() {
        return mProductSpecIds;
    }

    public void setProductSpecIds(String productSpecIds) {
        mProductSpecIds = productSpecIds;
    }
}
