package com.dortavo.yxx.android.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.FzjybAppEntry;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.AppEntry;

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
 * screenshot of the last one under target/. Not a test of its own: run it with
 * `mvn -q test -Dtest='StartApp#yxx'` or `-Dtest='StartApp#fz'`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	@Config(application = ZnpcApplication.class)
	public void yxx() throws Exception {
		run(Robolectric.buildActivity(AppEntry.class).setup().get(), "yxx");
	}

	@Test
	@Config(application = FzjybApplication.class)
	public void fz() throws Exception {
		run(Robolectric.buildActivity(FzjybAppEntry.class).setup().get(), "fz");
	}

	private void run(Activity a, String flavour) throws Exception {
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
		File png = new File("target/start-" + flavour + ".png");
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
	private Activity passGuide(Activity a) throws Exception {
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
		b.performClick();
		return next(a);
	}

	private static void show(Activity a) {
		System.out.println("== screen: " + a.getClass().getName());
		System.out.println("   shows: " + texts(a.getWindow().getDecorView()));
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
