package com.dortavo.yxx.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientLoginUser;

import stubserver.StubServer;

/**
 * Base of the app's tests: each test class gets a fresh stand-in server on the port of the app's region setting
 * (stubs/data/sample.json), and helpers to let the main looper and the app's background work run.
 */
public abstract class ServerTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		if (StubServer.current() != null) {
			StubServer.current().stop();
		}
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		if (StubServer.current() != null) {
			StubServer.current().stop();
		}
	}

	/**
	 * Ends each test clean, so that nothing of it runs inside the next one (the tests share one JVM): stops the IM
	 * poller and lets the app's background work finish and post its results while this test's screens still exist.
	 */
	@After
	public void quiesce() throws Exception {
		com.dortavo.jsxx.imc.android.IMManager.stopService();
		finishBackground();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		closeWindows();
	}

	/**
	 * Lets the app's background work (and what its results start on the main looper in turn) finish, at most 15 s:
	 * e.g. a send in flight before another user signs in.
	 */
	public static void finishBackground() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end && (backgroundBusy() || !shadowOf(Looper.getMainLooper()).isIdle()));
	}

	/** Takes this test's windows off the screen, so their views get no layout passes during the next test. */
	@SuppressWarnings("unchecked")
	private static void closeWindows() throws Exception {
		Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field f = wmg.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		java.lang.reflect.Method remove = wmg.getClass().getMethod("removeView", View.class, boolean.class);
		for (View v : new java.util.ArrayList<View>((java.util.List<View>) f.get(wmg))) {
			try {
				remove.invoke(wmg, v, true);
			} catch (Exception e) {
				// already gone
			}
		}
	}

	private static boolean backgroundBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String name = e.getKey().getName();
			if (!e.getKey().isAlive() || e.getKey() == Thread.currentThread()) {
				continue;
			}
			boolean ours = name.startsWith("ProgressExecutor-") || name.startsWith("im-");
			for (StackTraceElement f : e.getValue()) {
				// the app's own worker threads (new Thread() in the repositories) count too
				if (ours && (f.getClassName().startsWith("eb.android.ProgressExecutor$")
						|| f.getClassName().startsWith("com.dortavo.jsxx."))
						|| name.startsWith("Thread-") && f.getClassName().startsWith("com.dortavo.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Signs in as user (password 123456 in the sample data) through the app's own login, against the stand-in. */
	public static void loginAs(String user) throws Exception {
		ClientLoginUser.setClientUser(null);
		AppParam.getInstance().setSpecAppUrl(StubServer.current().getAppUrl());
		Login.login(user, "123456", true, null, null, false, 0);
		if (!waitFor(() -> ClientLoginUser.getClientUser() != null)) {
			throw new AssertionError("login failed for " + user);
		}
	}

	/** Runs the main looper (posted work and delayed runnables up to ms) while background threads finish. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/**
	 * Idles the main looper until the condition holds (at most 30 s: the first tests of a run meet a cold JVM); returns
	 * whether it held.
	 */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts the next screen of the app that the given one started (intents for other apps are passed over). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		while (it != null && it.getComponent() == null) {
			it = shadowOf(from).getNextStartedActivity();
		}
		if (it == null) {
			return null;
		}
		Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/**
	 * Brings v into sight as a user would (the lists and scroll views that hold it scroll to it), then checks that it
	 * is shown: visible, with a size, inside its window (View.getGlobalVisibleRect); fails the test otherwise. Every
	 * job test's taps and read texts go through it. Returns v.
	 */
	public static <V extends View> V shown(V v) {
		layout();
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		layout();
		Rect r = new Rect();
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(r)
				|| r.width() < Math.min(v.getWidth(), 48) || r.height() < Math.min(v.getHeight(), 48)) {
			throw new AssertionError("not shown to the user: " + describe(v) + " at " + r + " size " + v.getWidth()
					+ "x" + v.getHeight() + (v.isShown() ? "" : " (hidden)"));
		}
		return v;
	}

	/** Taps v once it is shown. */
	public static void tap(View v) {
		shown(v).performClick();
	}

	/** The text of a shown TextView. */
	public static String text(View v) {
		return ((TextView) shown(v)).getText().toString();
	}

	/** Scrolls the list to the row at position, checks the row is shown and taps it. */
	public static void tapRow(AdapterView<?> list, int position) {
		View row = row(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The shown row of the list at position (the list scrolled to it). */
	public static View row(AdapterView<?> list, int position) {
		shown(list);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			layout();
		}
		return shown(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Lets the main looper run the pending layout passes. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	private static String describe(View v) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "no id";
		return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
	}

	/** Whether a user sees some of v now, without scrolling. */
	private static boolean onScreen(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** The texts of every TextView under the view that the user sees, in order, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && onScreen(v)) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('|');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
