/*
 * Wraps one list of GiftVoucher; getList hands back the stored list itself, or null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class GiftVoucherList {
    private List<GiftVoucher> list;

    public List<GiftVoucher> getList() {
        return list;
    }
}
