package com.dortavo.znpc2.student.ts.service;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.Map;

/**
 * 提升 (practice packages, 学习包/复习包) for a student ksh: listing, enrolling, collecting and rating.
 */
public interface XsXxbService {

	/**
	 * A page of packages: totalPage (Integer) and list (List of {@link Ts_xxb}, each with the student's
	 * own row getXxbXs() when he has the package).
	 *
	 * @param type 1 all (home), 2 学习包, 3 复习包, 4 my packages, 5 my collection
	 * @param name part of the name, null = any
	 * @param kmh subject, null = any
	 * @param free 1 free, 2 paid, null = both
	 * @param wczt learning state of my packages, null = any
	 * @param page 1-based
	 */
	Map<String, Object> queryXxbList(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt, int page,
			int pageSize) throws Exception;

	/**
	 * Rates a package the student has.
	 *
	 * @param pj the stars, 1-5
	 * @param pjnr a comment, may be null
	 * @return the package's new average rating, -1 when not saved
	 */
	Double pjXxb(String ksh, String xxbId, float pj, String pjnr) throws Exception;

	/** The package in full (with the student's own row and rating), or null. */
	Ts_xxb queryXxbById(String ksh, String xxbId) throws Exception;

	/** Removes the package from the student's collection. @return 1 when done */
	int qxscXxb(String ksh, String xxbId) throws Exception;

	/** Adds the package to the student's collection. @return 1 when done */
	int scXxb(String ksh, String xxbId) throws Exception;

	/** Enrols the student in a free package. @return 1 when done, 0 when refused (not free) */
	int singUpFree(String ksh, String xxbId) throws Exception;
}
