package tv.danmaku.ijk.media.example.content;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): RecentMediaStorage, the list of recently opened media addresses (newest first, at most
 * {@link #MAX_ENTRIES}, no duplicates), kept in the app's preferences and written off the UI
 * thread.
 */
public class RecentMediaStorage {
	public static final int MAX_ENTRIES = 50;
	private static final String PREFS = "ijk_recent_media";
	private static final String KEY = "urls";
	private static final Object LOCK = new Object();
	private final Context mAppContext;

	public RecentMediaStorage(Context context) {
		mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void saveUrlAsync(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveUrl(url);
			}
		}, "RecentMediaStorage").start();
	}

	private void saveUrl(String url) {
		synchronized (LOCK) {
			SharedPreferences prefs = mAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			JSONArray old;
			try {
				old = new JSONArray(prefs.getString(KEY, "[]"));
			} catch (JSONException e) {
				old = new JSONArray();
			}
			JSONArray list = new JSONArray();
			list.put(url);
			for (int i = 0; i < old.length() && list.length() < MAX_ENTRIES; i++) {
				String u = old.optString(i, null);
				if (u != null && !u.equals(url)) {
					list.put(u);
				}
			}
			prefs.edit().putString(KEY, list.toString()).commit();
		}
	}
}
