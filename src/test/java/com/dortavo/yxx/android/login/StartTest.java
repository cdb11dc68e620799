package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash leads to the guide on the first start, whose last page goes on to the login form; later starts go to the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class StartTest extends ServerTestBase {

	@Test
	public void splashShowsGuideOnceThenLogin() throws Exception {
		AppEntry first = Robolectric.buildActivity(AppEntry.class).setup().get();
		settle(2500);
		Activity guide = next(first);
		assertTrue(guide instanceof InitAppActivity);
		ViewPager pages = shown((ViewPager) guide.findViewById(R.id.viewpager));
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false); // the user swipes to the last page
		settle(500);
		assertEquals("进入" + guide.getString(R.string.app_name), text(pages.findViewById(R.id.btn_init_yxx)));
		assertTrue(shown(pages.findViewById(R.id.iv_init_yxx)).getHeight() > 400); // the picture fills its page
		tap(pages.findViewById(R.id.btn_init_yxx));
		assertEquals(MyLoginActivity.class, next(guide).getClass());

		AppEntry second = Robolectric.buildActivity(AppEntry.class).setup().get();
		settle(2500);
		Activity login = next(second);
		assertEquals(MyLoginActivity.class, login.getClass());
	}

}
