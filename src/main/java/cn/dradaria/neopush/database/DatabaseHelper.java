/*
 * Keeps one SQLite database of push-message data, made up of four tables whose names are the
 * public constants below. A single instance per process, returned by getInstance, wraps an
 * SQLiteOpenHelper that builds the schema. Callers pair each openDatabase with a closeDatabase,
 * and a shared reference count decides when the real connection is opened and when it is closed.
 * Any schema version change, up or down, drops and recreates all four tables, so stored rows are
 * discarded.
 */
package cn.dradaria.neopush.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.neopush.commons.NeoLog;

import java.util.concurrent.atomic.AtomicInteger;

class DatabaseHelper {
	/**
	 * Raising this value makes existing databases go through onUpgrade, which wipes every table
	 * instead of migrating its rows.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String DATABASE_NAME = "neopush.db";
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DatabaseHelper mInstance;

	private OpenHelper mOpenHelper;
	/**
	 * Connection shared by every openDatabase caller while the counter stays above zero.
	 */
	private SQLiteDatabase mDatabase;

	public static final String MESSAGE_TABLE_NAME = "messages";
	public static final String MESSAGE_TABLE_DPL = "msg_dpl";
	public static final String MESSAGE_TABLE_SWITCH = "msg_switch";
	public static final String MESSAGE_TABLE_NOTIFI_ID = "msg_notify";

	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. For example, two opens and one
	 * close leave it at 1, so the connection stays open; the second close brings it to 0 and
	 * closes it.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// createAllTables builds only the messages and msg_dpl tables, so the switch and
			// notify tables are created here as well; onUpgrade and onDowngrade repeat the same
			// three calls so that every path ends with all four tables.
			createAllTables(db);
			createMsgSwtTable(db);
			createMsgNotifyTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			NeoLog.d(TAG, "Upgrading DB from version : " + oldVersion + " to " + newVersion);
			// The drop must come first because each create uses IF NOT EXISTS, which would
			// otherwise keep an old table with its old column set.
			dropAllTables(db);
			createAllTables(db);
			createMsgSwtTable(db);
			createMsgNotifyTable(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			NeoLog.d(TAG, "onDowngrade DB from version : " + oldVersion + " to " + newVersion);
			// Uses the same wipe as onUpgrade; SQLiteOpenHelper's default behaviour throws on a
			// downgrade.
			dropAllTables(db);
			createAllTables(db);
			createMsgSwtTable(db);
			createMsgNotifyTable(db);
		}

		private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < newVersion) {
				upgradeTables(db, oldVersion + 1, newVersion);
			}
		}

		private void dropAllTables(SQLiteDatabase db) {
			// IF EXISTS lets the drop succeed even when some of the tables were never created.
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_DPL);
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_SWITCH);
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NOTIFI_ID);
		}

		private void createAllTables(SQLiteDatabase db) {
			createMessageTable(db);
			createMsgDplTable(db);
		}

		public void createMsgNotifyTable(SQLiteDatabase db) {
			StringBuilder SQLITE_CREATE_MSG_NOTIFY_ID_TABLE = new StringBuilder();
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("CREATE TABLE IF NOT EXISTS ");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append(MESSAGE_TABLE_NOTIFI_ID);
			// With autoincrement, _id values are not reused after rows are deleted.
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("(" + "_id INTEGER PRIMARY KEY autoincrement,");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("package TEXT,");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("notify_id INTEGER,");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("server_notify_id INTEGER,");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("show_time LONG,");
			SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.append("show_day LONG" + ");");
			db.execSQL(SQLITE_CREATE_MSG_NOTIFY_ID_TABLE.toString());
		}

		public void createMsgSwtTable(SQLiteDatabase db) {
			StringBuilder SQLITE_CREATE_MSG_SWT_TABLE = new StringBuilder();
			SQLITE_CREATE_MSG_SWT_TABLE.append("CREATE TABLE IF NOT EXISTS ");
			SQLITE_CREATE_MSG_SWT_TABLE.append(MESSAGE_TABLE_SWITCH);
			SQLITE_CREATE_MSG_SWT_TABLE.append("(" + "_id INTEGER PRIMARY KEY autoincrement,");
			SQLITE_CREATE_MSG_SWT_TABLE.append("user_id TEXT,");
			SQLITE_CREATE_MSG_SWT_TABLE.append("switch INTEGER" + ");");
			db.execSQL(SQLITE_CREATE_MSG_SWT_TABLE.toString());
		}

		public void createMsgDplTable(SQLiteDatabase db) {
			StringBuilder SQLITE_CREATE_MSG_DPL_TABLE = new StringBuilder();
			SQLITE_CREATE_MSG_DPL_TABLE.append("CREATE TABLE IF NOT EXISTS ");
			SQLITE_CREATE_MSG_DPL_TABLE.append(MESSAGE_TABLE_DPL);
			SQLITE_CREATE_MSG_DPL_TABLE.append("(" + "_id INTEGER PRIMARY KEY autoincrement,");
			// message_id is required. LONG is not an SQLite type keyword, so these columns get
			// NUMERIC affinity, which still stores whole numbers as integers.
			SQLITE_CREATE_MSG_DPL_TABLE.append("message_id LONG NOT NULL,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("et LONG,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("st LONG,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("package_name TEXT,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("json TEXT,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("skiptype INTEGER,");
			SQLITE_CREATE_MSG_DPL_TABLE.append("dpl TEXT" + ");");
			db.execSQL(SQLITE_CREATE_MSG_DPL_TABLE.toString());
		}

		public void createMessageTable(SQLiteDatabase db) {
			StringBuilder SQLITE_CREATE_MESSAGES_TABLE = new StringBuilder();
			SQLITE_CREATE_MESSAGES_TABLE.append("CREATE TABLE IF NOT EXISTS ");
			SQLITE_CREATE_MESSAGES_TABLE.append(MESSAGE_TABLE_NAME);
			SQLITE_CREATE_MESSAGES_TABLE.append("(" + "_id INTEGER PRIMARY KEY autoincrement,");
			SQLITE_CREATE_MESSAGES_TABLE.append("message_id LONG NOT NULL,");
			SQLITE_CREATE_MESSAGES_TABLE.append("insert_time LONG,");
			SQLITE_CREATE_MESSAGES_TABLE.append("actual_notify_id LONG,");
			SQLITE_CREATE_MESSAGES_TABLE.append("message_sub_type INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("content TEXT,");
			SQLITE_CREATE_MESSAGES_TABLE.append("title TEXT,");
			SQLITE_CREATE_MESSAGES_TABLE.append("description TEXT,");
			SQLITE_CREATE_MESSAGES_TABLE.append("notify_id INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("notify_type INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("package_name TEXT,");
			SQLITE_CREATE_MESSAGES_TABLE.append("show_time LONG,");
			SQLITE_CREATE_MESSAGES_TABLE.append("overdate_time LONG,");
			SQLITE_CREATE_MESSAGES_TABLE.append("spec_msg INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("has_notified INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("has_clicked INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("has_passthroughed INTEGER,");
			SQLITE_CREATE_MESSAGES_TABLE.append("extra TEXT" + ");");
			db.execSQL(SQLITE_CREATE_MESSAGES_TABLE.toString());
		}
	}

	/**
	 * Only builds the helper; the database file is not opened or created until the first
	 * openDatabase call.
	 */
	private DatabaseHelper(Context context) {

		if (mOpenHelper != null) {
			mOpenHelper.close();
		}

		mOpenHelper = new OpenHelper(context, DATABASE_NAME);
	}

	/**
	 * The method-level lock serializes callers, so only one instance is ever built, and the
	 * context passed on later calls is ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (DatabaseHelper.class) {
				mInstance = new DatabaseHelper(context);
			}
		}
		return mInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Only the caller that moves the counter from 0 to 1 asks the helper for a writable
		// database, and that is where onCreate, onUpgrade or onDowngrade run; later callers
		// receive the same object.
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = mOpenHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// The connection closes only when the last holder releases it, so a caller must not use
		// its reference after making its matching close call.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();
		}
	}
}
