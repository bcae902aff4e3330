/*
 * Mutable reservation record extended by NormalReservationInfo: an int id, spec id, mobile, add
 * time, product name and url, mostly paired with getters.
 */
package cn.dradaria.nubiashop.model;

public class BaseReservationInfo {
    private int id;
    private String specId;
    private String mobile;
    /**
     * The add time is text, not a number or date, so parse it before ordering records by time.
     */
    private String addTime;
    private String productName;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
