/*
 * Describes one product a coupon can be used on: its name, spec value, colour name, price, image
 * file and a url. Every field is text and read-only.
 */
package cn.dradaria.nubiashop.gson;

public class CanUseCouponInfo {
    private String productName;
    private String specValue;
    private String colorName;
    /**
     * Price is text, so it shows as given but must be parsed before any arithmetic.
     */
    private String price;
    private String imageFile;
    private String url;

    public String getProductName() {
        return productName;
    }

    public String getSpecValue() {
        return specValue;
    }

    public String getColorName() {
        return colorName;
    }

    public String getPrice() {
        return price;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getUrl() {
        return url;
    }
}
