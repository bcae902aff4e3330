/*
 * Holds a single url string behind a getter, with no setter declared.
 */
package cn.dradaria.nubiashop.gson;

public class OrderLuckDrwa {
    private String url;

    public String getUrl() {
        return url;
    }
}
