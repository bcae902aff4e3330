/*
 * Shareable product entry: id, name, price and texts as strings, with imgurl the only field that
 * has a setter.
 */
package cn.dradaria.nubiashop.gson;

public class RewardShareItem {
    private String productId;
    private String productName;
    /**
     * The price is a String, so parse it before any arithmetic.
     */
    private String price;
    private String imgurl;
    private String url;
    private String content;
    private String showName;
    /**
     * An int that reads 0 when the field is never assigned.
     */
    private int canShare;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getShowName() {
        return showName;
    }

    public int getCanShare() {
        return canShare;
    }
}
