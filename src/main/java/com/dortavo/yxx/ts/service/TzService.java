package com.dortavo.yxx.ts.service;

import com.dortavo.yxx.im.ts.model.TTs_tz;
import com.dortavo.yxx.im.ts.model.TreeModel;

import java.util.List;

/**
 * 通知 (notices) a teacher sends to classes and colleagues of a school.
 */
public interface TzService {

	/** One notice, or null. */
	TTs_tz getTz(String tzid) throws Exception;

	/** The recipients of a school as a tree (groups with their people) to pick from. */
	List<TreeModel> getRecvJson(int xxh) throws Exception;

	/**
	 * Sends a notice.
	 *
	 * @param jsids the recipients' ids, comma separated
	 * @param pic a picture (PNG), may be null
	 * @param cjr the sender
	 * @return 1 when sent
	 */
	int sendTz(int xxh, String jsids, String bt, String nr, byte[] pic, String cjr) throws Exception;
}
