/*
 * Carries what a checkout screen needs from one checkout calculation: the address, payment,
 * product, shipping, receipt-type and price-display lists, the credit and recycle limits, the last
 * used shipping, address and payment choices, and the money amounts. Every member is a plain
 * getter or setter, so nothing is computed or checked here and totals such as the pay amount are
 * only what the filler stored. Lists stay null and numbers zero or false until set, and setters
 * keep the exact list reference passed in, so later edits to that list show through the getters.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class CheckoutResult {
    private List<Address> mAddressList;
    private List<PaymentItem> mPayments;
    private List<Production> mProductionList;
    /**
     * Its setter is named setmTaxList rather than following the other setters' pattern, so callers
     * must use that exact name.
     */
    private List<Integer> mTaxList;
    private int mCreditNum;
    private float mCreditRatio;
    /**
     * Ids of the last shipping choice and last address are plain ints, where 0 is also the value
     * before anything is set.
     */
    private int mLastShippingId;
    private int mLastAddressId;
    private String mLastPaymentCode;
    private boolean mAllowUseCoupon;
    private boolean mAllowReceipt;
    /**
     * Money amounts are floats, so sums of them can carry binary rounding error; no relation among
     * the product, shipping, discount, cod, credit and pay amounts is enforced here.
     */
    private float mProductAmount;
    private float mShippingAmount;
    private float mDiscountAmount;
    private float mCodAmount;
    private float mCreditAmount;
    private float mPayAmount;
    /**
     * Two separate credit limits with near-identical names: this one and mMaxUsedCreditNum each
     * have their own accessors and never update each other.
     */
    private int mMaxUseCreditNum;
    private int mMaxUsedCreditNum;
    /**
     * Recycle amounts live in three fields, the maximum usable, the used amount and
     * useRecyleAmount below, each with its own getter and setter; none is copied into another.
     */
    private float mMaxUseRecyleAmount;
    private float mUsedRecyleAmount;
    private int mReceiptType;
    private List<PriceShowItem> mPriceShowList;
    private List<ShippingItem> mShippingItems;
    private List<ReceiptTypeInfos> mReceiptTypeInfos;

    /**
     * Not prefixed like the other fields; getUseRecyleAmount reads this one, while
     * getUsedRecyleAmount reads mUsedRecyleAmount.
     */
    private float useRecyleAmount;

    public List<ReceiptTypeInfos> getReceiptTypeInfos() {
        return mReceiptTypeInfos;
    }

    public void setReceiptTypeInfos(List<ReceiptTypeInfos> receiptTypeInfos) {
        this.mReceiptTypeInfos = receiptTypeInfos;
    }

    public int getReceiptType() {
        return mReceiptType;
    }

    public void setReceiptType(int receiptType) {
        this.mReceiptType = receiptType;
    }

    public int getMaxUseCreditNum() {
        return mMaxUseCreditNum;
    }

    public void setMaxUseCreditNum(int maxUseCreditNum) {
        this.mMaxUseCreditNum = maxUseCreditNum;
    }

    public List<PaymentItem> getPayments() {
        return mPayments;
    }

    public void setPayments(List<PaymentItem> payments) {
        this.mPayments = payments;
    }

    public List<Address> getAddressList() {
        return mAddressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.mAddressList = addressList;
    }

    public List<Production> getProductionList() {
        return mProductionList;
    }

    public void setProductionList(List<Production> productionList) {
        this.mProductionList = productionList;
    }

    public List<Integer> getTaxList() {
        return mTaxList;
    }

    public void setmTaxList(List<Integer> taxList) {
        this.mTaxList = taxList;
    }

    public int getCreditNum() {
        return mCreditNum;
    }

    public void setCreditNum(int creditNum) {
        this.mCreditNum = creditNum;
    }

    public float getCreditRatio() {
        return mCreditRatio;
    }

    public void setCreditRatio(float creditRatio) {
        this.mCreditRatio = creditRatio;
    }

    public int getLastShippingId() {
        return mLastShippingId;
    }

    public void setLastShippingId(int lastShippingId) {
        this.mLastShippingId = lastShippingId;
    }

    public int getLastAddressId() {
        return mLastAddressId;
    }

    public void setLastAddressId(int lastAddressId) {
        this.mLastAddressId = lastAddressId;
    }

    public String getLastPaymentCode() {
        return mLastPaymentCode;
    }

    public void setLastPaymentCode(String lastPaymentCode) {
        this.mLastPaymentCode = lastPaymentCode;
    }

    public boolean isAllowUseCoupon() {
        return mAllowUseCoupon;
    }

    public void setAllowUseCoupon(boolean allowUseCoupon) {
        this.mAllowUseCoupon = allowUseCoupon;
    }

    public boolean isAllowReceipt() {
        return mAllowReceipt;
    }

    public void setAllowReceipt(boolean allowReceipt) {
        this.mAllowReceipt = allowReceipt;
    }

    public float getProductAmount() {
        return mProductAmount;
    }

    public void setProductAmount(float productAmount) {
        this.mProductAmount = productAmount;
    }

    public float getShippingAmount() {
        return mShippingAmount;
    }

    public void setShippingAmount(float shippingAmount) {
        this.mShippingAmount = shippingAmount;
    }

    public float getDiscountAmount() {
        return mDiscountAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.mDiscountAmount = discountAmount;
    }

    public float getCodAmount() {
        return mCodAmount;
    }

    public void setCodAmount(float codAmount) {
        this.mCodAmount = codAmount;
    }

    public float getPayAmount() {
        return mPayAmount;
    }

    public void setPayAmount(float payAmount) {
        this.mPayAmount = payAmount;
    }

    public List<PriceShowItem> getPriceShowList() {
        return mPriceShowList;
    }

    public void setPriceShowList(List<PriceShowItem> priceShowList) {
        this.mPriceShowList = priceShowList;
    }

    public List<ShippingItem> getShippingItems() {
        return mShippingItems;
    }

    public void setShippingItems(List<ShippingItem> shippingItems) {
        this.mShippingItems = shippingItems;
    }

    public float getUseRecyleAmount() {
        return useRecyleAmount;
    }

    public void setUseRecyleAmount(float useRecyleAmount) {
        this.useRecyleAmount = useRecyleAmount;
    }

    public int getMaxUsedCreditNum() {
        return mMaxUsedCreditNum;
    }

    public void setMaxUsedCreditNum(int maxUsedCreditNum) {
        this.mMaxUsedCreditNum = maxUsedCreditNum;
    }

    public float getCreditAmount() {
        return mCreditAmount;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setCreditAmount(float mCreditAmount) {
        this.mCreditAmount = mCreditAmount;
    }

    public float getUsedRecyleAmount() {
        return mUsedRecyleAmount;
    }

    public void setUsedRecyleAmount(float usedRecyleAmount) {
        this.mUsedRecyleAmount = usedRecyleAmount;
    }

    public float getMaxUseRecyleAmount() {
        return mMaxUseRecyleAmount;
    }

    public void setMaxUseRecyleAmount(float maxUseRecyleAmount) {
        this.mMaxUseRecyleAmount = maxUseRecyleAmount;
    }
}
