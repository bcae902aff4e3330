/*
 * Holds an error code, a message and an AdvertisingData payload, all in public fields.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class AdvertisingBean {

    public int errorcode;
    public String msg;
    public AdvertisingData data;



}
