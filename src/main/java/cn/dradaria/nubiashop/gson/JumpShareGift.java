/*
 * Read-only holder of a single url, null until the field is filled.
 */
package cn.dradaria.nubiashop.gson;

public class JumpShareGift {
    private String url;

    public String getUrl() {
        return url;
    }
}
