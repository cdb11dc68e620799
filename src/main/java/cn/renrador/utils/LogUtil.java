package cn.renrador.utils;

import android.util.Log;

/**
 * Debug log of the whiteboard recorder. Messages go to the debug log only while {@link #DEBUG}
 * is on.
 */
public final class LogUtil {
	/** Switches the recorder's debug log on or off. */
	public static boolean DEBUG = true;

	private LogUtil() {
	}

	public static void show(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg != null ? msg : "null");
		}
	}
}
