package org.xclcharts;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: App keeps the application context, whose display metrics size the charts' default
 * texts and strokes.
 */
public final class App {
	private static Context sContext;

	private App() {
	}

	public static void setContext(Context context) {
		sContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Converts dp to px with the stored context (1:1 before one is set). */
	public static float dp(float dp) {
		if (sContext == null) {
			return dp;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sContext.getResources().getDisplayMetrics());
	}

	/** Converts sp to px with the stored context (1:1 before one is set). */
	public static float sp(float sp) {
		if (sContext == null) {
			return sp;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, sContext.getResources().getDisplayMetrics());
	}
}
