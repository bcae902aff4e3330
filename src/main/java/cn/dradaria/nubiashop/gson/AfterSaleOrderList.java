/*
 * Wraps the after-sale orders; getList returns the held list itself, or null if unset.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class AfterSaleOrderList {
    private List<AfterSaleOrderInfo> list;

    public List<AfterSaleOrderInfo> getList() {
        return list;
    }
}
