/*
 * Holds a product's note, title, url, description and picture as public string fields.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class ProductData {
    public String note;
    public String title;
    public String url;
    public String desc;
    public String picture;

}
