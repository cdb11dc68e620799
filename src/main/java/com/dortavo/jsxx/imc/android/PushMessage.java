package com.dortavo.jsxx.imc.android;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrWithdraw;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A received packet as the app's handlers see it (one batch per poll; see {@link MsgReceiveHandler} and
 * {@link MsgReceiveHandlers}).
 * <ul>
 * <li>getType(): 0 friend message, 1 group message, 2 send status, 3 presence, 4 push notice, 6 withdraw
 * (a chat message whose body is an XD part; isGrMessage / isQunMessage still tell where it belongs).</li>
 * <li>getContent(): for chat messages and send status the body as the packet carries it, its quotes
 * escaped with a backslash ({@code H=\"..\"}); for push notices the notice body (JSON, params last).</li>
 * <li>getFriendId(): the other user's app id, or the group id; getSender(): app id of the sender.</li>
 * </ul>
 */
public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_FRIEND = 0;
	public static final int TYPE_QUN = 1;
	public static final int TYPE_STATUS = 2;
	public static final int TYPE_PRESENCE = 3;
	public static final int TYPE_PUSH = 4;
	public static final int TYPE_WITHDRAW = 6;
	/** Push ty of OA notices. */
	public static final int TY_OA = 41;

	private int type;
	private int messageType;
	private boolean qun;
	private boolean sendOk = true;
	private boolean online;
	private String content;
	private String body;
	private String friendId;
	private String sender;
	private String userId;
	private String appId;
	private String packetId;
	private Timestamp serverTime;
	private boolean imNoticeFlag;
	private boolean needNotify = true;
	private transient IMMsg packet;

	public PushMessage() {
	}

	/** The event for a packet received by the user myAppUserId of the app at appId. */
	public static PushMessage from(IMMsg m, String myAppUserId, String appId) {
		PushMessage p = new PushMessage();
		p.packet = m;
		p.userId = myAppUserId;
		p.appId = appId;
		p.packetId = m.getPacketId();
		p.serverTime = new Timestamp(m.getTime());
		p.body = m.getBody();
		switch (m.getType()) {
		case IMMsg.TYPE_QUN:
			p.qun = true;
			p.friendId = IMMsg.getReceiveId(m.getFrom());
			p.sender = IMMsg.getUserIdFromQunMessageFrom(m.getFrom());
			p.type = isWithdraw(m.getBody()) ? TYPE_WITHDRAW : TYPE_QUN;
			p.content = escape(m.getBody());
			break;
		case IMMsg.TYPE_STATUS:
			p.qun = m.isQunMessage();
			p.friendId = IMMsg.getReceiveId(m.getTo());
			p.sender = myAppUserId;
			p.type = TYPE_STATUS;
			p.sendOk = m.isSendSuccess();
			p.content = escape(m.getBody());
			break;
		case IMMsg.TYPE_PRESENCE:
			p.friendId = IMMsg.getAppUserid(m.getFrom());
			p.sender = p.friendId;
			p.type = TYPE_PRESENCE;
			p.online = m.isPresenceOnline();
			p.content = "";
			break;
		case IMMsg.TYPE_PUSH:
			p.friendId = IMMsg.getAppUserid(m.getFrom());
			p.sender = p.friendId;
			p.type = TYPE_PUSH;
			// a notice of the 互动 notices: the session list counts it in its folder, the notice list stores it
			p.imNoticeFlag = true;
			p.content = m.getBody();
			PushMsg pm = new PushMsg();
			pm.setBody(m.getBody());
			p.messageType = pm.getTy();
			break;
		default:
			String fromId = IMMsg.getAppUserid(m.getFrom());
			p.sender = fromId;
			p.friendId = fromId != null && fromId.equalsIgnoreCase(myAppUserId) ? IMMsg.getAppUserid(m.getTo()) : fromId;
			p.type = isWithdraw(m.getBody()) ? TYPE_WITHDRAW : TYPE_FRIEND;
			p.content = escape(m.getBody());
		}
		return p;
	}

	private static boolean isWithdraw(String body) {
		if (!MsgParse.isNrBody(body)) {
			return false;
		}
		return NrWithdraw.isMe(NrHelper.getNr(new MsgParse(body)).getId());
	}

	/** A body in the form a packet carries it: quotes and backslashes escaped. */
	public static String escape(String body) {
		if (body == null) {
			return null;
		}
		return body.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** The inverse of {@link #escape(String)}. */
	public static String unescape(String content) {
		if (content == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(content.length());
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if (c == '\\' && i + 1 < content.length()) {
				char n = content.charAt(i + 1);
				if (n == '"' || n == '\\') {
					sb.append(n);
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The packet this event was made from (null when it was not made from a packet). */
	public IMMsg getPacket() {
		return packet;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The notice type (push ty) of a push notice, 0 otherwise. */
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The body as sent (not escaped). */
	public String getBody() {
		return body;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public Timestamp getServerTime() {
		return serverTime;
	}

	public void setServerTime(Timestamp serverTime) {
		this.serverTime = serverTime;
	}

	/** A message between two users (also its send status and a withdraw there). */
	public boolean isGrMessage() {
		return (type == TYPE_FRIEND || type == TYPE_WITHDRAW || type == TYPE_STATUS) && !qun;
	}

	/** A group message (also its send status and a withdraw there). */
	public boolean isQunMessage() {
		return (type == TYPE_QUN || type == TYPE_WITHDRAW || type == TYPE_STATUS) && qun;
	}

	public boolean isPushMessage() {
		return type == TYPE_PUSH;
	}

	/** An OA notice. */
	public boolean isOAMessage() {
		return type == TYPE_PUSH && messageType == TY_OA;
	}

	public boolean isSendStatusMessage() {
		return type == TYPE_STATUS;
	}

	public boolean isSendSuccess() {
		return type == TYPE_STATUS && sendOk;
	}

	public boolean isPresenceMessage() {
		return type == TYPE_PRESENCE;
	}

	public boolean isPresenceOnline() {
		return type == TYPE_PRESENCE && online;
	}

	/** Set by the app for IM system notices that go into the notice folders. */
	public boolean getImNoticeFlag() {
		return imNoticeFlag;
	}

	public void setImNoticeFlag(boolean imNoticeFlag) {
		this.imNoticeFlag = imNoticeFlag;
	}

	public boolean isNeedNotify() {
		return needNotify;
	}

	/** A handler showing the message clears this; the library notifies for the rest. */
	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}
}
