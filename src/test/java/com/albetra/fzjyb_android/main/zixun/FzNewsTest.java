/*
 * Exercises an article opened from the news tab. openArticle starts MainActivity with nobody
 * signed in and calls the news fragment's toActivity as the page's link would, then returns the
 * ZixunActivity it starts. From there the tests open the comment screen, post comments, share
 * through the popup grid and route links through the article WebView's client. Two tests swap the
 * stub server's CommentService for a dynamic proxy that answers one method itself and forwards the
 * rest to the real service. The real one is restored in finally, so later tests get normal
 * replies.
 */
package com.albetra.fzjyb_android.main.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.share.WeiboShareActivity;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.jeecms.service.CommentService;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.client.ClientLoginUser;
import stubserver.StubServer;

/** News, comment count and comments; sharing an article (QQ, Qzone, WeChat, Weibo are hosts). */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzNewsTest extends ServerTestBase {

	/**
	 * Absolute address of the first news article under the HTML base from MyUtils.getHTMLNURL. The
	 * same string is passed to toActivity and compared with the loaded url.
	 */
	private static final String ARTICLE = MyUtils.getHTMLNURL() + "news/1.html";

	/** Opens the article the news page links to, through the tab's JavaScript bridge (the call the link makes). */
	private static ZixunActivity openArticle() throws Exception {
		// Signed out first, so the comment test can check that sending asks for a login.
		ClientLoginUser.setClientUser(null);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		shown(main.findViewById(R.id.webview_zixun));
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		// docid 1 is the content id that the comment tests look up later; the title reappears as
		// the screen title.
		news.toActivity("myapp", ARTICLE, "{\"docid\":\"1\",\"nt\":\"期中表彰\",\"imgurl\":\"\","
				+ "\"navTitle\":\"资讯\",\"title\":\"示例中学举行期中表彰大会\",\"isShare\":\"T\",\"isComment\":\"T\"}");
		ZixunActivity article = next(main);
		WebView page = shown((WebView) article.findViewById(R.id.webview_zixun_show_detail));
		assertEquals(ARTICLE, shadowOf(page).getLastLoadedUrl());
		assertEquals("示例中学举行期中表彰大会", text(article.findViewById(R.id.tv_top_title)));
		// getLocationInWindow fills in x then y, so at[1] is the vertical offset of the title row.
		int[] at = new int[2];
		shown(article.findViewById(R.id.rl_title)).getLocationInWindow(at);
		assertEquals("the article's title row is the top of the window, no window title above it", 0, at[1]);
		return article;
	}

	@Test
	public void articleCountAndComments() throws Exception {
		ZixunActivity article = openArticle();
		View count = article.findViewById(R.id.btn_dpl2);
		// The count arrives asynchronously from the server; one stored comment makes it 1.
		assertTrue(waitFor(() -> "1".equals(text(count))));

		tap(count);
		ZixunPingLunActivity comments = next(article);
		ListView list = (ListView) comments.findViewById(R.id.lv_zixun_pinglun);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View send = comments.findViewById(R.id.btn_send_pinlun);
		assertEquals(View.GONE, send.getVisibility()); // nothing typed yet
		shown((EditText) comments.findViewById(R.id.et_pinglun_xpl)).setText("写得好");
		tap(send);
		// Still signed out, so sending opens the login screen instead of posting.
		assertEquals(FzLogin.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		loginAs("xs01");
		// After signing in, the same tap posts the comment.
		tap(send);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Both rows are joined because the test does not fix where the new comment lands in the
		// list.
		String rows = texts(row(list, 0)) + texts(row(list, 1));
		assertTrue(rows, rows.contains("写得好"));
		// The stored comment is found by its text and must belong to article 1.
		JSONObject c = StubServer.current().data().one("comments", "ext_text", "写得好");
		assertEquals("1", c.getString("content_id"));
	}

	/**
	 * The comment list as the CMS may answer it: a comment stored without its time is listed, and a reply that is no
	 * JSON (the server's error page) lists nothing.
	 */
	@Test
	public void commentListOfOtherReplies() throws Exception {
		// Kept for forwarding every other call and for restoring in finally.
		final Object real = StubServer.current().service(CommentService.class.getName());
		// An array, so the proxy's lambda sees the later change of the reply.
		final String[] reply = { "{\"success\":true,\"result\":[{\"comment_id\":\"1\",\"content_id\":\"1\","
				+ "\"comment_user\":\"示例学生\",\"create_time\":\"\",\"ext_text\":\"为同学们点赞！\"}]}" };
		StubServer.current().register(CommentService.class, Proxy.newProxyInstance(CommentService.class.getClassLoader(),
				new Class<?>[] { CommentService.class }, (p, m, args) -> {
					// Only getComment is answered by the proxy; every other method goes to the
					// real service.
					if ("getComment".equals(m.getName())) {
						return reply[0];
					}
					try {
						return m.invoke(real, args);
					} catch (InvocationTargetException e) {
						// Unwraps the reflective wrapper, so callers see the real service's own
						// exception.
						throw e.getCause();
					}
				}));
		try {
			ZixunActivity article = openArticle();
			View count = article.findViewById(R.id.btn_dpl2);
			assertTrue(waitFor(() -> "1".equals(text(count))));
			tap(count);
			ListView list = (ListView) next(article).findViewById(R.id.lv_zixun_pinglun);
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
			// No time text appears between the user and the comment.
			assertEquals("示例学生|为同学们点赞！|", texts(row(list, 0)));

			// Changes the answer for the next opening of the comment screen.
			reply[0] = "<html><body>502 Bad Gateway</body></html>";
			tap(count);
			// Tapping the count again opens a new comment screen, which loads with the error-page
			// reply.
			ListView none = (ListView) next(article).findViewById(R.id.lv_zixun_pinglun);
			assertTrue(waitFor(() -> none.getAdapter() != null));
			// An unparseable reply still sets an adapter, but an empty one.
			assertEquals(0, none.getAdapter().getCount());
		} finally {
			StubServer.current().register(CommentService.class, real);
		}
	}

	/** A post the server turns down (success false) leaves the typed comment in the box and shows no success. */
	@Test
	public void refusedCommentStaysInTheBox() throws Exception {
		final Object real = StubServer.current().service(CommentService.class.getName());
		StubServer.current().register(CommentService.class, Proxy.newProxyInstance(CommentService.class.getClassLoader(),
				new Class<?>[] { CommentService.class }, (p, m, args) -> {
					if ("addComment".equals(m.getName())) {
						// Every post is answered as refused, with an empty result.
						return "{\"success\":false,\"result\":\"\"}";
					}
					try {
						return m.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		try {
			ZixunActivity article = openArticle();
			tap(article.findViewById(R.id.btn_dpl2));
			ZixunPingLunActivity comments = next(article);
			ListView list = (ListView) comments.findViewById(R.id.lv_zixun_pinglun);
			assertTrue(waitFor(() -> list.getAdapter() != null));
			EditText box = shown((EditText) comments.findViewById(R.id.et_pinglun_xpl));
			box.setText("写得好");
			loginAs("xs01");
			// Cleared so that no toast from earlier steps can satisfy the null check.
			ShadowToast.reset();
			// Sending reloads the list and replaces the adapter, so a new adapter object shows the
			// reply was handled.
			Object before = list.getAdapter();
			tap(comments.findViewById(R.id.btn_send_pinlun));
			assertTrue(waitFor(() -> list.getAdapter() != before));
			assertNull(ShadowToast.getTextOfLatestToast());
			assertEquals("写得好", text(box));
		} finally {
			StubServer.current().register(CommentService.class, real);
		}
	}

	/** Taps the article's share button and the target at position in the popup it opens. */
	private static void share(ZixunActivity article, int position) {
		tap(article.findViewById(R.id.btn_top_share));
		// The share targets live in a popup window, found as the application's latest popup.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView);
		// Only the first target's label is checked.
		if (position == 0) {
			assertEquals("QQ好友|", texts(row(grid, 0)));
		}
		// Reset before each tap, so the toast read afterwards belongs to this share.
		ShadowToast.reset();
		tapRow(grid, position);
	}

	@Test
	public void shareReportsEachOutcome() throws Exception {
		ZixunActivity article = openArticle();
		for (int i = 0; i < 3; i++) { // QQ, Qzone, WeChat: not installed here
			share(article, i);
			// String.valueOf turns a missing toast into the text "null", so the wait keeps polling
			// instead of throwing.
			assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));
		}
		// Position 3 is skipped; position 4 opens the Weibo share screen.
		share(article, 4);
		WeiboShareActivity weibo = next(article);
		// That screen finishes by itself and reports an error toast.
		assertTrue(waitFor(() -> weibo.isFinishing()));
		assertEquals("错误", ShadowToast.getTextOfLatestToast());
	}

	/** A link of the article to another page of its site opens in the article; to another site, in the browser. */
	@Test
	public void linkToOtherSiteOpensInTheBrowser() throws Exception {
		ZixunActivity article = openArticle();
		WebView page = (WebView) article.findViewById(R.id.webview_zixun_show_detail);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Same-site link: the client loads it in this WebView and starts no other screen.
		client.shouldOverrideUrlLoading(page, MyUtils.getHTMLNURL() + "news/index.html");
		assertEquals(MyUtils.getHTMLNURL() + "news/index.html", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(article).getNextStartedActivity());

		String other = "https://www.example.org/news/1.html";
		// A foreign link is taken over (true) and the page keeps its previous url; a view intent
		// for the browser is started instead.
		assertTrue(client.shouldOverrideUrlLoading(page, other));
		assertEquals(MyUtils.getHTMLNURL() + "news/index.html", shadowOf(page).getLastLoadedUrl());
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(other, view.getDataString());
	}
}
