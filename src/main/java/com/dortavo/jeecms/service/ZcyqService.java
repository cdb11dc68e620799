package com.dortavo.jeecms.service;

/**
 * 注册邀请 (registration details of an fz user: unit or school, grade, name) and uploads of recordings.
 * The list and info methods answer JSON text.
 */
public interface ZcyqService {

	/** The units (单位) to choose from: {@code {"dw":["name",...]}}. */
	String getDw() throws Exception;

	/**
	 * The user's registration details: {@code {"rtn":1,"dw":..,"xx":..,"nj":..,"name":..}}, or
	 * {@code {"rtn":0}} when the user has not given them yet.
	 */
	String getInfo(String userid) throws Exception;

	/** The schools (学校) to choose from: {@code {"xx":["name",...]}}. */
	String getXx() throws Exception;

	/**
	 * Saves the user's details; a unit user gives dw (xuexiao and nianji null), a school user gives xuexiao
	 * and nianji (dw null).
	 *
	 * @return {@code {"rtn":1}} when saved, {@code {"rtn":0,"msg":..}} when not
	 */
	String saveInfo(String userid, String name, String dw, String xuexiao, String nianji) throws Exception;

	/**
	 * Uploads a voice recording of an article.
	 *
	 * @param docId the article
	 * @param ext the file type, e.g. "amr"
	 * @param length the recording's length in seconds
	 */
	void uploadFile(byte[] data, String userId, String docId, String name, String ext, String length) throws Exception;
}
