package com.dortavo.yxx.im;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperSession;

import eb.android.DialogUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.Map;

/**
 * Meant for an ordered broadcast. A flag in the result extras makes sure only the first receiver
 * in the chain stores a given msg.
 */
public class IMMsgReceiver extends BroadcastReceiver{
	private Context mContext;
	private String mCurrentUserId;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Passing true makes this return an empty bundle when there are no result extras, so
		// results is never null.
		Bundle results = getResultExtras(true);
		boolean alreadyStored = results.getBoolean(RECEVIED_KEY, false);
		 if (!alreadyStored) {
			String msgJsonStr = intent.getExtras().getString("msg");
			IMMsg msg = new IMMsg();
			msg.decode(msgJsonStr);		
			
			String processName=IMApplication.getProcessName(context, Process.myPid());
			// The in-memory unread counters are bumped only in the process named
			// com.dortavo.yxx.android. Other processes still save the session below.
			if(processName!=null&&processName.equals("com.dortavo.yxx.android")){
				updateImFriendCacheNewMsgCount(msg);
			}
			saveSessionToDb(msg);
			// Passes the flag on so later receivers in the same broadcast skip this msg.
			results.putBoolean(RECEVIED_KEY, true);
			setResultExtras(results);
		}
		
	}

	private void updateImFriendCacheNewMsgCount(IMMsg msg) {
		// Only real messages raise the count. Send-status messages and messages from the logged-in
		// user do not.
		if(msg.isMessage()&&!msg.isSendStatusMessage()){
		String senderUserId = IMMsg.getAppUserid(msg.getFrom());
		if (LoginUser.getUserid()!=null&&!LoginUser.getUserid().equals(senderUserId)) {
			if (msg.isQunMessage()) {
				String friendId = IMMsg.getReceiveId(msg.getFrom());
				IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(friendId);
				if(im_Qun!=null){
					im_Qun.setNewMsgNum(im_Qun.getNewMsgNum() + 1);
				}
			} else {
				String friendId = senderUserId;
				IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
				if(im_f!=null){
					im_f.setNewMsgNum(im_f.getNewMsgNum() + 1);
				}
			}
		}
		}
	}

	private static final String RECEVIED_KEY = "received_flag";

	/**
	 * 保存请求至本地的消息
	 * 
	 * @param msg
	 */
	private void saveSessionToDb(IMMsg msg) {
		if (msg.isMessage()) {
			String friendid,senderid,content;
			short ty;
			if(msg.isSendStatusMessage()){
				DBHelperChat mDbHelper=new DBHelperChat(mContext);
				String packetId = msg.getPacketId();
				String userId = msg.getUserId();
				Map<String, Object> map = mDbHelper.getChat(packetId, userId);
				// A send-status message with no matching local chat row is dropped without
				// touching the session table.
				if(map==null){
					return;
				}
				content=(String) map.get("content");
				String to=IMMsg.getAppUserid(msg.getTo());
				friendid=to;
				senderid=mCurrentUserId;
				ty=Short.parseShort(map.get("session_type").toString());
			}else{
				content=msg.getBody();
			
			// ty is 2 for group messages and 0 for one-to-one messages.
			if(msg.isQunMessage()){
				ty=2;
				senderid=IMMsg.getUserIdFromQunMessageFrom(msg.getFrom());
				friendid = IMMsg.getReceiveId(msg.getFrom());
			}else{
				ty=0;
				String from=IMMsg.getAppUserid(msg.getFrom());
				if(mCurrentUserId.equals(from)){
					String to=IMMsg.getAppUserid(msg.getTo());
					friendid=to;
					senderid=mCurrentUserId;
				}else{
					friendid=from;
					senderid=from;
				}
			}
			}
			String userId = mCurrentUserId;
			String appId = ParamProviderFactory.getParamProvider().getAppURL();
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("friendid", friendid);
			values.put("senderid", senderid);
			values.put("sj", msg.getSendTime().getTime());
			values.put("ty", ty);
			values.put("zt", 0);
			values.put("userId", userId);
			values.put("appid", appId);
			DBHelperSession helper = DBHelperSession.getInstance(IMApplication.context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String sql = "select newMsgCount from session where userId=? and friendid=?  and appid=? order by sj desc";
				Cursor cursor = db.rawQuery(sql, new String[] { userId, friendid,appId });

				// The count is the newest row's count plus one. A previous count of 3 gives 4, and
				// no row gives 1.
				if (cursor.getCount() == 0) {
					values.put("newMsgCount", 1);
				} else {
					cursor.moveToPosition(0);
					values.put("newMsgCount", cursor.getInt(0) + 1);
				}
				// A message sent by the current user resets the unread count to 0.
				if(userId.equals(senderid)){
					values.put("newMsgCount", 0);
				}
				
				// Delete-then-insert keeps one row per userId and friendid. The delete ignores
				// appid, unlike the select above.
				String deleteSql="delete from  session where  userId=? and  friendid=?";
				db.execSQL(deleteSql,new Object[]{userId,friendid});
				db.insert("session", null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DialogUtils.showELog("ZnpcApplication", "更新会话数据表出错", e);
			} finally {
				db.endTransaction();
			}
		}

	}

}
