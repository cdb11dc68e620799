package com.dortavo.yxx.dy.service;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.List;

/**
 * Subjects (科目) of a student and the answer sheets of his exams.
 */
public interface KmService {

	/** The URL of the student's (first) answer-sheet image of one exam subject. */
	String getFullDtk(int testh, String kmh, String ksh) throws Exception;

	/**
	 * The URL of one page of the student's answer sheet.
	 *
	 * @param page the page (face), 0 = first, up to DataKmZf.getDtkface() - 1
	 */
	String getFullDtk(int testh, String kmh, String ksh, int page) throws Exception;

	/** The subjects of the student. */
	List<Tkmbase> getKms(String ksh) throws Exception;
}
