package com.dortavo.zypt2.jyhd.service;

import java.util.Map;

/**
 * 教研活动 (teaching-research activities): creating one, the lists, enrolling and the state of an activity.
 * The methods answer a map code ("0" = ok, anything else = failed), msg (the text to show on failure)
 * and result (the data), except getTeacherKmNjBj.
 */
public interface JyhdService {

	/**
	 * Creates an activity.
	 *
	 * @param id "" for a new activity
	 * @param pic the cover picture, may be null
	 * @param param topic, zjr (the host), njh, kmh, bmjzsj (enrol until), kssj, jssj, addr, ms, users
	 *        (invited), fm, gkjb (public level)
	 */
	Map<String, Object> andSaveJyhd(String id, byte[] pic, Map<String, String> param) throws Exception;

	/** The people enrolled: result.byqs (rows userid, xm, bmsj). */
	Map<String, Object> getBmryList(String jyhdId) throws Exception;

	/** The teachers the user may invite: result.list (rows userid, xm). */
	Map<String, Object> getInviteFriendsList() throws Exception;

	/** One activity as the user sees it (with his enrolment state): result. */
	Map<String, Object> getJyhdInfo(String hdId, String userid) throws Exception;

	/**
	 * The activities: result.list.
	 *
	 * @param usertype the user's role in them, as text
	 * @param page 1-based
	 * @param pageSize rows per page
	 */
	Map<String, Object> getJyhdList(String usertype, String page, int pageSize) throws Exception;

	/**
	 * The subjects and grades the teacher teaches, to pick an activity's (no code/result wrapper): ls_km
	 * (rows kmh, kmmc) and ls_nj (rows njh, mc).
	 */
	Map<String, Object> getTeacherKmNjBj(String userId) throws Exception;

	/** The latest activities: result.list of at most num rows. */
	Map<String, Object> getLastJyhdList(int num) throws Exception;

	/**
	 * 报名/同意: the signed-in user joins an activity that has not started.
	 *
	 * @param ty 1 = an invited teacher accepts the invitation, 2 = any other teacher enrols
	 */
	Map<String, Object> tybmJyhd(String id, int ty) throws Exception;

	/**
	 * Changes the state of an activity (e.g. 1 = started).
	 */
	Map<String, Object> updateJyhdZt(String id, int zt) throws Exception;
}
