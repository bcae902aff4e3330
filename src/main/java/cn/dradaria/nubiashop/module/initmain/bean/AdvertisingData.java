/*
 * Holds two advertising strings, a link and an ad value, as public fields.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class AdvertisingData {

    public String home_page_ad_link;
    public String home_page_ad;

}
