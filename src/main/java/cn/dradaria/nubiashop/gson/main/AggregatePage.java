/*
 * Gson model for a page response: a list of exhibit blocks under "exhibit_info" and an
 * "accessories" object that holds category entries and products. A key missing from the JSON
 * leaves the field's initial value, so the two parsed lists read as empty rather than null, while
 * accessories stays null.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AggregatePage {
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo = Collections.emptyList();
    private Accessories accessories;
    /**
     * These two lists are mutable ArrayLists and can be replaced through their setters. The
     * emptyList defaults above are different: they throw UnsupportedOperationException on add.
     */
    private List<ExhibitInfo.ExhibitItem> imageList = new ArrayList<>();
    private List<ExhibitInfo.ExhibitItem> cateList = new ArrayList<>();

    public List<ExhibitInfo.ExhibitItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<ExhibitInfo.ExhibitItem> imageList) {
        this.imageList = imageList;
    }

    public List<ExhibitInfo.ExhibitItem> getCateList() {
        return cateList;
    }

    public void setCateList(List<ExhibitInfo.ExhibitItem> cateList) {
        this.cateList = cateList;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    public Accessories getAccessories() {
        return accessories;
    }

    /**
     * Category entry; each string stays "" when "product_name" or "product_id" is absent.
     */
    public static class Cate {
        @SerializedName("product_name")
        private String productName = "";
        @SerializedName("product_id")
        private String productId = "";

        public String getProductName() {
            return productName;
        }

        public String getProductId() {
            return productId;
        }
    }

    public static class Accessories {
        private List<Cate> cate = Collections.emptyList();
        private List<Product> products = Collections.emptyList();

        public List<Cate> getCate() {
            return cate;
        }

        public List<Product> getProducts() {
            return products;
        }
    }
}
