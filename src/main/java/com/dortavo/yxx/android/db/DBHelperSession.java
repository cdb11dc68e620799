package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortavo.yxx.android.db.entity.ChatSessionEntity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat sessions of table session (yxx_other.db): one row per user, peer (friendid) and server
 * (appid) with the last message and the unread count. isDelete = 1 hides a session from the list until
 * it is saved again.
 */
public class DBHelperSession extends DBOtherBaseHelper {
	private static DBHelperSession mInstance;

	public static synchronized DBHelperSession getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelperSession(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return mInstance;
	}

	private DBHelperSession(Context context) {
		super(context);
	}

	/**
	 * Saves the session of its peer, replacing the earlier row: the unread count grows by newChatCount
	 * (0 keeps it), and a message of the user himself clears it. The session shows again.
	 */
	public synchronized void saveSession(ChatSessionEntity entity, int newChatCount) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			int old = 0;
			Cursor c = db.rawQuery(
					"select newMsgCount from session where userId=? and friendid=? and appid=? order by sj desc",
					new String[] { n(entity.getUserId()), n(entity.getFriendId()), n(entity.getAppId()) });
			try {
				if (c.moveToFirst()) {
					old = c.getInt(0);
				}
			} finally {
				c.close();
			}
			int count = old + newChatCount;
			if (entity.getSenderId() != null && entity.getSenderId().equalsIgnoreCase(entity.getUserId())) {
				count = 0;
			}
			entity.setNewMsgCount(count);
			db.delete("session", "userId=? and friendid=? and appid=?",
					new String[] { n(entity.getUserId()), n(entity.getFriendId()), n(entity.getAppId()) });
			ContentValues v = entity.getContentValues();
			v.put("isDelete", 0);
			long id = db.insert("session", null, v);
			entity.setId(String.valueOf(id));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Hides the sessions with this peer. */
	public synchronized void setSessionIsDelete(String friendId) {
		ContentValues v = new ContentValues();
		v.put("isDelete", 1);
		getWritableDatabase().update("session", v, "friendid=?", new String[] { n(friendId) });
	}

	/** Clears the unread count of a session. */
	public synchronized void resetNewMsgCount(String userId, String friendId, String appId) {
		ContentValues v = new ContentValues();
		v.put("newMsgCount", 0);
		getWritableDatabase().update("session", v, "userId=? and friendid=? and appid=?",
				new String[] { n(userId), n(friendId), n(appId) });
	}

	/** The shown sessions of a user on a server, newest first. */
	public synchronized List<ChatSessionEntity> query(String userId, String appId) {
		List<ChatSessionEntity> list = new ArrayList<ChatSessionEntity>();
		Cursor c = getReadableDatabase().rawQuery(
				"select * from session where userId=? and appid=? and isDelete=0 order by sj desc",
				new String[] { n(userId), n(appId) });
		try {
			while (c.moveToNext()) {
				ChatSessionEntity e = new ChatSessionEntity();
				e.setId(c.getString(c.getColumnIndex("id")));
				e.setUserId(c.getString(c.getColumnIndex("userId")));
				e.setAppId(c.getString(c.getColumnIndex("appid")));
				e.setFriendId(c.getString(c.getColumnIndex("friendid")));
				e.setSenderId(c.getString(c.getColumnIndex("senderid")));
				e.setContent(c.getString(c.getColumnIndex("content")));
				e.setTy((short) c.getInt(c.getColumnIndex("ty")));
				e.setZt((short) c.getInt(c.getColumnIndex("zt")));
				e.setNewMsgCount(c.getInt(c.getColumnIndex("newMsgCount")));
				e.setIsDelete(c.getInt(c.getColumnIndex("isDelete")));
				String sj = c.getString(c.getColumnIndex("sj"));
				if (sj != null && sj.length() > 0) {
					try {
						e.setSj(new Timestamp(Long.parseLong(sj)));
					} catch (NumberFormatException ex) {
						e.setSj(null);
					}
				}
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String n(String s) {
		return s == null ? "" : s;
	}
}
