/*
 * Event payload that holds the chat message whose sending failed, so subscribers can mark its
 * status as failed.
 */
package com.dortavo.yxx.android.eventbus.event;

import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 发送消息失败后，可在此类中注册事件，将聊天记录的消息发送状态为失败。
 */
public class SendMessageFailEventData {
	public ChatMsgEntityVO entity;

	public SendMessageFailEventData(ChatMsgEntityVO entity) {
		this.entity = entity;
	}
}
