package com.dortavo.yxx.android.hd;

import static org.junit.Assert.*;
import static com.dortavo.yxx.android.main.HtmlMainTest.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hd.tz.PushActionActivity;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiDtkActivity;

import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import eb.client.ClientLoginUser;
import stubserver.StubServer;

/** 互动 notices: folders, the list of one type, its detail screen, and a notification click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class NoticeJobsTest extends ImTestBase {

	@Test
	public void folderListDetailMarkedReadAndNotificationClick() throws Exception {
		signIn("xs01");
		MainActivity m = openHudong(1);
		final View sessions = page(m, HuDongHuihuaFragment_new.class).getView();
		assertTrue(waitFor(() -> texts(sessions).contains("公告|共1条消息|")));
		tapRow(sessions, "公告");
		final HuDongTongZhiChildActivity list = follow(m);
		// the list shows the server's rows a second after they are stored
		assertTrue(settleUntil(() -> texts(list.getWindow().getDecorView()).contains("期中考试成绩已发布")));

		ListView items = (ListView) list.findViewById(com.dortavo.yxx.android.R.id.lv_main_tz).findViewById(android.R.id.list);
		assertTrue(waitFor(NoticeJobsTest::executorsIdle)); // the list's server fetches are stored,
		settle(1100); // and the list reloads from its table a second after each
		assertTrue(texts(list.getWindow().getDecorView()).contains("未读"));
		tapRow(items, "期中考试成绩已发布");
		final XiaoxiToZhiXun detail = follow(list);
		assertEquals("1", detail.infoId);
		// the detail shows the article; the click marked the notice read on the server and in the local table
		assertTrue(waitFor(() -> executorsIdle() && shadowOf(detail.tzWebView).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(detail.tzWebView).getLastLoadDataWithBaseURL().data.contains("各科成绩与分析"));
		org.json.JSONArray pushes = StubServer.current().data().root().getJSONObject("im").getJSONArray("pushes");
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			assertEquals(p.getString("id"), p.getString("id").equals("1-s1") || p.getString("id").equals("1-s2"), p.has("readTime"));
		}
		assertFalse(texts(list.getWindow().getDecorView()).contains("未读"));
		android.database.Cursor c = new TongZhiDBHelper(list).rawQuery("select status from msg where id=?", new String[] { "1-s1" });
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0)); // read
		c.close();

		JSONObject p = new JSONObject("{\"id\":\"9-s1\",\"taskid\":\"9\",\"to\":\"s1\",\"from\":\"t1\",\"ty\":1,"
				+ "\"title\":\"家长会通知\",\"nr\":\"周五开家长会\",\"target\":\"activity\",\"ver\":1,\"params\":{\"infoId\":\"1\"},"
				+ "\"pushTime\":" + System.currentTimeMillis() + "}");
		synchronized (StubServer.current().data()) {
			StubServer.current().data().root().getJSONObject("im").getJSONArray("pushes").put(p);
		}
		assertTrue(waitFor(() -> notifications() == 1));
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("家长会通知", shadowOf(n).getContentTitle().toString());
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		click.setClass(RuntimeEnvironment.getApplication(), PushActionActivity.class);
		open(click);
		final Intent[] opened = new Intent[1];
		assertTrue(waitFor(() -> {
			Intent it;
			while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (it.getComponent() != null && it.getComponent().getClassName().equals(XiaoxiToZhiXun.class.getName())) {
					opened[0] = it;
				}
			}
			return opened[0] != null && executorsIdle();
		}));
		assertEquals("9-s1", opened[0].getBundleExtra("launchBundle").getString("pmId"));
		// the 公告 folder on the 会话 page counts the unread notice that arrived
		assertTrue(texts(sessions), waitFor(() -> texts(row(sessions, "公告")).startsWith("1|公告|")));
	}

	/** A notice of each type opens its screen from its row in the list of that type (sample notices). */
	@Test
	public void eachTypeOpensItsDetailScreen() throws Exception {
		// user, type, the notice, the title row's view and its word, the content's view, what the screen shows (and its page)
		Object[][] notices = {
				{ "jz01", 11, "高一期中考试成绩分析", R.id.xsjz_center, "高一期中考试成绩分析", R.id.list, "数学|得分 |11|满分 |20|" },
				{ "jz01", 14, "数学答案解析已发布", R.id.tv_top_title, "题目1", R.id.fx_tm_webview, "上一题|下一题|", "斜率" },
				{ "jz01", 15, "数学答题卡已发布", R.id.tv_top_title, "题目1", R.id.img_photo, "上一题|下一题|" },
				{ "jz01", 21, "二次函数的最值（微课）", R.id.ib_top_back, "返回", R.id.video_view, "微课|无法播放视频：此设备没有视频解码器|" },
				{ "jz01", 21, "二次函数随堂测评", R.id.tv_fs, "5.0分", R.id.webview_dt, "A|B|C|D|刷新|1/2|", "开口方向" },
				{ "jz01", 3, "明天上午停课", R.id.tv_top_title, "紧急通知", R.id.tv_tongzhi_jinji_nr, "内容：因校园检修" },
				{ "js01", 16, "数学讲评报告已生成", R.id.xsjz_center, "讲评报告", R.id.sp_jpbg_km, "科目|数学|班级|高一(1)班|下载讲评报告|" } };
		String user = null;
		for (Object[] n : notices) {
			if (!n[0].equals(user)) {
				signIn(user = (String) n[0]);
			}
			GroupBean g = new GroupBean();
			g.setTy((Integer) n[1]);
			final HuDongTongZhiChildActivity list = open(new Intent(RuntimeEnvironment.getApplication(),
					HuDongTongZhiChildActivity.class).putExtra("groupbean", g));
			assertTrue(settleUntil(() -> texts(list.getWindow().getDecorView()).contains((String) n[2])));
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
				// the screens started before (the main screen after signing in)
			}
			tapRow((ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list), (String) n[2]);
			final android.app.Activity d = follow(list);
			final View content = d.findViewById((Integer) n[5]);
			// what the screen shows, and the page its web view holds (a web view draws nothing here)
			assertTrue(n[2] + ": " + texts(d.getWindow().getDecorView()), settleUntil(() -> texts(d.getWindow().getDecorView())
					.contains(n[4] + "|") && texts(d.getWindow().getDecorView()).contains((String) n[6]) && (n.length < 8
							|| shadowOf((android.webkit.WebView) content).getLastLoadDataWithBaseURL() != null
									&& shadowOf((android.webkit.WebView) content).getLastLoadDataWithBaseURL().data.contains((String) n[7]))));
			assertEquals(n[4], text(d.findViewById((Integer) n[3])));
			shown(content instanceof android.webkit.WebView ? (View) content.getParent() : content); // a web view lies there
			if (n[1].equals(11)) { // 数学's 解析 opens its questions, the first with its analysis
				tap(row(content, "数学").findViewById(R.id.btn_xyfx_list_jx));
				assertTrue(waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
				final XiaotiDtkActivity q = follow(d);
				final android.webkit.WebView page = (android.webkit.WebView) q.findViewById(R.id.fx_tm_webview);
				assertTrue(settleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
				assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data, shadowOf(page).getLastLoadDataWithBaseURL().data
						.contains("斜率"));
				assertEquals("题目1(1/3)", text(q.findViewById(R.id.tv_top_title)));
				shown((View) page.getParent());
			}
		}
	}

	/** An answer-analysis notice that names no exam (no testh) opens nothing when tapped. */
	@Test
	public void analysisNoticeWithoutExamOpensNothing() throws Exception {
		JSONObject p = new JSONObject("{\"id\":\"da9-p1\",\"taskid\":\"da9\",\"to\":\"p1\",\"from\":\"t1\",\"ty\":14,"
				+ "\"title\":\"物理答案解析已发布\",\"nr\":\"物理答案解析已发布。\",\"target\":\"activity\",\"ver\":1,"
				+ "\"params\":{\"kmh\":\"02\"},\"pushTime\":" + System.currentTimeMillis() + "}");
		synchronized (StubServer.current().data()) {
			StubServer.current().data().root().getJSONObject("im").getJSONArray("pushes").put(p);
		}
		signIn("jz01");
		GroupBean g = new GroupBean();
		g.setTy(14);
		final HuDongTongZhiChildActivity list = open(new Intent(RuntimeEnvironment.getApplication(),
				HuDongTongZhiChildActivity.class).putExtra("groupbean", g));
		assertTrue(settleUntil(() -> texts(list.getWindow().getDecorView()).contains("物理答案解析已发布")));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens started before (the main screen after signing in)
		}
		tapRow((ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list), "物理答案解析已发布");
		settle(500);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/**
	 * The OA page a notice opens (with the login token): its links and the pages its bridge opens stay in the screen on
	 * the page's own site, another site goes to the browser.
	 */
	@Test
	public void oaPageKeepsOtherSitesOut() throws Exception {
		loginAs("jz01");
		String page = StubServer.current().getAppUrl() + "/html/oa/index.html";
		String other = "https://www.example.org/oa/index.html";
		for (Class<? extends Activity> c : Arrays.asList(com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity.class,
				com.dortavo.yxx.android.hudong.v2.HtmlOAActivity.class)) {
			Activity oa = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("url", page)
					.putExtra("token", ClientLoginUser.getClientUser().getUser().getToken()).putExtra("title", "OA审批")
					.putExtra("userId", "p1")).setup().get();
			WebView web = (WebView) oa.findViewById(R.id.tz_webview);
			WebViewClient client = shadowOf(web).getWebViewClient();
			assertFalse(client.shouldOverrideUrlLoading(web, StubServer.current().getAppUrl() + "/html/oa/2.html"));
			assertNull(shadowOf(oa).getNextStartedActivity());
			assertTrue(client.shouldOverrideUrlLoading(web, other));
			Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
			call(bridge, "goNewWebView", other);
			call(bridge, "startNewHtml", other, "详情");
			call(bridge, "startNewHtmlWithToken", other, "详情");
			for (int i = 0; i < 4; i++) {
				Intent view = shadowOf(oa).getNextStartedActivity();
				assertEquals(c.getName(), Intent.ACTION_VIEW, view.getAction());
				assertEquals(other, view.getDataString());
			}
			call(bridge, "startNewHtml", page, "详情");
			assertEquals(c.getName(), shadowOf(oa).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A picture the OA page asks for, from the camera or from the album, goes back to the page. */
	@Test
	public void oaPageGetsCameraAndAlbumPicture() throws Exception {
		loginAs("jz01");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "oa.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(picked)) {
			out.write(new byte[] { 4, 5, 6 });
		}
		for (Class<? extends Activity> c : Arrays.asList(com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity.class,
				com.dortavo.yxx.android.hudong.v2.HtmlOAActivity.class)) {
			Activity oa = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)
					.putExtra("url", StubServer.current().getAppUrl() + "/html/oa/index.html").putExtra("title", "OA审批")).setup().get();
			WebView web = (WebView) oa.findViewById(R.id.tz_webview);
			Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
			call(bridge, "getCamera");
			Intent cam = shadowOf(oa).getNextStartedActivityForResult().intent;
			try (OutputStream out = oa.getContentResolver().openOutputStream((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(new byte[] { 1, 2, 3 }); // the camera app saves its picture
			}
			shadowOf(oa).receiveResult(cam, Activity.RESULT_OK, null);
			assertEquals(c.getName(), "javascript:rtnCamera('AQID')", shadowOf(web).getLastLoadedUrl());
			call(bridge, "getAlbum");
			Intent pick = shadowOf(oa).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(oa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(c.getName(), "javascript:rtnCamera('BAUG')", shadowOf(web).getLastLoadedUrl());
		}
	}

	/** No ProgressExecutor task of the app is running (its result may still wait on the main looper). */
	static boolean executorsIdle() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getName().startsWith("ProgressExecutor-")) {
				for (StackTraceElement f : e.getValue()) {
					if (f.getClassName().startsWith("eb.android.ProgressExecutor$")) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
