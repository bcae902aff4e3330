/*
 * Creates and versions the SQLite database nubiaShop.db with two tables, goods for the featured
 * screen and sortinfo for the category screen, and hands out one shared helper. Tables are created
 * on first open. Moving to a newer DATABASE_VERSION drops both tables and recreates them empty, so
 * stored rows do not survive an upgrade. Closing the helper clears the shared instance, so the
 * next getInstance call builds a new one.
 */
package cn.dradaria.nubiashop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.nubiashop.utils.NeoLog;

public class DataSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = DataSQLiteHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "nubiaShop.db";
    /**
     * Raising this value triggers onUpgrade, which deletes all rows in both tables.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_GOODS = "goods";
    public static final String TABLE_SORTINFO = "sortinfo";
    //精品界面数据的表
    public static final String CREATE_TABLE_GOODS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_GOODS
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "image TEXT NOT NULL," + "link TEXT NOT NULL," + "sortnum INTEGER,"
            + "starttime LONG," + "endtime LONG," + "title TEXT," + "type INTEGER DEFAULT 0 )";
    //分类界面数据的表
    public static final String CREATE_TABLE_SORTINFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SORTINFO
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "image TEXT NOT NULL," + "link TEXT NOT NULL," + "catename TEXT NOT NULL," + "sortid INTEGER )";

    /**
     * Guarded by the class lock in both getInstance and close, so creation and reset do not
     * interleave.
     */
    private static DataSQLiteHelper mInstance = null;

    /**
     * Creates the helper on the first call with the given context; later calls return the same
     * object and ignore the context.
     */
    public static DataSQLiteHelper getInstance(Context mContext) {
        synchronized (DataSQLiteHelper.class) {
            if (mInstance == null) {
                mInstance = new DataSQLiteHelper(mContext, DATABASE_NAME,
                        DATABASE_VERSION);
            }
            return mInstance;
        }
    }

    private DataSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * IF NOT EXISTS makes each create statement do nothing when its table is already present.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_GOODS);
        db.execSQL(CREATE_TABLE_SORTINFO);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOODS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SORTINFO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower target version is rejected by throwing rather than by wiping the data.
        if (oldVersion > newVersion) {
            NeoLog.e(TAG, "Illegal update request: can't downgrade from "
                    + oldVersion + " to " + newVersion
                    + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }
        // Dropping before creating matters: IF NOT EXISTS would otherwise leave an old table
        // layout in place.
        dropTables(db);
        createTables(db);
    }

    @Override
    public synchronized void close() {
        super.close();
        synchronized (DataSQLiteHelper.class) {
            mInstance = null;
        }
    }
}
