package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 旧界面使用的路径与家长孩子信息入口，与 {@link AppMethod} 中的同名方法一致。
 */
public class SavePath {

	/** 见 {@link AppMethod#getCameraPath(Context, String)}。 */
	public static String getCameraPath(Context context, String fn) {
		return AppMethod.getCameraPath(context, fn);
	}

	/** 见 {@link AppMethod#getChildsName()}。 */
	public static String[] getChildsName() {
		return AppMethod.getChildsName();
	}

	/** 见 {@link AppMethod#getDefaultChildName(Context)}。 */
	public static String getDefaultChildName(Context context) {
		return AppMethod.getDefaultChildName(context);
	}

	/** 见 {@link AppMethod#getWidthandHeight(Activity)}。 */
	public static int[] getWidthandHeight(Activity activity) {
		return AppMethod.getWidthandHeight(activity);
	}
}
