/*
 * Routes content URIs to the goods and sortinfo tables through a shared UriMatcher, then runs the
 * matching SQLite query, insert, delete or update on the database handle from the helper. Insert
 * does not always add a row: it first looks for a row with the same image value and, if one
 * exists, returns that row's id and writes nothing. bulkInsert feeds each value set through insert
 * inside one transaction and uses the static bulkInserting flag to hold back per-row change
 * notifications, then sends one at the end. Query attaches the request URI to the cursor, so the
 * notifyChange calls made by the write methods reach anyone observing that cursor.
 */
package cn.dradaria.nubiashop.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Content provider for the goods and sortinfo tables under the cn.dradaria.nubiashop authority.
 * query, insert, delete and update catch every exception and report failure through their return
 * value.
 */
public class ShopProvider extends ContentProvider {

    /**
     * Set once in onCreate; each operation asks it for a readable or writable database and returns
     * early or reports zero when that comes back null.
     */
    private DataSQLiteHelper dbHelper;

    /**
     * Match codes returned by uriMatcher; a URI matching no pattern yields UriMatcher.NO_MATCH
     * (-1) and lands in each switch's default branch.
     */
    public static final int SHOPS_DIR         = 0;
    public static final int SHOP_ITEM         = 1;
    public static final int SHOP_SORT_DIR     = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // 是否处于批量批量插入状态中
    private static boolean bulkInserting = false;

    // 添加数据模块的uri
    static {
        uriMatcher.addURI("cn.dradaria.nubiashop", "goods", SHOPS_DIR);
        // The # wildcard only matches a numeric last segment, e.g. goods/7 gives SHOP_ITEM and
        // ContentUris.parseId returns 7; sortinfo has no per-row pattern.
        uriMatcher.addURI("cn.dradaria.nubiashop", "goods/#", SHOP_ITEM);
        uriMatcher.addURI("cn.dradaria.nubiashop", "sortinfo", SHOP_SORT_DIR);
    }

    // 数据库帮助操作类的实例
    @Override
    public boolean onCreate() {
        // Always reports success; the database itself is only opened later, when an operation asks
        // the helper for it.
        dbHelper = DataSQLiteHelper.getInstance(getContext());
        return true;
    }

    // 根据不同的uri返回不同的数据类型
    @Override
    public String getType(Uri uri) {
        // Stays null for a URI that matches no pattern.
        String type = null;
        switch (uriMatcher.match(uri)) {
            case SHOPS_DIR:
                type = "vnd.android.cursor.dir/goods";
                break;
            case SHOP_ITEM:
                type = "vnd.android.cursor.item/goods";
                break;
            case SHOP_SORT_DIR:
                type = "vnd.android.cursor.dir/sortinfo";
                break;
            default:
                break;
        }
        return type;
    }

    // query
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Remains null when the URI is unmatched or an exception is caught, so callers must handle
        // a null cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            switch (uriMatcher.match(uri)) {
                // 查询所有
                case SHOPS_DIR:
                    cursor = db.query("goods", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;

                case SHOP_ITEM:
                    // The id is written straight into the clause and the caller's selection is
                    // appended, e.g. goods/7 with "price > ?" becomes "_id = 7 AND price > ?";
                    // selectionArgs bind only the caller's placeholders.
                    String str = "_id = " + ContentUris.parseId(uri);
                    if (selection != null && !selection.equals("")) {
                        str += (" AND " + selection);
                    }
                    cursor = db.query("goods", projection, str, selectionArgs, null, null,
                            sortOrder);
                    break;
                case SHOP_SORT_DIR:
                    cursor = db.query("sortinfo", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                default:
                    break;
            }
            // Own try block so a failure while registering the notification URI still returns the
            // cursor that was already queried.
            try {
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // 插入
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Synchronized on the provider instance, like bulkInsert, so the calls bulkInsert makes
        // here re-enter the same lock.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || values == null) {
                return null;
            }
            long id = 0;
            String table = null;
            // filed names the column used to detect an existing row and idFiled the column read as
            // that row's id: _id for goods, sortid for sortinfo.
            String filed = null;
            String idFiled = null;
            switch (uriMatcher.match(uri)) {
                case SHOPS_DIR:
                    table = "goods";
                    filed = "image";
                    idFiled = "_id";
                    break;
                case SHOP_SORT_DIR:
                    table = "sortinfo";
                    filed = "image";
                    idFiled = "sortid";
                    break;
                default:
                    // Thrown for SHOP_ITEM and unmatched URIs, then caught below, so the caller
                    // receives null rather than the exception.
                    throw new IllegalArgumentException("can not insert for this uri:" + uri);
            }
            String image = null;
            image = values.getAsString(filed);
            // A value set without an image is rejected, since the duplicate check depends on it.
            if (image == null) {
                return null;
            }
            String where = filed + " = ?";
            // Looks up a row already holding this image; inserting image "a.png" twice yields the
            // same id both times and leaves a single row, without writing the second call's other
            // values.
            Cursor cursor = db.query(table, null, where, new String[] {
                image
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow(idFiled));
            } else {
                // SQLiteDatabase.insert returns -1 on failure, which the id >= 0 test below turns
                // into a null result.
                id = db.insert(table, null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (id >= 0) {
                // The id is appended to the caller's directory URI, e.g. goods plus 12 gives
                // goods/12; for sortinfo it is the sortid value.
                Uri uriId = ContentUris.withAppendedId(uri, id);
                // Skipped while bulkInsert runs, since it sends one notification after its whole
                // batch.
                if (!bulkInserting) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return uriId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 删除
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 is returned only when an exception is caught, 0 when no database is available,
        // otherwise the deleted row count.
        int res = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                res = 0;
            } else {
                switch (uriMatcher.match(uri)) {
                    case SHOPS_DIR:
                        res = db.delete("goods", selection, selectionArgs);
                        break;
                    case SHOP_ITEM:
                        // Same id-plus-selection clause as in query, joined with " and ".
                        String str = "_id  = " + ContentUris.parseId(uri);
                        if (selection != null && !"".equals(selection)) {
                            str = str + " and " + selection;
                        }
                        res = db.delete("goods", str, selectionArgs);
                        break;
                    case SHOP_SORT_DIR:
                        res = db.delete("sortinfo", selection, selectionArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("can not delete for this uri:" + uri);
                }
                // Sent even when no row was deleted.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 更新
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Single-row URIs are not handled; they reach the default branch, whose exception is
        // caught, and 0 is returned.
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                switch (uriMatcher.match(uri)) {
                    case SHOPS_DIR:
                        res = db.update("goods", values, selection, selectionArgs);
                        break;
                    case SHOP_SORT_DIR:
                        res = db.update("sortinfo", values, selection, selectionArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("can not update for this uri:" + uri);

                }
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Returns how many value sets produced a non-null insert result, which counts rows matched by
     * image as well as new rows; e.g. three sets where one lacks an image give 2. Only
     * SQLiteException is caught here.
     */
    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || values == null) {
                return res;
            }
            if (uriMatcher.match(uri) == SHOPS_DIR
                    || uriMatcher.match(uri) == SHOP_SORT_DIR) {
                // The flag is static, so it is shared by every instance of this provider class.
                bulkInserting = true;
            }
            db.beginTransaction();
            for (int i = 0; i < values.length; i++) {
                if (insert(uri, values[i]) != null) {
                    res += 1;
                }
            }
            // Must precede endTransaction for the inserts to be committed rather than rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
            // Clearing the flag lets later single inserts notify again.
            if (uriMatcher.match(uri) == SHOPS_DIR
                    || uriMatcher.match(uri) == SHOP_SORT_DIR) {
                bulkInserting = false;
                // One notification on the batch URI covers the whole batch.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return res;
    }
}
