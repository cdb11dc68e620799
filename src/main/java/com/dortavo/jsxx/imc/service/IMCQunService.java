package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;

import eb.dao.paging.PagingResultSetData;

import java.util.List;

/**
 * IM server service (eb RPC) for groups (qun, lx 0) and discussions (lx 1). The caller is the user of
 * the RPC session.
 */
public interface IMCQunService {

	/** Creates the group with its members (the caller becomes its creator); returns the qid. */
	String addQun(IM_Qun qun) throws Exception;

	/** A group with its members, or null. */
	IM_Qun getQun(String qid) throws Exception;

	/** The groups and discussions the user belongs to, with members. */
	List<IM_Qun> listQun(String userId) throws Exception;

	List<IM_Qun_Member> listQunMember(String qid) throws Exception;

	/** Dissolves a group (creator only). */
	void removeQun(String qid) throws Exception;

	/** The caller leaves the group. */
	void leave(String qid) throws Exception;

	/** Invites users ("id,id") to a group; each gets a notice (qun_member_invite). */
	void inviteJoinQun(String qid, String userIds, String bz) throws Exception;

	/** Adds users ("id,id") to a discussion at once (discus_join). */
	void inviteJoinDiscus(String qid, String userIds) throws Exception;

	/** Removes a member (creator or admin only). */
	void kick(String qid, String userId) throws Exception;

	/** Asks to join a group; its creator gets a notice (qun_member_join_find). */
	void applyJoinQun(String qid, String bz) throws Exception;

	/** Answers an invitation (sqid = request id). */
	void agreeInviteJoinQun(String sqid, boolean agree, String bz) throws Exception;

	/** Answers an invitation and marks its notice (pushId) handled. */
	void agreeInviteJoinQun(String sqid, boolean agree, String bz, String pushId) throws Exception;

	/** Answers a join request (sqid = request id). */
	void agreeApplyJoinQun(String sqid, boolean agree, String bz) throws Exception;

	/** Answers a join request and marks its notice (pushId) handled. */
	void agreeApplyJoinQun(String sqid, boolean agree, String bz, String pushId) throws Exception;

	/** History of a group: same columns and paging as IMCService.queryHistoryMessage. */
	PagingResultSetData queryHistoryQunMessage(String qid, boolean up, long time, int size) throws Exception;

	/** Withdraws a group message the caller sent; 1 = withdrawn, 0 = not. */
	Integer retractQunMessage(String packetId) throws Exception;
}
