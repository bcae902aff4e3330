/*
 * Mutable titled group: a title and an ArrayList of ClassificationItem, both set and read through
 * accessors.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;
import java.util.List;

public class Classification {
    private String title;
    private ArrayList<ClassificationItem> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ClassificationItem> getList() {
        return list;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getList.
     */
    public void setList(ArrayList<ClassificationItem> list) {
        this.list = list;
    }
}
