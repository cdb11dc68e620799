package com.dortavo.yxx.android.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dortavo.yxx.android.R;

import java.util.Map;

/**
 * The launcher screen (splash). It shows the start picture for a moment and then opens the guide
 * pages (InitAppActivity) on the very first start, the login screen (MyLoginActivity) on every
 * later one. A start from a push notification carries the extra "launchBundle" whose "map" holds
 * the screen the push wants under "intent"; initData turns it into the extra "desIntent" that the
 * login screen opens after logging in.
 */
public class AppEntry extends Activity {
	/** Preferences file and key of the first-start flag (shared with the fz flavour). */
	public static final String PREFS_FIRST_LOGIN = "FirstLogin";
	public static final String KEY_FIRST_LOGIN = "firstLogin";
	/** How long the start picture stays, in milliseconds. */
	protected static final long SPLASH_TIME = 2000;

	protected Intent desIntent;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean moved = false;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			gotoNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		getAutoLogin();
	}

	/**
	 * Reads the push's target screen out of the start intent into desIntent (null when the start
	 * did not come from a push).
	 */
	protected void initData() {
		desIntent = null;
		Intent it = getIntent();
		if (it == null || !it.hasExtra("launchBundle")) {
			return;
		}
		Bundle launchBundle = it.getBundleExtra("launchBundle");
		if (launchBundle == null) {
			return;
		}
		Object map = launchBundle.getSerializable("map");
		if (map instanceof Map) {
			Object target = ((Map<?, ?>) map).get("intent");
			if (target instanceof Intent) {
				desIntent = (Intent) target;
			}
		}
	}

	/**
	 * Shows the start picture and moves on after SPLASH_TIME.
	 */
	public void getAutoLogin() {
		setContentView(R.layout.app_entry);
		handler.postDelayed(next, SPLASH_TIME);
	}

	/**
	 * First start (no flag stored yet, or flag true): guide pages, and the flag is cleared; later
	 * starts: login screen, handing on desIntent. Runs at most once per screen.
	 */
	protected void gotoNext() {
		if (moved || isFinishing()) {
			return;
		}
		moved = true;
		SharedPreferences sp = getSharedPreferences(PREFS_FIRST_LOGIN, MODE_PRIVATE);
		Intent intent;
		if (sp.getBoolean(KEY_FIRST_LOGIN, true)) {
			sp.edit().putBoolean(KEY_FIRST_LOGIN, false).commit();
			intent = new Intent(this, InitAppActivity.class);
		} else {
			intent = new Intent(this, MyLoginActivity.class);
		}
		if (desIntent != null) {
			intent.putExtra("desIntent", desIntent);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
