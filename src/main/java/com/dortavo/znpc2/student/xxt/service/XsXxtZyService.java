package com.dortavo.znpc2.student.xxt.service;

import java.util.Map;

/**
 * 家校通作业, student side: the homework set for a student and confirming its receipt.
 */
public interface XsXxtZyService {

	/**
	 * Confirms that the student received a homework (when the teacher asked for it, xyqr 1).
	 *
	 * @return 1 when confirmed
	 */
	int confirm(String ksh, String zyId) throws Exception;

	/** One homework for the student: bt, nr, picUrl (relative to the app URL, may be null), kmh, fbsj, xyqr, qrzt. */
	Map<String, Object> queryZyById(String ksh, String zyId) throws Exception;

	/**
	 * The student's homework of the last days, newest first: totalPage (int) and data (List of rows id, bt,
	 * kmh, fbsj, xyqr (1 = receipt asked), qrzt (1 = confirmed)).
	 *
	 * @param kmh subject, null = all
	 * @param pageNum 1-based
	 */
	Map<String, Object> queryZyList(String ksh, String kmh, int days, int pageNum, int pageSize) throws Exception;
}
