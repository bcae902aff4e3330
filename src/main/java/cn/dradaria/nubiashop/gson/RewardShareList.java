/*
 * Two lists of RewardShareItem, list and moreinfo, plus a total kept as a String that must be
 * parsed to use as a count.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class RewardShareList {
    private List<RewardShareItem> list;
    private List<RewardShareItem> moreinfo;
    private String total;

    public List<RewardShareItem> getList() {
        return list;
    }

    public List<RewardShareItem> getMoreinfo() {
        return moreinfo;
    }

    public String getTotal() {
        return total;
    }
}
