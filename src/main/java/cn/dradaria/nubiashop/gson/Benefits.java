/*
 * Describes one benefit by id, title, text, rankid and sort number, all read-only. It is
 * Serializable, so Java serialization can write and restore it whole; all its fields are strings
 * or ints, which serialize directly.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class Benefits implements Serializable {
    private int id;
    private String title;
    private String desc;
    private int rankid;
    private int sortNum;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getRankid() {
        return rankid;
    }

    public int getSortNum() {
        return sortNum;
    }
}
