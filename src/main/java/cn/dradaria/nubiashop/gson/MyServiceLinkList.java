/*
 * Wraps the service links; getLinks returns the stored list, or null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class MyServiceLinkList {
    private List<MyServiceLinkInfo> links;

    public List<MyServiceLinkInfo> getLinks() {
        return links;
    }
}
