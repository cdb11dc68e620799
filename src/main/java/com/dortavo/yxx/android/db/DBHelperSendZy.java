package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Access to the table send_zy of the app database (yxx_other.db, tables created by
 * DBOtherBaseHelper): 布置作业时选过的班级（send_zy），按 appId、userId 和日期记录.
 */
public class DBHelperSendZy extends DBOtherBaseHelper {

	public DBHelperSendZy(Context context) {
		super(context);
	}

	/**
	 * Adds one row to tableName; a row that breaks a key constraint is left out (insert returns -1).
	 */
	public long insert(ContentValues values, String tableName) {
		return getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * Runs a query; the caller closes the cursor.
	 */
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	/**
	 * Runs one statement that returns no rows (delete, update).
	 */
	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
