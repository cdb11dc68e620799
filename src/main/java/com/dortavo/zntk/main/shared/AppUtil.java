package com.dortavo.zntk.main.shared;

import java.math.BigDecimal;

/**
 * Number helpers shared by the 题库 screens.
 */
public class AppUtil {

	private AppUtil() {
	}

	/** Rounds half up to two decimals, e.g. 12.345 gives 12.35. */
	public static double decimalDouble(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Rounds a number given as text half up to two decimals.
	 *
	 * @return 0 for null or blank text
	 * @throws NumberFormatException when the text is not a number
	 */
	public static double decimalDouble(String d) {
		if (d == null || d.trim().length() == 0) {
			return 0;
		}
		return decimalDouble(Double.parseDouble(d.trim()));
	}
}
