/*
 * Mutable line item for a submission: item id, quantity, type and preferential type as ints, plus
 * two lists of ids.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;
import java.util.List;

public class SubmitParam {
    private int itemId;
    private int num;
    private int type;
    private int preferentialType;
    /**
     * Both lists start empty, so they are never null on a new instance. With no setters, callers
     * add ids through the list the getter returns, which is the field itself.
     */
    private List<Integer> giftIds = new ArrayList<Integer>();
    private List<Integer> childIds = new ArrayList<Integer>();

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    public List<Integer> getGiftIds() {
        return giftIds;
    }

    public List<Integer> getChildIds() {
        return childIds;
    }
}
