/*
 * Process-wide helper over the SQLite table chattable, which holds chat messages. It saves batches
 * of ChatMsgEntity as inserts or updates, matched on packedId or objid, and offers lookups by
 * packet id and sender. It also pages through a conversation by servertime or chattime, reads and
 * updates upload or download status, and lists image paths. Every method first reassigns the
 * static db field from getWritableDatabase or getReadableDatabase, so that field always holds the
 * handle opened last by any instance. Query results are returned as maps keyed by the column
 * names.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息数据库
 */
public class DBHelperDyTc extends DBOtherBaseHelper
{
	/**
	 * Created on the first getInstance call and kept for the process, so it keeps the first
	 * Context passed in; later Context arguments are ignored.
	 */
	private static DBHelperDyTc sInstance;
	public static final int RECEIVEMSG = 1;//接受推送的新消息
	public static final int NORECEIVEMSG = 0;
	/**
	 * This handle is static, so all instances share it. It is overwritten by onCreate and by every
	 * method below.
	 */
	public static SQLiteDatabase db;
	private static final String TAG = DBHelperDyTc.class.getName();
	
	public DBHelperDyTc(Context c)
	{
		super(c);
	}

	
	/**This is a static method that returns an instance of a class. The instance is created if it does not exist.
	 * 这是一个静态方法，返回类的实例，如果不存在则创建一个
	 * @param c
	 * @return
	 */
	public synchronized static DBHelperDyTc getInstance(Context c)
	{
		if (sInstance == null)
		{
			sInstance = new DBHelperDyTc(c);
		}
		return sInstance;
	}
	/**
	 * Opens the writable database, stores it in the shared field and returns it.
	 */
	public SQLiteDatabase getInstanceDB(){
		  db=getWritableDatabase();
		  return db;
	 }
	 
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The first helper to open the shared database creates every table, this one too.
		super.onCreate(db);
		// Keeps the handle that the framework passes in during table creation.
		DBHelperDyTc.db=db;
	}
	/**
	  	* 向指定表添加数据
	  	* @param values 值
	  	* @param tableName 表名
	*/	 
	public void insert(ContentValues values,String tableName){
		 db=getWritableDatabase();
		 db.insert(tableName, null, values);
	}
	 /**
	  	* 指定表查询数据
	  	* @param tableName 表名
	*/	
	public Cursor query(String tableName){
		db=getWritableDatabase();
		return db.query(tableName, null, null, null, null, null, null, null);
	}
	 /**
	  * 使用sql语句查询数据
	  * @param sql 查询语句
	  * @param args 参数 
	*/	
	public Cursor rawQuery(String sql,String[] args){
		// Each entry of args binds to one ? in sql, in order. The caller must close the returned
		// cursor.
		db=getWritableDatabase();
		return db.rawQuery(sql, args);
	}
	

	/**
	 * 保存聊天消息数据
	 * @param entitys 保存的消息列表
	 * @return 成功保存的消息条数
	 */
	public int saveChatMsgs(List<ChatMsgEntity> entitys){
		// Counts only new rows. Updates of existing messages are not counted: with three entities,
		// one already stored, the result is 2.
		int insertCount = 0;
		db=getWritableDatabase();
		// All inserts and updates share one transaction, which is committed only if the whole loop
		// finishes.
		db.beginTransaction();
		
		try {
			for(ChatMsgEntity entity : entitys){
				//获取语句片段
				String whereClause = "packedId=? OR objid=?";
				String packedId = entity.getPackedid();
				String objId = entity.getObjid();
				// Null or empty ids become the text "unknow", so entities that lack an id all
				// match rows stored with that same text.
				packedId = TextUtils.isEmpty(packedId) ? "unknow" : packedId;
				objId = TextUtils.isEmpty(objId) ? "unknow" : objId;
				//根据消息packetid或者objid判断是否是已经存在的消息，如果是则只更新非必传字段
				String[] whereArgs = {packedId,objId};
				String queryMsg = "SELECT * FROM chattable WHERE " + whereClause;
				Cursor cursor= db.rawQuery(queryMsg,whereArgs);
				try {
				// Only the first matching row is read, but the update below rewrites every row
				// that matches either id.
				if(cursor.moveToNext()){
					ChatMsgEntity temp = ChatMsgEntity.convertCursorToChatMsgEntity(cursor);
					//把之前的id根据packetid存进来
					entity.setId(temp.getId());
					// Id, chattime and path are copied from the stored row into the caller's
					// entity, so the update keeps those stored values.
					entity.setChattime(temp.getChattime());
					//把之前的本地文件路径存进来
					entity.setPath(temp.getPath());
					//更新
					db.update("chattable", ChatMsgEntity.convertToContentValues(entity), whereClause, whereArgs);
				}else{
					ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
					long rowId = db.insert("chattable", null, contentValues);
					// The new row id is written back into the caller's entity. A failed insert
					// returns -1 and is neither stored nor counted.
					if (rowId != -1) {
						entity.setId((int)rowId);
						insertCount++;
					}
				}
				} finally {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception returns 0. setTransactionSuccessful was never reached, so
			// endTransaction in finally rolls back the whole batch.
			return 0;
		}finally {
			db.endTransaction();
		}
		
		return insertCount;
	}
	
	
	
	public String querySenderId(String userId,String appid,String friendId,String chattime){
		db=getWritableDatabase();
		String senderId = "";
		// A chattime of "0" returns "未知" without querying. A null chattime throws
		// NullPointerException.
		if(chattime.equals("0")){
			senderId = "未知";
		}else{
			
			String sql="select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
			// String.valueOf turns a null String into the text "null", so null arguments match
			// only rows that hold that literal text.
			Cursor c=db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId),
					String.valueOf(chattime), String.valueOf(appid) });
			// If several rows match, the loop keeps the last senderId. If none match, the initial
			// value is returned.
			if(c.getCount()>0){
				while (c.moveToNext()) {
				senderId = c.getString(c.getColumnIndex("senderId"));
				}
			}
			if(c!=null)
			c.close();
			
		}
		
		return senderId;
	}

	/**
	 * Returns true when at least one row matches all five values. A query exception is printed and
	 * treated as false.
	 */
	public boolean IsOtherMsgRepeate(String userId, String appid,
			String friendId, String objid, String senderId) {
		db = getWritableDatabase();
		String sql = "select packedId from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
		try {
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId),
					String.valueOf(friendId), String.valueOf(objid),
					String.valueOf(appid), String.valueOf(senderId) });
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when no row has this packedId; otherwise a map built from the first matching
	 * row.
	 */
	public Map<String, Object> getChat(String packetId) {
		db = getReadableDatabase();
		Map<String, Object> mapData = null;
		String sql = "select *  from chattable where packedId=?";
		// Only the SQL text is logged, not the bound packetId.
		DialogUtils.showELog("", "SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { packetId });
			if (c1.moveToFirst()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String userId = c1.getString(c1.getColumnIndex("userId"));
				String appId = c1.getString(c1.getColumnIndex("appid"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voiceTime = c1.getInt(c1.getColumnIndex("voicetime"));
				mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", userId);
				mapData.put("appid", appId);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voiceTime);
			}

		} finally {
			if (c1 != null)
				c1.close();
		}

		return mapData;
	}

	/**
	 * 
	 * @param userId
	 *            发送者ID
	 * @param friendId
	 *            接受者ID
	 * @param chattime
	 *            时间戳，servertime小于该时间戳的数据才查，如果为0，则不限时间
	 * @param rows
	 *            查询的行数
	 * @return
	 */
	public List<Map<String, Object>> queryChat(String userId, String appid,
			String friendId, long chattime, int rows) {
		// Rows with isShowHz equal to 1 are skipped. A positive chattime is compared against
		// servertime, not chattime. Results come newest first, at most rows of them. For example,
		// chattime 0 with rows 20 returns the latest 20, and passing the servertime of the oldest
		// loaded row fetches the page before it.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		List<String> args = new ArrayList<String>();
		// 查询指定时间的数据
		String sql = "select *  from chattable where userId=? and friendId=? and isShowHz != 1 ";
		args.add(String.valueOf(userId));
		args.add(String.valueOf(friendId));
		if (chattime > 0) {
			sql += " and servertime<?";
			args.add(String.valueOf(chattime));
		}

		// rows is concatenated into the SQL. In SQLite a negative LIMIT means no limit.
		sql += " order by servertime desc" + " limit " + rows + " offset 0";

		DialogUtils.showELog("", "SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, args.toArray(new String[0]));
			while (c1.moveToNext()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String userId1 = c1.getString(c1.getColumnIndex("userId"));
				String appId = c1.getString(c1.getColumnIndex("appid"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voiceTime = c1.getInt(c1.getColumnIndex("voicetime"));
				int fileSize = c1.getInt(c1.getColumnIndex("fileSize"));
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", userId1);
				mapData.put("appid", appId);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voiceTime);
				mapData.put("fileSize", fileSize);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}

	// 查询文件是否上传完毕或下载完毕（根据type返回相应的isdownload or
	// isupload）

	/**
	 * 判断文件是否下载完毕，或者上传完毕
	 * 
	 * @param type
	 *            查询的状态类型
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return isUpload or isDownload 返回上传或者下载状态
	 */
	public int isLoadStatus(String type, String objid, String userId,
			String appid, String friendId, long chattime) {
		// If several rows match, the last one read wins. With no match, both values stay 0.
		db = getWritableDatabase();
		String sql = "select isUpload,isDownload from chattable where objid=? and userId=? and appid=? and friendId=? and chattime=?";
		String[] obj = { objid, userId, appid, friendId,
				String.valueOf(chattime) };
		Cursor c = db.rawQuery(sql, obj);
		int upload = 0;
		int download = 0;
		while (c.moveToNext()) {
			upload = c.getInt(c.getColumnIndex("isUpload"));
			download = c.getInt(c.getColumnIndex("isDownload"));
		}
		if (c != null)
			c.close();
		// Only the exact type "setupload" returns isUpload; any other value, for example
		// "download", returns isDownload.
		if (!type.equals("setupload"))
			upload = download;
		return upload;
	}

	/**
	 * 更新下载状态与path
	 * 
	 * @param flag
	 *            当前下载状态
	 * @param path
	 *            下载成功的本地文件路径
	 * @param objid
	 *            文件唯一标识
	 */
	public int updateDownloadStatus(int flag, String path, String objid) {
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", flag);
		values.put("path", path);
		// Every row with this objid gets the same flag and path, and the returned count says how
		// many rows changed.
		int updateCount = db.update("chattable", values,
				"objid=?", new String[] { objid });
		if (updateCount > 0) {
			DialogUtils.showILog(TAG, objid + "updateDownloadStatus success");
		} else {
			DialogUtils.showILog(TAG, objid + "updateDownloadStatus fail");
		}
		return updateCount;
	}

	/**
	 * 
	 * @param userId
	 *            当前登录用户ID
	 * @param friendId
	 *            好友ID或者群ID
	 * */

	public List<String> getAllImgPath(String userId, String friendId) {
		db = getWritableDatabase();
		List<String> list = new ArrayList<String>();
		String sql = "select path from chattable where  userId=? and friendId=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("path"));
				// Matching is case-sensitive, so a path ending in ".JPG" is not included.
				if (!TextUtils.isEmpty(path))
					if (path.endsWith(".jpg") || path.endsWith(".png")
							|| path.endsWith(".gif") || path.endsWith(".jpeg")
							|| path.endsWith(".bmp") || path.endsWith(".pic")) {
						list.add(path);
					}
			}
		}
		c.close();
		return list;
	}

	public List<Map<String, Object>> getTzSession(String href) {
		db = getWritableDatabase();
		String sql = "select * from chattable where content like ?";
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();

		Cursor c1 = null;
		try {
			// href is placed inside a LIKE pattern without escaping, so a % or _ in href acts as a
			// wildcard.
			c1 = db.rawQuery(sql, new String[] { "%OAS%H=%" + href + "%" });
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}

	/**
	 * 
	 * @param userId
	 *            发送者ID
	 * @param friendId
	 *            接受者ID
	 * @param chattime
	 *            时间戳，小于该时间戳的数据才查，如果为0，则查询全部
	 * @return
	 */
	public List<Map<String, Object>> queryChatAllTz(String userId,
			String appid, String friendId, long chattime) {
		// Unlike queryChat, this filters and sorts by chattime and has no row limit, so it returns
		// every visible row in the conversation.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		List<String> args = new ArrayList<String>();
		// 查询指定时间的数据

		String sql = "select * from chattable where userId=? and friendId=? and isShowHz != 1 ";
		args.add(String.valueOf(userId));
		args.add(String.valueOf(friendId));
		if (chattime > 0) {
			sql += " and chattime<?";
			args.add(String.valueOf(chattime));
		}

		sql += " order by chattime desc";
		DialogUtils.showILog("TAG", "按时间获取指定条的记录数sql=" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, args.toArray(new String[0]));
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Closes the shared static handle when this instance is garbage-collected.
		if(db!=null && db.isOpen()){
			db.close();
		}
		super.finalize();
	}
}
