package com.dortavo.znts.zxlx.client.service;

import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.dao.paging.PagingRowSet;

/**
 * 在线练习 (online practice on a paper) and the HTML of the question bank's questions (sth).
 */
public interface Ts_ZxlxService {

	/** The question with its answer and analysis as one HTML text. */
	String getStAll(String sth) throws Exception;

	/** [0] the question's HTML, [1] its analysis's HTML. */
	String[] getStAndJxHtml(String sth) throws Exception;

	/** [0] the question's HTML, [1] the standard answer's HTML, [2] the analysis's HTML. */
	String[] getStDaAndJxHtml(String sth) throws Exception;

	/** The question's HTML. */
	String getStHtml(String sth) throws Exception;

	/**
	 * The questions of a practice result with the student's answers: columns STH, PXH, TX, FS, ZDDA (the
	 * answer given), KGTDA (the key of an objective question), TMJX (the analysis).
	 */
	PagingRowSet querySjStAndJx(String lxjcjid) throws Exception;

	/**
	 * Starts (or resumes) practising a paper: the student's result id (cjid) and the questions (prs, the
	 * columns of {@link #querySjStAndJx}).
	 *
	 * @param sjlb the paper's kind, 0 = a paper of the question bank
	 */
	LxlxViewModel querySjsts1(Zj_Sj sj, short sjlb, String studentId) throws Exception;

	/**
	 * As {@link #querySjsts1(Zj_Sj, short, String)} for a paper set as homework.
	 *
	 * @param lxjcjh the result of the homework, null when not started yet
	 */
	LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String studentId, String lxjcjh) throws Exception;

	/**
	 * Hands in a practice: grades the objective answers.
	 *
	 * @return the message to show (e.g. the score)
	 */
	String submitZxlx(String lxjcjh) throws Exception;
}
