/*
 * Holds a list of Datas order or item records, each a flat bag of fields with no logic. The outer
 * list starts empty, and most string fields start as "", so an object built through the
 * no-argument constructor gives non-null values until something overwrites them. Accessor names do
 * not always match the field names: the list is stored in items but exposed as getDatas and
 * setDatas.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;
import java.util.List;

public class CollageShopList {

    /**
     * Starts as an empty ArrayList, so getDatas returns an empty list rather than null unless
     * setDatas(null) or external population replaces it.
     */
    private List<Datas> items = new ArrayList<Datas>();

    /**
     * Returns the live list reference, so adding to the result changes this object.
     */
    public List<Datas> getDatas() {
        return items;
    }
    public void setDatas(List<Datas> items) {
        this.items = items;
    }

    /**
     * One record in the list. The field names keep their snake_case spelling while most accessors
     * use camelCase, so anything that reads fields by name sees the snake_case spelling.
     */
    public static class Datas {
        private String name = "";
        private String image = "";
        private String unique_code = "";
        private String order_sn = "";
        private int item_id;
        private int num;

        /**
         * Defaults to "" rather than null. The setter is spelled setPay_url while the getter is
         * getPayUrl.
         */
        private String pay_url = "";
        private int pay_type = 0;

        /**
         * Starts at 1 rather than 0, so a record whose group type is never set reports 1.
         */
        private int group_type = 1;
        /**
         * Unlike the other strings here it has no "" default, so it stays null until set.
         */
        private String share_content;
        /**
         * Spelled remainimg_time as it stands. This is an int, whereas CollageShopDetail holds its
         * remaining values as long.
         */
        private int remainimg_time;
        private int remainimg_num;

        private long order_id;
        private String license_result_url = "";
        private String price = "";
        private String spec_info = "";
        private int status;
        /**
         * Exposed through isEnd_tag and setEnd_tag, which keep the underscore, unlike most
         * accessors in this class.
         */
        private boolean end_tag = false;

        public boolean isEnd_tag() {
            return end_tag;
        }

        public void setEnd_tag(boolean end_tag) {
            this.end_tag = end_tag;
        }

        public String getPayUrl() {
            return pay_url;
        }

        public void setPay_url(String pay_url) {
            this.pay_url = pay_url;
        }

        public int getPayType() {
            return pay_type;
        }

        public void setPayType(int pay_type) {
            this.pay_type = pay_type;
        }

        public int getGroupType() {
            return group_type;
        }

        public void setGroupType(int group_type) {
            this.group_type = group_type;
        }

        public String getShareContent() {
            return share_content;
        }

        public void setShareContent(String share_content) {
            this.share_content = share_content;
        }

        public int getRemainimgTime() {
            return remainimg_time;
        }

        public void setRemainimgTime(int remainimg_time) {
            this.remainimg_time = remainimg_time;
        }

        public int getRemainimgNum() {
            return remainimg_num;
        }

        public void setRemainimgNum(int remainimg_num) {
            this.remainimg_num = remainimg_num;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public long getOrderId() {
            return order_id;
        }

        public void setOrderId(long order_id) {
            this.order_id = order_id;
        }

        public String getLicenseResultUrl() {
            return license_result_url;
        }

        public void setLicenseResultUrl(String license_result_url) {
            this.license_result_url = license_result_url;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSpecInfo() {
            return spec_info;
        }

        public void setSpecInfo(String spec_info) {
            this.spec_info = spec_info;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUniqueCode() {
            return unique_code;
        }

        public void setUniqueCode(String unique_code) {
            this.unique_code = unique_code;
        }

        public String getOrderSn() {
            return order_sn;
        }

        public void setOrderSn(String order_sn) {
            this.order_sn = order_sn;
        }

        public int getItemId() {
            return item_id;
        }

        public void setItemId(int item_id) {
            this.item_id = item_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
