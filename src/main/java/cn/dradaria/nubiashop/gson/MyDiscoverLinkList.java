/*
 * Wraps the discover links; getLinks returns the stored list itself, possibly null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class MyDiscoverLinkList {
    private List<MyDiscoverLinkInfo> links;

    public List<MyDiscoverLinkInfo> getLinks() {
        return links;
    }
}
