/*
 * Holds one product line as plain mutable state: id and category numbers, three separate float
 * prices, a quantity, a stored subtotal, a URL, text fields and two flags. Nothing here computes
 * or checks one value from another, so callers must keep subtotal, price and number in step
 * themselves. Every field is a String, an int, a float or a boolean, so Java serialization covers
 * the whole object.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

public class Production implements Serializable{

    /**
     * String fields start as the empty string and numbers at zero, so getters return "" or 0
     * rather than null until a setter stores null.
     */
    private String mSku = "";
    private int mNumber = 0;
    private String mImageId = "";
    private int mParented = 0;


    private int mProductId = 0;
    private String mProductName = "";
    private int mCateId = 0;
    private int mBrandId = 0;
    private int mProductType = 0;

    /**
     * The three prices are kept independently as floats; no getter derives one from another, and
     * float arithmetic on them may not give exact cent values.
     */
    private float mMarketPrice = 0;
    private float mSalePrice = 0;
    private float mPrice = 0;

    private String mUrl = "";
    private int mAdditional = 0;
    /**
     * Stored as given and never recalculated, so changing number to 2 on a product with price 10
     * leaves subtotal at whatever was last set.
     */
    private float mSubtotal = 0;
    private String mFeature = "";

    /**
     * Both flags default to false and are exposed through get-prefixed accessors rather than
     * is-prefixed ones.
     */
    private boolean mHasParent = false;
    private boolean mShowEnsurance = false;

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public String getImageId() {
        return mImageId;
    }

    public void setImageId(String imageId) {
        this.mImageId = imageId;
    }

    public int getParented() {
        return mParented;
    }

    public void setParented(int parented) {
        this.mParented = parented;
    }

    public boolean getHasParent(){
        return mHasParent;
    }

    public void setHasParent(boolean hasParent){
        mHasParent = hasParent;
    }
    public boolean getShowEnsurance(){
        return mShowEnsurance;
    }

    public void setShowEnsurance(boolean showEnsurance){
        mShowEnsurance = showEnsurance;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public int getCateId(){
        return  mCateId;
    }

    public void setCateId(int cateId){
        mCateId = cateId;
    }

    public int getBrandId(){
        return  mBrandId;
    }

    public void setBrandId(int brandId){
        mBrandId = brandId;
    }

    public int getProductType() {
        return mProductType;
    }

    public void setProductType(int productType) {
        this.mProductType = productType;
    }

    public float getMarketPrice() {
        return mMarketPrice;
    }

    public void setMarketPrice(float marketPrice) {
        this.mMarketPrice = marketPrice;
    }

    public float getSalePrice() {
        return mSalePrice;
    }

    public void setSalePrice(float salePrice) {
        this.mSalePrice = salePrice;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        this.mPrice = price;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getAdditional() {
        return mAdditional;
    }

    public void setAdditional(int additional) {
        this.mAdditional = additional;
    }

    public float getSubtotal() {
        return mSubtotal;
    }

    public void setSubtotal(float subtotal) {
        this.mSubtotal = subtotal;
    }

    public String getFeature() {
        return mFeature;
    }

    public void setFeature(String feature) {
        this.mFeature = feature;
    }
}
