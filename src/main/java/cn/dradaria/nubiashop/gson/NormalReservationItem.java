/*
 * Read-only reservation entry: product name and image, add and sell times as text, and two
 * separate button fields.
 */
package cn.dradaria.nubiashop.gson;

public class NormalReservationItem {
    private String productName;
    private String productImage;
    private String addTime;
    private String sellTime;
    /**
     * buttontext and buttonInfo differ in more than case, so pick the getter by its exact name.
     */
    private String buttontext;
    private String buttonInfo;

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getSellTime() {
        return sellTime;
    }

    public String getButtontext() {
        return buttontext;
    }

    public String getButtonInfo() {
        return buttonInfo;
    }
}
