/*
 * Sends one picture as a chat message to a friend (hhType 0) or a group (hhType 1), attaching an
 * OA step built from the process instance given to the constructor. On success the callback builds
 * a sent entity with type 5, adds the image's local path to listContent, appends the entity to
 * mDataArrays, refreshes the activity and then inserts the row into "chattable". For any other
 * hhType nothing is sent.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.oa.NrOAStep;
import com.dortavo.oa.OAUtils;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.pub.Callback;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

/**
 * 发送图片分离类
 */
public class ChatSendImg {
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private List<String> listContent;
	private String friendid;
	private OAProcessInst inst;
	private DBHelperChat helper;
	public ChatSendImg(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, List<String> listContent,
			String friendid, DBHelperChat helper, OAProcessInst inst) {
		super();
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.listContent = listContent;
		this.friendid = friendid;
		this.helper = helper;
		this.inst = inst;
	}

	/**
	 * The OA step is added only when an instance was passed to the constructor.
	 */
	public void sendPicture(final String path,final String appid) {// 发送图片信息
		MsgParse msgParse = new MsgParse();
		if (inst != null) {
			NrOAStep nroastep = new NrOAStep();
			nroastep = OAUtils.genNrOAStep(
					inst, null);
			msgParse.add(nroastep);
		}
		Callback<MsgParse> callback = new Callback<MsgParse>() {
			// Failure is ignored: there is no message, no stored row and no new list entry.
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(MsgParse msg) {
				String packedId = msg.getId();
				NrObject nr = ChatUntils.getNr(msg);
				String objid = nr.getHref();
				String userId = MyLoginUser.getUserid();
				Timestamp chatDate = new Timestamp(System.currentTimeMillis());
				// The type is always 5 here, whatever the file's extension.
				final ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(
						5, msg, path, packedId, 0,
						chatDate, true,chatActivity.getUserName(), 
						chatActivity.getHhType(),userId, friendid,
						objid,chatDate.getTime(),0);
				entity.setStatus((short) 8);
				// The in-memory list and the screen are updated before the database insert.
				refreshChatImg(msg);
				mDataArrays.add(entity);
				ChatActivity.refresh();
				if(entity.getStatus()!=9){
					ContentValues values = ChatUntils.putContentValues(entity,String.valueOf(chatDate.getTime()),userId, packedId, appid,0, 0, 0, 0,3, 0);
					helper.insert(values, "chattable");
				}
			}
		};
		sendMessageFile0(path,  0, callback, msgParse);
	}

	/**
	 * Adds the local path of the first content object when it is an image whose stored file
	 * exists. IOException is printed and skipped.
	 */
	public void refreshChatImg(MsgParse result) {
		if (listContent != null) {
			List<NrObject> vNr = result.list();
			if (vNr != null && !vNr.isEmpty()) {
				NrObject nr = vNr.get(0);
				if (NrImage.isMe(nr.getId())) {
					String objid = nr.getHref();
					try {
						MessageObject mo = MessageObjectFile.read(objid);
						mo.setObjid(objid);
						String localpath = mo.getLocalPath();
						File f = new File(localpath);
						if (f.exists()) {
							listContent.add(localpath);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Routes by hhType; for group sends, the friend id is first turned into a group address.
	 */
	private void sendMessageFile0(String path, int time,
			Callback<MsgParse> callback, MsgParse msgParse) {
		if (chatActivity.getHhType() == 0) {
			IMManager.sendMessageFile(chatActivity.getParent(),
					chatActivity.getFriendId(), path, time, callback, msgParse);
		} else if (chatActivity.getHhType() == 1) {
			String to = IMManager.getImQunOrDiscussUrl(chatActivity.getFriendId());
			IMManager.sendQunOrDiscusMessageFile(chatActivity.getParent(), to, path, time,
					callback, msgParse);
		}
	}
}
