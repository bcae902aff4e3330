/*
 * Mutable spec record whose identity is its id alone: equals and hashCode both work on
 * String.valueOf(id), so hash sets and maps treat two items with the same id as one whatever their
 * colour, price or stock. Changing id after an item is in such a set leaves it under the old hash.
 */
package cn.dradaria.nubiashop.model;

/**
 * One buyable spec of a product (a colour and a configuration). Two items with the same id are the
 * same spec, so Spec can drop the copies that several colours share.
 */
public class SpecItem {
    private String id;
    private String productId;
    private String colorName;
    private String colorValue;
    private String specValue;
    private String productName;
    private String price;
    private String defaultImage;
    private String shopUrl;
    private String url;
    /**
     * False until setStock(true) is called.
     */
    private boolean stock;
    /**
     * Public, starts true and is separate from stock; equals and hashCode ignore it.
     */
    public boolean isEnable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public String getSpecValue() {
        return specValue;
    }

    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null id into "null", so two null ids are equal and a null id also
        // equals the id "null". Subclass instances pass the instanceof test.
        return o instanceof SpecItem && String.valueOf(id).equals(String.valueOf(((SpecItem) o).id));
    }

    @Override
    public int hashCode() {
        // Same String.valueOf step as equals, so equal items hash alike; a null id hashes as the
        // string "null".
        return String.valueOf(id).hashCode();
    }
}
