package cn.dradaria.nubiashop.model;

/**
 * Tells a coupon page that its list changed and must be loaded again.
 */
public interface IUpdateCouponCallback {
    void onUpdate();
}
