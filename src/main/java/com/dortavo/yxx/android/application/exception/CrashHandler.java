package com.dortavo.yxx.android.application.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled: writes the stack trace to a file under the app's files
 * directory (crash/crash-&lt;time&gt;.log) and then hands the exception on to the handler that was in
 * place before, so the process still ends the usual way.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler for all threads; a second call keeps the first saved handler.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught in " + thread.getName(), ex);
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Returns the written file, or null when it could not be written.
	 */
	File saveCrashInfo(Throwable ex) {
		if (context == null) {
			return null;
		}
		try {
			File dir = new File(context.getFilesDir(), "crash");
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			File file = new File(dir, "crash-" + time + ".log");
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			try {
				ex.printStackTrace(pw);
			} finally {
				pw.close();
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "save crash info", e);
			return null;
		}
	}
}
