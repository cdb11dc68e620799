package cn.renrador.utils;

/**
 * String helpers of the whiteboard recorder.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True for null and for a string with no characters. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
