/*
 * Read-only banner entry whose id, image and link are all text, with no setters.
 */
package cn.dradaria.nubiashop.gson;

public class HomeBannerInfo {
    private String id;
    private String image;
    private String link;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
