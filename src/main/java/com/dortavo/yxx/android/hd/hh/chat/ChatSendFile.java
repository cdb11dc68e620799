/*
 * Sends each file in a list as a chat message to a friend (hhType 0) or a group (hhType 1), adding
 * an OA step when the activity has a process instance. Each file gets its own callback. On success
 * the callback builds a sent entity, inserts its row into "chattable", adds image paths to
 * listContent, appends the entity to mDataArrays and refreshes the activity. For any other hhType
 * no send happens and the callback never runs.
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
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.DialogUtils;
import eb.pub.Callback;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

/**
 * 发送文件逻辑分离类
 */
public class ChatSendFile {
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private List<String> listContent;
	private String friendid;
	private DBHelperChat helper;
	public ChatSendFile(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, List<String> listContent,
			String friendid, DBHelperChat helper) {
		super();
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.listContent = listContent;
		this.friendid = friendid;
		this.helper = helper;
	}
	
	/**
	 * A null list sends nothing. The sends are started in list order, but each result arrives
	 * through its own callback, so entities may be added in a different order.
	 */
	public void sendFile(final List<String> listPath,final String appid) {
		if (listPath != null) {
			for (int i = 0; i < listPath.size(); i++) {
				final String path = listPath.get(i);
				MsgParse msgParse = new MsgParse();
				// The OA step comes from the activity's current process instance and is attached
				// to each message.
				if (chatActivity.getInst() != null) {
					NrOAStep nroastep = new NrOAStep();
					nroastep = OAUtils.genNrOAStep(
							chatActivity.getInst(), null);
					msgParse.add(nroastep);
				}
				Callback<MsgParse> callback = new Callback<MsgParse>() {
					@Override
					public void onFailure(Throwable caught) {
						// Failure only shows the error text and logs it; nothing is stored or
						// added to the list.
						DialogUtils.showLongToast(chatActivity,
								caught.getMessage());
						ChatUntils.saveToLog4j(caught.getMessage());
					}

					@Override
					public void onSuccess(MsgParse msg) {
						String packedId = msg.getId();
						String userId = MyLoginUser.getUserid();
						NrObject nr = ChatUntils.getNr(msg);
						// The href of the message's content object is kept as objid, the key later
						// used for file lookups.
						String objid = nr.getHref();
						Timestamp chatDate = new Timestamp(System
								.currentTimeMillis());
						int MsgType;
						// Matching is by substring, so "a.png.txt" counts as an image (type 5).
						// Only ".bmp" must be at the end. .amr and .mp3 give 3, and anything else
						// gives 8.
						if (path.contains(".jpg") || path.contains(".jpeg")
								|| path.contains(".png")
								|| path.contains(".gif")
								|| path.endsWith(".bmp")
								|| path.contains(".pic")) {
							MsgType = 5;
						} else if (path.contains(".amr")
								|| path.contains(".mp3")) {
							MsgType = 3;
						} else {
							MsgType = 8;
						}
						final ChatMsgEntity entity = ChatMsgEntity
								.genSendChatMsgEntity(MsgType, msg, path, packedId, 0,
										chatDate, true, chatActivity.getUserName(),
										chatActivity.getHhType(), userId,friendid,
										objid,chatDate.getTime(),0);
						// The status is set before the content values are built, so the stored row
						// carries it.
						entity.setStatus((short) 8);
						ContentValues values = ChatUntils.putContentValues(
								entity, Long.toString(chatDate.getTime()),
								userId, packedId, appid, 0, 0, 0, 0,
								3, 0);
						helper.insert(values, "chattable");
						refreshChatImg(msg);
						mDataArrays.add(entity);
						ChatActivity.refresh();
					}
				};
				sendMessageFile0(path,0,callback, msgParse);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Looks only at the message's first content object, and only if it is an image. The object's
	 * local path is read from its stored file and added to listContent only if that file exists.
	 * An IOException is printed and otherwise ignored.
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
	 * Group sends first turn the friend id into a group address. The duration argument is passed
	 * through unchanged.
	 */
	private void sendMessageFile0(final String path,int time,Callback<MsgParse> callback,MsgParse msgParse) {
		if (chatActivity.getHhType() == 0) {
			IMManager.sendMessageFile(
					chatActivity.getParent(),
					chatActivity.getFriendId(), path,time,
					callback, msgParse);
		} else if (chatActivity.getHhType() == 1) {
			String to = IMManager.getImQunOrDiscussUrl(chatActivity.getFriendId());
			IMManager.sendQunOrDiscusMessageFile(chatActivity.getParent(),
					to, path,time, callback, msgParse);
		}
	}
}
