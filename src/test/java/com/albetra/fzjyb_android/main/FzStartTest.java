/*
 * Walks the first launch of the app under Robolectric. FzjybAppEntry shows its ad image and
 * finishes. The guide FzjybInitAppActivity follows, and the button on its last page opens
 * MainActivity. That screen's tab indicators draw their own labels, so the labels are read by
 * reflection. A second launch, and one with the cached ad's window moved into the past, check that
 * the entry screen then starts MainActivity directly and only once. Every test begins with no
 * signed-in client user.
 */
package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The fz splash (ad window from the stand-in), the first-run guide, then MainActivity with 资讯 and 资源. */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzStartTest extends ServerTestBase {

	/** The label a shown tab indicator draws (ChangeColorIconWithText draws it itself). */
	private static String label(View tab) throws Exception {
		// The label is held in the private text field and read by reflection; shown first asserts
		// the tab is visible.
		java.lang.reflect.Field f = ChangeColorIconWithText.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(shown(tab));
	}

	@Before
	public void nobodySignedIn() {
		eb.client.ClientLoginUser.setClientUser(null); // a new install (an earlier class of the run may have signed in)
	}

	@Test
	public void splashGuideThenNewsAndResourcesTabs() throws Exception {
		FzjybAppEntry first = Robolectric.buildActivity(FzjybAppEntry.class).setup().get();
		shown(first.findViewById(R.id.iv_auto_gg));
		// The entry screen finishes itself when it moves on to the next screen.
		assertTrue(waitFor(() -> first.isFinishing()));
		Activity guide = next(first);
		// Waits past the fallback delay, so a second start, if any, would be queued before the
		// check.
		settle(2500); // the fallback timer fires too, and starts nothing more
		// Anything still queued on the entry screen after the guide would be a second start.
		assertNull(shadowOf(first).getNextStartedActivity());
		assertEquals(FzjybInitAppActivity.class, guide.getClass());
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// The jump above goes to the third guide page, where the enter button lives; the wait lets
		// the page change settle before the button is looked up.
		settle(100);
		View go = guide.findViewById(R.id.btn_init_yxx);
		// The button's text ends with the app's short name.
		assertTrue(text(go).endsWith("fzjyb"));
		tap(go);
		MainActivity main = next(guide);
		settle(500);
		assertEquals("资讯", label(main.findViewById(R.id.ccit_indicator_one)));
		assertEquals("资源", label(main.findViewById(R.id.ccit_indicator_four)));
		// Only the news and resources tabs are visible; the two other indicators and the
		// signed-out one are gone.
		assertEquals(View.GONE, main.findViewById(R.id.ccit_indicator_two).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ccit_indicator_three).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ccit_indicator_unlogin).getVisibility());
		shown(main.findViewById(R.id.webview_zixun));
		tap(main.findViewById(R.id.ccit_indicator_four));
		// Switching to the resources tab sets the centre title.
		assertEquals("fzjyb", text(main.findViewById(R.id.center_title)));
		shown(main.findViewById(R.id.webview_ziyuan));

		// second start: the cached ad is inside its window, shown, then MainActivity once
		FzjybAppEntry second = Robolectric.buildActivity(FzjybAppEntry.class).setup().get();
		assertTrue(waitFor(() -> second.isFinishing()));
		settle(500);
		// getNextStartedActivity removes what it returns, so the null after it proves MainActivity
		// was started once, with no guide this time.
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void adOutsideItsWindowIsSkippedAtOnce() throws Exception {
		FzjybAppEntry first = Robolectric.buildActivity(FzjybAppEntry.class).setup().get();
		assertTrue(waitFor(() -> first.isFinishing())); // the ad is now cached
		FzjybApplication app = (FzjybApplication) first.getApplication();
		// Moves the cached ad's display window into the past, so it no longer covers the next
		// start.
		app.putShareSj("2020-01-01 00:00:00", "2020-12-31 23:59:59");
		// The server's ad ends at the same time, so a refetch does not bring back a current ad.
		StubServer.current().data().root().getJSONObject("ad").put("endtime", "2020-12-31 23:59:59");
		FzjybAppEntry next = Robolectric.buildActivity(FzjybAppEntry.class).setup().get();
		ImageView ad = shown((ImageView) next.findViewById(R.id.iv_auto_gg));
		// The default splash drawable is shown in place of the ad picture.
		assertEquals(R.drawable.auto_login_bj, shadowOf(ad.getDrawable()).getCreatedFromResId());
		assertTrue(waitFor(() -> next.isFinishing()));
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}
}
