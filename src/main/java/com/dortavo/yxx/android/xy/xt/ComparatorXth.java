/*
 * Orders DataKmSt records by getXth(): ascending when the comparator is built with true,
 * descending when built with false, and 0 for equal values.
 */
package com.dortavo.yxx.android.xy.xt;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.Comparator;

public class ComparatorXth implements Comparator<DataKmSt> {
	// true为升序,false为降序
	private boolean flag;

	public ComparatorXth(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int compare(DataKmSt lhs, DataKmSt rhs) {
		short a = lhs.getXth();
		short b = rhs.getXth();
		if (flag)// 升
			return a > b ? 1 : (a < b ? -1 : 0);
		else
			// 降
			return a > b ? -1 : (a < b ? 1 : 0);
	}

}
