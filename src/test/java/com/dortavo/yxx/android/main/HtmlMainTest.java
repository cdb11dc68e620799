/*
 * Covers an h5-sso home tile, which starts HtmlMainActivity on the tile's URL with a ticket query
 * added. The JavaScript interface registered as AndroidWebView is then driven by reflection
 * through call. It reads the token and user id, sets the title, opens a sub page and the answer
 * report, and handles Back and closing. The second test checks which URLs the screen's
 * WebViewClient and bridge keep inside the app and which become ACTION_VIEW intents for the
 * browser.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.ts.TsXxbDaTiBaoGaoActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import eb.client.ClientLoginUser;
import stubserver.Data;
import stubserver.StubServer;

/** An h5-sso tile opens HtmlMainActivity on the module's SSO URL; its JavaScript bridge opens native screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class HtmlMainTest extends ServerTestBase {

	/**
	 * Searches only the methods declared on the bridge's own class and invokes the first one whose
	 * name and parameter count match. Overloads with the same count are not told apart, and
	 * inherited methods are not searched. setAccessible lets non-public bridge methods be called
	 * too. If no method matches, it throws NoSuchMethodException.
	 */
	public static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void ssoTileOpensPageWhoseBridgeOpensNativeScreens() throws Exception {
		String page = StubServer.current().getAppUrl() + "/html/kc/index.html";
		// The added row carries the student role, so xs01's grid grows from four tiles to five,
		// and the new tile comes last in the asserted order.
		StubServer.current().data().insert("indexItems", Data.row("id", "9", "grp", "YXX_FUNC", "ty", 2, "title", "课程",
				"act", "h5-sso", "url", page, "pxh", 9, "zt", 1, "roles", new org.json.JSONArray().put("student")));
		MainActivity m = MainTest.openMain("xs01");
		GridView g = MainTest.grid(m, 5);
		assertEquals("学业|错题本|提升|作业|课程|", MainTest.titles(g));
		// Index 4 is the added 课程 tile, the fifth entry of the titles.
		tapRow(g, 4);
		assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals(HtmlMainActivity.class.getName(), it.getComponent().getClassName());
		// The URL is passed as the assertion message, so a failure shows what was actually built.
		assertTrue(it.getStringExtra("url"), it.getStringExtra("url").startsWith(page + "?ticket="));

		HtmlMainActivity h = Robolectric.buildActivity(HtmlMainActivity.class, it).setup().get();
		WebView web = (WebView) h.findViewById(R.id.webview_html);
		// a WebView never gets its frame here (WebView.setFrame goes to Robolectric's stand-in provider), so the
		// page's container is checked as shown and the page measured to the height under the title
		shown((android.view.View) web.getParent());
		assertTrue(web.getMeasuredHeight() > 600);
		assertEquals(it.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
		assertEquals(ClientLoginUser.getClientUser().getUser().getToken(), call(bridge, "getToken"));
		// s1 is the user id that xs01 signs in with in the stub data.
		assertEquals("s1", call(bridge, "getUserId"));
		call(bridge, "setTitle", "课程表");
		// The title change is checked only after the looper has run for 50 ms.
		settle(50);
		assertEquals("课程表", text(h.findViewById(R.id.tv_top_title)));

		call(bridge, "startNewHtmlWithToken", page, "详情");
		// getNextStartedActivity takes the intent off the queue, so each later call sees the next
		// activity started.
		Intent sub = shadowOf(h).getNextStartedActivity();
		assertEquals(HtmlMainActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("详情", sub.getStringExtra("title"));
		call(bridge, "ziZhiYiXiGoDaTiBaoGao", "sj1", "02", "c1");
		Intent report = shadowOf(h).getNextStartedActivity();
		assertEquals(TsXxbDaTiBaoGaoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("sj1", report.getStringExtra("sjId"));
		// back with web history on an ordinary page goes back in the page and keeps the screen
		shadowOf(web).setCanGoBack(true);
		assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(h.isFinishing());
		// Closing through the bridge finishes the activity even though the page could still go
		// back.
		call(bridge, "closeWebView");
		assertTrue(h.isFinishing());
	}

	/** The page's links and the pages its bridge opens stay in the screen on its own site; another site goes to the browser. */
	@Test
	public void otherSitesOpenInTheBrowser() throws Exception {
		loginAs("xs01");
		String page = StubServer.current().getAppUrl() + "/html/kc/index.html";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HtmlMainActivity.class).putExtra("url", page)
				.putExtra("token", ClientLoginUser.getClientUser().getUser().getToken()).putExtra("title", "课程");
		HtmlMainActivity h = Robolectric.buildActivity(HtmlMainActivity.class, it).setup().get();
		WebView web = (WebView) h.findViewById(R.id.webview_html);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page on the stub server's own app URL returns false, so the WebView loads it in place
		// and nothing is started.
		assertFalse(client.shouldOverrideUrlLoading(web, StubServer.current().getAppUrl() + "/html/kc/2.html"));
		assertNull(shadowOf(h).getNextStartedActivity());
		String other = "https://www.example.org/kc/index.html";
		// Returning true means the screen took the URL over itself; the browser intent it started
		// is read in the loop below.
		assertTrue(client.shouldOverrideUrlLoading(web, other));
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
		call(bridge, "goNewWebView", other);
		call(bridge, "startNewHtml", other, "详情");
		call(bridge, "startNewHtmlWithToken", other, "详情");
		// Four ACTION_VIEW intents are expected, one from shouldOverrideUrlLoading and one from
		// each of the three bridge calls, read back in the order they were started.
		for (int i = 0; i < 4; i++) {
			Intent view = shadowOf(h).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(other, view.getDataString());
		}
		// On the screen's own site, startNewHtml opens another HtmlMainActivity instead of the
		// browser.
		call(bridge, "startNewHtml", page, "详情");
		assertEquals(HtmlMainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}
}
