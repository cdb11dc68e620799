package com.dortavo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uri helpers for handing local files to other apps (camera output, viewers).
 */
public class UriUtils {

	/** Authority suffix of the app's FileProvider: {@code <package>.fileprovider}. */
	public static final String AUTHORITY_SUFFIX = ".fileprovider";

	private UriUtils() {
	}

	/**
	 * A Uri another app may write or read for the file. From Android 7 (N) a file:// Uri may not leave
	 * the app, so the app's FileProvider ({@code <package>.fileprovider}) gives a content:// Uri; where no
	 * provider covers the file (or before N) the plain file:// Uri is used.
	 */
	public static Uri makeFileToUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
			try {
				return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
			} catch (IllegalArgumentException e) {
				// no provider for this path: fall back to file://
			} catch (NullPointerException e) {
				// no provider declared
			}
		}
		return Uri.fromFile(file);
	}
}
