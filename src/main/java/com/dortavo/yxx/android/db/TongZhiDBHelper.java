package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import eb.android.DialogUtils;

/**
 * Helper for the "msg" table and for other tables passed by name. Every method stores its database
 * handle in the shared db field before using it.
 */
public class TongZhiDBHelper extends DBOtherBaseHelper {
	

	public TongZhiDBHelper(Context ctx) {
		super(ctx);
	}

	private static TongZhiDBHelper sInstance;

	/**
	 * Creates the shared helper on first use. It is synchronized so that two first calls at the
	 * same time build only one instance. The context from the first call is kept for every later
	 * caller.
	 */
	public static synchronized TongZhiDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TongZhiDBHelper(context);
		}
		return sInstance;
	}

	/**
	 * Opens the database, inserts into "msg", then closes it, so the db field holds a closed
	 * handle afterwards.
	 */
	public void insert(ContentValues values) {
		db = getWritableDatabase();
		db.insert("msg", null, values);
		db.close();
	}
	
	public void insert(ContentValues values, String tableName) throws Exception, Error{
			db = getWritableDatabase();
			db.insert(tableName, null, values);
			db.close();
	}

	/**
	 * Returns an open Cursor over every row and column of the table. The caller must close it.
	 */
	public Cursor query(String tableName) {
		db = getWritableDatabase();
		return db.query(tableName, null, null, null,
				null, null, null);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		db = getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	public Cursor rawQuery(String sql) {
		db = getWritableDatabase();
		return db.rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	/**
	 * Reuses the db field whenever it is set and opens the database only when the field is null.
	 */
	public void del(int id) {
		if(db==null){
			db = getWritableDatabase();
		}
		db.delete("msg", "id=?", new String[] { String.valueOf(id) });
	}
	
	public void modifyMsgStatus(int status, String id) {
		db = getWritableDatabase();
		String sql = "update msg set status = " + status + " where id = ?;";
		db.execSQL(sql, new Object[] { String.valueOf(id) });
	}
	
	public void modifyOpertatus(int status, String id) {
		db = getWritableDatabase();
		String sql = "update msg set oper_status = " + status + " where id = ?;";
		db.execSQL(sql, new Object[] { String.valueOf(id) });
	}
	
	/**
	 * Returns true when at least one msg row has this id. It also logs the fields of the first
	 * matching row.
	 */
	public boolean existMsg(String id){
		boolean existMsg = false;
		db = getWritableDatabase();
		String sql = "select * from msg where id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.getCount() > 0) {
			c.moveToNext();
			DialogUtils.showELog("李明添加tongzhidbhelper", "id:" + c.getString(c.getColumnIndex("id")) + ", userid:"
			+ c.getString(c.getColumnIndex("userId")) + ", msgtype:"
			+ c.getInt(c.getColumnIndex("msgtype")) + ", appid:"
			+ c.getString(c.getColumnIndex("appid")));
			existMsg = true;
		}
		return existMsg;
	}
	
	public void updateMsg(String id, String status, String pushtime) throws Exception {
			db = getWritableDatabase();
			// status is spliced into the SQL text unquoted, so it must be a numeric literal.
			// pushtime and id are bound as parameters.
			String sql = "update msg set status = " + status +", pushtime = ?"
						+ " where id = ?;";
			db.execSQL(sql, new Object[] { String.valueOf(pushtime), String.valueOf(id) });
	}
	
	public void updateMsg(String id, String status, String pushtime, int ty) throws Exception {
		db = getWritableDatabase();
		String sql = "update msg set status = " + status +", pushtime = ?"
				+ ", msgtype = " + ty + " where id = ?;";
		db.execSQL(sql, new Object[] { String.valueOf(pushtime), String.valueOf(id) });
	}


	public int getNoReadNum(String userId, String appId, int ty){
		// Counts the msg rows with status 6 for this user, app and msgtype. ty is inlined as an
		// int, and the other two values are bound.
		String sql = "select * from msg where userId=? and appid=? and msgtype="+ty+" and status=6";
		Cursor c = rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(appId) });
		return c.getCount();
	}
	

}
