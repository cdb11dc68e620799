/*
 * Orders DataKmSt records by getGrdfl() boxed as Double. Built with true it sorts ascending; built
 * with false it swaps the operands to sort descending; ties give 0.
 */
package com.dortavo.yxx.android.xy.xt;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.Comparator;

public class PriceComparator implements Comparator<DataKmSt> {
	// true为升序,false为降序
	private boolean flag;

	public PriceComparator(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int compare(DataKmSt o1, DataKmSt o2) {
		if (flag) {// 升
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		} else {// 降
			return new Double(o2.getGrdfl()).compareTo(new Double(o1
					.getGrdfl()));
		}

	}
}
