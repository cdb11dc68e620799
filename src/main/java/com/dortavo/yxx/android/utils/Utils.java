/*
 * A single static helper that filters groups in one pass, using a HashSet of zid strings.
 */
package com.dortavo.yxx.android.utils;

import com.dortavo.jsxx.imc.bean.IM_Group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 列表工具。
 */
public class Utils {

	/** 去掉组号（zid）重复的分组，保留每组第一次出现的那个，顺序不变；原列表不变。 */
	public static List<IM_Group> removeDuplicate(List<IM_Group> list) {
		List<IM_Group> ret = new ArrayList<IM_Group>();
		// A null list yields an empty new list, never null.
		if (list == null) {
			return ret;
		}
		Set<String> seen = new HashSet<String>();
		for (IM_Group g : list) {
			String key = g == null ? null : String.valueOf(g.getZid());
			// Null groups are skipped; Set.add returns false for a zid already seen, so every
			// later group with that zid is dropped.
			if (g != null && seen.add(key)) {
				ret.add(g);
			}
		}
		return ret;
	}
}
