package com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.xscx.shared.model.Ttest;

import java.util.List;

/**
 * 考试质量分析 for education-bureau users: the exams they may see and the figures of each school.
 */
public interface MKsXkCxService {

	/**
	 * The exams open (开放) to the user, newest first.
	 *
	 * @param kmh subject, null = any
	 * @param xdh 学段, -1 = all
	 * @param onlyFinished true = only exams whose analysis is finished
	 * @param testNum how many
	 */
	List<Ttest> getUserKfTests(String userid, String kmh, short xdh, boolean onlyFinished, int testNum) throws Exception;

	/**
	 * The subjects of an exam with their figures.
	 *
	 * @param withZf true = include the total (总分) entries
	 * @param withKm true = include the single subjects
	 * @param kmh one subject only, null = all
	 */
	List<Vkscj> getUserVkscj(int testh, boolean withZf, boolean withKm, String kmh) throws Exception;

	/**
	 * The per-school figures of one exam subject within the user's district.
	 *
	 * @param sxh the district (市县号) of the user
	 * @param xdh 学段, -1 = all
	 * @return [0] List of the district's totals, [1] List of
	 *         {@link com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData} (one per school),
	 *         [2] List of the grade bands
	 */
	List[] queryStsData(Vkscj kscj, short sxh, short xdh) throws Exception;
}
