/*
 * Reads and updates per-question detail rows of tsdetailtableid, scoped by userid and key, through
 * the db connection that every method except del reassigns before use. queryTs copies every
 * matching row into a map whose keys do not all match the column names, and updateZdda rewrites
 * the zdda value of the rows picked by key, user, lxjcjid and sth. The other methods pass table
 * names or SQL straight to the database.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiShengDetail extends DBOtherBaseHelper {
	public DBHelperTiShengDetail(Context context) {
		super(context);
	}
	public List<Map<String,Object>> queryTs(String userId,String key) {
		db = this.getReadableDatabase();
		List<Map<String,Object>> ListData = new ArrayList<Map<String,Object>>();
		String sql = "select * from tsdetailtableid where userid=? and key=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(key) });
			while (c1.moveToNext()) {
				String KGDA = c1.getString(c1.getColumnIndex("kgda"));
				String TMJX = c1.getString(c1.getColumnIndex("tmjx"));
				String ZYLX =c1.getString(c1.getColumnIndex("zylx"));
				String ZDDA = c1.getString(c1.getColumnIndex("zdda"));
				String FS = c1.getString(c1.getColumnIndex("fs"));
				String STH = c1.getString(c1.getColumnIndex("sth"));
				String pxh = c1.getString(c1.getColumnIndex("pxh"));
				String lxjcjid = c1.getString(c1.getColumnIndex("lxjcjid"));
				Map<String,Object> mapData = new HashMap<String, Object>();
				mapData.put("kgda", KGDA);
				mapData.put("tmjx", TMJX);
				// The zylx column is exposed as "TX", and sth, fs and zdda as upper-case keys, so
				// callers must use these names.
				mapData.put("TX", ZYLX);
				mapData.put("STH", STH);
				mapData.put("FS", FS);
				mapData.put("pxh", pxh);
				mapData.put("ZDDA", ZDDA);
				mapData.put("lxjcjid",lxjcjid);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}
	
	public void updateZdda(String userId,String key,String lxid,String sth,String zdda) {
		db = this.getWritableDatabase();
		String sql = "update tsdetailtableid set zdda= ?"
				+" where  key =? and userid=? and lxjcjid=? and sth=?";
		DialogUtils.showILog("TAG",sql);
		// String.valueOf turns a null argument into the text "null", so a null zdda is stored as
		// that word.
		db.execSQL(sql, new Object[] { String.valueOf(zdda), String.valueOf(key),
				String.valueOf(userId), String.valueOf(lxid), String.valueOf(sth) });
	}

	public void insert(ContentValues cv, String tablename) {
		db = this.getWritableDatabase();
		db.insert(tablename, null, cv);
	}

	public Cursor query(String tablename) {
		db = this.getWritableDatabase();
		return db.query(tablename, null, null, null, null, null, null,
				null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] arg) {
		db = this.getWritableDatabase();
		return db.rawQuery(sql, arg);
	}

	public void execSQL(String sql) {
		db = this.getWritableDatabase();
		db.execSQL(sql);

	}

	public void del(int id) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db
				.delete("tsdetailtableid", "id=?",
						new String[] { String.valueOf(id) });

	}

	@Override
	protected void finalize() throws Throwable {
		if (db.isOpen()) {
			db.close();
		}

		super.finalize();
	}

}
