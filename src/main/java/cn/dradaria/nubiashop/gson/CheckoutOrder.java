/*
 * Models the checkout reply as nested read-only records. CheckoutOrder wraps one ApkInfo, which
 * holds the delivery address, the payment methods, two sign strings, the invoice options, the
 * amount summary, the products with their nested children, and the coupons. Data is read from the
 * outer object downward through the getters. Only the coupon list, the price rows and each
 * coupon's select flag have setters, so those can be changed in place after the object is built
 * while the rest stays as received.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * The checkout of an order, as the server builds it from the cart or the product page.
 */
public class CheckoutOrder {
    /**
     * Null unless set, so callers must check it before reading anything inside ApkInfo.
     */
    private ApkInfo apkInfo;

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    /** What the checkout hands back: address, payments, invoice, amounts, products and coupons. */
    public static class ApkInfo {
        private CheckoutAddress apkMemberAddress;
        private List<Payments> payments;
        /**
         * Two separate sign strings, both kept as given; nothing in this class builds or checks
         * them.
         */
        private String orderSign;
        private String apkSign;
        private Receipt receipt;
        private String receiptLength;
        private OrderAmount apkOrderAmountInfo;
        private List<CheckoutProductInfo> apkProductInfo;
        private List<CouponsInfo> coupons;

        public CheckoutAddress getApkMemberAddress() {
            return apkMemberAddress;
        }

        public List<Payments> getPayments() {
            return payments;
        }

        public String getOrderSign() {
            return orderSign;
        }

        public String getApkSign() {
            return apkSign;
        }

        public Receipt getReceipt() {
            return receipt;
        }

        public String getReceiptLength() {
            return receiptLength;
        }

        public OrderAmount getApkOrderAmountInfo() {
            return apkOrderAmountInfo;
        }

        public List<CheckoutProductInfo> getApkProductInfo() {
            return apkProductInfo;
        }

        public List<CouponsInfo> getCoupons() {
            return coupons;
        }

        /**
         * Replaces the whole list by reference; the old list is dropped, not merged.
         */
        public void setCoupons(List<CouponsInfo> coupons) {
            this.coupons = coupons;
        }
    }

    /**
     * The chosen delivery address; id reads 0 when unset.
     */
    public static class CheckoutAddress {
        private int id;
        private String regionName;
        private String address;
        private String consignee;
        private String mobile;

        public int getId() {
            return id;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getAddress() {
            return address;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * One payment option, given as a code and a name.
     */
    public static class Payments {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * allowReceipt is an int rather than a boolean, so its meaning rests on the values callers
     * compare it with.
     */
    public static class Receipt {
        private int allowReceipt;
        private List<ReceiptInfo> receiptInfos;

        public int getAllowReceipt() {
            return allowReceipt;
        }

        public List<ReceiptInfo> getReceiptInfos() {
            return receiptInfos;
        }
    }

    /**
     * One invoice type named twice, once in English (nameEn) and once in Chinese (nameCn).
     */
    public static class ReceiptInfo {
        private String nameEn;
        private String nameCn;

        public String getNameEn() {
            return nameEn;
        }

        public String getNameCn() {
            return nameCn;
        }
    }

    /** The amounts of the order; changeOrderAmount hands back a new one. */
    public static class OrderAmount {
        /**
         * A whole count, unlike the float money amounts below it.
         */
        private int maxCanUseCreditNum;
        private float creditAmount;
        private float recyleAmount;
        private float couponAmount;
        /**
         * Money is held as floats, which carry binary rounding, so a value like 0.1 is not stored
         * exactly; round to two places before showing or comparing.
         */
        private float orderAmount;
        private float productAmount;
        /**
         * Title and value text rows, kept apart from the numeric fields above, so the two can
         * disagree if only one of them is updated.
         */
        private List<PriceShow> priceShow;

        public int getMaxCanUseCreditNum() {
            return maxCanUseCreditNum;
        }

        public float getCreditAmount() {
            return creditAmount;
        }

        public float getRecyleAmount() {
            return recyleAmount;
        }

        public float getCouponAmount() {
            return couponAmount;
        }

        public float getOrderAmount() {
            return orderAmount;
        }

        public float getProductAmount() {
            return productAmount;
        }

        public List<PriceShow> getPriceShow() {
            return priceShow;
        }

        public void setPriceShow(List<PriceShow> priceShow) {
            this.priceShow = priceShow;
        }
    }

    public static class PriceShow {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * One product line of the checkout; childrenInfos holds nested ChildrenInfo entries, each with
     * its own spec, count and prices.
     */
    public static class CheckoutProductInfo {
        private int productType;
        private int specId;
        private String productName;
        /**
         * The count is called number here but num in ChildrenInfo.
         */
        private int number;
        private int cateId;
        private float price;
        private List<ChildrenInfo> childrenInfos;

        public int getProductType() {
            return productType;
        }

        public int getSpecId() {
            return specId;
        }

        public String getProductName() {
            return productName;
        }

        public int getNumber() {
            return number;
        }

        public int getCateId() {
            return cateId;
        }

        public float getPrice() {
            return price;
        }

        public List<ChildrenInfo> getChildrenInfos() {
            return childrenInfos;
        }
    }

    public static class ChildrenInfo {
        private int producType;
        private int specId;
        private int num;
        private int cateId;
        /**
         * Both prices are floats, and neither is derived from the other here.
         */
        private float price;
        private float originalPrice;

        public int getProducType() {
            return producType;
        }

        public int getSpecId() {
            return specId;
        }

        public int getNum() {
            return num;
        }

        public int getCateId() {
            return cateId;
        }

        public float getPrice() {
            return price;
        }

        public float getOriginalPrice() {
            return originalPrice;
        }
    }

    /**
     * One coupon offered at checkout, with string id and couponSn and a float value. select is the
     * only writable field; it defaults to false, so a coupon starts unselected until setSelect
     * marks it.
     */
    public static class CouponsInfo {
        private String id;
        private String couponSn;
        private String couponDisplayName;
        private float couponValue;
        private boolean select;

        public String getId() {
            return id;
        }

        public String getCouponSn() {
            return couponSn;
        }

        public String getCouponDisplayName() {
            return couponDisplayName;
        }

        public float getCouponValue() {
            return couponValue;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * Changes only this coupon; nothing here keeps other coupons in the list from being
         * selected at the same time.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
