/*
 * Describes one saved product: its id, name, image, price text, url and whether it is on sale.
 * check is the only field with a setter and starts false, so entries can be marked one by one
 * while everything else stays as received.
 */
package cn.dradaria.nubiashop.gson;

public class CollectInfo {
    private int id;
    private String productName;
    private String image;
    private String price;
    private String url;
    private boolean onSale;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
