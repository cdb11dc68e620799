/*
 * Sends a text chat message to a friend or group, adding an OA step when the chat has a process
 * instance. send appends the new entry to the shared list at once and stores it in chattable
 * unless it starts failed. The default callback then updates both the entry and its database row,
 * found by chat time, and when isRemove is set it removes mentity from the list. A caller-supplied
 * sendFailCallBack replaces that callback entirely.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.ContentValues;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.oa.NrOAStep;
import com.dortavo.oa.OAUtils;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.pub.Callback;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class ChatSendText {
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private Map<String, String> mPacket;
	private DBHelperChat helper;
	private String friendId;
	
	public ChatSendText(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, Map<String, String> mPacket,
			String friendId,DBHelperChat helper) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.mPacket = mPacket;
		this.friendId = friendId;
		this.helper = helper;
	}

	/**
	 * mentity, used with isRemove, is the older entry whose date locates the database row and
	 * which is removed from the list after the send.
	 */
	public void send(String text,Callback<MsgParse> sendFailCallBack,final boolean isRemove,final ChatMsgEntity mentity,final String appid){
		// Empty text shows a toast, and nothing is added, stored or sent.
		if (Utils.isEmpty(text)) {
			Toast.makeText(chatActivity, "消息不能为空", 0).show();
			return;
		}
		final MsgParse msg = new MsgParse();
		
		// With an instance open, the message holds the text followed by a step element; otherwise
		// it holds plain text only.
		if(chatActivity.getInst() != null){
			NrText textMsg = new NrText(text);
			NrOAStep nroastep = new NrOAStep();
			nroastep = OAUtils.genNrOAStep(chatActivity.getInst(), null);
			msg.add(textMsg);
			msg.add(nroastep);
		}else{
			msg.add(text);
		}
		
		final Timestamp chatDate = new Timestamp(System.currentTimeMillis());
		final String userId = MyLoginUser.getUserid();
		final ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(
				1, msg, "", "0", 0, chatDate, true,
				chatActivity.getUserName(), chatActivity.getHhType(),
				userId,friendId, "", chatDate.getTime(), 0);
		// When isRemove is true, the new entry starts at status 9 and is not inserted, so the
		// callbacks update the row stored under mentity's date.
		if(isRemove){
			entity.setStatus((short) 9);
		}else{
			entity.setStatus((short) 0);
		}
		mDataArrays.add(entity);
		chatActivity.getmEditTextContent().setText("");
		ChatActivity.refresh();
		
		if(entity.getStatus() != 9){
			// The row is keyed by the send time in milliseconds, written as a string.
			ContentValues values = ChatUntils.putContentValues(entity, Long.toString(chatDate.getTime()), userId, "", appid, 2, 0, 0, 0, 3, 0);
			helper.insert(values, "chattable");
		}
		

		// 回调函数
		Callback<MsgParse> callback = new Callback<MsgParse>() {
			public void onFailure(Throwable caught) {
				
				entity.setStatus((short) 9);// 发表失败
				long chattime;
				// Example: resending an mentity dated 1000 updates the row for 1000. With no
				// mentity, the row inserted above, keyed by chatDate, is updated.
				if(mentity != null){
					chattime = mentity.getDate();
				}else{
					chattime = chatDate.getTime();
				}
				helper.updateSendStatus(9, chattime, "", userId, entity.getFriendid());
				if(isRemove){
					mDataArrays.remove(mentity);
				}
				ChatActivity.refresh();
			}

			public void onSuccess(MsgParse result) {
				long chattime;
				if(mentity != null){
					chattime = mentity.getDate();
				}else{
					chattime = chatDate.getTime();
				}
				// The href of the returned element is stored as the row's object id, together with
				// the server packet id.
				NrObject nr = ChatUntils.getNr(result);
				String objid = nr.getHref();
				helper.updateSendStatus(1, chattime, "", userId, entity.getFriendid());
				helper.updatePackid(result.getId(), (short) 1, chattime,objid,entity.getSenderid(), entity.getFriendid());
				entity.setId(result.getId());
				entity.setStatus((short) 1);
				// 判断该消息是否已经收到回执
				if (mPacket.containsKey(entity.getId())) {
					String s = mPacket.get(entity.getId());
					if (!String.valueOf(1).equals(s)) {
						entity.setStatus((short) 9);
					}

				}
				if(isRemove){
					mDataArrays.remove(mentity);// 删除该item
				}
				ChatActivity.refresh();
			}
		};
		// When a callback is supplied, the default one is discarded, so none of the status,
		// database or removal updates above run.
		if(sendFailCallBack != null){
			callback = sendFailCallBack;
		}
		// hhType values other than 0 and 1 send nothing.
		if (chatActivity.getHhType() == 0) {// 好友消息
			String to = IMManager.getImUrl(chatActivity.getFriend()
					.getFriendid());
			IMManager.sendMessage(chatActivity, to, msg, callback);
		} else if (chatActivity.getHhType() == 1) {// 群消息
			String to = IMManager.getImQunOrDiscussUrl(chatActivity.getIm_Qun().getQid());
			IMManager.sendQunOrDiscusMessage(chatActivity, to, msg, callback);
		}

	}
}
