/*
 * Holds a single public string, is_show, with no parsing or default value.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class ThemeSwitchData {
    public String is_show;
}
