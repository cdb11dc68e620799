/*
 * A background service that uploads a chat file message described by the intent that starts it.
 * onStartCommand rebuilds a ChatMsgEntity from the intent's extras and runs the upload on a cached
 * thread pool through the application's DownloadManager. Returning START_REDELIVER_INTENT asks the
 * system to redeliver the same intent if the process is killed. A null intent schedules nothing.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.MsgNrParse;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.utils.DownloadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatService extends Service{

	/**
	 * Threads are created as needed, so each start command runs its own upload task.
	 */
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		// Binding is not supported; the service is only started.
		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	 @SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 // Each start command gets its own helper, which is handed to that upload task.
		 DBHelperChat helper = new DBHelperChat(ChatService.this);
		 final	MyThread thread;
		 if(intent!=null){
		 // Assumes the intent has extras; a null Bundle would throw on the first getString.
		 Bundle b = intent.getExtras();
		 String objid = b.getString("objid");
		 int hhType = b.getInt("hhType");
		 String friendid = b.getString("friendId");
		 int position = b.getInt("position");
		 int totalen = b.getInt("totalen");
		 ChatMsgEntity entity = getEntity(b.getString("nr"),b.getString("filepath"),b.getLong("chattime"),b.getInt("sendStatus"),b.getString("senderId"),objid,friendid,hhType,position,totalen);
	 	 thread = new MyThread(entity,helper, intent);
		 cachedThreadPool.execute(thread);
 		}
		return  Service.START_REDELIVER_INTENT;
	}
	 
	 
	 @Override  
	 public void onDestroy()  
	 {  
	   super.onDestroy();  
	 }  
	 
	 /**
	  * Although it extends Thread, the pool runs it only as a Runnable, so its own thread is never
	  * started.
	  */
	 private class MyThread extends Thread{
		 ChatMsgEntity entity;
		 DBHelperChat helper;
		 Intent intent;
		 public MyThread(ChatMsgEntity entity,DBHelperChat helper,Intent intent) {
			this.entity = entity;
			this.helper = helper;
			this.intent = intent;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				ZnpcApplication myApp = (ZnpcApplication) ChatService.this.getApplication();
				DownloadManager manager = myApp.getManager();
				manager.upload(ChatService.this, entity, helper, intent);
				} catch (Exception e) {
					Log.d("ChatService", "异常2");
				}
			}
		
		 
	 }
	  /**
	   * Rebuilds only what the upload uses: the nr string becomes the message body and the entity
	   * text, and success starts as false.
	   */
	  private ChatMsgEntity getEntity(String nr,String filepath,long chattime,int sendStatus,String senderId,String objid,String friendId,int hhType,int position,int totalLen){
		 ChatMsgEntity entity = new ChatMsgEntity();
		 MsgParse msg = new MsgParse();
		 MsgNrParse nrs = new MsgNrParse();
		 nrs.setBody(nr);
		 msg.setNr(nrs);
		 entity.setMsg(msg);
		 entity.setPath(filepath);
		 entity.setDate(chattime);
		 entity.setStatus((short) sendStatus);
		 entity.setSenderid(senderId);
		 entity.setSuccess(false);
		 entity.setObjid(objid);
		 entity.setText(msg.getBody());
		 entity.setFriendid(friendId);
		 entity.setHhType(hhType);
		 entity.setPosition(position);
		 entity.setTotalLen(totalLen);
		 return entity;
		 
	 }
}
