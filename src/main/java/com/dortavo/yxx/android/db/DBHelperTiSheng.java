/*
 * Reads and updates rows of tstable, each scoped by a userid and a key, over the db connection
 * that every method except del reassigns before use. queryTs turns all of a user's rows into maps,
 * isRepeate and isLxjcid test one user-key pair, and updateLxjcid reads the current cs count
 * before writing the incremented value with a new lxjcjid. The remaining methods pass table names
 * or SQL straight through, and finalize closes the shared connection if it is still open.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import eb.android.DialogUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiSheng extends DBOtherBaseHelper {
	public DBHelperTiSheng(Context context) {
		super(context);
	}
	public List<Map<String,Object>> queryTs(String userId) {
		db = this.getReadableDatabase();
		List<Map<String,Object>> ListData = new ArrayList<Map<String,Object>>();
		String sql = "select * from tstable where userid=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			while (c1.moveToNext()) {
				String key =c1.getString(c1.getColumnIndex("key"));
				String bt = c1.getString(c1.getColumnIndex("bt"));
				String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
				int cs =  c1.getInt(c1.getColumnIndex("cs"));
				Map<String,Object> mapData = new HashMap<String, Object>();
				mapData.put("key", key);
				mapData.put("bt", bt);
				// The lxjcjid column is exposed under the map key "lxid", so callers must read
				// that name rather than the column name.
				mapData.put("lxid", lxid);
				mapData.put("cs", cs);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}
	
	public boolean isRepeate(String userId,String key) {
		db = this.getReadableDatabase();
		String sql = "select * from tstable where userid=? and key=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(key) });
			// Any number of matching rows counts as a repeat, not just exactly one.
			if(c1.getCount()>0) {
				return true;
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return false;
	}
	
	/**
	 * 判断此试题是否在个性化里有做过错题
	 * @param userid
	 * @param sjid
	 * @return
	 */
	public boolean isLxjcid(String userid,String sjid){
		db = this.getWritableDatabase();
		String sql = "select * from tstable"
				+" where key=?"
				+" and userid=?";
		Cursor c1 = null;
		try{
			c1 = db.rawQuery(sql, new String[] { String.valueOf(sjid), String.valueOf(userid) });
			// Only the first matching row is checked: no row at all, or an empty lxjcjid in that
			// row, yields false.
			if(c1.moveToNext()){
				String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
				if(Utils.isEmpty(lxid)){
					return false;
				}
			}else{
				return false;
			}
		}finally{
			if(c1!=null) c1.close();
		}
		return true;
		
	}
	/**
	 * 更新试题联系id
	 * @param userid
	 * @param key
	 * @param lxjcjid
	 */
	public void updateLxjcid(String userid,String key,String lxjcjid){
		db = this.getWritableDatabase();
		int cs = 0 ;
		String csql = "select cs from tstable where key =? and userid=?";
		Cursor c1 = null;
		try{
			c1 = db.rawQuery(csql, new String[] { String.valueOf(key), String.valueOf(userid) });
			// If several rows match, the last one's cs wins; if none match, cs stays 0.
			while(c1.moveToNext()){
				cs =c1.getInt(c1.getColumnIndex("cs"));
			}
		}finally{
			if (c1 != null) {
				c1.close();
			}
		}
		// Example: a stored cs of 2 is written back as 3, and a missing row leads to 1, though the
		// update then changes nothing because no row matches.
		cs = cs+1;
		String sql = "update tstable set lxjcjid= ?,"+
		"cs="+cs+" where  key =? and userid=?";
		DialogUtils.showILog("TAG",sql);
		db.execSQL(sql, new Object[] { String.valueOf(lxjcjid), String.valueOf(key), String.valueOf(userid) });
	}
	public void insert(ContentValues cv, String tablename) {
		db = this.getWritableDatabase();
		db.insert(tablename, null, cv);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(String tablename) {
		db = this.getWritableDatabase();
		return db.query(tablename, null, null, null, null, null, null,
				null);
	}

	public Cursor rawQuery(String sql, String[] arg) {
		db = this.getWritableDatabase();
		return db.rawQuery(sql, arg);
	}

	public void execSQL(String sql) {
		db = this.getWritableDatabase();
		db.execSQL(sql);

	}

	public void del(int id) {
		// Reuses whatever connection an earlier call left in db, opening a writable one only when
		// none exists yet.
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db
				.delete("tstable", "id=?",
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
