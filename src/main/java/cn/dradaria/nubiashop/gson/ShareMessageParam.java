/*
 * Read-only holder of a single share url, null until the field is filled.
 */
package cn.dradaria.nubiashop.gson;

public class ShareMessageParam {
    private String url;

    public String getUrl() {
        return url;
    }
}
