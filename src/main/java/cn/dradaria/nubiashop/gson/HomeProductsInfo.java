/*
 * Holds one product entry with getters only: text for id, names, image and link, prices as
 * doubles, and two nested parts. MemberPrice and SalePoint are reached through their getters and
 * stay null until the fields are assigned.
 */
package cn.dradaria.nubiashop.gson;

/**
 * One product of the home tab's lists.
 */
public class HomeProductsInfo {
    private String id;
    private String productName;
    private String subtitle;
    private String image;
    private String link;
    /**
     * Both prices here are doubles, while MemberPrice keeps its price as a String, so convert one
     * side before comparing them.
     */
    private double price;
    private double originalPrice;
    private MemberPrice memberPrice;
    private SalePoint extendSalePoint;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public SalePoint getExtendSalePoint() {
        return extendSalePoint;
    }

    /** The member's price; status 0 means there is none. */
    public static class MemberPrice {
        private int status;
        /**
         * Text, not a number, unlike the outer price and originalPrice fields.
         */
        private String price;
        private String rankname;

        public int getStatus() {
            return status;
        }

        public String getPrice() {
            return price;
        }

        public String getRankname() {
            return rankname;
        }
    }

    /** The badge drawn on the product: its text and background colour. */
    public static class SalePoint implements java.io.Serializable {
        /**
         * Starts as an empty string, so getText returns "" rather than null unless the field is
         * later overwritten.
         */
        private String text = "";
        /**
         * Starts empty for the same reason, so getColor gives "" when no colour was assigned.
         */
        private String color = "";

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }
}
