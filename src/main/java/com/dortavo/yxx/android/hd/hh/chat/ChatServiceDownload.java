/*
 * Receives download requests as intent extras, rebuilds a chat message entity from them, and hands
 * the download to the application's shared DownloadManager on a background thread. Each start
 * command creates its own database helper and worker, so several downloads can run at once. The
 * service returns START_REDELIVER_INTENT so the system may resend the intent if the process is
 * killed.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.MsgNrParse;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.utils.DownloadManager;

import eb.pub.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServiceDownload extends Service {
	/**
	 * The cached pool creates threads on demand and reuses idle ones, so requests do not queue
	 * behind each other.
	 */
	ExecutorService cachedThreadPool=Executors.newCachedThreadPool(); 
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	
	public void onCreate() {
		 
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras, so no work is started for it.
		if (intent == null) {
			return Service.START_REDELIVER_INTENT;
		}
		DBHelperChat helper = new DBHelperChat(ChatServiceDownload.this);
		Bundle bundle = intent.getExtras();
		// These extra keys must match the ones the starting component puts into the intent.
		String objid = bundle.getString("objid");
		String friendid = bundle.getString("friendId");
		int position = bundle.getInt("position");
		int totalen=bundle.getInt("totalen");
		String qid = bundle.getString("qid");
		String fileName = bundle.getString("fileName");
		ChatMsgEntity entity = getEntity(
				bundle.getString("nr"),
				bundle.getString("filepath"),
				bundle.getLong("chattime"),
				bundle.getInt("hhType"),
				bundle.getString("senderId"),objid,friendid,
				position,
				totalen
				);
		
		// The original intent travels with the worker so the download manager can read it too.
		MyThread thread=new MyThread(entity, helper, fileName, qid, intent);
		cachedThreadPool.execute(thread);	
		super.onStartCommand(intent, flags, startId);
		return Service.START_REDELIVER_INTENT;
	}

	private class MyThread extends Thread{
		ChatMsgEntity entity;
		String fileName;
		String qid;
		DBHelperChat helper;
		Intent intent;
		public MyThread(ChatMsgEntity entity, DBHelperChat helper, String fileName,
				String qid, Intent intent) {
			super();
			this.entity = entity;
			this.fileName = fileName;
			this.qid = qid;
			this.helper = helper;
			this.intent = intent;
		}


		@Override
		public void run() { 
			// The thread has no Runnable target, so this call does nothing.
			super.run();
			
			try {
				ZnpcApplication myApp=((ZnpcApplication)ChatServiceDownload.this.getApplication());
				DownloadManager manager=myApp.getManager();
				manager.downloadFile(ChatServiceDownload.this, entity, helper, fileName, qid, intent);
			} catch (Exception e) {
				// Any failure is only logged; the download is not retried here.
				Log.d("ChatService","异常2");
			}
		}
		
	}
	
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
	}

	

	

	private ChatMsgEntity getEntity(String nr, String filepath,
			long chattime, int hhType, String senderId,String objid,String friendId,
			int position,
			int totalLen) {
		ChatMsgEntity entity = new ChatMsgEntity();
		MsgParse msg = new MsgParse();
		MsgNrParse nrs = new MsgNrParse();
		nrs.setBody(nr);
		msg.setNr(nrs);
		entity.setMsg(msg);
		entity.setPath(filepath);
		entity.setDate(chattime);
		entity.setHhType(hhType);
		entity.setSenderid(senderId);
		// With no objid given, the href of the first object parsed from nr is used; if nr yields
		// none, objid stays empty.
		if (Utils.isEmpty(objid)) {
			List<NrObject> vNr = msg.list();
			if (vNr != null && !vNr.isEmpty()) {
				NrObject tempnr = vNr.get(0);
				objid = tempnr.getHref();
			}
		}
		entity.setObjid(objid);
		entity.setText(msg.getBody());
		entity.setFriendid(friendId);
		entity.setPosition(position);
		entity.setTotalLen(totalLen);
		return entity;
	}

}
