package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Helper of the notice table msg (yxx_other.db) used by the notice screens: stores received notices,
 * marks them read (status 7) or handled (oper_status 1), runs queries.
 */
public class DBHelper extends DBOtherBaseHelper {

	public DBHelper(Context context) {
		super(context);
	}

	/** Inserts a row into a table (a row with an existing id replaces it). */
	public void insert(ContentValues values, String table) {
		getWritableDatabase().insertWithOnConflict(table, null, values,
				android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor rawQuery(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/** Sets the status of a notice (6 received, 7 read). */
	public void modifyMsgStatus(int status, String id) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		getWritableDatabase().update("msg", v, "id=?", new String[] { String.valueOf(id) });
	}

	/** Sets the handled mark of a notice (1 once acted on). */
	public void modifyOpertatus(int operStatus, String id) {
		ContentValues v = new ContentValues();
		v.put("oper_status", operStatus);
		getWritableDatabase().update("msg", v, "id=?", new String[] { String.valueOf(id) });
	}

	/** Sets status and push time of a notice. */
	public void updateMsg(String id, String status, String pushtime) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		v.put("pushtime", pushtime);
		getWritableDatabase().update("msg", v, "id=?", new String[] { String.valueOf(id) });
	}
}
