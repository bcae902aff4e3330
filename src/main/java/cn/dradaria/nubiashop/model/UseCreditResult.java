/*
 * Holds the result of spending credits: the credit count used, the vouchers earned and the price
 * lines to show, with no logic of its own.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;
import java.util.List;

public class UseCreditResult {

    private int mUsedCreditNum = 0;    //使用的科币数

    private float mUsedVouchers;   //可获得的代金券

    /**
     * Starts as an empty list, so the getter returns non-null unless setPriceShowItems is given
     * null.
     */
    private List<PriceShowItem> mPriceShowItems = new ArrayList<PriceShowItem>();

    public int getUsedCreditNum() {
        return mUsedCreditNum;
    }

    public void setUsedCreditNum(int usedCreditNum) {
        this.mUsedCreditNum = usedCreditNum;
    }

    public List<PriceShowItem> getPriceShowItems() {
        return mPriceShowItems;
    }

    public void setPriceShowItems(List<PriceShowItem> priceShowItems) {
        this.mPriceShowItems = priceShowItems;
    }

    public float getUsedVouchers() {
        return mUsedVouchers;
    }

    public void setUsedVouchers(float usedVouchers) {
        this.mUsedVouchers = usedVouchers;
    }

}
