/*
 * Read-only coupon counts in three buckets (use, used, expire), each reading 0 when unset.
 */
package cn.dradaria.nubiashop.gson;

public class GetCouponNum {
    private int use;
    private int used;
    private int expire;

    public int getUse() {
        return use;
    }

    public int getUsed() {
        return used;
    }

    public int getExpire() {
        return expire;
    }
}
