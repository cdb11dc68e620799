/*
 * Formats a number with a fixed count of decimals, rounding half up; a negative count is treated
 * as zero.
 */
package eb.pub;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化：按指定小数位四舍五入。
 */
public class NumberFormat {

	/** 例：format(12.345, 2) 得 "12.35"，format(3, 2) 得 "3.00" */
	public static String format(double d, int digits) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		// Going through Double.toString avoids binary rounding error, so 2.675 with two digits
		// gives 2.68 and not 2.67.
		return new BigDecimal(Double.toString(d)).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
	}

	public static String format(int i, int digits) {
		return new BigDecimal(i).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
	}
}
