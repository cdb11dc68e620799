package com.dortavo.yxx.android.setting;

import android.content.Context;

/**
 * Reads the exam reminder switches of the default settings (prefs "znpc_sp"): weekly exam
 * (defaultZktsStatus), monthly exam (defaultYktsStatus) and mid-term / final exam
 * (defaultQzqmktsStatus). A switch the user never touched is on.
 */
public class DefualSettingUtil {
	public static final String SP_NAME = "znpc_sp";
	public static final String KEY_ZKTS = "defaultZktsStatus";
	public static final String KEY_YKTS = "defaultYktsStatus";
	public static final String KEY_QZQMKTS = "defaultQzqmktsStatus";

	private DefualSettingUtil() {
	}

	/** 周考提示 */
	public static boolean getZktsStatus(Context context) {
		return get(context, KEY_ZKTS);
	}

	/** 月考提示 */
	public static boolean getYktsStatus(Context context) {
		return get(context, KEY_YKTS);
	}

	/** 期中期末考提示 */
	public static boolean getQzqmktsStatus(Context context) {
		return get(context, KEY_QZQMKTS);
	}

	private static boolean get(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
	}
}
