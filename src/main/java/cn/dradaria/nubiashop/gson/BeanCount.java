/*
 * Holds a count and a link, read-only; count reads 0 when unset.
 */
package cn.dradaria.nubiashop.gson;

public class BeanCount {
    private int count;
    private String link;

    public int getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }
}
