/*
 * Fields use snake_case names and have getters only; each product line is a nested ProductsBean.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

/**
 * A prize order of a lucky draw: its state, the winner's address and the products.
 */
public class OrderDraw {
    private String draw_sn;
    /**
     * Held as a long, not as text like the add times of the reservation records.
     */
    private long add_time;
    /**
     * An int status that reads 0 when unset, next to win_status_value, which is text.
     */
    private int order_status;
    private String win_status_value;
    private String consignee;
    private String region_name;
    private String address;
    private String mobile;
    private String pay_name;
    /**
     * Null when unset, so check for null before iterating.
     */
    private List<ProductsBean> products;

    public String getDraw_sn() {
        return draw_sn;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getWin_status_value() {
        return win_status_value;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPay_name() {
        return pay_name;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    /**
     * A static nested class, so it can be created without an OrderDraw instance.
     */
    public static class ProductsBean {
        private String product_name;
        /**
         * The price is text while num is an int, so a line total needs the price parsed first:
         * "10.50" with num 2 gives 21.00.
         */
        private String price;
        private String spec_info;
        private String image_url;
        private int num;

        public String getProduct_name() {
            return product_name;
        }

        public String getPrice() {
            return price;
        }

        public String getSpec_info() {
            return spec_info;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getNum() {
            return num;
        }
    }
}
