package com.dortavo.znpc2.student.tfb.service;

import java.util.List;
import java.util.Map;

/**
 * 提分宝: paid knowledge-point lessons. A knowledge point (zsdh) is open to a user who bought it or a plan
 * (套餐) of its subject that has not expired; otherwise a few free trials may be left.
 */
public interface TfbService {

	/** The hint shown above the plans (订阅提示). */
	String getHint() throws Exception;

	/** The price of one knowledge point (元). */
	double getPrice() throws Exception;

	/**
	 * The user's trades grouped by month, newest first: rows month (String "yyyy-MM"), sum (Double) and
	 * orders (List of rows type (Integer), name, price (Double), time (String)).
	 *
	 * @param kmh subject, "" = all
	 * @param page 0 = all
	 * @param pageSize 0 = all
	 */
	List<Map<String, Object>> getTradeRecord(String userid, String kmh, int page, int pageSize) throws Exception;

	/**
	 * The knowledge-point lessons the user opened (我的学习): rows zsdh, mc, url, kmh.
	 *
	 * @param kmh subject, "" = all
	 */
	List<Map<String, Object>> getViewRecord(String userid, String kmh) throws Exception;

	/**
	 * May the user open the knowledge point: status 1 = open (bought or in a running plan), 0 = not
	 * bought, 2 = the subject's plan has expired; left_to_trial = the free trials left (0 when none).
	 */
	Map<String, Object> getZsdAuthority(String userId, String zsdh) throws Exception;

	/** Uses one free trial of the knowledge point. @return 1 when granted */
	Integer trial(String userId, String zsdh) throws Exception;

	/** Records that the user opens a knowledge point he may open. @return 1 when open */
	Integer view(String userId, String zsdh) throws Exception;
}
