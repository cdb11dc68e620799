/*
 * Formats dates with a given pattern and parses strings by trying a fixed list of strict patterns
 * in order until one consumes the whole input.
 */
package com.dortavo.yxx.android.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转。
 */
public class DateUtils {

	/** 日期按 pattern 格式化，日期为 null 时为 ""。 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 解析日期字符串，依次试 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd、yyyyMMddHHmmss、yyyyMMdd；
	 * 为空或都不合时抛 ParseException。
	 */
	public static Date stringToDate(String str) throws ParseException {
		if (str == null || str.trim().length() == 0) {
			throw new ParseException("empty date", 0);
		}
		String s = str.trim();
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
				"yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over.
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			// 整串都按该格式解析完才算匹配
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		// The message carries the trimmed input, with error offset 0.
		throw new ParseException(s, 0);
	}
}
