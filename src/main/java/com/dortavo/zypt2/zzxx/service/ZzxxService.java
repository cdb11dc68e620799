package com.dortavo.zypt2.zzxx.service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 自主学习 (self-study): tests opened from the H5 pages, and play counts of lesson videos.
 */
public interface ZzxxService {

	/**
	 * Counts one more play of a channel's video.
	 *
	 * @return the id of the play record (for {@link #updateBoFanf})
	 */
	String addBoFangShu(String pingdaoId) throws Exception;

	/**
	 * A test with the student's sitting (as LxServiceDispatcher#getLxj): lxjcjh, timeSpan, stList.
	 *
	 * @param lxjcjh the sitting, null = a new one
	 */
	Map<String, Object> getLxjByLxj(String sjId, String lxjcjh) throws Exception;

	/** Saves a text answer with its score. */
	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs) throws Exception;

	/**
	 * Saves an answer with a file.
	 *
	 * @param fileType 1 picture, 2 voice
	 */
	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path, byte[] file) throws Exception;

	/** Hands in the sitting. */
	void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end) throws Exception;

	/** Records how long a play lasted. */
	void updateBoFanf(String bofangId, int timeUsedInSec) throws Exception;
}
