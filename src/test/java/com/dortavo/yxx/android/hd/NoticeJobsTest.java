package com.dortavo.yxx.android.hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hd.tz.PushActionActivity;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.android.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** 互动 notices: J16 folders, the list of one type, its detail screen, and a notification click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class NoticeJobsTest extends ImTestBase {

	@Test
	public void j16FolderListDetailMarkedReadAndNotificationClick() throws Exception {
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
