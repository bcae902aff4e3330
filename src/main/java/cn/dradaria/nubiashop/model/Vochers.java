/*
 * Plain holder for a voucher account: a total as a double, the list of VocherItem entries and a
 * link string. The list is stored as given, null included.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class Vochers {

    private double mTotal;

    private List<VocherItem> mVocherItemList;

    private String link;

    public double getTotal() {
        return mTotal;
    }

    public void setTotal(double total) {
        this.mTotal = total;
    }

    public List<VocherItem> getVocherItemList() {
        return mVocherItemList;
    }

    public void setVocherItemList(List<VocherItem> vocherItemList) {
        this.mVocherItemList = vocherItemList;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
