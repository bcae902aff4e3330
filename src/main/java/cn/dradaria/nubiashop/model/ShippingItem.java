/*
 * Holds one shipping option: an id, a name, an int supportCod value, a fee and a list of
 * Calculators, each grouping a price, an extra price, a subtotal, a count and the ShippingProduct
 * entries it covers. All three classes are plain mutable holders, and none computes fee or
 * subtotal from the others.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class ShippingItem {

    private int mId;
    private String mName;
    private int mSupportCod;
    /**
     * The list is stored and returned as the same reference, so changes made through
     * getCalculatorsList show in this item; it starts null until set.
     */
    private List<Calculators> mCalculatorsList;

    /**
     * Independent of the calculators; changing their subtotals does not update it.
     */
    private float mFee;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getSupportCod() {
        return mSupportCod;
    }

    public void setSupportCod(int supportCod) {
        this.mSupportCod = supportCod;
    }

    public List<Calculators> getCalculatorsList() {
        return mCalculatorsList;
    }

    public void setCalculatorsList(List<Calculators> calculators) {
        this.mCalculatorsList = calculators;
    }

    public float getFee() {
        return mFee;
    }

    public void setFee(float fee) {
        this.mFee = fee;
    }

    public static class Calculators {

        /**
         * Price, extra price and subtotal are stored as given; subtotal is not derived from price,
         * extra price and number.
         */
        private float mPrice;
        private float mExtraPrice;
        private float mSubtotal;
        private int mNumber;
        private List<ShippingProduct> mShippingProducts;

        public float getSubtotal() {
            return mSubtotal;
        }

        public void setSubtotal(float subtotal) {
            this.mSubtotal = subtotal;
        }

        public float getPrice() {
            return mPrice;
        }

        public void setPrice(float price) {
            this.mPrice = price;
        }

        public float getExtraPrice() {
            return mExtraPrice;
        }

        public void setExtraPrice(float extraPrice) {
            this.mExtraPrice = extraPrice;
        }

        public int getNumber() {
            return mNumber;
        }

        public void setNumber(int number) {
            this.mNumber = number;
        }

        public List<ShippingProduct> getShippingProducts() {
            return mShippingProducts;
        }

        public void setShippingProducts(List<ShippingProduct> shippingProducts) {
            this.mShippingProducts = shippingProducts;
        }
    }

    /**
     * A name with a count; mNum starts at zero and mName at null.
     */
    public static class ShippingProduct {

        private String mName;
        private int mNum;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public int getNum() {
            return mNum;
        }

        public void setNum(int num) {
            this.mNum = num;
        }
    }
}
