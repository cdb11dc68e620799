/*
 * Converts between dates and date-time text, building a new SimpleDateFormat on every call. Every
 * method that reads text goes through parse, which tries the full pattern, then the date-only
 * pattern, then the Date.toString() form, and yields null when none fits. The public methods turn
 * that null into null or 0 and never throw on bad text.
 */
package com.android.controls.allutils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间文字的转换，时间文字的格式为 {@code yyyy-MM-dd HH:mm:ss}。
 */
public class DateUtils {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/** 日期转成 yyyy-MM-dd HH:mm:ss */
	public static String dateToString(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(date);
	}

	/**
	 * 毫秒时间转成 yyyy-MM-dd HH:mm:ss。
	 * 声明 ParseException 是接口约定（调用方都按可能抛出处理）。
	 */
	public static String longToString(long time) throws ParseException {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(new Date(time));
	}

	/** 时间文字（yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd）转成 Timestamp；无法解析时返回 null */
	public static Timestamp stringToTimeStamp(String text) {
		Date d = parse(text);
		return d == null ? null : new Timestamp(d.getTime());
	}

	/** Timestamp 按给定格式转成文字；null 时返回空串 */
	public static String timestampToString(Timestamp timestamp, String pattern) {
		if (timestamp == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(timestamp);
	}

	/**
	 * 两个时间文字相差的分钟数（绝对值）。任一时间无法解析时返回 0。
	 */
	public static long getDistanceTime(String time1, String time2) {
		Date d1 = parse(time1);
		Date d2 = parse(time2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Integer division drops partial minutes: 10:00:00 and 10:01:59 are 119000 ms apart, which
		// gives 1.
		return Math.abs(d2.getTime() - d1.getTime()) / (60 * 1000L);
	}

	/**
	 * 从第一个日期到第二个日期相差的天数（只比较日期部分）；第二个日期在前时为负数。
	 * 任一日期无法解析时返回 0。
	 */
	public static long getDistanceTimeDay(String fromDate, String toDate) {
		Date d1 = parse(fromDate);
		Date d2 = parse(toDate);
		if (d1 == null || d2 == null) {
			return 0;
		}
		long day = 24 * 60 * 60 * 1000L;
		// Both ends are moved to local midnight, so a late evening time and an early time the next
		// morning give 1, not 0. Rounding absorbs a day that is 23 or 25 hours long across a
		// daylight-saving change.
		return Math.round((startOfDay(d2) - startOfDay(d1)) / (double) day);
	}

	private static long startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 依次按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd 与 Date.toString() 的格式解析 */
	private static Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		String[][] patterns = { { DATE_TIME_PATTERN, "zh" }, { DATE_PATTERN, "zh" },
				{ "EEE MMM dd HH:mm:ss zzz yyyy", "en" } };
		for (String[] p : patterns) {
			try {
				// The Date.toString() form uses English day and month names, so that pattern is
				// read with Locale.US.
				SimpleDateFormat f = new SimpleDateFormat(p[0], "en".equals(p[1]) ? Locale.US : Locale.CHINA);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them into the next year. Such text falls through to the next pattern and finally
				// to null.
				f.setLenient(false);
				return f.parse(text);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
