package tv.danmaku.ijk.media.player;

import android.util.Log;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): the static library calls of IjkMediaPlayer. loadLibrariesOnce tries the native libraries
 * (through the given loader, or System.loadLibrary for null) once and remembers whether they
 * loaded; here they never do, and {@link #isLibraryLoaded()} says so. Profiling only records the
 * profiled library's name while it runs.
 */
public final class IjkMediaPlayer {
	private static final String TAG = "IjkMediaPlayer";
	private static final String[] LIBRARIES = {"ijkffmpeg", "ijksdl", "ijkplayer"};
	private static boolean sTried;
	private static boolean sLoaded;
	private static String sProfiling;

	private IjkMediaPlayer() {
	}

	public static synchronized void loadLibrariesOnce(IjkLibLoader loader) {
		if (sTried) {
			return;
		}
		sTried = true;
		try {
			for (String lib : LIBRARIES) {
				if (loader != null) {
					loader.loadLibrary(lib);
				} else {
					System.loadLibrary(lib);
				}
			}
			sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "ijkplayer native libraries are not available: " + e.getMessage());
		} catch (SecurityException e) {
			Log.w(TAG, "ijkplayer native libraries may not be loaded: " + e.getMessage());
		}
	}

	/** Whether the native player could be loaded (never on these machines). */
	public static synchronized boolean isLibraryLoaded() {
		return sLoaded;
	}

	public static synchronized void native_profileBegin(String libName) {
		sProfiling = libName;
	}

	public static synchronized void native_profileEnd() {
		if (sProfiling != null) {
			Log.d(TAG, "profile of " + sProfiling + " ended");
			sProfiling = null;
		}
	}
}
