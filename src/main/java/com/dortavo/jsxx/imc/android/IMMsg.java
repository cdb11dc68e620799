package com.dortavo.jsxx.imc.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One packet of the IM relay as the library hands it on: a chat message (kind chat / groupchat), the
 * send status of an own message (status, with the packet id and target of that message), a presence
 * change (presence) or a push notice (push). Addresses are "prefix_user@domain[/resource]" for users and
 * "qid@conference.domain/prefix_user~n" for the sender of a group message. {@link #encode()} /
 * {@link #decode(String)} give the JSON form the relay uses (and notifications carry in extra "msg").
 */
public class IMMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KIND_CHAT = "chat";
	public static final String KIND_GROUPCHAT = "groupchat";
	public static final String KIND_STATUS = "status";
	public static final String KIND_PRESENCE = "presence";
	public static final String KIND_PUSH = "push";

	/** getType(): a message between two users. */
	public static final int TYPE_FRIEND = 0;
	/** getType(): a group message. */
	public static final int TYPE_QUN = 1;
	/** getType(): the send status of an own message. */
	public static final int TYPE_STATUS = 2;
	/** getType(): a presence change. */
	public static final int TYPE_PRESENCE = 3;
	/** getType(): a push notice. */
	public static final int TYPE_PUSH = 4;

	private String packetId;
	private String kind;
	private String from;
	private String to;
	private String body;
	private long time;
	private String userId;
	private boolean ok = true;
	private boolean online;

	public IMMsg() {
	}

	/** Reads the JSON form (fields id, kind, from, to, body, time, userId, ok, online). */
	public void decode(String json) {
		if (json == null) {
			return;
		}
		try {
			decode(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException("not an IM packet: " + json, e);
		}
	}

	public void decode(JSONObject o) {
		packetId = o.optString("id", null);
		kind = o.optString("kind", KIND_CHAT);
		from = o.optString("from", null);
		to = o.optString("to", null);
		body = o.optString("body", null);
		time = o.optLong("time", System.currentTimeMillis());
		userId = o.optString("userId", null);
		ok = o.optBoolean("ok", true);
		online = o.optBoolean("online", false);
	}

	public String encode() {
		return toJson().toString();
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", packetId);
			o.put("kind", kind);
			o.put("from", from);
			o.put("to", to);
			o.put("body", body);
			o.put("time", time);
			o.put("userId", userId);
			o.put("ok", ok);
			o.put("online", online);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	/** The packet id (older name). */
	public String getId() {
		return packetId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The server time of the packet. */
	public java.sql.Timestamp getSendTime() {
		return new java.sql.Timestamp(time);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** The app user id of the account that received the packet. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/** 0 friend message, 1 group message, 2 send status, 3 presence, 4 push notice. */
	public int getType() {
		if (KIND_GROUPCHAT.equals(kind)) return TYPE_QUN;
		if (KIND_STATUS.equals(kind)) return TYPE_STATUS;
		if (KIND_PRESENCE.equals(kind)) return TYPE_PRESENCE;
		if (KIND_PUSH.equals(kind)) return TYPE_PUSH;
		return TYPE_FRIEND;
	}

	/** A chat message or the send status of one. */
	public boolean isMessage() {
		return KIND_CHAT.equals(kind) || KIND_GROUPCHAT.equals(kind) || KIND_STATUS.equals(kind);
	}

	/** A group message (or the send status of an own group message). */
	public boolean isQunMessage() {
		if (KIND_GROUPCHAT.equals(kind)) {
			return true;
		}
		return KIND_STATUS.equals(kind) && isRoomAddress(to);
	}

	public boolean isPushMessage() {
		return KIND_PUSH.equals(kind);
	}

	public boolean isPresenceMessage() {
		return KIND_PRESENCE.equals(kind);
	}

	public boolean isPresenceOnline() {
		return isPresenceMessage() && online;
	}

	public boolean isSendStatusMessage() {
		return KIND_STATUS.equals(kind);
	}

	public boolean isSendSuccess() {
		return isSendStatusMessage() && ok;
	}

	public boolean isSendFailed() {
		return isSendStatusMessage() && !ok;
	}

	/** True for a group address (qid@conference.domain...). */
	public static boolean isRoomAddress(String jid) {
		if (jid == null) {
			return false;
		}
		int at = jid.indexOf('@');
		return at > 0 && jid.startsWith(IMManager.ROOM_SERVICE + ".", at + 1);
	}

	/** The node of an address: "a@b/c" gives "a". */
	public static String getNode(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		String bare = slash >= 0 ? jid.substring(0, slash) : jid;
		int at = bare.indexOf('@');
		return at >= 0 ? bare.substring(0, at) : bare;
	}

	/** The resource of an address: "a@b/c" gives "c" ("" when there is none). */
	public static String getResource(String jid) {
		if (jid == null) {
			return "";
		}
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(slash + 1) : "";
	}

	/**
	 * The app user id in an address: domain and resource cut off and the IM prefix ("prefix_")
	 * removed. For a group address this gives the group id.
	 */
	public static String getAppUserid(String jid) {
		String node = getNode(jid);
		if (node == null) {
			return null;
		}
		String prefix = IMManager.getImPrefix();
		if (node.startsWith(prefix)) {
			return node.substring(prefix.length());
		}
		return node;
	}

	/** Whom a packet concerns: the friend's app user id, or the group id for a group address. */
	public static String getReceiveId(String jid) {
		return getAppUserid(jid);
	}

	/** The app user id of the sender of a group message ("qid@conference.d/prefix_u~n" gives "u"). */
	public static String getUserIdFromQunMessageFrom(String from) {
		String res = getResource(from);
		if (res.length() == 0) {
			return null;
		}
		String id = getAppUserid(res);
		int idx = id.indexOf('~');
		return idx > 0 ? id.substring(0, idx) : id;
	}
}
