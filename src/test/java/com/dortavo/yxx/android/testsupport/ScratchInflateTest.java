package com.dortavo.yxx.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

/** SCRATCH (to be deleted): starts every manifest activity and records failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.dortavo.yxx.android.application.ZnpcApplication.class, shadows = { com.dortavo.yxx.android.ctb.ShadowSpinnerSelection.class, ScratchRealTabHost.class, ScratchRealTabSpec.class })
public class ScratchInflateTest extends ServerTestBase {

	static List<String> acts() throws Exception {
		List<String> l = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new FileReader("/tmp/res-acts.txt"));
		String s;
		String only = System.getProperty("res.only", System.getenv("RES_ONLY"));
		while ((s = r.readLine()) != null) {
			if (s.trim().length() > 0 && (only == null || s.contains(only)))
				l.add(s.trim());
		}
		return l;
	}

	/** extras per class: lines "class|key=type:value|..." in /tmp/res-extras.txt */
	static Map<String, List<String[]>> extras() throws Exception {
		Map<String, List<String[]>> m = new HashMap<String, List<String[]>>();
		File f = new File("/work/main/src/test/java/com/dortavo/yxx/android/testsupport/res-extras.txt");
		if (!f.exists())
			return m;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		String s;
		while ((s = r.readLine()) != null) {
			if (s.trim().length() == 0 || s.startsWith("#"))
				continue;
			String[] p = s.split("\\|");
			List<String[]> l = new ArrayList<String[]>();
			for (int i = 1; i < p.length; i++) {
				int eq = p[i].indexOf('=');
				String k = p[i].substring(0, eq);
				String v = p[i].substring(eq + 1);
				int c = v.indexOf(':');
				l.add(new String[] { k, v.substring(0, c), v.substring(c + 1) });
			}
			m.put(p[0].trim(), l);
		}
		return m;
	}

	static void put(Intent it, String[] e) throws Exception {
		String k = e[0], t = e[1], v = e[2];
		if (t.equals("s")) it.putExtra(k, v);
		else if (t.equals("i")) it.putExtra(k, Integer.parseInt(v));
		else if (t.equals("sh")) it.putExtra(k, Short.parseShort(v));
		else if (t.equals("l")) it.putExtra(k, Long.parseLong(v));
		else if (t.equals("b")) it.putExtra(k, Boolean.parseBoolean(v));
		else if (t.equals("d")) it.putExtra(k, Double.parseDouble(v));
		else if (t.equals("sa")) it.putExtra(k, v.split(","));
		else if (t.equals("sl")) it.putStringArrayListExtra(k, new ArrayList<String>(Arrays.asList(v.split(","))));
		else if (t.equals("ser")) {
			try {
				it.putExtra(k, (java.io.Serializable) eval(v));
			} catch (Exception ex) {
				// no plain constructor: leave it out
			}
		}
		else throw new IllegalArgumentException(t);
	}

	/** "new:fqcn" or "list:fqcn" (ArrayList with one instance) or "bsh" style setter chain fqcn;setX=v;setY=v */
	static Object eval(String v) throws Exception {
		boolean list = v.startsWith("list:");
		if (list) v = v.substring(5);
		String[] p = v.split(";");
		Object o = Class.forName(p[0]).newInstance();
		for (int i = 1; i < p.length; i++) {
			int eq = p[i].indexOf('=');
			String mn = p[i].substring(0, eq), val = p[i].substring(eq + 1);
			for (java.lang.reflect.Method m : o.getClass().getMethods()) {
				if (m.getName().equals(mn) && m.getParameterTypes().length == 1) {
					Class<?> pt = m.getParameterTypes()[0];
					Object a = val;
					if (pt == int.class || pt == Integer.class) a = Integer.parseInt(val);
					else if (pt == long.class || pt == Long.class) a = Long.parseLong(val);
					else if (pt == double.class || pt == Double.class) a = Double.parseDouble(val);
					else if (pt == boolean.class || pt == Boolean.class) a = Boolean.parseBoolean(val);
					else if (pt != String.class) continue;
					m.invoke(o, a);
					break;
				}
			}
		}
		if (list) {
			ArrayList<Object> l = new ArrayList<Object>();
			l.add(o);
			return l;
		}
		return o;
	}

	static void pages(View v, List<Object> out) {
		if (v instanceof ViewPager || v instanceof TabHost) out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) pages(g.getChildAt(i), out);
		}
	}

	@SuppressWarnings("removal")
	void runAll(String user, String out) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission perm) { }
			@Override public void checkPermission(java.security.Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		if (user != null) loginAs(user);
		Map<String, List<String[]>> ex = extras();
		PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(out), "UTF-8"));
		for (String a : acts()) {
			Class<?> c;
			try {
				c = Class.forName(a);
			} catch (Throwable t) {
				w.println("NOCLASS " + a);
				w.flush();
				continue;
			}
			if (java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
				w.println("ABSTRACT " + a);
				continue;
			}
			Intent it = new Intent(RuntimeEnvironment.getApplication(), c);
			String key = a + "@" + user;
			List<String[]> l = ex.containsKey(key) ? ex.get(key) : ex.get(a);
			String stage = "extras";
			ActivityController<? extends Activity> ctl = null;
			try {
				if (l != null) for (String[] e : l) put(it, e);
				stage = "setup";
				@SuppressWarnings("unchecked")
				Class<? extends Activity> ca = (Class<? extends Activity>) c;
				ctl = Robolectric.buildActivity(ca, it).setup();
				stage = "settle";
				settle(150);
				stage = "pages";
				List<Object> ps = new ArrayList<Object>();
				pages(ctl.get().getWindow().getDecorView(), ps);
				int np = 0;
				for (Object p : ps) {
					if (p instanceof ViewPager) {
						ViewPager vp = (ViewPager) p;
						int n = vp.getAdapter() == null ? 0 : vp.getAdapter().getCount();
						for (int i = 0; i < n && i < 8; i++) { vp.setCurrentItem(i, false); settle(60); np++; }
					} else {
						TabHost th = (TabHost) p;
						int n = th.getTabWidget() == null ? 0 : th.getTabWidget().getTabCount();
						for (int i = 0; i < n && i < 8; i++) { th.setCurrentTab(i); settle(60); np++; }
					}
				}
				w.println("OK " + a + (np > 0 ? " pages=" + np : ""));
			} catch (Throwable t) {
				w.println("FAIL " + a + " @" + stage + " " + describe(t));
			}
			w.flush();
			try {
				if (ctl != null) ctl.pause().stop().destroy();
			} catch (Throwable t) {
				// ignore
			}
			try { settle(20); } catch (Throwable t) { }
		}
		w.close();
		System.setSecurityManager(null);
	}

	static String describe(Throwable t) {
		StringWriter sw = new StringWriter();
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) root = root.getCause();
		sw.append(root.toString().replace('\n', ' '));
		int n = 0;
		int k = 0;
		for (StackTraceElement e : root.getStackTrace()) {
			String cn = e.getClassName();
			if (k++ < 3 && !cn.startsWith("com.dortavo.yxx.android.testsupport")) { sw.append("\n    at ").append(e.toString()); continue; }
			if (cn.startsWith("com.dortavo.yxx.android.testsupport")) break;
			if (cn.startsWith("com.dortavo") || cn.startsWith("com.albetra") || cn.startsWith("com.android.controls") || cn.startsWith("eb.") || cn.startsWith("cn.")) {
				sw.append("\n    at ").append(e.toString());
				if (++n >= 4) break;
			}
		}
		return sw.toString();
	}

	@Test
	public void asStudent() throws Exception { runAll((System.getenv("RES_USER") == null ? "xs01" : System.getenv("RES_USER")), "/tmp/res-inflate-" + (System.getenv("RES_USER") == null ? "xs01" : System.getenv("RES_USER")) + ".txt"); }
}
