/*
 * Reads, writes and clears the featured-goods rows held by the app's goods content provider,
 * converting between cursor rows or ContentValues and ChoicenessBean. Both queries keep only rows
 * whose time window contains the current moment, measured in seconds since the epoch, so starttime
 * and endtime must be stored in seconds.
 */
package cn.dradaria.nubiashop.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessDbHelper {

    /**
     * 根据位置(type)取当前有效的精品对象集合
     */
    public static List<ChoicenessBean> queryChoicenessListByType(Context context, int type) {
        ContentResolver resolver = context.getContentResolver();
        List<ChoicenessBean> list = null;
        // Both bounds are strict: with a current time of 1000, a row with starttime 999 and
        // endtime 1001 matches, but a row with starttime 1000 does not.
        long currentTime = System.currentTimeMillis() / 1000;
        // type and the time are numbers concatenated straight into the selection; no sort order is
        // given, so rows come in whatever order the provider returns.
        Cursor cursor = resolver.query(Uri.parse("content://cn.dradaria.nubiashop/goods"), null, "type"
                + "=" + type + " AND " + "starttime" + " < " + currentTime + " AND "
                + "endtime" + " > " + currentTime, null, null);
        // A null cursor gives a null result, and a cursor with no rows gives an empty list, so
        // callers must handle both.
        if (cursor != null) {
            list = new ArrayList<ChoicenessBean>();
            if (cursor.moveToFirst()) {
                do {
                    ChoicenessBean chioce = ChoicenessBean.fillCursor(cursor);
                    list.add(chioce);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 取type为2、3、4的当前有效精品对象集合，按type升序
     */
    public static List<ChoicenessBean> queryChoicenessByRecommend(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<ChoicenessBean> list = null;
        long currentTime = System.currentTimeMillis() / 1000;
        // Same time-window test, limited to types 2, 3 and 4 and sorted by type ascending, so the
        // result is grouped by type.
        Cursor cursor = resolver.query(Uri.parse("content://cn.dradaria.nubiashop/goods"), null, "type"
                + " in (2,3,4)" +
                " AND " + "starttime" + " < " + currentTime + " AND "
                + "endtime" + " > " + currentTime, null, "type" + " ASC");
        if (cursor != null) {
            list = new ArrayList<ChoicenessBean>();
            NeoLog.i("zpy", "queryChoicenessByRecommend:" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    ChoicenessBean chioce = ChoicenessBean.fillCursor(cursor);
                    list.add(chioce);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 保存精品集合
     */
    public static void saveChoicenessList(Context context,
                                          List<ChoicenessBean> choicenessList) {
        ContentResolver resolver = context.getContentResolver();
        // One ContentValues per bean, in list order, all sent in a single bulkInsert call; an
        // empty list sends an empty array.
        ContentValues[] values = new ContentValues[choicenessList.size()];
        for (int i = 0; i < choicenessList.size(); i++) {
            values[i] = choicenessList.get(i).buildContentValue();
        }
        // number is the insert count reported by the provider, logged only.
        int number = resolver.bulkInsert(Uri.parse("content://cn.dradaria.nubiashop/goods"), values);
        NeoLog.i("zpy", "saveChoicenessList->" + number);
    }

    /**
     * 清空精品数据
     */
    public static void clearChoicenessList(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection deletes every row under the goods URI, whatever its type or time
        // window.
        resolver.delete(Uri.parse("content://cn.dradaria.nubiashop/goods"), null, null);
    }
}
