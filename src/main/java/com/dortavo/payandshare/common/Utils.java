package com.dortavo.payandshare.common;

/**
 * Small text helpers of the pay and share module.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * true for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
