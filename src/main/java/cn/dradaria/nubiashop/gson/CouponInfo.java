/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package cn.dradaria.nubiashop.gson;

public class CouponInfo {
}
