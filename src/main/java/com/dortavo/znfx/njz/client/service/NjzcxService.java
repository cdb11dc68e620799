package com.dortavo.znfx.njz.client.service;

import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级组长查询 (grade-level analysis: every class of a school xxh in one exam testh).
 */
public interface NjzcxService {

	/**
	 * The latest exams of the classes a teacher leads.
	 *
	 * @param userid the teacher
	 * @param lb the post (TTeachLbSet.LB_*): 1 年级组长 (the grade's classes), 3 班主任 (his class)
	 * @param kmh subject, null = any
	 * @param testSize how many exams, newest first
	 */
	List<Vbjks> getJsbjks(String userid, short lb, String kmh, int xxh, int testSize) throws Exception;

	/** 成绩册 of the grade: one row per student, [ksh, xm, bjmc, score per entry of vKmhZfty..., rank]. */
	ListWrap<Object[]> queryCjc(int xxh, int testh, List<String> vKmhZfty) throws Exception;

	/**
	 * 各班情况: per class the figures of the listed subjects.
	 *
	 * @param topN the rank line counted (e.g. 30 = students among the grade's top 30)
	 */
	ListWrap<Object[]> queryGbqk(int testh, int xxh, int topN, ArrayList<String> lsKmh) throws Exception;

	/** 临界生 of the grade (see BzrcxService#queryLjs). */
	ListWrap<Object[]>[] queryLjs(int xxh, int testh, List<String> vKmhZfty, double sxbl, Double[] zffsfw) throws Exception;

	/**
	 * 年级指标: the figures of every class per subject.
	 *
	 * @param bjh one class, -1 = every class
	 */
	List<DataBjKmZf> queryNjzb_M(int xxh, int testh, short bjh) throws Exception;

	/** 偏科生 of the grade (see BzrcxService#queryPjs). */
	ListWrap<Object[]>[] queryPjs(int xxh, int testh, List<String> vKmhZfty, double cdNum, double sxbl) throws Exception;
}
