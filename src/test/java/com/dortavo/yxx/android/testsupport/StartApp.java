package com.dortavo.yxx.android.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.AppEntry;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a flavour the way a user does (README): the stand-in server with its sample data, the flavour's first screen,
 * the splash moving on and the first-run guide's button, then prints each screen reached with its texts and saves a
 * screenshot of the last one under target/. Not a test of its own: run it with `mvn -q test -Dtest='StartApp#yxx'`
 * (the fz flavour starts with its own resources: StartAppFz).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	@Config(application = ZnpcApplication.class)
	public void yxx() throws Exception {
		run(Robolectric.buildActivity(AppEntry.class).setup().get(), "yxx");
	}

	/** Follows the start from the first screen a; returns the last screen reached. */
	static Activity run(Activity a, String flavour) throws Exception {
		grantAll();
		System.out.println("== stand-in server at " + stubserver.StubServer.current().getAppUrl());
		for (int hop = 0; hop < 4 && a != null; hop++) {
			settle(3500);
			show(a);
			Activity n = next(a);
			if (n == null) {
				n = passGuide(a);
			}
			if (n == null) {
				break;
			}
			a = n;
		}
		save(a, "start-" + flavour);
		return a;
	}

	/** Saves a screenshot of a as target/name.png. */
	static void save(Activity a, String name) throws Exception {
		File png = new File("target/" + name + ".png");
		screenshot(a, png);
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	/** The user has allowed what the app asks for (the manifest's permissions). */
	private static void grantAll() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		org.robolectric.Shadows.shadowOf(app).grantPermissions(perms);
	}

	/** On a guide screen: goes to its last page and presses the button there. */
	private static Activity passGuide(Activity a) throws Exception {
		View vp = a.findViewById(R.id.viewpager);
		if (!(vp instanceof ViewPager) || ((ViewPager) vp).getAdapter() == null) {
			return null;
		}
		ViewPager pager = (ViewPager) vp;
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		settle(200);
		View b = pager.findViewById(R.id.btn_init_yxx);
		if (b == null) {
			return null;
		}
		System.out.println("   guide button: " + ((android.widget.TextView) b).getText());
		b.performClick();
		return next(a);
	}

	static void show(Activity a) throws Exception {
		System.out.println("== screen: " + a.getClass().getName());
		System.out.println("   title: " + a.getTitle());
		System.out.println("   shows: " + texts(a.getWindow().getDecorView()));
		String tabs = tabs(a.getWindow().getDecorView());
		if (!tabs.isEmpty()) {
			System.out.println("   tabs: " + tabs);
		}
	}

	/** The labels of the tab indicators the user sees (ChangeColorIconWithText draws its label itself). */
	private static String tabs(View v) throws Exception {
		String s = "";
		if (v instanceof ChangeColorIconWithText && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
			java.lang.reflect.Field f = ChangeColorIconWithText.class.getDeclaredField("text");
			f.setAccessible(true);
			s += f.get(v) + "|";
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				s += tabs(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	public static void screenshot(Activity a, File f) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = 480;
		int h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		root.draw(c);
		FileOutputStream out = new FileOutputStream(f);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
