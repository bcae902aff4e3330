/*
 * Read-only entry record: id, title, image and web link held as text, and the app link held as a
 * number.
 */
package cn.dradaria.nubiashop.gson;

public class EntranceItemInfo {
    private String id;
    private String title;
    private String image;
    private String webLink;
    /**
     * An int, unlike webLink, so it reads 0 when never assigned.
     */
    private int appLink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getWebLink() {
        return webLink;
    }

    public int getAppLink() {
        return appLink;
    }
}
