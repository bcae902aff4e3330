/*
 * Holds an error code, a message and a ThemeSwitchData payload, the same shape as
 * BaseBean<ThemeSwitchData>.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class ThemeSwitchBean {
    public int errorcode;
    public String msg;
    public ThemeSwitchData data;
}
