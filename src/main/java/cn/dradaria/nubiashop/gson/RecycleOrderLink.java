/*
 * Read-only pair of two link strings, link and accessLink, each null when unset.
 */
package cn.dradaria.nubiashop.gson;

public class RecycleOrderLink {
    private String link;
    private String accessLink;

    public String getLink() {
        return link;
    }

    public String getAccessLink() {
        return accessLink;
    }
}
