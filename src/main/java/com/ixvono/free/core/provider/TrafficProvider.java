/*
 * Routes content URIs to SQLite tables. The UriMatcher maps each table name to its position in
 * TABLES, and getTable turns a URI back into that name or throws IllegalArgumentException for any
 * other URI. Every query, insert, update and delete goes through the one DatabaseHelper created in
 * onCreate, so onCreate must run before any of them. executeSql runs raw SQL text, such as the
 * statements PackageTrafficRecord builds, outside the URI routing.
 */
package com.ixvono.free.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the counted traffic in SQLite. Four tables:
 * daily (one row a day, date yyyy-MM-dd), balance (rows of a billing period sharing balance_id,
 * date yyyy-MM), total (today's total, column allnet) and daypackage (per-app rows a day, keyed by
 * package_id, the app's uid).
 */
public class TrafficProvider extends ContentProvider {

	public static final String AUTHORITY = "com.ixvono.free.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/daily");
	/**
	 * Each alias is the same Uri object, so code using either name reaches the same table.
	 */
	public static final Uri DAILY_URI = CONTENT_URI;

	public static final Uri BALANCE_URI = Uri.parse("content://" + AUTHORITY + "/balance");
	public static final Uri BALANCE_TRAFFIC_URI = BALANCE_URI;

	public static final Uri TOTAL_URI = Uri.parse("content://" + AUTHORITY + "/total");

	public static final Uri TRAFFIC_URI = Uri.parse("content://" + AUTHORITY + "/daypackage");
	public static final Uri PACKAGE_TRAFFIC_URI = TRAFFIC_URI;
	public static final Uri CONTENT_URI_DATA_STATE_ACTIVE = TRAFFIC_URI;

	/**
	 * Each position here is the match code registered for that path, and getTable reads the same
	 * array, so both stay consistent if entries are reordered; a new table needs only a new entry.
	 */
	private static final String[] TABLES = { "daily", "balance", "total", "daypackage" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], i);
		}
	}

	private DatabaseHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 1 with an empty onUpgrade: onCreate runs only when traffic.db does not exist
			// yet, so schema changes there reach only new installs.
			super(context, "traffic.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table daily(_id integer primary key autoincrement, date text,"
					+ " received integer default 0, sent integer default 0)");
			db.execSQL("create table balance(_id integer primary key autoincrement, date text,"
					+ " received integer default 0, sent integer default 0, balance_id integer default 0)");
			db.execSQL("create table total(_id integer primary key autoincrement, date text,"
					+ " allnet integer default 0)");
			db.execSQL("create table daypackage(_id integer primary key autoincrement, app_name text,"
					+ " package_name text, package_id integer, gprsreceived integer default 0,"
					+ " gprssent integer default 0, wifireceived integer default 0,"
					+ " wifisent integer default 0, date text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static String getTable(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Runs the ';'-separated statements in one transaction. A failing statement rolls back the
	 * whole batch.
	 */
	public void executeSql(String sql) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Empty pieces, such as the one after a trailing ';', are skipped, so "a;b;" runs two
			// statements.
			for (String statement : sql.split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The error is only printed, so callers cannot tell a rolled-back batch from a
			// committed one.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The selection and sort order go to SQLite as given, so a selection may end in "group by ..."
	 * and a sort order in "LIMIT n". Without a sort order rows come in _id order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = getTable(uri);
		if (sortOrder == null) {
			sortOrder = "_id asc";
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	/**
	 * Returns content://AUTHORITY/table/id, or null when the row was not added.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		long id = helper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing; this maps that to a
		// null URI.
		if (id < 0) {
			return null;
		}
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, which is 0 when the selection matches nothing.
		return helper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI throws here, as in every other method, rather than returning null.
		return "vnd.android.cursor.dir/vnd.ixvono." + getTable(uri);
	}
}
