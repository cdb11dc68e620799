/*
 * Null-or-blank checks for strings, lists and map entries, plus dp-to-pixel conversion.
 */
package com.android.controls.allutils;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 常用判断与换算。
 */
public class Utils {

	/** null、空串或只有空白时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null 或没有元素时为 true */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** map 为 null、没有该键、值为 null 或值的文字为空时为 true */
	public static boolean mapIsEmpty(Map<String, Object> map, String key) {
		if (map == null || key == null) {
			return true;
		}
		Object value = map.get(key);
		// The value's toString() is tested, so a value whose text is blank, such as "  ", counts
		// as empty.
		return value == null || isEmpty(value.toString());
	}

	/** dp 换算成像素（四舍五入） */
	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dp * density + 0.5f);
	}
}
