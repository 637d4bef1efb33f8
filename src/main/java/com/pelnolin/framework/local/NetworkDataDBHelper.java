/*
 * Keeps response strings in one SQLite table, keyed by a name and stamped with the time each was
 * stored, so callers can reuse a response while it is fresh. Callers share one instance through
 * getInstance. insert replaces any earlier row for a name. select returns the value only when it
 * is younger than the validity the caller passes.
 */
package com.pelnolin.framework.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NetworkDataDBHelper extends SQLiteOpenHelper{

	private static final String ID = "_id";
	private static final String NAME = "_name";
	private static final String VALUE = "_value";
	private static final String DATE = "_data";

	private static final String TAG = "NetworkDataDBHelper";

	private static String DATABASE_NAME = "network_cache_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "network_data";

	private SQLiteDatabase db;

	private NetworkDataDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static NetworkDataDBHelper networkDataDBHelper;

	public static NetworkDataDBHelper getInstance(Context context){
		if (networkDataDBHelper == null) {
			// The context from the first call is kept for the instance's lifetime; contexts passed
			// later are ignored.
			networkDataDBHelper = new NetworkDataDBHelper(context);
		}
		return networkDataDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("+ID+" INTEGER primary key autoincrement, "
				+ NAME + " text, "
				+ VALUE + " text, "
				+ DATE + " int64);";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}

	public void insert(String urlName,String networkString){
		db = networkDataDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NAME, urlName);
		values.put(VALUE, networkString);
		values.put(DATE, System.currentTimeMillis());
		// Deleting first keeps at most one row per name, as long as rows are added only here.
		db.delete(TABLE_NAME, NAME + " = ?", new String[]{urlName});
		db.insert(TABLE_NAME, null, values);
	}

	public String select(String urlName, long cacheVailid){
		String netWork = null;
		db = networkDataDBHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + NAME + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urlName)});
		if (cursor.moveToFirst()) {
			long time = cursor.getLong(cursor.getColumnIndex(DATE));
			// Validity is in milliseconds: a row stored 30000 ms ago passes with cacheVailid 60000
			// but not with 20000.
			if (time + cacheVailid > System.currentTimeMillis()) {
				netWork = cursor.getString(cursor.getColumnIndex(VALUE));
			}
		}
		cursor.close();
		return netWork;
	}

	public void clearDB() {
		Log.e(TAG, "CLEAR DB");
		db = networkDataDBHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

	public void closeDB(){
		Log.e(TAG, "CLOSE DB.");
		db.close();
	}
}
