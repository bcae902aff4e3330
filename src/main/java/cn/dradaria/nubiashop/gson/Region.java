/*
 * Represents one region row, either loaded from a database Cursor by fillCursor or populated
 * through the setters. Identity rests on id alone: equals and hashCode ignore every other field,
 * so regions with the same id collapse together in sets and maps. getPingYin gives a key for
 * sorting or grouping by name through the Pinyin utility.
 */
package cn.dradaria.nubiashop.gson;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.Pinyin;

/**
 * @ClassName: Region
 * @Description: 区域信息
 */

public class Region{

    /**
     * The region id, read from the "regionId" column and the only field used by equals and
     * hashCode.
     */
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
     * Depends only on id, matching equals. For id 5 the result is 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /**
     * Two Regions are equal when their ids match, even if their names, parents or paths differ.
     * The getClass check means a subclass instance never equals a plain Region.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Region other = (Region) obj;
        if (id != other.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints id under the label regionId, the same name as the database column it comes from.
        return "Region [regionId=" + id
                + ", parentId=" + parentId
                + ", siteId=" + siteId
                + ", regionName=" + regionName
                + ", parentPath=" + parentPath
                + ", codSupportType=" + codSupportType
                + "]";
    }

    /**
     * Copies the current row of the cursor into a new Region, looking up each column by name. The
     * cursor must already be positioned on a row, because this method does not move it. A missing
     * column makes getColumnIndex return -1, and the read that follows then fails or misreads,
     * depending on the Cursor implementation.
     */
    public static Region fillCursor(Cursor dbCursor) {
        Region info = new Region();
        info.setCodSupportType(dbCursor.getInt(dbCursor
                .getColumnIndex("codSupportType")));
        info.setParentId(dbCursor.getInt(dbCursor
                .getColumnIndex("parentId")));
        info.setParentPath(dbCursor.getString(dbCursor
                .getColumnIndex("parentPath")));
        // The id comes from the column named regionId, not id.
        info.setId(dbCursor.getInt(dbCursor.getColumnIndex("regionId")));
        info.setRegionName(dbCursor.getString(dbCursor
                .getColumnIndex("regionName")));
        info.setSiteId(dbCursor.getInt(dbCursor.getColumnIndex("siteId")));
        return info;
    }

    /**
     * An empty or null name gives "#". Otherwise the lower-cased name goes through
     * Pinyin.getPinYin and its output is returned as is.
     */
    public String getPingYin() {
        return TextUtils.isEmpty(regionName) ? "#" : Pinyin.getPinYin(regionName.toLowerCase());
    }
}
