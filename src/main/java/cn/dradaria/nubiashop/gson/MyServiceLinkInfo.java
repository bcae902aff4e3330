/*
 * Read-only service link with a count num that reads 0 when unset.
 */
package cn.dradaria.nubiashop.gson;

public class MyServiceLinkInfo {
    private String link;
    private int num;

    public String getLink() {
        return link;
    }

    public int getNum() {
        return num;
    }
}
