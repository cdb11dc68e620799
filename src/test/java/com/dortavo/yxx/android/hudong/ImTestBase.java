package com.dortavo.yxx.android.hudong;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import stubserver.StubServer;

/**
 * Base of the 互动 tests: a user signs in through the app's login screen (auto-login of the remembered account, which
 * sets the IM address settings and starts IM as the app does), so two users can take turns against one stand-in.
 */
public abstract class ImTestBase extends ServerTestBase {

	/** Signs in as user through the login screen (as after a restart of the app) and waits until IM polls for him. */
	public static void signIn(String user) throws Exception {
		IMManager.stopService();
		// what the user before still sends (a receipt, a resend) leaves under his name
		finishBackground();
		// as on another phone: nothing of the user before stays in the chat's memory caches or the object folder
		java.lang.reflect.Field repo = com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository.class.getDeclaredField("sInstance");
		repo.setAccessible(true);
		repo.set(null, null);
		for (java.io.File f : new java.io.File(IMManager.getMsgObjDir()).listFiles()) {
			f.delete();
		}
		IMFriendCache.cache.clear();
		IMQunAndDiscusCache.cache.clear();
		loginAs(user);
		ClientLoginUser.setClientUser(null);
		AppParam.getInstance().setRememberAccount(user);
		AppParam.getInstance().setRememberPassword("123456");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
				"android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION");
		final MyLoginActivity a = Robolectric
				.buildActivity(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class))
				.setup().get();
		if (!waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && IMManager.isLogin()
				&& !IMFriendCache.cache.keys().isEmpty())) {
			throw new AssertionError("IM sign-in failed for " + user);
		}
		settle(300);
	}

	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

	/** Opens a screen with the Intent (its component names the class); it is left (destroyed) after the test. */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> T open(Intent it) throws Exception {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(
				(Class<T>) Class.forName(it.getComponent().getClassName()), it);
		opened.add(c);
		return c.setup().get();
	}

	/** Opens the next screen of the app that the given one started (see {@link #next}). */
	public static <T extends android.app.Activity> T follow(android.app.Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		while (it != null && it.getComponent() == null) {
			it = shadowOf(from).getNextStartedActivity();
		}
		return it == null ? null : ImTestBase.<T>open(it);
	}

	/** The main screen on its 互动 tab, showing page (0 通知, 1 会话, 2 联系人). */
	public static MainActivity openHudong(int page) throws Exception {
		MainActivity m = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((ViewPager) m.findViewById(R.id.main_viewpager)).setCurrentItem(1, false);
		settle(500);
		((ViewPager) m.findViewById(R.id.hd_pager)).setCurrentItem(page, false);
		settle(1000);
		return m;
	}

	/** The shown fragment of that class in the activity (or nested in one of its fragments). */
	public static <T extends Fragment> T page(FragmentActivity a, Class<T> c) {
		return page(a.getSupportFragmentManager(), c);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(android.support.v4.app.FragmentManager fm, Class<T> c) {
		for (Fragment f : fm.getFragments()) {
			if (c.isInstance(f) && f.getView() != null) {
				return (T) f;
			}
		}
		for (Fragment f : fm.getFragments()) {
			T t = f.getHost() == null ? null : page(f.getChildFragmentManager(), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Like waitFor, but lets the clock run too, so delayed work (debounced searches, delayed reloads) happens. */
	public static boolean settleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			settle(200);
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
		}
		return false;
	}

	/** The shown row of the ListView under v that shows the text t (the list scrolled to it). */
	public static View row(View v, String t) {
		View row = find(v, t);
		if (row == null) {
			throw new AssertionError("no row shows " + t + " in " + texts(v));
		}
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView lv = (ListView) row.getParent();
		return row(lv, lv.getPositionForView(row));
	}

	/** Taps the shown row of the ListView under v that shows the text t. */
	public static void tapRow(View v, String t) {
		View row = row(v, t);
		ListView lv = (ListView) row.getParent();
		tapRow(lv, lv.getPositionForView(row));
	}

	/** The texts of the list's rows as the user sees them (the list scrolled to each), one row a line. */
	public static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null
				&& i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(texts(row(lv, i))).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row of the list whose shown texts contain t. */
	public static void tapRow(ListView lv, String t) {
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			if (texts(row(lv, i)).contains(t)) {
				tapRow(lv, i);
				return;
			}
		}
		throw new AssertionError(t + " not in " + rows(lv));
	}

	/** The first visible TextView under v whose text is t (null if none). */
	public static TextView find(View v, String t) {
		if (v instanceof TextView && v.isShown() && t.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView r = find(((ViewGroup) v).getChildAt(i), t);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Types s into the field once it is shown. */
	public static void type(View field, String s) {
		((android.widget.EditText) shown(field)).setText(s);
	}

	public static int notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/** What another user's IM client does: sends a body from that user's address to an address. */
	public static String sendAs(String fromUser, String to, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				StubServer.current().getAppUrl() + "/im/send").openConnection();
		c.setDoOutput(true);
		String form = "from=" + enc(IMManager.getImUrl(fromUser)) + "&to=" + enc(to) + "&body=" + enc(body);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new org.json.JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
				.getString("id");
	}

	static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	/** How many messages the signed-in user sent that the server took (send state 2). */
	public static int sent() {
		android.database.Cursor c = DBHelperSession.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select count(*) from chattable where userId=? and senderId=? and sendStatus=2",
						new String[] { eb.client.LoginUser.getUserid(), eb.client.LoginUser.getUserid() });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Hands a screen the result another screen (file chooser, picture viewer) gives it. */
	public static void result(android.app.Activity a, int requestCode, Intent data) throws Exception {
		java.lang.reflect.Method m = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class,
				int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, requestCode, android.app.Activity.RESULT_OK, data);
	}

	public static String text(String s) {
		return "{<T H=\"\" P=\"\">" + s + "</T>}";
	}

	/** The app's database helpers and repositories: process-wide singletons (class, field). */
	private static final String[] SINGLETONS = { "db.DBHelperChat", "sInstance", "db.DBHelperSession", "mInstance",
			"db.DBHelperNoticeDir", "mInstance", "db.TongZhiDBHelper", "sInstance", "db.DBHelperDyTc", "sInstance",
			"hudong.hh.v2.HuDongHuiHuaRepository", "sInstance", "hudong.tz.v2.HuDongTongZhiRepository", "sInstance",
			"hudong.lianxiren.HuDongLianXiRenRepository", "sInstance", "hudong.hh.v2.UserAvatorManager", "sInstance",
			"hudong.hh.chat.v2.ChatRepository", "sInstance", "hudong.hh.chat.v2.ChatMessageRepository", "sInstance",
			"hudong.hh.chat.v2.item.voice.ChatVoiceRepository", "sInstance",
			"hudong.hh.chat.v2.item.image.ChatImageRepository", "sInstance",
			"hudong.hh.chat.v2.item.image.UploadImageRepository", "sInstance" };

	/**
	 * Each test starts as on a fresh install with a fresh stand-in: packets one test queued for a user who was not
	 * polling (offline messages, send receipts) would otherwise reach him in the next test, and the app's singletons
	 * made in an earlier test would keep that test's Application and database file (Robolectric gives each test new
	 * ones), so two of them could write to two different files.
	 */
	@Before
	public void freshLocalData() throws Exception {
		IMManager.stopService();
		if (StubServer.current() != null) {
			StubServer.current().stop();
		}
		StubServer.start();
		for (int i = 0; i < SINGLETONS.length; i += 2) {
			java.lang.reflect.Field f = Class.forName("com.dortavo.yxx.android." + SINGLETONS[i])
					.getDeclaredField(SINGLETONS[i + 1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// screens of earlier tests are never destroyed: their message handlers must not hear this test's messages
		try {
			java.lang.reflect.Field f = IMManager.class.getDeclaredField("handlers");
			f.setAccessible(true);
			((java.util.List<?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void leaveScreens() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that cannot be left cleanly does not fail the next test
			}
		}
		opened.clear();
		IMManager.stopService();
	}
}
