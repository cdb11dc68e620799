package com.dortavo.znts.tsxl.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;

/**
 * The answers of a practice result (练习集成绩明细), one row per question.
 */
public interface TsxlCj_MxService {

	/**
	 * Saves the answer row: inserts it, or updates the listed columns of the row with the same lxjcjh
	 * and sth.
	 *
	 * @param cols the columns to write, e.g. {"id", "lxjcjh", "sth", "zdda", "zdsj"}
	 * @return the number of rows saved
	 */
	int save(Ts_Lxj_Cj_Mx mx, String[] cols) throws Exception;
}
