/*
 * Holds a new-user coupon activity: its type number, a unique code and a page URL. The accessors
 * keep the snake_case field spelling, for example getActivity_type.
 */
package cn.dradaria.nubiashop.gson;

public class NewUserCoupon {

    /**
     * An int that reads 0 until set; this class gives the number no meaning.
     */
    private int activity_type;
    private String unique_code;
    private String page_url;

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }
}
