/*
 * Sets up the retry control for a chat message whose send failed. ChatFail, given an entity in
 * STATUS_FAILED, shows the row's reload button and attaches a click handler. The handler checks
 * the network, then re-sends through ChatSendText, ChatMsgVoiceUpDown, ChatMsgImgUpDown or
 * ChatMsgFileUpDown according to the content id passed to the constructor. The return value also
 * reports whether the application's chat-time map has no entry for the message's date.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;

import eb.android.AndroidUtils;

import java.util.Map;

/**
 * 聊天失败后重传
 * 
 */
public class ChatMsgFailure {

	// 消息的实体bean
	private ChatMsgEntity entity;

	// 整个适配器
	private ChatMsgViewAdapter adapter;

	// 获取上下文
	private Context ctx;

	// 每个holde
	private ChatMsgViewAdapter.ViewHolder holder;

	/**
	 * Supplies the message list, packet and friend id used when a text message is re-sent.
	 */
	private ChatActivity chatActivity;

	// 消息内容的类型id
	private String id;

	// 获取数据库操作类
	private DBHelperChat helper;

	// 获取好友群
	private IM_Qun imQun;
	
	private String userId;
	
	private String appId;

	public ChatMsgFailure(Context ctx, ChatMsgEntity entity,
			ChatMsgViewAdapter.ViewHolder holder, ChatMsgViewAdapter adapter,
			ChatActivity chatActivity, String id, DBHelperChat helper,
			IM_Qun imQun,String userId,String appId) {
		this.entity = entity;
		this.holder = holder;
		this.adapter = adapter;
		this.ctx = ctx;
		this.chatActivity = chatActivity;
		this.id = id;
		this.helper = helper;
		this.imQun = imQun;
		this.userId = userId;
		this.appId = appId;
	}

	/*
	 * 聊天消息失败，点击按钮进行重发
	 */
	public boolean ChatFail(MsgParse msg) {

		// Any status other than STATUS_FAILED returns false and leaves the reload button exactly
		// as it was.
		boolean flag = false;

		if (entity.getStatus() == ChatMsgEntity.STATUS_FAILED) {

			// 重传按钮显示
			holder.btnReload.setVisibility(View.VISIBLE);

			// 重传按钮显示背景
			holder.btnReload.setBackgroundResource(R.drawable.reload);

			holder.btnReload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no connection only a toast appears and nothing is retried. An id
					// matching none of the branches below also does nothing after this check.
					if (!(AndroidUtils.isNetworkConnect(ctx))) {
						Toast.makeText(ctx, "网络不给力", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 文本消息--文本失败的话，重传
						if (NrText.isMe(id)) {

							// 文本消息的发送
							ChatSendText chatSend = new ChatSendText(
									chatActivity,
									chatActivity.getmDataArrays(),
									chatActivity.getmPacket(),
									chatActivity.getFriendId(), helper);
							// The text retry reuses the stored Nr description as the body and
							// hands over the existing entity, so the same list item is resent
							// rather than a new one being added.
							chatSend.send(entity.getNr().getDesc(), null, true,
									entity,appId);
						}
						// 语音消息--语音失败的话，重新上传
						else if (NrSound.isMe(id)) {
							ChatMsgVoiceUpDown chatVoiceUpDown = new ChatMsgVoiceUpDown(
									ctx, entity, holder, adapter, helper,userId,appId);
							chatVoiceUpDown.ChatVoice(false);
						}
						// 图片消息--图片失败，重新上传
						else if (NrImage.isMe(id)) {
							ChatMsgImgUpDown chatImgUpDown = new ChatMsgImgUpDown(
									ctx, entity, holder, adapter, helper,userId,appId);
							chatImgUpDown.chatImg(false);
						}
						// 文件消息
						else if (NrFile.isMe(id)
								|| NrVideo.isMe(id)) {
							// File and video messages share one retry path. The holder receives
							// the entity's objid, and the progress bar is tagged with the entity's
							// position, before the uploader is built from that holder.
							holder.objid = entity.getObjid();
							holder.pbJd.setTag(entity.getPosition());
							ChatMsgFileUpDown chatFileUpDown = new ChatMsgFileUpDown(
									ctx, entity, holder, adapter, chatActivity,
									imQun, helper,userId,appId);
							chatFileUpDown.ChatFile(false);
						}

					}

				}
			});
			ZnpcApplication myApp = (ZnpcApplication) chatActivity
					.getApplication();
			Map<Long, Integer> maps = myApp.getMapChattime();

			// The map is keyed by Long, so the date is autoboxed for the lookup. A failed message
			// whose date has no entry (for example date 0 with no 0 key) makes ChatFail return
			// true.
			if (maps.get(entity.getDate()) == null) {
				flag = true;
			}
		}
		return flag;
	}

}
