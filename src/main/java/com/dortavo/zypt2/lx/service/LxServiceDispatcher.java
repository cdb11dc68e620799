package com.dortavo.zypt2.lx.service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 练习 (practice tests) of every module: each call names the module that owns the test and that module's
 * key pk (e.g. module 2 = 学习包, pk = the package id). lxjcjh is the student's result (练习集成绩) of one
 * sitting; sth a question. pgfs is how an answer is graded: 0 objective (graded on the device), 1 by the
 * teacher, 3 subjective awaiting grading.
 */
public interface LxServiceDispatcher {

	/** Deletes the saved answers of a sitting before they are saved again. */
	void clearLxjMx(String lxjcjh, short module, String pk) throws Exception;

	/**
	 * A test with the student's sitting: lxjcjh (a new one when null was given and the test is not yet
	 * sat), timeSpan (the time used, text), stList (rows sth, tx (Short), fs (Double), sfzmt, kgtda, da, df,
	 * ...).
	 *
	 * @param sjId the test (paper)
	 */
	Map<String, Object> getLxj(String sjId, String lxjcjh, short module, String pk) throws Exception;

	/**
	 * Grades one answer by hand.
	 *
	 * @return 1 when saved
	 */
	int pgLxjMx(String lxjcjh, String sth, double df, short pgfs, short module, String pk) throws Exception;

	/** Saves a text answer with its score. */
	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short module, String pk) throws Exception;

	/**
	 * Saves an answer with a file.
	 *
	 * @param fileType 1 picture, 2 voice, 0 none
	 * @param path the file's name on the device (its type is taken from it)
	 * @param file the file's bytes
	 */
	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path, byte[] file,
			short module, String pk) throws Exception;

	/**
	 * As the file variant, with the teacher's comment (py) of a listening question.
	 */
	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path, byte[] file,
			String py, short module, String pk) throws Exception;

	/** Hands in the sitting: the time it started and ended. */
	void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end, short module, String pk) throws Exception;
}
