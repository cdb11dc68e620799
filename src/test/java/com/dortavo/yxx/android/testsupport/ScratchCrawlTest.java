package com.dortavo.yxx.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import eb.client.ClientLoginUser;

/** SCRATCH (to be deleted): crawls the app from its main screen per role, clicking views, recording failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.dortavo.yxx.android.application.ZnpcApplication.class, shadows = { com.dortavo.yxx.android.ctb.ShadowSpinnerSelection.class, ScratchRealTabHost.class, ScratchRealTabSpec.class })
public class ScratchCrawlTest extends ServerTestBase {

	static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String name = e.getKey().getName();
			if (!e.getKey().isAlive() || !name.startsWith("ProgressExecutor-"))
				continue;
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith("eb.android.ProgressExecutor$"))
					return true;
		}
		return false;
	}

	static void quiet() {
		long end = System.currentTimeMillis() + 3000;
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(15);
			while (busy() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	PrintWriter w;
	Map<String, Integer> seen = new HashMap<String, Integer>();
	LinkedList<Intent> queue = new LinkedList<Intent>();
	String user;

	static String key(Intent it) {
		Bundle b = it.getExtras();
		return it.getComponent().getClassName() + (b == null ? "" : new TreeSet<String>(b.keySet()).toString());
	}

	void drain(String from) {
		Application app = RuntimeEnvironment.getApplication();
		Intent it;
		while ((it = shadowOf(app).getNextStartedActivity()) != null) {
			if (it.getComponent() == null)
				continue;
			String k = key(it);
			String c = it.getComponent().getClassName();
			Integer n = seen.get(c);
			if (n == null) n = 0;
			if (seen.containsKey(k) || n >= 2)
				continue;
			seen.put(k, 1);
			seen.put(c, n + 1);
			queue.add(it);
			w.println("  -> " + k + " from " + from);
		}
	}

	static void clickables(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			out.add(v);
			return;
		}
		if (v.hasOnClickListeners())
			out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				clickables(g.getChildAt(i), out);
		}
	}

	static String name(View v) {
		try {
			return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		} catch (Exception e) {
			return v.getClass().getSimpleName();
		}
	}

	void click(View v, String where) {
		try {
			if (v instanceof ExpandableListView) {
				ExpandableListView e = (ExpandableListView) v;
				if (e.getExpandableListAdapter() != null && e.getExpandableListAdapter().getGroupCount() > 0) {
					e.expandGroup(0);
					quiet();
					if (e.getExpandableListAdapter().getChildrenCount(0) > 0)
						e.performItemClick(null, 1, 0);
				}
			} else if (v instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) v;
				if (a.getAdapter() != null && a.getAdapter().getCount() > 0) {
					int p = Math.min(itemIndex + (a instanceof android.widget.ListView
							? ((android.widget.ListView) a).getHeaderViewsCount() : 0), a.getAdapter().getCount() - 1);
					View child = a.getChildAt(p);
					a.performItemClick(child, p, a.getAdapter().getItemId(p));
				}
			} else {
				v.performClick();
			}
			quiet();
		} catch (Throwable t) {
			w.println("CLICKFAIL " + where + " " + name(v) + " " + ScratchInflateTest.describe(t).replace("\n", "\n  "));
		}
	}

	void relogin() throws Exception {
		if (user != null && ClientLoginUser.getClientUser() == null) {
			w.println("  (re-login)");
			loginAs(user);
		}
	}

	void visit(Intent it, long deadline) throws Exception {
		String cn = it.getComponent().getClassName();
		ActivityController<? extends Activity> ctl = null;
		Activity a;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn);
			ctl = Robolectric.buildActivity(c, it).setup();
			quiet();
			a = ctl.get();
			w.println("OK " + key(it));
		} catch (Throwable t) {
			w.println("FAIL " + key(it) + " " + ScratchInflateTest.describe(t).replace("\n", "\n  "));
			return;
		} finally {
			w.flush();
			drain(cn);
		}
		String s = cn.substring(cn.lastIndexOf('.') + 1);
		boolean paged = false;
		try {
			List<Object> ps = new ArrayList<Object>();
			ScratchInflateTest.pages(a.getWindow().getDecorView(), ps);
			paged = !ps.isEmpty();
			for (Object p : ps) {
				if (p instanceof ViewPager) {
					ViewPager vp = (ViewPager) p;
					int n = vp.getAdapter() == null ? 0 : vp.getAdapter().getCount();
					for (int i = 0; i < n && i < 8; i++) {
						try { vp.setCurrentItem(i, false); quiet(); clickAll(a, s + "#" + i, deadline); } catch (Throwable t) {
							w.println("PAGEFAIL " + s + " page " + i + " " + ScratchInflateTest.describe(t).replace("\n", "\n  "));
						}
						drain(s);
					}
				} else {
					TabHost th = (TabHost) p;
					int n = th.getTabWidget() == null ? 0 : th.getTabWidget().getTabCount();
					for (int i = 0; i < n && i < 8; i++) {
						try { th.setCurrentTab(i); quiet(); clickAll(a, s + "#t" + i, deadline); } catch (Throwable t) {
							w.println("PAGEFAIL " + s + " tab " + i + " " + ScratchInflateTest.describe(t).replace("\n", "\n  "));
						}
						drain(s);
					}
				}
			}
		} catch (Throwable t) {
			w.println("PAGEFAIL " + s + " " + t);
		}
		if (!paged)
			clickAll(a, s, deadline);
		w.flush();
		try { ctl.pause().stop().destroy(); } catch (Throwable t) { }
		try { quiet(); } catch (Throwable t) { }
	}

	void clickAll(Activity a, String s, long deadline) throws Exception {
		List<View> cl = new ArrayList<View>();
		clickables(a.getWindow().getDecorView(), cl);
		int n = 0;
		for (View v : cl) {
			int items = 1;
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
				items = Math.min(((AdapterView<?>) v).getAdapter().getCount(), v instanceof android.widget.GridView ? 16 : 2);
			for (int it = 0; it < items; it++) {
				if (System.currentTimeMillis() > deadline || n++ > 70)
					return;
				if (!v.isAttachedToWindow())
					continue;
				PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				itemIndex = it;
				click(v, s);
				PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (pw != null && pw != before && pw.isShowing() && pw.getContentView() != null) {
					List<View> pcl = new ArrayList<View>();
					clickables(pw.getContentView(), pcl);
					for (View pv : pcl) {
						if (!pw.isShowing()) break;
						itemIndex = 0;
						click(pv, s + "/popup");
						drain(s + "/popup");
					}
					try { pw.dismiss(); } catch (Throwable t) { }
				}
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d.isShowing()) {
					try { d.dismiss(); } catch (Throwable t) { }
				}
				drain(s + "." + name(v) + (items > 1 ? "[" + it + "]" : ""));
				relogin();
			}
		}
	}

	int itemIndex;

	@SuppressWarnings("removal")
	void crawl(String u, Intent start, String out, long budgetMs) throws Exception {
		user = u;
		w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(out), "UTF-8"));
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission perm) { }
			@Override public void checkPermission(java.security.Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
					"android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA",
					"android.permission.RECORD_AUDIO");
			if (u != null) loginAs(u);
			long deadline = System.currentTimeMillis() + budgetMs;
			seen.put(key(start), 1);
			queue.add(start);
			while (!queue.isEmpty() && System.currentTimeMillis() < deadline) {
				visit(queue.removeFirst(), deadline);
				relogin();
			}
			for (Intent it : queue) w.println("UNVISITED " + key(it));
		} finally {
			System.setSecurityManager(old);
			w.close();
		}
	}

	@Test
	public void crawl() throws Exception {
		String u = System.getenv("RES_USER") == null ? "xs01" : System.getenv("RES_USER");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), com.dortavo.yxx.android.main.MainActivity.class);
		crawl(u, it, "/tmp/res-crawl-" + u + ".txt", 12 * 60 * 1000L);
	}
}
