package com.dortavo.yxx.android.hudong.hh.chat.v2.po;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;

import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;

import java.util.Map;

/**
 * One chat message as stored in table chattable (yxx_other.db). hhType / sessionType: 0 between two
 * users, 1 in a group. sendStatus: 0 sending, 1 failed, 2 sent, 3-6 the steps of a file send (3 no object
 * id yet, 4 / 5 uploading / upload failed, 6 uploaded), 7 waiting. isUpload / isDownload: 0 not yet,
 * 1 failed, 2 done. preid links to the message before it in the chat (the chain the chat pages along).
 */
public class ChatMsgEntity {

	private int id;
	private int hhType;
	private String appId;
	private String userId;
	private String senderid;
	private String friendid;
	private int sessionType;
	private String content;
	private String path;
	public String objid;
	public long fileSize;
	private int voiceTime;
	private String packedid;
	private String preid;
	private long chattime;
	private long servertime;
	private short sendStatus;
	private int isUpload;
	private int isDownload;
	private int isReceiveMsg;
	private int isShowHz;

	public ChatMsgEntity() {
	}

	/** A message the user is about to send (status sending, sent now). */
	public ChatMsgEntity(int hhType, String appId, String userId, String friendId, String content, String path,
			int voiceTime) {
		this.hhType = hhType;
		this.sessionType = hhType;
		this.appId = appId;
		this.userId = userId;
		this.senderid = userId;
		this.friendid = friendId;
		this.content = content;
		this.path = path;
		this.voiceTime = voiceTime;
		this.chattime = System.currentTimeMillis();
		this.servertime = this.chattime;
		this.sendStatus = 0;
		// the object id of a picture, voice note or file is its body's href (the local path or "") until the upload
		// gives one
		fillFromBody(this, content);
		// a picture or voice note to upload: its size is the local file's (the body names no length yet)
		if (this.fileSize == 0 && path != null && new java.io.File(path).isFile()) {
			this.fileSize = new java.io.File(path).length();
		}
	}

	/** The main part of a body (see NrHelper.getNr). */
	public static NrObject getNr(MsgParse msg) {
		return NrHelper.getNr(msg);
	}

	/** Whether a system line (nrId) is shown to the user: its jsz is the user or everyone. */
	public static boolean isShowHzMsg(String nrId, String userId, String jsz) {
		return NrSys.isMe(nrId) && NrSys.isFor(jsz, userId);
	}

	/** Object id, size and voice seconds from the main part of a body. */
	private static void fillFromBody(ChatMsgEntity e, String content) {
		if (!MsgParse.isNrBody(content)) {
			return;
		}
		NrObject nr = NrHelper.getNr(new MsgParse(content));
		String id = nr.getId();
		if (NrImage.isMe(id) || NrSound.isMe(id) || NrFile.isMe(id)) {
			e.objid = nr.getHref();
			e.fileSize = nr.getLength();
			if (NrSound.isMe(id)) {
				e.voiceTime = nr.getSize();
			}
		}
	}

	/** The entity of a received packet (or of the server's echo of an own one). */
	public static ChatMsgEntity covertChatMsgToChatMsgEntity(PushMessage m) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.hhType = m.isQunMessage() ? 1 : 0;
		e.sessionType = e.hhType;
		e.appId = m.getAppId();
		e.userId = m.getUserId();
		e.senderid = m.getSender();
		e.friendid = m.getFriendId();
		e.content = PushMessage.unescape(m.getContent());
		e.packedid = m.getPacketId();
		long t = m.getServerTime() == null ? System.currentTimeMillis() : m.getServerTime().getTime();
		e.chattime = t;
		e.servertime = t;
		e.sendStatus = 2;
		boolean own = e.senderid != null && e.senderid.equalsIgnoreCase(e.userId);
		e.isReceiveMsg = own ? 0 : 1;
		fillFromBody(e, e.content);
		if (own && e.objid != null) {
			e.isUpload = 2;
		}
		return e;
	}

	/**
	 * The entity of a history row (columns packet_id, sender_id, content, send_time), or null for a row
	 * without packet id.
	 */
	public static ChatMsgEntity convertBaseRowSetToEntity(BaseRowSet brs, String userId, String friendId,
			int hhType) {
		String packetId = brs.getString("packet_id");
		if (packetId == null) {
			return null;
		}
		ChatMsgEntity e = new ChatMsgEntity();
		e.hhType = hhType;
		e.sessionType = hhType;
		e.appId = ParamProviderFactory.getParamProvider().getAppURL();
		e.userId = userId;
		e.friendid = friendId;
		e.senderid = IMMsg.getAppUserid(brs.getString("sender_id"));
		e.content = brs.getString("content");
		e.packedid = packetId;
		e.servertime = brs.getLong("send_time");
		e.chattime = e.servertime;
		e.sendStatus = 2;
		boolean own = e.senderid != null && e.senderid.equalsIgnoreCase(userId);
		e.isReceiveMsg = own ? 0 : 1;
		fillFromBody(e, e.content);
		if (own && e.objid != null) {
			e.isUpload = 2;
		}
		return e;
	}

	/** The columns of chattable (id only when the entity has one). */
	public static ContentValues convertToContentValues(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		if (e.id > 0) {
			v.put("id", e.id);
		}
		v.put("packedId", e.packedid);
		v.put("preId", e.preid);
		v.put("senderId", e.senderid);
		v.put("content", e.content);
		v.put("chattime", e.chattime);
		v.put("servertime", e.servertime);
		v.put("userId", e.userId);
		v.put("appid", e.appId);
		v.put("friendId", e.friendid);
		v.put("path", e.path);
		v.put("objid", e.objid);
		v.put("fileSize", e.fileSize);
		v.put("isUpload", e.isUpload);
		v.put("isDownload", e.isDownload);
		v.put("session_type", e.sessionType);
		v.put("sendStatus", e.sendStatus);
		v.put("voicetime", e.voiceTime);
		v.put("isShowHz", e.isShowHz);
		v.put("isReceiveMsg", e.isReceiveMsg);
		return v;
	}

	/** The entity of the cursor's current chattable row. */
	public static ChatMsgEntity convertCursorToChatMsgEntity(Cursor c) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.id = c.getInt(c.getColumnIndex("id"));
		e.packedid = str(c, "packedId");
		e.preid = str(c, "preId");
		e.senderid = str(c, "senderId");
		e.content = str(c, "content");
		e.chattime = lng(c, "chattime");
		e.servertime = lng(c, "servertime");
		e.userId = str(c, "userId");
		e.appId = str(c, "appid");
		e.friendid = str(c, "friendId");
		e.path = str(c, "path");
		e.objid = str(c, "objid");
		e.fileSize = lng(c, "fileSize");
		e.isUpload = (int) lng(c, "isUpload");
		e.isDownload = (int) lng(c, "isDownload");
		e.sessionType = (int) lng(c, "session_type");
		e.hhType = e.sessionType == 0 ? 0 : 1;
		e.sendStatus = (short) lng(c, "sendStatus");
		e.voiceTime = (int) lng(c, "voicetime");
		e.isShowHz = (int) lng(c, "isShowHz");
		e.isReceiveMsg = (int) lng(c, "isReceiveMsg");
		return e;
	}

	private static String str(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 || c.isNull(i) ? null : c.getString(i);
	}

	private static long lng(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
	}

	/** The entity of a row map as DBHelperChat reads it (keys as the columns), or null for no map. */
	public static ChatMsgEntity convertMapToEntity(Map<String, Object> map) {
		if (map == null) {
			return null;
		}
		ChatMsgEntity e = new ChatMsgEntity();
		e.id = (int) num(map.get("id"));
		e.userId = s(map.get("userId"));
		e.appId = s(map.get("appid"));
		e.senderid = s(map.get("senderId"));
		e.content = s(map.get("content"));
		e.friendid = s(map.get("friendId"));
		e.chattime = num(map.get("chattime"));
		e.servertime = num(map.get("servertime"));
		e.path = s(map.get("path"));
		e.packedid = s(map.get("packedId"));
		e.preid = s(map.get("preId"));
		e.sendStatus = (short) num(map.get("sendStatus"));
		e.isShowHz = (int) num(map.get("isShowHz"));
		e.isReceiveMsg = (int) num(map.get("isReceiveMsg"));
		e.objid = s(map.get("objid"));
		e.isUpload = (int) num(map.get("isUpload"));
		e.isDownload = (int) num(map.get("isDownload"));
		e.sessionType = (int) num(map.get("session_type"));
		e.hhType = e.sessionType == 0 ? 0 : 1;
		e.voiceTime = (int) num(map.get("voicetime"));
		e.fileSize = num(map.get("fileSize"));
		if (e.fileSize == 0 && MsgParse.isNrBody(e.content)) {
			// rows read without the fileSize column: the size the body states
			e.fileSize = NrHelper.getNr(new MsgParse(e.content)).getLength();
		}
		return e;
	}

	private static String s(Object o) {
		return o == null ? null : o.toString();
	}

	private static long num(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		String t = o.toString().trim();
		if (t.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHhType() {
		return hhType;
	}

	public void setHhType(int hhType) {
		this.hhType = hhType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getPackedid() {
		return packedid;
	}

	public void setPackedid(String packedid) {
		this.packedid = packedid;
	}

	public String getPreid() {
		return preid;
	}

	public void setPreid(String preid) {
		this.preid = preid;
	}

	public long getChattime() {
		return chattime;
	}

	public void setChattime(long chattime) {
		this.chattime = chattime;
	}

	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public short getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(short sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(int isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public int getIsShowHz() {
		return isShowHz;
	}

	public void setIsShowHz(int isShowHz) {
		this.isShowHz = isShowHz;
	}
}
