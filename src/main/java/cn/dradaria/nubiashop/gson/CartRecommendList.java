/*
 * Holds the cart's recommended products as a list of RecommendItem, each carrying a name, a
 * selling-point text, an image, a link, two prices, a member price title and an extra sale point.
 * Both classes are Serializable so the list can be written and restored as one object. That only
 * works if every field serializes too, so the SalePoint type from HomeProductsInfo must also be
 * Serializable, or writing an item with a non-null sale point fails.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * The products the cart recommends.
 */
public class CartRecommendList implements java.io.Serializable {
    private List<RecommendItem> list;

    public List<RecommendItem> getList() {
        return list;
    }

    public static class RecommendItem implements java.io.Serializable {
        private String productName;
        private String productPoint;
        private String image;
        private String link;
        /**
         * Prices are doubles rather than text, so they can be compared or formatted directly; an
         * unset one reads as 0.0.
         */
        private double price;
        private double originalPrice;
        private String memberPriceTitle;
        private HomeProductsInfo.SalePoint extendSalePoint;

        public String getProductName() {
            return productName;
        }

        public String getProductPoint() {
            return productPoint;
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

        public String getMemberPriceTitle() {
            return memberPriceTitle;
        }

        public HomeProductsInfo.SalePoint getExtendSalePoint() {
            return extendSalePoint;
        }
    }
}
