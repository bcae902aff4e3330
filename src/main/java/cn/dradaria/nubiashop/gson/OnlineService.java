/*
 * Read-only holder of one url string, null until the field is filled.
 */
package cn.dradaria.nubiashop.gson;

public class OnlineService {
    private String url;

    public String getUrl() {
        return url;
    }
}
