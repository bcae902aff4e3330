/*
 * Wraps the coupon's usable products; getList returns the held list itself, or null if unset.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class CanUseCouponList {
    private List<CanUseCouponInfo> list;

    public List<CanUseCouponInfo> getList() {
        return list;
    }
}
