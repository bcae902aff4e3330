/*
 * Gson model of one header menu entry with a name, url, "cate_tag" and "view_url"; each field
 * stays null when its key is absent.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

public class GetHeadMenuItem {
    private String name;
    private String url;
    @SerializedName("cate_tag")
    private String cateTag;
    @SerializedName("view_url")
    private String viewUrl;

    public String getViewUrl() {
        return viewUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCateTag() {
        return cateTag;
    }
}
