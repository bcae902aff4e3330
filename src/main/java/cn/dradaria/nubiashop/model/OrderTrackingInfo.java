/*
 * Bare public-field holder for one order's route list and shipping details.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderTrackingInfo {
    public List<RouteInfo> mRouterList;
    public String mCarrier;
    public String mPayment;
    public String mOrderSn;
}
