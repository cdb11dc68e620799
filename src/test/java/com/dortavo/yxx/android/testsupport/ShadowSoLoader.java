package com.dortavo.yxx.android.testsupport;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: SoLoader.init looks for the app's native library folder, which a JVM host does not have.
 * Fresco's own Java code (SimpleDraweeView and the image pipeline) runs as it is.
 */
@Implements(className = "com.facebook.soloader.SoLoader")
public class ShadowSoLoader {

	@Implementation
	public static void init(Context context, int flags) {
	}
}
