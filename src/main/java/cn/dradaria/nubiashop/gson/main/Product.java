/*
 * Gson model of a product listing: id, name, point text, colour, two prices, image and link, plus
 * nested member price and sale point objects. Strings default to "", and the two nested objects
 * are created up front, so a missing key leaves them non-null. Both BigDecimal prices stay null
 * when absent. position is the only field with a setter.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Product {
    private String sid = "";
    @SerializedName("product_name")
    private String productName = "";
    @SerializedName("product_point")
    private String productPoint = "";
    @SerializedName("color_name")
    private String colorName = "";
    /**
     * BigDecimal keeps the decimal digits of the JSON number exactly; null when "origin_price" is
     * absent.
     */
    @SerializedName("origin_price")
    private BigDecimal originPrice;
    private BigDecimal price;
    private String image = "";
    private String link = "";
    /**
     * Created up front so that getMemberPrice().getStatus() works even when "member_price" is
     * missing.
     */
    @SerializedName("member_price")
    private MemberPrice memberPrice = new MemberPrice();
    @SerializedName("sale_point")
    private SalePoint salePoint = new SalePoint();

    private int position = 0;

    public String getSid() {
        return sid;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPoint() {
        return productPoint;
    }

    public String getColorName() {
        return colorName;
    }

    public BigDecimal getOriginPrice() {
        return originPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public SalePoint getSalePoint() {
        return salePoint;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class SalePoint {
        /**
         * The JSON key "block_image_icon" feeds this field; the default BlackImageIcon keeps text
         * and color at "".
         */
        @SerializedName("block_image_icon")
        private BlackImageIcon blackImageIcon = new BlackImageIcon();

        public BlackImageIcon getBlackImageIcon() {
            return blackImageIcon;
        }
    }

    public static class BlackImageIcon {
        private String text = "";
        private String color = "";

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }
}
