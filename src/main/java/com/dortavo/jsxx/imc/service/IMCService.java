package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;

import eb.dao.paging.PagingResultSetData;

import java.util.List;

/**
 * IM server service (eb RPC): message history, sessions, notices and friends. User keys: the IM
 * addresses the library builds (IMManager.getImUserid / getImUrl) or app user ids, as named.
 */
public interface IMCService {

	/**
	 * History of the chat between two IM users (IMManager.getImUserid). up = true: the newest size
	 * messages; false: the size messages sent before time (ms). Columns: packet_id, sender_id,
	 * receiver_id, content, send_time (ms), ty.
	 */
	PagingResultSetData queryHistoryMessage(String imMe, String imFriend, boolean up, long time, int size)
			throws Exception;

	/** The last message of each session of the user (app user id) sent after time (ms). */
	List<IMMsg> listSessionAfterTime(String userId, long time) throws Exception;

	/** Withdraws a message the caller sent; 1 = withdrawn, 0 = not found or not the caller's. */
	Integer retractMessage(String packetId) throws Exception;

	/** Notice types of the user (IM address): columns TY, NUMS (count), NOREAD (unread), LAST (time ms). */
	PagingResultSetData queryPushHistoryTys(String imUrl, boolean up, long time, int size) throws Exception;

	/**
	 * Notices of one type: columns id, content (the notice body), status (6 unread, 7 read), oper_status,
	 * read_time, receive_time, push_time (ms). up = true: newer than time; false: older than time.
	 */
	PagingResultSetData queryPushHistoryByTy(String imUrl, boolean up, long time, int size, int ty)
			throws Exception;

	/** Marks a notice read. */
	void readPushMsg(String id) throws Exception;

	/** Deletes notices of the caller; the number deleted. */
	Integer deletePushHistorys(String[] ids) throws Exception;

	/** Asks another user (app user id) to be a friend; bz = the note. */
	void applyMakeFriend(String friendId, String bz) throws Exception;

	/** Answers a friend request (sqid = the request id) and marks its notice (pushId) handled. */
	void agreeMakeFriend(String sqid, boolean agree, String nr, String pushId) throws Exception;

	/**
	 * Who received and read the notices of one sending (taskid): columns receiver_jid (IM address),
	 * receive_time, read_time (ms, 0 = not yet); page = page number from 0.
	 */
	PagingResultSetData getMsgStatus(String taskid, int page, int size) throws Exception;

	/** The user's contacts as a tree of groups (departments and friend groups) with their friends. */
	List<IM_Group> listFriendGroup(String userId) throws Exception;
}
