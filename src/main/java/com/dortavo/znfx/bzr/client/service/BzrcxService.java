package com.dortavo.znfx.bzr.client.service;

import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vkszf;

import eb.pub.ListWrap;

import java.util.List;

/**
 * 班主任查询 (class-teacher analysis of one class, xxh school + bjh class, in one exam testh).
 */
public interface BzrcxService {

	/** The subjects of an exam. */
	List<Tkm> getAllKm(int testh) throws Exception;

	/** The subject codes and total types (总分类型, e.g. "zf") an exam is scored by, in display order. */
	List<String> getKmhZfty(int testh) throws Exception;

	/** The total types of an exam (name and code). */
	List<Vkszf> getVkszfs(int testh) throws Exception;

	/** 班级指标: the class's figures per subject. */
	List<DataBjKmZf> queryBjzb(int testh, int xxh, short bjh) throws Exception;

	/** 成绩册: one row per student, [ksh, xm, score per entry of vKmhZfty..., rank]. */
	ListWrap<Object[]> queryCjc(int xxh, short bjh, int testh, List<String> vKmhZfty) throws Exception;

	/**
	 * 临界生: per entry of vKmhZfty the students within sxbl (percent) of the line.
	 *
	 * @param zffsfw the score range [low, high] of the total, null = the line from sxbl
	 */
	ListWrap<Object[]>[] queryLjs(int xxh, short bjh, int testh, List<String> vKmhZfty, double sxbl, Double[] zffsfw) throws Exception;

	/**
	 * 偏科生: per entry of vKmhZfty the students whose subject rank differs from the total rank by cdNum or
	 * more, within the top sxbl percent.
	 */
	ListWrap<Object[]>[] queryPjs(int xxh, short bjh, int testh, List<String> vKmhZfty, double cdNum, double sxbl) throws Exception;

	/** 排名段分布: per subject the count of the class's students in each rank band. */
	ListWrap<Object[]>[] queryPmFdFb(int testh, int xxh, short bjh) throws Exception;
}
