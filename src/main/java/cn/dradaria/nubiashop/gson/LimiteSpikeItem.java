/*
 * Read-only product entry in which every field, prices included, is a String, so callers parse
 * values before any arithmetic.
 */
package cn.dradaria.nubiashop.gson;

public class LimiteSpikeItem {
    private String productname;
    private String productdesc;
    private String img;
    /**
     * Kept as text, so a value such as "99.00" must be parsed, and parsing throws on null or
     * non-numeric text.
     */
    private String price;
    private String originalPrice;
    private String memberPrice;
    private String memberpricedesc;

    public String getProductname() {
        return productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public String getMemberpricedesc() {
        return memberpricedesc;
    }
}
