package com.dortavo.znpc2.teacher.xxt.service;

import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;

import java.util.Map;

/**
 * 家校通作业, teacher side: setting homework for a class and following who received it.
 */
public interface JsXxtZyService {

	/**
	 * Sets a homework for the class the bean names.
	 *
	 * @param pic a picture, may be null
	 * @param ext the picture's file type (".jpg")
	 */
	void addZy(Xxt_zy zy, byte[] pic, String ext) throws Exception;

	/** One homework, or null. */
	Xxt_zy queryZyById(String zyId) throws Exception;

	/**
	 * The homework the teacher set in the last days, newest first: totalPage (int) and data (List of
	 * {@link Xxt_zy}).
	 *
	 * @param pageNum 1-based
	 */
	Map<String, Object> queryZyList(String userid, int days, int pageNum, int pageSize) throws Exception;

	/**
	 * Who received a homework: qrrs (confirmed), zrs (all students) and list (rows xm, zt (1 = confirmed), qrsj (Timestamp)).
	 */
	Map<String, Object> queryZyMxList(String zyId) throws Exception;

	/**
	 * Saves the changes of a homework the teacher set.
	 *
	 * @param pic a new picture, may be null (the old one is kept)
	 * @param ext the picture's file type (".jpg")
	 */
	void updateZy(Xxt_zy zy, byte[] pic, String ext) throws Exception;
}
