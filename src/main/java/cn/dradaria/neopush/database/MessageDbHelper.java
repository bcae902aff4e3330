/*
 * Reads and writes the push client's SQLite tables through DatabaseHelper. Each method opens the
 * database, runs its query or write and calls closeDatabase in finally, so every open is paired
 * with a close even when a call throws. Message times (show_time, overdate_time) are stored in
 * seconds, while the notification-id log keeps milliseconds plus a day number. Rows of the message
 * table are turned back into MessageContent by toMessage, which needs every column.
 */
package cn.dradaria.neopush.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.MsgDplContent;
import cn.dradaria.neopush.protocol.model.message.MsgNotifyContent;

/**
 * The push client's store (DatabaseHelper's tables): the messages received, so that none is shown
 * twice and those due later are shown when due, the deep links sent ahead, the message switch of
 * each account and the notification ids used per day.
 */
public class MessageDbHelper {
    /**
     * One day in ms (86,400,000). Dividing a ms time by it gives the day count since the epoch in
     * UTC, stored as show_day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Stores a newly received message. False when a message with its id is stored already: it
     * was pushed before and is not shown again.
     */
    public static boolean cacheNewMessage(Context context, MessageContent msg) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            // Duplicates are found by message_id alone. The lookup only needs to know that a row
            // exists, so it fetches just _id.
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_NAME, new String[]{"_id"}, "message_id = ?",
                    new String[]{String.valueOf(msg.messageId)}, null, null, null);
            boolean known = c.moveToFirst();
            c.close();
            if (known) {
                return false;
            }
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("message_id", msg.messageId);
            values.put("insert_time", now);
            // The notification id actually used comes from AppUtil.generateActualNotifyId, given
            // package, server notify id and message type. Storing it lets getLastNotifyTime find
            // earlier messages shown under the same id.
            values.put("actual_notify_id", AppUtil.generateActualNotifyId(msg.packageName, msg.notifyId, msg.type));
            values.put("message_sub_type", msg.type);
            values.put("content", msg.content);
            values.put("title", msg.title);
            values.put("description", msg.description);
            values.put("notify_id", msg.notifyId);
            values.put("notify_type", msg.notifyType);
            values.put("package_name", msg.packageName);
            // A message without a show time (0) is due now, stored as the current time in seconds:
            // 5,000,500 ms is stored as 5000. A non-zero server value is kept as sent.
            values.put("show_time", msg.showtime == 0 ? now / 1000 : msg.showtime);
            values.put("overdate_time", msg.overDatetime);
            // New rows start as not shown, not clicked and not passed through; notifyMessage sets
            // has_notified later.
            values.put("has_notified", 0);
            values.put("has_clicked", 0);
            values.put("has_passthroughed", 0);
            values.put("extra", msg.extra);
            db.insert(DatabaseHelper.MESSAGE_TABLE_NAME, null, values);
            return true;
        } finally {
            helper.closeDatabase();
        }
    }

    /** The stored message with this id, or null. */
    public static MessageContent getMessage(Context context, long messageId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            // The null projection fetches all columns, which toMessage needs.
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_NAME, null, "message_id = ?",
                    new String[]{String.valueOf(messageId)}, null, null, null);
            MessageContent msg = null;
            if (c.moveToFirst()) {
                msg = toMessage(c);
            }
            c.close();
            return msg;
        } finally {
            helper.closeDatabase();
        }
    }

    public static void cacheNewMsgDpl(Context context, MsgDplContent dpl) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("message_id", dpl.messageId);
            values.put("st", dpl.st);
            values.put("et", dpl.et);
            values.put("package_name", dpl.packageName);
            values.put("json", dpl.json);
            values.put("skiptype", dpl.skiptype);
            values.put("dpl", dpl.deeplink);
            db.insert(DatabaseHelper.MESSAGE_TABLE_DPL, null, values);
        } finally {
            helper.closeDatabase();
        }
    }

    /** Records that the server's notifyId of pkg was shown as notificationId at time (ms). */
    public static void cacheNewNotify(Context context, long time, String pkg, int notificationId, int serverNotifyId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("package", pkg);
            values.put("notify_id", notificationId);
            values.put("server_notify_id", serverNotifyId);
            values.put("show_time", time);
            // show_day groups by UTC day: every time from 86,400,000 to 172,799,999 ms, such as
            // 90,000,000, gives day 1.
            values.put("show_day", time / DAY);
            db.insert(DatabaseHelper.MESSAGE_TABLE_NOTIFI_ID, null, values);
        } finally {
            helper.closeDatabase();
        }
    }

    /** The notification the server's notifyId of pkg was shown as on the day of time, or null. */
    public static MsgNotifyContent getMsgNotify(Context context, long time, String pkg, int serverNotifyId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            // Matches package, server id and the same day number. When that id was shown several
            // times that day, show_time DESC makes the first row the latest.
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_NOTIFI_ID, new String[]{"notify_id"},
                    "package = ? AND server_notify_id = ? AND show_day = ?",
                    new String[]{String.valueOf(pkg), String.valueOf(serverNotifyId), String.valueOf(time / DAY)},
                    null, null, "show_time DESC");
            MsgNotifyContent content = null;
            if (c.moveToFirst()) {
                content = new MsgNotifyContent();
                content.notifyId = c.getInt(0);
            }
            c.close();
            return content;
        } finally {
            helper.closeDatabase();
        }
    }

    public static void cacheNewSwitch(Context context, int swt, String uid) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("switch", swt);
            // Update first and insert only when no row had this user_id, so repeated calls keep
            // one row per account and the last value wins.
            if (db.update(DatabaseHelper.MESSAGE_TABLE_SWITCH, values, "user_id = ?", new String[]{uid}) == 0) {
                values.put("user_id", uid);
                db.insert(DatabaseHelper.MESSAGE_TABLE_SWITCH, null, values);
            }
        } finally {
            helper.closeDatabase();
        }
    }

    /** The account's message switch, -1 when none is stored. */
    public static int getSwitchByUId(Context context, String uid) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_SWITCH, new String[]{"switch"}, "user_id = ?",
                    new String[]{uid}, null, null, null);
            // -1 when the account has no row.
            int swt = c.moveToFirst() ? c.getInt(0) : -1;
            c.close();
            return swt;
        } finally {
            helper.closeDatabase();
        }
    }

    /** When (ms) a message of this notification id was last shown, 0 if never. */
    public static long getLastNotifyTime(Context context, int actualNotifyId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            // Latest show time among shown messages with this notification id. show_time is in
            // seconds, so it is scaled to ms: 5000 becomes 5,000,000.
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_NAME, new String[]{"MAX(show_time)"},
                    "actual_notify_id = ? AND has_notified = 1", new String[]{String.valueOf(actualNotifyId)},
                    null, null, null);
            long time = c.moveToFirst() ? c.getLong(0) * 1000 : 0;
            c.close();
            return time;
        } finally {
            helper.closeDatabase();
        }
    }

    /** Marks the message as shown. */
    public static void notifyMessage(Context context, long messageId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("has_notified", 1);
            // Updates every row with this message_id; when no row matches, nothing changes and no
            // error is raised.
            db.update(DatabaseHelper.MESSAGE_TABLE_NAME, values, "message_id = ?", new String[]{String.valueOf(messageId)});
        } finally {
            helper.closeDatabase();
        }
    }

    /**
     * The stored messages not shown yet and not expired, each as a Bundle (see toBundle) under
     * its message id, with notify_time, when it is due (s).
     */
    public static Bundle getNotNotifyMessages(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            // overdate_time 0 means no expiry. Otherwise it is compared with the current time in
            // seconds, so a message that expires this very second still counts. Rows come earliest
            // show_time first.
            Cursor c = db.query(DatabaseHelper.MESSAGE_TABLE_NAME, null,
                    "has_notified = 0 AND (overdate_time = 0 OR overdate_time >= ?)",
                    new String[]{String.valueOf(System.currentTimeMillis() / 1000)}, null, null, "show_time");
            Bundle messages = new Bundle();
            while (c.moveToNext()) {
                MessageContent msg = toMessage(c);
                Bundle bundle = toBundle(msg);
                // notify_time holds the same value as the show_time toBundle already put in.
                bundle.putLong("notify_time", msg.showtime);
                // Keyed by the message id as a string, so each message appears once.
                messages.putBundle(String.valueOf(msg.messageId), bundle);
            }
            c.close();
            return messages;
        } finally {
            helper.closeDatabase();
        }
    }

    /** The message's fields under the names NeoPushMessage.TransBundle reads. */
    public static Bundle toBundle(MessageContent msg) {
        Bundle bundle = new Bundle();
        bundle.putLong("message_id", msg.messageId);
        bundle.putString("package_name", msg.packageName);
        bundle.putInt("message_type", msg.type);
        bundle.putString("title", msg.title);
        bundle.putString("description", msg.description);
        bundle.putString("content", msg.content);
        bundle.putInt("notify_id", msg.notifyId);
        bundle.putInt("notify_type", msg.notifyType);
        bundle.putLong("show_time", msg.showtime);
        bundle.putLong("overdate_time", msg.overDatetime);
        bundle.putString("extra", msg.extra);
        return bundle;
    }

    private static MessageContent toMessage(Cursor c) {
        MessageContent msg = new MessageContent();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must carry every column read here, as the callers' null projections do.
        msg.messageId = c.getLong(c.getColumnIndexOrThrow("message_id"));
        msg.packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
        msg.type = c.getInt(c.getColumnIndexOrThrow("message_sub_type"));
        msg.title = c.getString(c.getColumnIndexOrThrow("title"));
        msg.description = c.getString(c.getColumnIndexOrThrow("description"));
        msg.content = c.getString(c.getColumnIndexOrThrow("content"));
        msg.notifyId = c.getInt(c.getColumnIndexOrThrow("notify_id"));
        msg.notifyType = c.getInt(c.getColumnIndexOrThrow("notify_type"));
        msg.showtime = c.getLong(c.getColumnIndexOrThrow("show_time"));
        msg.overDatetime = c.getLong(c.getColumnIndexOrThrow("overdate_time"));
        msg.extra = c.getString(c.getColumnIndexOrThrow("extra"));
        return msg;
    }
}
