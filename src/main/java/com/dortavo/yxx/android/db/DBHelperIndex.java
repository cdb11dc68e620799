package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Access to the table index_db of the app database (yxx_other.db, tables created by
 * DBOtherBaseHelper): 首页模块（index_db），按 userid + IM appid 分别保存服务端下发的首页功能项.
 */
public class DBHelperIndex extends DBOtherBaseHelper {

	public DBHelperIndex(Context context) {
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
