/*
 * Uploads a recorded voice file as a chat message to a friend or group. sendVoice builds a message
 * holding an OA step when the chat has a process instance, and sendMessageFile0 passes the file
 * path, duration and message to IMManager. No entry exists until the upload succeeds. onSuccess
 * then builds one from the server result with status 8, appends it and stores it in chattable,
 * while onFailure shows and logs the error.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.oa.NrOAStep;
import com.dortavo.oa.OAUtils;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.DialogUtils;
import eb.pub.Callback;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 发送语音
 *
 */
public class ChatSendVoice {

	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private Map<String, String> mPacket;
	private String friendid;
	private DBHelperChat helper;


	public ChatSendVoice(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, Map<String, String> mPacket,String friendid,DBHelperChat helper) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.mPacket = mPacket;
		this.friendid =friendid;
		this.helper = helper;
	}

	/**
	 * Both branches use the same friend id: hhType 0 passes it directly, while 1 first converts it
	 * to a group address. Any other value sends nothing.
	 */
	private void sendMessageFile0(String path, int time,
			Callback<MsgParse> callback, MsgParse msgParse) {
		if (chatActivity.getHhType() == 0) {// 好友消息
			IMManager.sendMessageFile(chatActivity.getParent(), chatActivity.getFriendId(),
					path, time, callback, msgParse);
		} else if (chatActivity.getHhType() == 1 ) {// 群消息
			String to = IMManager.getImQunOrDiscussUrl(chatActivity.getFriendId());
			IMManager.sendQunOrDiscusMessageFile(chatActivity.getParent(), to, path, time,callback,msgParse);
		}
     }
	

	public void sendVoice(final int time,final String path,final String appid) {

		final MsgParse msgParse = new MsgParse();

		if (chatActivity.getInst() != null) {
			NrOAStep nroastep = new NrOAStep();
			nroastep = OAUtils.genNrOAStep(chatActivity.getInst(), null);
			msgParse.add(nroastep);
		}
		// 回调函数
		Callback<MsgParse> callback = new Callback<MsgParse>() {

			// The server's packet id and the href of the returned element become the entry's id
			// and object id.
			public void onSuccess(MsgParse result) {

				final String packedId = result.getId();
				final String userId = MyLoginUser.getUserid();
				NrObject nr = ChatUntils.getNr(result);
				String objid = nr.getHref();
				final Timestamp chatDate = new Timestamp(System.currentTimeMillis());
					final ChatMsgEntity entity = ChatMsgEntity
							.genSendChatMsgEntity(3, result, path,
									packedId, time, chatDate, true,
									chatActivity.getUserName(),
									chatActivity.getHhType(), userId,friendid,
									objid, chatDate.getTime(), 0);
					entity.setStatus((short) 8);
					mDataArrays.add(entity);
					 ChatActivity.refresh();
					// Status was just set to 8, so this check always passes and the row is always
					// inserted.
					if(entity.getStatus() != 9){
						// The duration is read back from the entity rather than from the time
						// argument.
						ContentValues values = ChatUntils.putContentValues(entity, String.valueOf(chatDate.getTime()), userId, packedId, appid, 0, 0, entity.getVoiceTime(), 0, 3, 0);
						helper.insert(values, "chattable");
					}				

			}

			public void onFailure(Throwable caught) {

				DialogUtils.showLongToast(chatActivity,
						caught.getMessage());
				ChatUntils.saveToLog4j(caught.getMessage());
			}
		};

		sendMessageFile0(path, time, callback, msgParse);

	}

}
