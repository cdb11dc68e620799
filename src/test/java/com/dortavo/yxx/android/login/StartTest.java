package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J1: the splash leads to the guide on the first start and to the login form on later starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class StartTest extends ServerTestBase {

	@Test
	public void splashShowsGuideOnceThenLogin() throws Exception {
		AppEntry first = Robolectric.buildActivity(AppEntry.class).setup().get();
		settle(2500);
		Activity guide = next(first);
		assertTrue(guide instanceof InitAppActivity);

		AppEntry second = Robolectric.buildActivity(AppEntry.class).setup().get();
		settle(2500);
		Activity login = next(second);
		assertEquals(MyLoginActivity.class, login.getClass());
	}

}
