/*
 * Process-wide static store for learning-analysis data. String-keyed maps hold per-subject lists
 * and single records, kmCommentMap holds template arrays by integer key, and listTest holds a list
 * of exams. Each getter returns the live map instance, so all callers fill and read the same
 * HashMap; nothing here is synchronized.
 */
package com.dortavo.yxx.android.xy.xy;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmTz;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学业数据缓存类
 */
public class XueYeShuJvHuanCun {
	/** 学业分析 **/
	private static Map<String, List<DataKmZf>> kmZfListMap = new HashMap<String, List<DataKmZf>>();
	private static Map<String, DataKmZf> kmZfMap = new HashMap<String, DataKmZf>();
	private static Map<String, List<DataKmTz>> kmTzListMap = new HashMap<String, List<DataKmTz>>();
	private static Map<String, DataKmTz> kmTzMap = new HashMap<String, DataKmTz>();
	private static Map<String, ListWrap<DataKmSt>> kmStListMap = new HashMap<String, ListWrap<DataKmSt>>();
	private static Map<String, DataKmSt> kmStMap = new HashMap<String, DataKmSt>();
	private static Map<String, ListWrap<DataKmZsd>> kmZsdListMap = new HashMap<String, ListWrap<DataKmZsd>>();
	/**
	 * Values in this map are DataKmSt objects.
	 */
	private static Map<String, DataKmSt> kmZsdMap = new HashMap<String, DataKmSt>();
	/**
	 * XueYePingYuGouZao reads keys 1 to 25 from this map; a key with no entry makes it return an
	 * empty comment.
	 */
	private static Map<Integer, String[]> kmCommentMap = new HashMap<Integer, String[]>();
	private static List<Vxsks> listTest = new ArrayList<Vxsks>();// 历次考试

	public static List<Vxsks> getListTest() {
		return listTest;
	}

	public static void setListTest(List<Vxsks> listTest) {
		// Replaces the reference and keeps the passed list itself, so later changes to that list
		// show through getListTest.
		XueYeShuJvHuanCun.listTest = listTest;
	}

	/**
	 * @param kmCommentMap
	 *            the kmCommentMap to set
	 */
	public static void setKmCommentMap(Map<Integer, String[]> kmCommentMap) {
		// Swaps the whole map; a null here would make every template lookup in XueYePingYuGouZao
		// throw NullPointerException.
		XueYeShuJvHuanCun.kmCommentMap = kmCommentMap;
	}

	/**
	 * @return the kmCommentMap
	 */
	public static Map<Integer, String[]> getKmCommentMap() {
		// Returns the live map, so entries put through it are seen by all later comment builds.
		return kmCommentMap;
	}

	/**
	 * @return the kmZfMap
	 */
	public static Map<String, DataKmZf> getKmZfMap() {
		return kmZfMap;
	}

	/**
	 * @return the kmZfListMap
	 */
	public static Map<String, List<DataKmZf>> getKmZfListMap() {
		return kmZfListMap;
	}

	/**
	 * @return the kmTzMap
	 */
	public static Map<String, DataKmTz> getKmTzMap() {
		return kmTzMap;
	}

	/**
	 * @return the kmTzListMap
	 */
	public static Map<String, List<DataKmTz>> getKmTzListMap() {
		return kmTzListMap;
	}

	/**
	 * @return the kmStListMap
	 */
	public static Map<String, ListWrap<DataKmSt>> getKmStListMap() {
		return kmStListMap;
	}

	/**
	 * @return the kmStMap
	 */
	public static Map<String, DataKmSt> getKmStMap() {
		return kmStMap;
	}

	/**
	 * @return the kmZsdListMap
	 */
	public static Map<String, ListWrap<DataKmZsd>> getKmZsdListMap() {
		return kmZsdListMap;
	}

	/**
	 * @return the kmZsdMap
	 */
	public static Map<String, DataKmSt> getKmZsdMap() {
		return kmZsdMap;
	}
}
