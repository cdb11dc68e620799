package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;

import eb.android.DialogUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide single helper for notice_directory. Every method locks on mInstance, which is this
 * object, and reopens the shared db handle when an earlier call has closed it.
 */
public class DBHelperNoticeDir extends DBOtherBaseHelper {
	private static DBHelperNoticeDir mInstance;
	private static Context context;
	private static final String TAG = DBHelperNoticeDir.class.getName();

	/**
	 * Each call replaces the static context, even when the existing instance is returned. The
	 * helper itself keeps the context from its first creation.
	 */
	public static synchronized DBHelperNoticeDir getInstance(Context context) {
		DBHelperNoticeDir.context = context;
		if (mInstance == null) {
			mInstance = new DBHelperNoticeDir(context);
		}
		return mInstance;
	}

	private DBHelperNoticeDir(Context context) {
		super(context);
	}

	public void insert(ContentValues cv, String tablename) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.insert(tablename, null, cv);
			// The handle is closed after every insert, and the next call reopens it.
			db.close();
		}
	}

	/**
	 * The returned cursor is still open and the handle is not closed here, so the caller must
	 * close the cursor.
	 */
	public Cursor query(String tablename) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			return db.query(tablename, null, null, null, null, null,
					null);
		}
	}

	public Cursor rawQuery(String sql, String[] arg) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			return db.rawQuery(sql, arg);
		}
	}

	/**
	 * Returns the user's directories for the app, leaving out rows with isshow 1, with the newest
	 * lastnoticetime first. If the query itself throws, null is returned. If reading a row fails,
	 * the rows read so far are returned.
	 */
	public List<NoticeDirBean> query(String userId, String appId) {
		synchronized (mInstance) {
			String sql = "select * from notice_directory"
					+ " where userId = ?" + " and "
					+ "appid = ?" + " and isshow!=1 order by "
					+ "lastnoticetime desc";
			Cursor cursor = null;
			List<NoticeDirBean> list = null;
			try {
				// Java locks are reentrant, so calling rawQuery while holding mInstance does not
				// block.
				cursor = this.rawQuery(sql, new String[] { userId, appId });
				list = new ArrayList<NoticeDirBean>();
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor
							.getColumnIndex("id"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					int type = cursor.getInt(cursor
							.getColumnIndex("noticetype"));
					String lastNotice = cursor.getString(cursor
							.getColumnIndex("lastnotice"));
					int isshow = cursor.getInt(cursor
							.getColumnIndex("isshow"));
					int nums = cursor.getInt(cursor
							.getColumnIndex("nums"));

					int noreadnums = cursor.getInt(cursor
							.getColumnIndex("noreadnums"));
					long time = cursor.getLong(cursor
							.getColumnIndex("lastnoticetime"));
					Timestamp lastNoticeTime = new Timestamp(time);
					NoticeDirBean noticeDirBean = new NoticeDirBean();
					noticeDirBean.setId(id);
					noticeDirBean.setName(name);
					// userId and appId come from the arguments, which the where clause makes equal
					// to the row values.
					noticeDirBean.setUserId(userId);
					noticeDirBean.setAppId(appId);
					noticeDirBean.setTy(type);
					noticeDirBean.setLastNotice(lastNotice);
					noticeDirBean.setLastNoticeTime(lastNoticeTime);
					noticeDirBean.setIsShow(isshow);
					noticeDirBean.setNums(nums);
					noticeDirBean.setNoReadNums(noreadnums);
					list.add(noticeDirBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	public void execSQL(String sql) {
		if (db == null || !db.isOpen()) {
			db = this.getWritableDatabase();
		}
		db.execSQL(sql);
		db.close();
	}

	/**
	 * On success the handle stays open. On failure the error is printed, the handle is closed and
	 * the statement is run once more on a fresh handle. A second failure is thrown to the caller.
	 */
	public void execSQL(String sql, Object[] args) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			try {
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
				db.close();
				execSqlError(sql, args);
			}
		}

	}

	/**
	 * Runs only as the single retry for execSQL(sql, args) and closes the handle afterwards.
	 */
	private void execSqlError(String sql, Object[] args) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.execSQL(sql, args);
			db.close();
		}
	}

	public void del(int id) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.delete("session", "id"
					+ " = ?", new String[] { String.valueOf(id) });
			db.close();
		}
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 设置通知栏目是否展示为Item
	 * 
	 * @param noticeDirBean
	 * @param isShow
	 *            0 标识展示为Item
	 */
	public void setNoticeDirIsShow(NoticeDirBean noticeDirBean, int isShow) {
		synchronized (mInstance) {
			db = this.getReadableDatabase();
			String whereClause = "userId=? and appid=? and id=?";
			ContentValues cv = new ContentValues();
			cv.put("isshow", isShow);
			// The id condition is bound to the bean's getTy() value, not getId().
			db.update("notice_directory", cv, whereClause, new String[] {
					noticeDirBean.getUserId(), noticeDirBean.getAppId(),
					"" + noticeDirBean.getTy() });
			db.close();
		}
	}

	/**
	 * 更新栏目消息数
	 * 
	 * @param noticeDirBeanList
	 */
	public void savePushNoticeDir(List<NoticeDirBean> noticeDirBeanList) {
		synchronized (mInstance) {
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.beginTransaction();
			try {
				for (NoticeDirBean noticeDirBean : noticeDirBeanList) {
					String userId = noticeDirBean.getUserId();
					String appId = noticeDirBean.getAppId();
					int ty = noticeDirBean.getTy();
					String selectSql = "select * from  notice_directory where userId=?  and appid=? and noticetype=?";
					String[] params = { userId, appId, ty + "" };
					Cursor cursor = db.rawQuery(selectSql, params);
					ContentValues cv = new ContentValues();
					cv.put("name", "");
					cv.put("userId", userId);
					cv.put("appid", appId);
					cv.put("noticetype", ty);
					cv.put("isshow", noticeDirBean.getIsShow());
					if (cursor.getCount() > 0) {
						// If several rows match, the counts of the last one read are used, and the
						// update writes them to all matching rows.
						while (cursor.moveToNext()) {
							cv.put("nums", cursor.getInt(cursor
									.getColumnIndex("nums")) + 1);
							cv.put("noreadnums", cursor.getInt(cursor
									.getColumnIndex("noreadnums")) + 1);
						}
						long count = db.update("notice_directory", cv,
								"noticetype=? and userId=? and appid=?",
								new String[] { ty + "", userId, appId });
						DialogUtils.showELog(TAG, "a=" + count);
					} else {
						cv.put("nums", 1);
						cv.put("noreadnums", 1);
						long rowId = db.insert("notice_directory", null, cv);
						DialogUtils.showELog(TAG, "a=" + rowId);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DialogUtils.showELog(TAG, "\u66f4\u65b0\u4f1a\u8bdd\u6570\u636e\u8868\u51fa\u9519", e);
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 保存通知栏目
	 * @param noticeDirBean
	 */
	public void saveNoticeDir(NoticeDirBean noticeDirBean) {
		synchronized (mInstance) {
			String userId = noticeDirBean.getUserId();
			String appId = noticeDirBean.getAppId();
			int ty = noticeDirBean.getTy();
			if (db == null || !db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.beginTransaction();
			try {
				String selectSql = "select * from  notice_directory where noticetype=?  and appid=? and userId=?";
				String[] params = { "" + ty, appId, userId };
				Cursor cursor = db.rawQuery(selectSql, params);
				ContentValues cv = new ContentValues();
				cv.put("name", "");
				cv.put("nums", noticeDirBean.getNums());
				cv.put("userId", userId);
				cv.put("appid", appId);
				cv.put("noticetype", ty);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						cv.put("isshow", cursor.getInt(cursor
								.getColumnIndex("isshow")));
					}
					db.update("notice_directory", cv,
							"noticetype=?  and appid=? and userId=?",
							new String[] { ty + "", appId, userId });
				} else {
					// New directories start with isshow 0, which marks them for display as an
					// item.
					cv.put("isshow", "0");
					long rowId = db.insert("notice_directory", null, cv);
					DialogUtils.showILog("push", "a=" + rowId);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DialogUtils.showELog(TAG, "\u66f4\u65b0\u4f1a\u8bdd\u6570\u636e\u8868\u51fa\u9519", e);
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**重置新消息数量为0
	 * @param userId
	 * @param type
	 * @param appId
	 */
	public void resetNoReadNums(String userId, int type, String appId) {
		synchronized (mInstance) {
			String newMsgCountSql = "update notice_directory set noreadnums=0  where userId=?  and noticetype=?  and appid=? ";
			execSQL(newMsgCountSql, new Object[] { userId, type, appId });
		}
	}

	/**
	 * 查询栏目数据
	 * @param userId
	 * @param appId
	 * @return
	 */
	public List<NoticeDirBean> queryNoticeDirIsShow(String userId, String appId) {
		synchronized (mInstance) {
			List<NoticeDirBean> list;
			try {
				String selectSql = "select * from  notice_directory where userId=?  and appid=? and isshow=?";
				String[] params = new String[] { userId, appId, "0" };
				Cursor cursor = this.rawQuery(selectSql, params);
				list = new ArrayList<NoticeDirBean>();
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor
							.getColumnIndex("id"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					// userId and appid are read from the row here, not from the arguments.
					String userid = cursor.getString(cursor
							.getColumnIndex("userId"));
					String appid = cursor.getString(cursor
							.getColumnIndex("appid"));
					int type = cursor.getInt(cursor
							.getColumnIndex("noticetype"));
					String lastNotice = cursor.getString(cursor
							.getColumnIndex("lastnotice"));
					long time = cursor.getLong(cursor
							.getColumnIndex("lastnoticetime"));
					Timestamp lastNoticeTime = new Timestamp(time);
					int isshow = cursor.getInt(cursor
							.getColumnIndex("isshow"));
					int nums = cursor.getInt(cursor
							.getColumnIndex("nums"));
					int noreadnums = cursor.getInt(cursor
							.getColumnIndex("noreadnums"));
					NoticeDirBean noticeDirBean = new NoticeDirBean();
					noticeDirBean.setId(id);
					noticeDirBean.setName(name);
					noticeDirBean.setUserId(userid);
					noticeDirBean.setAppId(appid);
					noticeDirBean.setTy(type);
					noticeDirBean.setLastNotice(lastNotice);
					noticeDirBean.setLastNoticeTime(lastNoticeTime);
					noticeDirBean.setIsShow(isshow);
					noticeDirBean.setNums(nums);
					noticeDirBean.setNoReadNums(noreadnums);
					list.add(noticeDirBean);
				}
			} catch (Exception e) {
				list = new ArrayList<NoticeDirBean>();
			}
			return list;
		}
	}
}
