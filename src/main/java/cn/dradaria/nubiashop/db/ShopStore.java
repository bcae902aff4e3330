/*
 * Collects the content URI strings, MIME type prefixes and column names for sort info and goods
 * data under the authority cn.dradaria.nubiashop, so that a provider and its callers can share one
 * set of constants.
 */
package cn.dradaria.nubiashop.db;

import android.provider.BaseColumns;

public class ShopStore {

    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "cn.dradaria.nubiashop";
    public static final String TYPE_DIR = "vnd.android.cursor.dir/";
    public static final String TYPE_ITEM = "vnd.android.cursor.item/";
    public static final String SEPARATOR = "/";

    public static final String SORTINFO = "sortinfo";
    public static final String GOODS = "goods";
    /**
     * The "#" in this path matches a numeric id segment in UriMatcher patterns, e.g. goods/42.
     */
    public static final String GOODS_ID = GOODS + "/#";

    public static final String SORTINFO_URI = SCHEME + AUTHORITY + SEPARATOR + SORTINFO;
    public static final String GOODS_URI = SCHEME + AUTHORITY + SEPARATOR + GOODS;

    /**
     * Column names for sort info rows; ID reuses BaseColumns._ID ("_id"), the column name cursor
     * adapters expect.
     */
    public interface SortInfo {
        String ID = BaseColumns._ID;
        String CATENAME = "catename";
        String IMAGE = "image";
        String LINK = "link";
        String SORTID = "sortid";
    }

    /**
     * Column names for goods rows, with ID likewise mapped to "_id".
     */
    public interface Goods {
        String ID = BaseColumns._ID;
        String TITLE = "title";
        String IMAGE = "image";
        String LINK = "link";
        String TYPE = "type";
        String SORTNUM = "sortnum";
        String STARTTIME = "starttime";
        String ENDTIME = "endtime";
    }
}
