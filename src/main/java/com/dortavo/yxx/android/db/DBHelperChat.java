/*
 * Stores, updates and queries chat messages in the chattable table of a SQLite database reached
 * through the base helper. Writes map a ChatMsgEntity to columns through
 * ChatMsgEntity.convertToContentValues, while the reads that return maps copy each row by hand
 * into a HashMap keyed by column name, with times as Long and flags as Integer. The instance
 * methods share the inherited db field: most reassign it from getWritableDatabase or
 * getReadableDatabase first, but removeChatMessage, saveChatMessage, updateChatMessage, both
 * updateChatMessageWhith methods and updateChatMessageIsShowHzWithPackageId use it as it stands,
 * so an earlier call must already have set it. Duplicate checks live in IsMsgRepeate and
 * IsOtherMsgRepeate, and saveChatMsgs picks update or insert for each message.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

import eb.android.DialogUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperChat extends DBOtherBaseHelper {

	private static final String TAG = DBHelperChat.class.getName();
	public static final int NORECEIVEMSG = 0;
	public static final int RECEIVEMSG = 1;
	private static DBHelperChat sInstance;

	public DBHelperChat(Context c) {
		super(c);
	}

	/**
	 * Synchronized so that two threads racing on the first call still create only one helper; the
	 * Context from that first call is kept, and the Context passed on later calls is ignored.
	 */
	public static synchronized DBHelperChat getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new DBHelperChat(c);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first helper to open the shared database creates every table, this one too.
		super.onCreate(db);
		// Stores the database handed to onCreate in the shared db field, so the methods that use
		// db without reopening it see this database right after creation.
		this.db = db;
	}

	/**
	 * 插入数据
	 * 
	 * @param values
	 * @param tableName
	 */
	public void insert(ContentValues values, String tableName) {
		// The row id returned by insert, which is -1 on failure, is discarded, so callers of this
		// method cannot tell whether the row was written.
		db = getWritableDatabase();
		db.insert(tableName, null, values);
	}

	/**
	 * Doubles each single quote so the text can sit inside a single-quoted SQL literal, e.g. it's
	 * becomes it''s; input that Utils.isEmpty reports as empty comes back as an empty string.
	 */
	public static String StrFilter(String str) {
		if (Utils.isEmpty(str))
			str = "";
		else if (str.contains("'"))
			str = str.replace("'", "''");
		return str;
	}

	/**
	 * 查询操作
	 * 
	 * @param tableName
	 * @return
	 */
	public Cursor query(String tableName) {
		db = getWritableDatabase();
		// Returns every column of every row in no set order; the caller owns the cursor and must
		// close it.
		return db.query(tableName, null, null, null, null, null, null, null);
	}

	/**
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		db = getWritableDatabase();
		// The cursor goes straight back to the caller, who must close it; selectionArgs fill the ?
		// marks of sql in order.
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 删除消息
	 * 
	 * @param chatMsgEntity
	 * @return
	 */
	public int removeChatMessage(ChatMsgEntity chatMsgEntity) {
		// Matches on the primary id alone and returns the number of rows deleted, 0 when no row
		// has that id.
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(chatMsgEntity.getId()) };
		return db.delete("chattable", whereClause, whereArgs);
	}

	/**
	 * 存储消息
	 * 
	 * @param chatMsgEntity
	 * @return
	 */
	public int saveChatMessage(ChatMsgEntity chatMsgEntity) {
		ContentValues values = ChatMsgEntity.convertToContentValues(chatMsgEntity);
		long id = db.insert("chattable", null, values);
		// insert gives the new row id or -1 on failure; the long is narrowed to int before it is
		// returned.
		return (int) id;
	}

	/**
	 * 更新消息
	 * 
	 * @param chatMsgEntity
	 * @return
	 */
	public long updateChatMessage(ChatMsgEntity chatMsgEntity) {
		// Writes every column the entity converts to, on the row whose id equals the entity's id,
		// and returns the number of rows changed.
		ContentValues values = ChatMsgEntity.convertToContentValues(chatMsgEntity);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(chatMsgEntity.getId()) };
		return db.update("chattable", values, whereClause, whereArgs);
	}

	/**
	 * Writes only preId, and does so on every row whose packedId matches, so more than one row can
	 * change.
	 */
	public long updateChatMessageWhithPackedId(ChatMsgEntity chatMsgEntity) {
		ContentValues values = new ContentValues();
		values.put("preId", chatMsgEntity.getPreid());
		String whereClause = "packedId=?";
		String[] whereArgs = { String.valueOf(chatMsgEntity.getPackedid()) };
		return db.update("chattable", values, whereClause, whereArgs);
	}

	/**
	 * Like the preId update, this writes only path, on every row with the entity's packedId.
	 */
	public long updateChatMessageWhithPath(ChatMsgEntity chatMsgEntity) {
		ContentValues values = new ContentValues();
		values.put("path", chatMsgEntity.getPath());
		String whereClause = "packedId=?";
		String[] whereArgs = { String.valueOf(chatMsgEntity.getPackedid()) };
		return db.update("chattable", values, whereClause, whereArgs);
	}

	/**
	 * 批量存储
	 */
	public int saveChatMsgs(List<ChatMsgEntity> chatMsgEntities) {
		// Upserts each entity inside one transaction: a stored row with the same userId and the
		// same packedId or objid is updated, otherwise a new row is inserted. Only inserts are
		// counted, so a batch of 3 in which 1 already exists returns 2.
		int count = 0;

		db = getWritableDatabase();
		// begin transaction
		db.beginTransaction();
		try {
			// do insert work
			for (ChatMsgEntity entity : chatMsgEntities) {
				// build whereClause
				String whereClause = "userId=? AND (packedId=? OR objid=?)";
				// build whereArgs
				String packedid = entity.getPackedid();
				String objid = entity.getObjid();
				// An empty id is replaced with the literal "unknow" so it does not match stored
				// rows whose packedId or objid is empty.
				if (TextUtils.isEmpty(packedid))
					packedid = "unknow";
				if (TextUtils.isEmpty(objid))
					objid = "unknow";
				String[] whereArgs = { entity.getUserId(), packedid, objid };
				String queryMsg = "SELECT * FROM chattable WHERE " + whereClause;
				Cursor cursor = db.rawQuery(queryMsg, whereArgs);
				try {

				// Only the first matching row is read; its id, chattime and path are copied onto
				// the caller's entity so the update keeps the stored send time and local file
				// path.
				if (cursor.moveToNext()) {
					ChatMsgEntity temp = ChatMsgEntity.convertCursorToChatMsgEntity(cursor);
					entity.setId(temp.getId());
					entity.setChattime(temp.getChattime());
					entity.setPath(temp.getPath());
					// update existed msg
					ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
					// The update reuses the lookup's where clause, so it rewrites every row
					// matching userId and packedId or objid, not only the first one read.
					db.update("chattable", contentValues, whereClause, whereArgs);
				} else {
					// save new msg
					ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
					long id = db.insert("chattable", null, contentValues);
					// Writes the new row id back onto the caller's entity. A failed insert
					// returns -1 and is neither stored nor counted.
					if (id != -1) {
						entity.setId((int) id);
						count++;
					}
				}
				} finally {
					cursor.close();
				}
			}

			// call setTransactionSuccessful before endTransaction
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is swallowed, setTransactionSuccessful is skipped, and endTransaction
			// then rolls back every insert and update of the batch, so 0 is returned.
			count = 0;
		} finally {
			// end transaction
			db.endTransaction();
		}

		return count;
	}

	/**
	 * 查询指定会话中该时间消息的发送者id，chattime为"0"时返回"未知"
	 */
	public String querySenderId(String userId, String appid, String friendId, String chattime) {
		// chattime must not be null; the text "0" returns the fixed string "未知" without querying.
		// With no matching row the result stays "", and with several rows the last one read wins.
		String senderId = "";
		db = getWritableDatabase();
		if (chattime.equals("0")) {
			senderId = "未知";
		} else {
			String s = "select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
			String[] args = { String.valueOf(userId), String.valueOf(friendId), chattime, String.valueOf(appid) };
			Cursor c = db.rawQuery(s, args);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					senderId = c.getString(c.getColumnIndex("senderId"));
				}
			}
			if (c != null) {
				c.close();
			}
		}
		return senderId;
	}

	/**
	 * @return 如果已经插入将返回true 否则false
	 */
	public boolean IsMsgRepeate(String userId, String appid, String friendId, String newpackedid, String senderId,
			String content, String objid, String typeId) {
		// Two rules apply: with an empty objid or "zb", candidate rows are scanned and the message
		// counts as repeated only if one stored packedId equals newpackedid; with any other objid,
		// any row matching the objid query counts as repeated whatever its packedId.
		db = getWritableDatabase();
		String s = Utils.isEmpty(content) ? "" : content;
		String sql = "";
		String[] args;
		if (Utils.isEmpty(objid) || objid.equals("zb")) {
			// Without friendId the lookup ignores userId and matches across all users by appid,
			// senderId and content.
			if (Utils.isEmpty(friendId)) {
				sql = "select packedId,servertime,chattime from chattable where appid=? and senderId=? and content=?";
				args = new String[] { String.valueOf(appid), String.valueOf(senderId), s };
			} else {
				// When NrAppResponse.isMe(typeId) holds, content is left out of the match, so only
				// packedId decides; e.g. two rows from that sender with packedIds p1 and p2 give
				// true for newpackedid p2 and false for p3.
				if (NrAppResponse.isMe(typeId)) {
					sql = "select packedId,servertime,chattime from chattable where userId=? and friendId=? and appid=? and senderId=?";
					args = new String[] { String.valueOf(userId), friendId, String.valueOf(appid),
							String.valueOf(senderId) };
				} else {
					sql = "select packedId,servertime,chattime from chattable where userId=? and friendId=? and appid=? and senderId=? and content=?";
					args = new String[] { String.valueOf(userId), friendId, String.valueOf(appid),
							String.valueOf(senderId), s };
				}
			}
			Cursor c = null;
			try {
				c = db.rawQuery(sql, args);
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						String savepackedId = c.getString(c.getColumnIndex("packedId"));
						if (savepackedId != null && savepackedId.equals(newpackedid)) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				// A failed query is printed and falls through to return false, treating the
				// message as new.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			if (Utils.isEmpty(friendId)) {
				sql = "select packedId,servertime,chattime from chattable where objid=? and appid=? and senderId=?";
				args = new String[] { objid, String.valueOf(appid), String.valueOf(senderId) };
			} else {
				sql = "select packedId,servertime,chattime from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
				args = new String[] { String.valueOf(userId), friendId, objid, String.valueOf(appid),
						String.valueOf(senderId) };
			}
			Cursor c = null;
			try {
				c = db.rawQuery(sql, args);
				if (c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * 根据 userId, appid, friendId, objid, senderId 判断消息是否已经插入过, 如果插入过 返回true, 否则返回false
	 * 
	 * @return
	 */
	public boolean IsOtherMsgRepeate(String userId, String appid, String friendId, String objid, String senderId) {
		// String.valueOf turns a null argument into the text "null", so that argument then matches
		// only rows storing that text. Any matching row means the message is repeated; a failed
		// query is printed and gives false.
		db = getWritableDatabase();
		String sql = "select packedId from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
		String[] args = { String.valueOf(userId), String.valueOf(friendId), String.valueOf(objid),
				String.valueOf(appid), String.valueOf(senderId) };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	public Map<String, Object> getChat(String packedId, String userId) {
		Map<String, Object> mapData = null;
		// A null packedId is bound as an empty string; userId is bound as given.
		db = getReadableDatabase();

		String sql = "select *  from chattable where packedId=? and userId=?";
		DialogUtils.showELog("", "SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { packedId == null ? "" : packedId, userId });
			// The body ends in break, so it runs once for the first row; when no row matches,
			// moveToFirst is false and null is returned rather than an empty map.
			while (c1.moveToFirst()) {
				// id is read with getString, so the map holds it as a String, while chattime and
				// servertime are Long and the flag columns are Integer.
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
				String packedId1 = c1.getString(c1.getColumnIndex("packedId"));
				String preId = c1.getString(c1.getColumnIndex("preId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voicetime = c1.getInt(c1.getColumnIndex("voicetime"));
				mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", userId1);
				mapData.put("appid", appId);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId1);
				mapData.put("preId", preId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voicetime);
				break;
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return mapData;
	}

	public Map<String, Object> getChatByPreId(String pre_Id, String userId) {
		Map<String, Object> mapData = null;
		// Builds the same single-row map as getChat, selecting by preId instead of packedId; a
		// null preId is bound as an empty string and no match returns null.
		db = getReadableDatabase();

		String sql = "select *  from chattable where preId=? and userId=?";
		DialogUtils.showELog("", "SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { pre_Id == null ? "" : pre_Id, userId });
			while (c1.moveToFirst()) {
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
				String preId = c1.getString(c1.getColumnIndex("preId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voicetime = c1.getInt(c1.getColumnIndex("voicetime"));
				mapData = new HashMap<String, Object>();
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
				mapData.put("preId", preId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voicetime);
				break;
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return mapData;
	}

	/**
	 * 按服务器时间倒序分页查询会话消息
	 */
	public List<Map<String, Object>> queryChat(String userId, String appid, String friendId, long chattime,
			int appointCount) {
		// Pages backwards through a conversation: rows with isShowHz 1 are left out, the chattime
		// argument is compared against the servertime column, rows come newest first and at most
		// appointCount are returned. With servertime values 10, 20, 30 and 40, chattime 35 and
		// appointCount 2 give 30 then 20, while chattime 0 gives 40 then 30.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select *  from chattable where userId=? and friendId=? and isShowHz != 1 ";
		if (chattime > 0) {
			sql += " and servertime<\"" + chattime + "\"";
		}
		sql += " order by servertime desc limit " + appointCount + " offset 0";
		DialogUtils.showELog("", "SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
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
				String preId = c1.getString(c1.getColumnIndex("preId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voicetime = c1.getInt(c1.getColumnIndex("voicetime"));
				// Only this reader adds fileSize to its maps; getChat and getChatByPreId leave it
				// out.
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
				mapData.put("preId", preId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voicetime);
				mapData.put("fileSize", fileSize);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}

	/**
	 * 根据 objid + userId + appid + friendId + chattime 查询上传或下载状态
	 * 
	 * @param flag
	 *            "setupload"时返回上传状态, 否则返回下载状态
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return
	 */
	public int isLoadStatus(String flag, String objid, String userId, String appid, String friendId, long chattime) {
		// Both flags start at 0, so no matching row returns 0, and with several matches the last
		// row read decides. flag must not be null, and any value other than "setupload" returns
		// the download state.
		db = getWritableDatabase();
		String sql = "select isUpload,isDownload from chattable where objid=? and userId=? and appid=? and friendId=? and chattime=?";
		String[] obj = new String[] { objid, userId, appid, friendId, String.valueOf(chattime) };
		int isDownload = 0;
		int isUpload = 0;
		Cursor c = db.rawQuery(sql, obj);
		while (c.moveToNext()) {
			isUpload = (c.getInt(c.getColumnIndex("isUpload")));
			isDownload = (c.getInt(c.getColumnIndex("isDownload")));
		}
		if (c != null) {
			c.close();
		}
		if (flag.equals("setupload")) {
			return isUpload;
		} else {
			return isDownload;
		}
	}

	public String getPath(String objid, String userId, String appid, String friendId, String content) {
		// Returns null when no row matches, and the path of the last matching row when several do.
		String path = null;
		db = getWritableDatabase();
		// content is bound as is, and null or empty content becomes an empty string.
		String s = Utils.isEmpty(content) ? "" : content;
		String sql = "select path from chattable where objid=? and userId=? and appid=? and friendId=? and content=?";
		String[] obj = new String[] { objid, userId, appid, friendId, s };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, obj);
			while (cursor.moveToNext()) {
				path = cursor.getString(cursor.getColumnIndex("path"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;

	}

	/**
	 * 按objid更新消息的下载状态和路径
	 * 
	 * @param flag
	 *            下载状态
	 * @param path
	 * @param objid
	 * @return 更新的行数
	 */
	public int updateDownloadStatus(int flag, String path, String objid) {
		// Updates every row sharing objid in any conversation, unlike updateISDownload, which also
		// requires userId, appid and friendId to match. The log only tells whether at least one
		// row changed.
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", flag);
		values.put("path", path);
		int rows = db.update("chattable", values, "objid=?", new String[] { objid });
		if (rows > 0) {
			DialogUtils.showILog(TAG, objid + "updateDownloadStatus success");
		} else {
			DialogUtils.showILog(TAG, objid + "updateDownloadStatus fail");
		}
		return rows;
	}

	/**
	 * 根据用户id和好友id，得到所有资源图片路径（path）
	 * 
	 * @param userId
	 *            当前用户id
	 * @param friendId
	 *            好友id
	 * @return List<String>
	 */
	public List<String> getAllImgPath(String userId, String friendId) {
		// Rows with isShowHz 1 are skipped, and a path is kept only if it ends with one of six
		// image extensions; the check is case sensitive, so x.png is kept while x.PNG and y.mp4
		// are dropped. Without ORDER BY the list follows whatever order SQLite returns.
		db = getWritableDatabase();
		List<String> listpath = new ArrayList<String>();
		String sql = "select path from chattable where  userId=? and friendId=? and isShowHz != 1 ";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("path"));
				if (!TextUtils.isEmpty(path)) {
					if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif")
							|| path.endsWith(".jpeg") || path.endsWith(".bmp") || path.endsWith(".pic")) {
						listpath.add(path);
					}
				}

			}
		}
		c.close();
		return listpath;
	}

	/**
	 * 根据查阅处理的id来，得到历史交流的详细信息
	 */
	public List<Map<String, Object>> getTzSession(String href) {
		// LIKE matches content that contains OAS, later H=, and later href, in that order; SQLite
		// LIKE ignores case for ASCII letters. The maps hold only nine keys, without id, userId,
		// appid, friendId or objid.
		db = getWritableDatabase();
		String sql = "select * from chattable where content like ?";
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		Cursor c1 = null;
		try {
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
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}
	/***
	 * 查找会话的所有消息 ，按时间倒序
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return
	 */
	public List<Map<String, Object>> queryChatAllTz(String userId, String appid, String friendId, long chattime) {
		// Unlike queryChat, there is no row limit, and both the cutoff and the ordering use the
		// chattime column instead of servertime; the maps carry the same nine keys as
		// getTzSession.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select * from chattable where userId=? and friendId=? and isShowHz != 1 ";
		if (chattime > 0) {
			sql += " and chattime<\"" + chattime + "\"";
		}
		sql += " order by chattime desc";
		DialogUtils.showILog("TAG", "按时间获取指定条的记录数sql=" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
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
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared database when this helper is collected; the instance kept by
		// getInstance stays reachable through the static field, so this does not run for it while
		// the class stays loaded.
		if(db != null && db.isOpen())
			db.close();
		super.finalize();
	}

	/**
	 * Sets isShowHz on every row with that packedId; rows set to 1 are then left out by queryChat,
	 * getAllImgPath and queryChatAllTz.
	 */
	public long updateChatMessageIsShowHzWithPackageId(String packageId, int isShowHz) {
		ContentValues values = new ContentValues();
		values.put("isShowHz", isShowHz);
		String whereClause = "packedId=?";
		String[] whereArgs = { String.valueOf(packageId) };
		return db.update("chattable", values, whereClause, whereArgs);
	}

	/**
	 * Marks the send status of the message sent at chattime (and with objid, when given) from userId to friendId.
	 */
	public int updateSendStatus(int sendStatus, long chattime, String objid, String userId, String friendId) {
		ContentValues values = new ContentValues();
		values.put("sendStatus", sendStatus);
		// Row selection is done by updateSent, so an empty objid matches on chattime, userId and
		// friendId alone.
		return updateSent(values, chattime, objid, userId, friendId);
	}

	/** Marks the upload state of the file message with objid from userId to friendId. */
	public int updateIsUpload(int isUpload, String objid, String userId, String friendId) {
		// Selects by objid, userId and friendId only, so every message with that objid in the
		// conversation changes, whatever its chattime or appid.
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isUpload", isUpload);
		return db.update("chattable", values, "objid=? and userId=? and friendId=?",
				new String[] { objid, userId, friendId });
	}

	/** Stores the server's packet id and the send status of the message sent at chattime. */
	public int updatePackid(String packedId, short sendStatus, long chattime, String objid, String senderId,
			String friendId) {
		ContentValues values = new ContentValues();
		values.put("packedId", packedId);
		values.put("sendStatus", sendStatus);
		// senderId is passed into updateSent's userId slot, so it must equal the row's userId
		// column for the row to be found; sendStatus is stored from a short.
		return updateSent(values, chattime, objid, senderId, friendId);
	}

	/** Marks the download state and local path of the received file with objid. */
	public int updateISDownload(int isDownload, String path, String objid, String userId, String appid,
			String friendId) {
		// Returns the number of rows changed, 0 when no row has that objid for the given userId,
		// appid and friendId.
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", isDownload);
		values.put("path", path);
		return db.update("chattable", values, "objid=? and userId=? and appid=? and friendId=?",
				new String[] { objid, userId, appid, friendId });
	}

	/**
	 * With an empty objid the row is chosen by chattime, userId and friendId alone; otherwise
	 * objid must match too. chattime is bound as its decimal text, e.g. 1234 becomes "1234", and
	 * the number of rows changed is returned.
	 */
	private int updateSent(ContentValues values, long chattime, String objid, String userId, String friendId) {
		db = getWritableDatabase();
		if (TextUtils.isEmpty(objid)) {
			return db.update("chattable", values, "chattime=? and userId=? and friendId=?",
					new String[] { String.valueOf(chattime), userId, friendId });
		}
		return db.update("chattable", values, "chattime=? and objid=? and userId=? and friendId=?",
				new String[] { String.valueOf(chattime), objid, userId, friendId });
	}
}
