package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 学生错题集 (wrong-answer book) service. ksh is the student id, kmh the subject code. Wrong answers
 * come from exams (lylb 1), practice (lylb 2 / the practice module), photographs (lylb 3) and other
 * sources (lylb 4); zwzt 0 = not mastered, 1 = mastered; cwjb 1 轻微, 2 一般, 3 严重, 4 0分.
 */
public interface XsCtjService {

	/** Adds the wrong answers of one practice test (each with ksh, kmh, sth, lyh = the test's lxjcjh). */
	void batchSaveLxCt(List<Ts_Ctj> ctjList) throws Exception;

	/**
	 * Makes sure the wrong answers of the student's exams in a subject are in the book (adds those missing).
	 *
	 * @param xdh 学段, 0 = all
	 * @param testh one exam only, null = all
	 */
	void checkGenCtjAndRet(String ksh, String kmh, short xdh, String testh) throws Exception;

	/** Adds a user-defined source (来源) named lymc for the student. */
	void doAddCtly(String ksh, String lymc) throws Exception;

	/** Adds a user-defined error type (错误类型) named mc in a subject for the student. */
	void doAddCwlx(String kmh, String ksh, String mc) throws Exception;

	/**
	 * Marks the listed wrong answers (by id) with their zwzt.
	 *
	 * @return the number changed
	 */
	int doBjCtzwzt(List<Ts_Ctj> lsCtj) throws Exception;

	/**
	 * Saves a wrong answer: a new photographed one (no id; dtkPic holds the picture) or the changes to an
	 * existing one (level, type, memo, knowledge points, zwzt).
	 *
	 * @return 1 when saved
	 */
	Integer doSaveCtzp(Ts_Ctj ctj) throws Exception;

	/**
	 * Exports the student's wrong answers of a subject filed between start and end.
	 *
	 * @return the path of the exported file, relative to the app URL
	 */
	String exportCtj(String ksh, String kmh, Timestamp start, Timestamp end) throws Exception;

	/**
	 * The wrong answer filed from one question of a practice test, or a new one (no id) filled from the
	 * question when none is filed yet.
	 */
	Ts_Ctj getLxCj(String ksh, String lxjcjh, String sth) throws Exception;

	/** The knowledge-point tree of a subject: rows zsdh, mc, children (List of rows). */
	List<Map<String, Object>> getZsdTree(String ksh, String kmh) throws Exception;

	/** The wrong answer with its score rates (dfl, bdfl, qtdfl) filled in. */
	Ts_Ctj queryCtjDfl(Ts_Ctj ctj) throws Exception;

	/**
	 * The wrong answers matching every non-null filter.
	 *
	 * @param xdh 学段, null = all
	 * @param lylb source type
	 * @param testh exam (for lylb 1)
	 * @param cwlx error type id
	 * @param zwzt mastered state
	 * @param cwjb error level
	 * @param zsdh knowledge point
	 * @param sth one question only
	 */
	List<Ts_Ctj> queryCtjList(String ksh, String kmh, Short xdh, Short lylb, String testh, String cwlx, Short zwzt,
			Short cwjb, String zsdh, String sth) throws Exception;

	/** Counts by error level: rows cwjb (Short), num, yzw (mastered). */
	List<Map<String, Object>> queryCtjNumByCwjb(String ksh, String kmh, Short xdh) throws Exception;

	/** Counts by error type: rows id, mc, num, yzw. */
	List<Map<String, Object>> queryCtjNumByCwlx(String ksh, String kmh, Short xdh) throws Exception;

	/** The number of wrong answers filed in one month (month 1-12). */
	int queryCtjNumByMonth(String ksh, String kmh, int year, int month) throws Exception;

	/** Counts by exam: rows testh (int), mc, num, yzw. */
	List<Map<String, Object>> queryCtjNumByTest(String ksh, String kmh, Short xdh) throws Exception;

	/** Counts by knowledge point: rows zsdh, mc, num, yzw. */
	List<Map<String, Object>> queryCtjNumByZsd(String ksh, String kmh, Short xdh) throws Exception;

	/** Counts as a three-level knowledge-point tree: rows zsdh, mc, num, yzw, children. */
	List<Map<String, Object>> queryCtjNumByZsdTree(String ksh, String kmh) throws Exception;

	/** Counts by mastered state: rows zwzt, num. */
	List<Map<String, Object>> queryCtjNumByZwzt(String ksh, String kmh, Short xdh) throws Exception;

	/**
	 * The overview of a subject: int values total, yzw, wzw, ksct, zpct, lxct, xzct (filed this month)
	 * and yzlct (sorted this month).
	 */
	Map<String, Object> queryCtjStatistics(String ksh, String kmh) throws Exception;

	/**
	 * Wrong answers sorted for review (错题排序).
	 *
	 * @param px sort order, 0 = by count of wrong answers per question
	 * @param testh one exam only, null = all
	 */
	List<Ts_Ctj> queryCtj_Xtpx(String ksh, String kmh, short xdh, short zwzt, short px, String testh) throws Exception;

	/** The wrong answers of one knowledge point. */
	List<Ts_Ctj> queryCtj_zsdxt(String kmh, String ksh, short xdh, String zsdh) throws Exception;

	/** The student's sources (standard ones and his own). */
	List<Ts_Ctly> queryCtly(String ksh) throws Exception;

	/** The error types of a subject (standard ones and the student's own). */
	List<Ts_Cwlx> queryCwlx(String kmh, String ksh) throws Exception;

	/** Knowledge points with wrong answers filed in one month: rows zsdh, mc, num. */
	List<Map<String, Object>> queryZsdCtByMonth(String ksh, String kmh, int year, int month) throws Exception;

	/**
	 * Files or updates (by id) a wrong answer taken from a practice test.
	 *
	 * @return the id of the saved wrong answer
	 */
	String saveLxCt(Ts_Ctj ctj) throws Exception;

	/** @return 1 when deleted */
	int deleteCtj(String id) throws Exception;

	/** Deletes a user-defined source. @return 1 when deleted */
	int deleteCtly(String id) throws Exception;

	/** Deletes a user-defined error type. @return 1 when deleted */
	int deleteCwlx(String id) throws Exception;

	/** The micro-lessons (微课) of the question's knowledge points: rows zsdh, mc, url. */
	List<Map<String, Object>> getZsdWkBySt(String sth) throws Exception;

	/**
	 * Wrong-answer counts per knowledge point (错题知识点统计) of a subject.
	 *
	 * @param zwzt mastered state, 0 = not mastered
	 * @param lylb source type, 0 = all
	 */
	List<Ts_Ctzsd> queryCtj_Zsdtj(String kmh, String ksh, short xdh, short zwzt, short lylb) throws Exception;

	/**
	 * The photographed wrong answers of the student: total (all time), jtxz (today) and kms (rows kmh, mc,
	 * num per subject).
	 */
	Map<String, Object> queryZpStatistics(String ksh) throws Exception;
}
