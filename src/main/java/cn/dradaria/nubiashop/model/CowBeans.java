/*
 * Pairs a total count with a list of CowBeanItem records; the total is stored separately and is
 * never derived from or checked against the list size.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class CowBeans {
    private int mTotal;
    private List<CowBeanItem> mCowBeanItemList;

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    public List<CowBeanItem> getCowBeanItemList() {
        return mCowBeanItemList;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through the
     * getter.
     */
    public void setCowBeanItemList(List<CowBeanItem> mCowBeanItemList) {
        this.mCowBeanItemList = mCowBeanItemList;
    }
}
