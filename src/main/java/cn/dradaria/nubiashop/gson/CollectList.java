/*
 * Wraps the saved products; getList returns the held list itself, or null if unset.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class CollectList {
    private List<CollectInfo> list;

    public List<CollectInfo> getList() {
        return list;
    }
}
