package com.dortavo.yxx.android.testsupport;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SCRATCH (to be deleted). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.dortavo.yxx.android.application.ZnpcApplication.class)
public class ScratchDiagTest extends ServerTestBase {
	@Test
	public void tabs() throws Exception {
		loginAs("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), com.dortavo.yxx.android.xy.xt.XiaotiMActivity.class);
		org.robolectric.android.controller.ActivityController<com.dortavo.yxx.android.xy.xt.XiaotiMActivity> c = Robolectric.buildActivity(com.dortavo.yxx.android.xy.xt.XiaotiMActivity.class, it);
		try {
			c.create();
		} catch (Throwable t) {
			System.out.println("DIAG ex " + t);
		}
		com.dortavo.yxx.android.xy.xt.XiaotiMActivity a = c.get();
		System.out.println("DIAG widget children " + a.getTabWidget().getChildCount() + " tabcount " + a.getTabWidget().getTabCount()
				+ " host " + a.getTabHost() + " hostwidget " + a.getTabHost().getTabWidget() + " == " + (a.getTabHost().getTabWidget() == a.getTabWidget()));
		java.lang.reflect.Field f = com.dortavo.yxx.android.xy.xt.TabHostActivity.class.getDeclaredField("mTabHost");
		f.setAccessible(true);
		TabHost h = (TabHost) f.get(a);
		System.out.println("DIAG field host " + h + " widget " + h.getTabWidget() + " count " + h.getTabWidget().getChildCount());
		java.lang.reflect.Field fi = com.dortavo.yxx.android.xy.xt.XiaotiMActivity.class.getDeclaredField("mItems");
		fi.setAccessible(true);
		System.out.println("DIAG items " + fi.get(a));
		System.out.println("DIAG done");
	}
}
