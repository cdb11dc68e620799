/*
 * Event payload that holds the chat message that was resent, so subscribers can mark it as sending
 * or sent.
 */
package com.dortavo.yxx.android.eventbus.event;

import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 消息发送失败，重发成功，可以在此类注册事件，可以修改消息状态为发送中和发送成功。
 */
public class ResendMessageEventData {
	public ChatMsgEntityVO entity;

	public ResendMessageEventData(ChatMsgEntityVO entity) {
		this.entity = entity;
	}
}
