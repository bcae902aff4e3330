/*
 * Keeps a local SQLite copy of the region database bundled in the app's assets and answers
 * province, city and district lookups from it. copyRegionDb runs on a background thread. It stores
 * the database path in the static sDbPath, compares the version in the asset version.xml with the
 * stored database's version, and copies the asset over the file only when the file is missing or
 * the asset is newer. Each query method opens the database at sDbPath, reads rows of the Regions
 * table by parentId or regionId into Region objects, and closes it again, while update replaces
 * all rows in one transaction. Every query except getAllProvince expects sDbPath to have been set
 * already.
 */
package cn.dradaria.nubiashop.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Xml;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.model.RegionUnion;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegionDbHelper {
    private static final String TAG = RegionDbHelper.class.getName();
    private static final String DB_NAME = "region.db";
    /**
     * Absolute path of region.db in the app's database directory, shared by all static methods; it
     * stays null until the copy thread or getAllProvince fills it in.
     */
    private static String sDbPath;
    public final static String REGIONS_TABLE_NAME = "Regions";

    /**
     * Returns at once because the work runs on a new thread, so a query made right after this call
     * may run before sDbPath is set or before the copy finishes.
     */
    public static void copyRegionDb(final Context context) {
        Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = context.getDatabasePath(DB_NAME);
                sDbPath = file.getAbsolutePath();
                NeoLog.v("path:" + file.getAbsolutePath() + ","
                        + context.getCacheDir().getAbsolutePath());
                // A missing file always needs the copy; an existing file is overwritten only when
                // checkIsNeedUpdate reports a newer asset version.
                boolean needUpdate = true;
                if (file.exists()) {
                    needUpdate = checkIsNeedUpdate(context);
                }
                if (!needUpdate) {
                    return;
                }
                // The parent of the database path is the databases directory, which may not exist
                // yet on a first start, and FileOutputStream would fail without it.
                File dir = new File(file.getParent());
                if (!dir.exists()) {
                    dir.mkdir();
                }
                OutputStream os = null;
                InputStream is = null;
                try {
                    is = context.getAssets().open(DB_NAME);
                    os = new FileOutputStream(sDbPath);
                    // Copies in 1024-byte chunks until read returns no more bytes (-1 at end of
                    // stream).
                    byte[] buffer = new byte[1024];
                    int lenght = 0;
                    NeoLog.i(TAG, "copy db file");
                    while ((lenght = is.read(buffer)) > 0) {
                        os.write(buffer, 0, lenght);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NeoLog.i(TAG, "copy db file failed:" + e.getMessage());
                    // Remove the partial copy so the next start copies the bundled file again.
                    file.delete();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        copyThread.start();
    }

    /**
     * Reads the asset version and returns true only when it is greater than the local version,
     * e.g. asset 3 and local 2 gives true, while 2 and 2 gives false. If version.xml cannot be
     * opened or parsed, assetVersion stays -1, which is never greater than any local version,
     * including getVersion's own -1 on failure, so no copy happens.
     */
    private static boolean checkIsNeedUpdate(Context context) {
        boolean isNeedUpdate = true;
        AssetManager am = context.getAssets();
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;
        int assetVersion = -1;
        try {
            is = am.open("version.xml");
            parser.setInput(is, "UTF-8");
            // Walks every parse event up to END_DOCUMENT; only START_TAG events change the result,
            // and if several version tags appear the last one wins.
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    NeoLog.i(TAG, "xmlParser.getEventType() == XmlResourceParser.START_TAG");

                    String tagName = parser.getName();
                    if (TextUtils.equals(tagName, "version")) {
                        NeoLog.i(TAG, "getAttributeValue:" + parser.getAttributeValue(0));
                        // The value is taken from the tag's first attribute by position, whatever
                        // its name.
                        assetVersion = Integer.parseInt(parser.getAttributeValue(0));
                    }
                    NeoLog.i(TAG, "tag:" + tagName);
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    NeoLog.i(TAG, "xmlParser.getEventType() == XmlPullParser.END_TAG");
                } else if (parser.getEventType() == XmlResourceParser.TEXT) {
                    NeoLog.i(TAG, "xmlParser.getEventType() == XmlResourceParser.TEXT");
                }
                parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        NeoLog.i(TAG, "checkIsNeedUpdate->assetVersion:" + assetVersion);
        // Relies on sDbPath, which copyRegionDb set before calling this method.
        int localVersion = getVersion();
        if (assetVersion <= localVersion)
            isNeedUpdate = false;
        return isNeedUpdate;
    }

    /**
     * Returns the SQLite user version of the database at sDbPath, or -1 if opening or reading
     * fails; openOrCreateDatabase creates an empty database when the file is missing, and that
     * database reads as version 0.
     */
    public static int getVersion() {
        int version = -1;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
            version = db.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        NeoLog.i(TAG, "getVersion->dataVersion:" + version);
        return version;
    }

    /**
     * Provinces are the rows whose parentId is 0; this is the one query that fills a missing
     * sDbPath from the application context itself.
     */
    public static List<Region> getAllProvince() {
        if (TextUtils.isEmpty(sDbPath)) {
            File file = AppContext.getAppContext().getDatabasePath(DB_NAME);
            sDbPath = file.getAbsolutePath();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        String sql = "select * from " + REGIONS_TABLE_NAME + " where " + RegionColumn.PARENTID
                + "=0";
        Cursor cursor = db.rawQuery(sql, null);
        List<Region> list = new ArrayList<Region>();
        if (cursor != null) {
            NeoLog.i(TAG, "cursor->" + cursor.getCount());
            // moveToFirst is false for an empty result, so the caller gets an empty list, never
            // null.
            if (cursor.moveToFirst()) {
                do {
                    Region region = Region.fillCursor(cursor);
                    list.add(region);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns the rows whose parentId equals provinceId; since the argument is an int, it is
     * concatenated straight into the SQL.
     */
    public static List<Region> getCity(int provinceId) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        String sql = "select * from " + REGIONS_TABLE_NAME + " where " + RegionColumn.PARENTID
                + "=" + provinceId;
        Cursor cursor = db.rawQuery(sql, null);
        List<Region> list = new ArrayList<Region>();
        if (cursor != null) {
            NeoLog.i(TAG, "cursor->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    Region region = Region.fillCursor(cursor);
                    list.add(region);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Same query shape as getCity, because all levels live in one table linked by parentId; here
     * the parent is a city id.
     */
    public static List<Region> getDistrict(int cityId) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        String sql = "select * from " + REGIONS_TABLE_NAME + " where " + RegionColumn.PARENTID
                + "=" + cityId;
        Cursor cursor = db.rawQuery(sql, null);
        List<Region> list = new ArrayList<Region>();
        if (cursor != null) {
            NeoLog.i(TAG, "cursor->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    Region region = Region.fillCursor(cursor);
                    list.add(region);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns the rows one level below the provinces, namely those whose parentId is the regionId
     * of some row with parentId 0.
     */
    public static List<Region> getAllDistrict() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        String sql = "select * from " + REGIONS_TABLE_NAME + " where " + RegionColumn.PARENTID
                + " in (select " + RegionColumn.REGIONID + " from " + REGIONS_TABLE_NAME
                + " where " + RegionColumn.PARENTID + "=0" + ")";
        Cursor cursor = db.rawQuery(sql, null);
        List<Region> list = new ArrayList<Region>();
        if (cursor != null) {
            NeoLog.i(TAG, "cursor->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    Region region = Region.fillCursor(cursor);
                    list.add(region);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Finds the row whose regionId is districtId and derives its province and city ids from its
     * parentPath through analyzePath. It returns null when no row matches or the path is null, and
     * only the first matching row is used.
     */
    public static RegionUnion getDistrictParentId(int districtId) {
        RegionUnion union = null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        String sql = "select * from " + REGIONS_TABLE_NAME + " where " + RegionColumn.REGIONID
                + "=" + districtId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            NeoLog.i(TAG, "cursor->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                Region region = Region.fillCursor(cursor);
                String parentPath = region.getParentPath();
                union = analyzePath(parentPath);
            }
            cursor.close();
        }
        if (union != null) {
            // The district id comes from the argument, not from the row.
            union.mDistrictId = districtId;
        }
        db.close();
        return union;
    }

    /**
     * Deletes every row and then inserts each list entry inside one transaction. Any exception
     * skips setTransactionSuccessful, so endTransaction rolls back the delete as well and the old
     * rows remain. It returns true only on commit, and an empty list leaves an empty table and
     * returns true. CONFLICT_REPLACE lets a later entry that breaks a uniqueness constraint
     * replace the earlier row.
     */
    public static boolean update(List<Region> list) {
        long t1 = System.currentTimeMillis();
        boolean update = false;
        ContentValues cv = null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
        db.beginTransaction();
        try {
            String sql = "delete from " + REGIONS_TABLE_NAME;
            db.execSQL(sql);
            for (int i = 0; i < list.size(); i++) {
                Region region = list.get(i);
                cv = new ContentValues();
                cv.put(RegionColumn.REGIONID, region.getId());
                cv.put(RegionColumn.SITE_ID, region.getSiteId());
                cv.put(RegionColumn.PARENTID, region.getParentId());
                cv.put(RegionColumn.REGIONNAME, region.getRegionName());
                cv.put(RegionColumn.PARENTPATH, region.getParentPath());
                cv.put(RegionColumn.CODSUPPORYTYPE, region.getCodSupportType());
                db.insertWithOnConflict(REGIONS_TABLE_NAME, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            update = true;
        } catch (Exception e) {
            NeoLog.i(TAG, "RegionDBHelper exception :" + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
        long t2 = System.currentTimeMillis();
        NeoLog.i(TAG, "t1:" + t1 + "  time consumer is :" + (t2 - t1));

        return update;
    }

    /**
     * Splits the path on "/" and ignores index 0, reading index 1 as the province and index 2 as
     * the city; deeper segments are ignored. For example, "/1/22/" splits into "", "1" and "22"
     * (Java drops the trailing empty string), giving province 1 and city 22, while "/5" sets only
     * the province.
     */
    private static RegionUnion analyzePath(String parentPath) {
        if (parentPath == null) {
            return null;
        }
        RegionUnion union = null;
        String[] split = parentPath.split("/");
        if (split != null) {
            union = new RegionUnion();
            for (int i = 1; i < split.length; i++) {
                if (i == 1) {
                    union.mProvinceId = Integer.valueOf(split[i]);
                } else if (i == 2) {
                    union.mCityId = Integer.valueOf(split[i]);
                }
            }
        }
        return union;
    }

    /**
     * Builds {"data":[{"address":..., "region_id":..., "detail_address":...}]}, where address
     * joins the three names with single spaces. A null name is appended as the text "null", and
     * the method returns an empty string if a JSONException occurs.
     */
    public static String getSelectData(String province, String city, String county,
            String defaultAddress, int region_id) {
        String jsonresult = "";
        StringBuilder data = new StringBuilder();
        data.append(province).append(" ").append(city).append(" ").append(county);
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("address", data.toString());// 省市区信息
            jsonObj.put("region_id", region_id);// 区域id
            jsonObj.put("detail_address", defaultAddress);// 详细地址
            jsonarray.put(jsonObj);
            object.put("data", jsonarray);
            jsonresult = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    /**
     * Column names of the Regions table, used both in the query strings and in update's
     * ContentValues; _ID and _COUNT come from BaseColumns.
     */
    public static class RegionColumn implements BaseColumns {
        public static final String REGIONID = "regionId";
        public static final String SITE_ID = "siteId";
        public static final String PARENTID = "parentId";
        public static final String REGIONNAME = "regionName";
        public static final String PARENTPATH = "parentPath";
        public static final String CODSUPPORYTYPE = "codSupportType";
    }
}
