/*
 * Models one region row, built from a database cursor by fillCursor and given a sort key by
 * getPingYin. Equality and hashing rest on id alone, so two Region objects with the same id count
 * as one set element or map key even when their names or paths differ.
 */
package cn.dradaria.nubiashop.model;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.Pinyin;

public class Region {

    private int id;
    private int parentId;
    private int siteId;
    private String regionName;
    private String parentPath;
    private int codSupportType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getCodSupportType() {
        return codSupportType;
    }

    public void setCodSupportType(int codSupportType) {
        this.codSupportType = codSupportType;
    }

    /**
     * Gives 31 + id, for example 36 for id 5, matching equals, which also compares only id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance never equals a plain Region with the
        // same id.
        if (getClass() != obj.getClass())
            return false;
        Region other = (Region) obj;
        if (this.id != other.getId())
            return false;
        return true;
    }

    /**
     * Prints id under the label regionId, the same name as the cursor column it is read from.
     */
    @Override
    public String toString() {
        return "Region [regionId=" + id + ", parentId=" + parentId + ", siteId=" + siteId + ", regionName="
                + regionName + ", parentPath=" + parentPath + ", codSupportType=" + codSupportType + "]";
    }

    /**
     * Reads the row the cursor currently points at without moving it, so the caller must position
     * the cursor first; the column named regionId fills id, and each other field reads the column
     * of its own name.
     */
    public static Region fillCursor(Cursor cursor) {
        Region item = new Region();
        item.setCodSupportType(cursor.getInt(cursor.getColumnIndex("codSupportType")));
        item.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
        item.setParentPath(cursor.getString(cursor.getColumnIndex("parentPath")));
        item.setId(cursor.getInt(cursor.getColumnIndex("regionId")));
        item.setRegionName(cursor.getString(cursor.getColumnIndex("regionName")));
        item.setSiteId(cursor.getInt(cursor.getColumnIndex("siteId")));
        return item;
    }


    /**
     * A null or empty name gives "#", so all such regions share one index key. Otherwise the name
     * is lower-cased before Pinyin.getPinYin.
     */
    public String getPingYin() {
        return TextUtils.isEmpty(regionName)?"#": Pinyin.getPinYin(regionName.toLowerCase());
    }

}
