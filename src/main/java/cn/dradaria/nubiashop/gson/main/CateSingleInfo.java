/*
 * Read-only category entry: an int id, which reads 0 when unset, and its name.
 */
package cn.dradaria.nubiashop.gson.main;

public class CateSingleInfo {
    private int cateId;
    private String cateName;

    public int getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }
}
