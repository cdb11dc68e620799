package com.dortavo.znfx.rkjs.client.service;

import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.pub.ListWrap;

import java.util.List;

/**
 * 任课教师查询 (a subject teacher's analysis of the classes he teaches).
 */
public interface RkjscxService {

	/** The classes (年级班级) a teacher teaches, with their school stage and grade. */
	List<Vrkbj> getRkbjList(String jsid) throws Exception;

	/**
	 * The exam subjects a teacher taught, newest exam first, each with its classes (getLsKmbj()).
	 *
	 * @param testh one exam only, null = all
	 * @param testSize how many exams, -1 = all
	 */
	List<Vrkkm> getRkkmList(String userId, Integer testh, int testSize) throws Exception;

	/** The teacher's classes of one exam subject (kmh) in exam testh. */
	List<Vrkkm> getRkkmList(String userId, Integer testh, String kmh) throws Exception;

	/**
	 * The classes of the teacher's exam subjects.
	 *
	 * @param testh one exam only, null = all
	 */
	List<Vrkkmbj> getRkkmbjList(String userId, Integer testh) throws Exception;

	/**
	 * 错题明细 of one question in one class: rows [ksh, xm, df, da].
	 *
	 * @param xth the question number (小题号) as text
	 * @param mf the question's full mark; students below it are listed
	 */
	ListWrap<Object[]> queryCtjMx(int testh, String kmh, String dth, String xth, int xxh, short bjh, double mf) throws Exception;

	/** 成绩追踪 of a class: the class's totals of one subject over the exams. */
	List<DataKmZf> queryRkbjZz(int xxh, String kmh, short njh, short bjh) throws Exception;

	/** 客观题选项统计 of one exam subject in a class. */
	List<RkjsKgxzl> queryKgxzl_M(int testh, String kmh, int xxh, Short bjh) throws Exception;

	/** 试题分析: per question the class's figures. */
	List<DataKmSt> queryXkStfx_M(int testh, String kmh, int xxh, Short bjh) throws Exception;

	/** 题型分析: per knowledge area (question type) the class's figures. */
	List<DataKmZsk> queryXkTxfx(int testh, String kmh, int xxh, Short bjh) throws Exception;

	/** 知识点分析: per knowledge point the class's figures. */
	List<DataKmZsd> queryXkZsdfx(int testh, String kmh, int xxh, Short bjh) throws Exception;
}
