/*
 * Read-only link entry: a title and its link text, both null when unset.
 */
package cn.dradaria.nubiashop.gson;

public class MyDiscoverLinkInfo {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
