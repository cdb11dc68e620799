/*
 * Reads the default display's width in pixels into a fresh DisplayMetrics through the activity's
 * window manager.
 */
package com.android.controls.allutils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸。
 */
public class DisplayUtils {

	/** 屏幕宽度（像素） */
	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
