package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmTx;
import com.dortavo.znfx.xscx.shared.model.DataKmTz;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.pub.ListWrap;

import java.util.List;
import java.util.Map;

/**
 * 学生成绩查询 (a student's exam results). testh is the exam, ksh the student id, kmh the subject code.
 */
public interface XscxService {

	/** The comment templates by comment number: each an array of sentences with ${...} placeholders. */
	Map<Integer, String[]> getAllCommentTemplates() throws Exception;

	/** The base URL of the answer-sheet (答题卡) images ({@code <url>/res.do?rt=ksdtk&testh=..&ksh=..}). */
	String getPjmarkUrl() throws Exception;

	/** The student's latest ksCount exams, newest first. */
	List<Vxsks> getXsks_size(String ksh, int ksCount) throws Exception;

	/** Every question of one exam subject with its question text and analysis ids (for the 试题解析 pages). */
	ListWrap<DataKmSt> queryKmTkSth_M(int testh, String kmh, String ksh) throws Exception;

	/** The student's results by custom question group (题组) in one exam subject. */
	List<DataKmTz> queryKmTxTz(int testh, String kmh, String ksh) throws Exception;

	/** The student's results by knowledge area (知识块): rows with the DataKmZsk names as keys. */
	List<Map<String, Object>> queryKmZsdZsk(String ksh, int testh, String kmh) throws Exception;

	/** The student's total of one exam subject. */
	DataKmZf queryKmcj(int testh, String ksh, String kmh) throws Exception;

	/** The student's result per question of one exam subject. */
	ListWrap<DataKmSt> queryKmst_M(int testh, String kmh, String ksh) throws Exception;

	/** The student's result per question type of one exam subject. */
	ListWrap<DataKmTx> queryKmtx_M(int testh, String kmh, String ksh) throws Exception;

	/** The student's result per knowledge point of one exam subject. */
	ListWrap<DataKmZsd> queryKmzsd_M(int testh, String kmh, String ksh) throws Exception;

	/** The student's result per knowledge area of one exam subject. */
	ListWrap<DataKmZsk> queryKmzsk_M(int testh, String kmh, String ksh) throws Exception;

	/** The student's totals of every subject of one exam. */
	List<DataKmZf> queryKs_M(int testh, String ksh) throws Exception;

	/** As {@link #queryKs_M(int, String)}, only the subjects whose exam state is kszt (null = all). */
	List<DataKmZf> queryKs_M(int testh, String ksh, Short kszt) throws Exception;

	/** The paid lessons (提分宝) of the knowledge points of one exam subject: rows zsdh, mc, tsUrl. */
	List<Map<String, Object>> queryZsdTfbUrl(String ksh, int testh, String kmh) throws Exception;

	/**
	 * One knowledge point of the student across his exams (知识点追踪).
	 *
	 * @param keyid the knowledge point
	 * @param kmh subject, null = any
	 * @param testh exam, null = all
	 * @param all true = every exam, false = only those the student sat
	 */
	List<DataKmZsd> queryZsdmx(String ksh, short xdh, String keyid, String kmh, String testh, boolean all) throws Exception;

	/** The student's totals of one subject in every exam, oldest first (成绩追踪). */
	List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception;

	/**
	 * Knowledge-point statistics of one subject over the student's exams: rows
	 * [zsdh, mc, grdfl, bdfl, xdfl].
	 *
	 * @param testh exam, null = all
	 * @param zsdh one knowledge point, null = all
	 * @param type 2 = by knowledge point
	 */
	ListWrap<Object[]> queryZsdtj(String ksh, String kmh, String testh, String zsdh, short type, short xdh) throws Exception;
}
