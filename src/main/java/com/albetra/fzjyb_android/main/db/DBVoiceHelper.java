package com.albetra.fzjyb_android.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortavo.yxx.android.db.DBOtherBaseHelper;

/**
 * Access to the recorded readings (table FzUploadVoiceFile of the app database, created by
 * DBOtherBaseHelper).
 */
public class DBVoiceHelper extends DBOtherBaseHelper {

	public DBVoiceHelper(Context context) {
		super(context);
	}

	public long insert(ContentValues values, String tableName) {
		return getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * Runs a query; the caller closes the cursor.
	 */
	public Cursor rawQuery(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * Runs one statement with its values bound to the ? in sql.
	 */
	public void execSQL(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Removes the reading with this row id; returns how many rows went (0 or 1).
	 */
	public int del(Integer id) {
		return getWritableDatabase().delete(TABLE_NAME_FZ_UPLOAD_VOICE_FILE, "id = ?",
				new String[] { String.valueOf(id) });
	}
}
