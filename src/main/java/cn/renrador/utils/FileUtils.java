package cn.renrador.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the whiteboard recorder: time-stamped file names, the external storage root and
 * saving a bitmap.
 */
public final class FileUtils {
	private static final String TAG = "FileUtils";

	private FileUtils() {
	}

	/** A file name made of the current time, e.g. "20240301_153012" (no suffix). */
	public static String getDateFormatName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/** The absolute path of the external storage root, without a trailing separator. */
	public static String getExternalSdCardPath() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Saves the bitmap to the path, creating missing directories. A path ending in ".png" is saved
	 * as PNG, anything else as JPEG. Returns true when the file was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null || bitmap.isRecycled()) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			LogUtil.show(TAG, "cannot create " + parent);
			return false;
		}
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			LogUtil.show(TAG, "save " + path + " failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
