package com.dortavo.yxx.android.jiaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.jiaoyan.create.CreateJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.create.InviteFriendActivity;
import com.dortavo.yxx.android.jiaoyan.jiaoyanlist.JiaoyanListActvitiy;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.zuoye.ZuoyeTest;


import org.json.JSONObject;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** Teaching research: browse (main, 邀请我的, 同行, participants), accept an invitation, the host starts, create an event with an invitee, the badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class JiaoyanTest extends ServerTestBase {

	static MainJiaoyanActivity main() throws Exception {
		return Robolectric.buildActivity(MainJiaoyanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainJiaoyanActivity.class)).setup().get();
	}

	/** Taps the shown text t (a tab, an entry) under root. */
	static void tapText(View root, String t) {
		TextView v = ImTestBase.find(root, t);
		assertNotNull(t, v);
		tap(v);
	}

	/** Taps the shown tab t of a tab strip, and lets the pager scroll to its page (a frame drawn once the scroll's time has passed). */
	static void tapTab(Activity a, int strip, String t) {
		tapText(a.findViewById(strip), t);
		settle(1000);
		View d = a.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		settle(100);
	}

	/** Taps the shown row of the list (id) that holds s, once it shows. */
	static void tapRowWith(Activity a, int id, String s) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		tapRow(lv, ZuoyeTest.rowWith(lv, s));
	}

	static <T extends Activity> T opened(Activity from) throws Exception {
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from);
	}

	/** The event 二次函数复习课 opened from the list of the teaching-research screen. */
	static JiaoyanXiangqingActivity open(MainJiaoyanActivity m) throws Exception {
		while (shadowOf(m).getNextStartedActivity() != null) {
			// drop screens started before (the main screen after signing in)
		}
		tapRowWith(m, R.id.lv_jiaoyan, "二次函数复习课");
		return opened(m);
	}

	@Test
	public void inviteeOpensEventAndAccepts() throws Exception {
		loginAs("njz01");
		MainJiaoyanActivity m = main();
		JiaoyanXiangqingActivity xq = open(m);
		assertEquals("王老师(高一数学)", text(xq.findViewById(R.id.tv_jiaoyan_createandkemuandbanji)));
		TextView zt = (TextView) xq.findViewById(R.id.btn_jiaoyan_zt);
		assertEquals("报名中", text(zt));
		tap(zt);
		assertTrue(ZuoyeTest.shows(zt, "进入直播"));
		JSONObject inv = StubServer.current().data().one("jyhd", "id", "1").getJSONArray("invited").getJSONObject(0);
		assertEquals(1, inv.getInt("qrzt"));
		tapTab(xq, R.id.psts_jiaoyan_tabs, "邀请人列表");
		tapRowWith(xq, R.id.lv_tisheng, "赵老师|已确认");

		for (int peer : new int[] { R.id.ll_jiaoyan_inviteme, R.id.ll_jiaoyan_otherjiaoyan }) { // 邀请我的, 同行
			entry(m, peer);
			JiaoyanListActvitiy l = next(m);
			ZuoyeTest.rowWith((ListView) l.findViewById(R.id.lv_tisheng), "二次函数复习课");
		}
	}

	@Test
	public void teacherCreatesEventWithInvitee() throws Exception {
		loginAs("js01");
		StubServer.current().data().one("jyhd", "id", "1").put("zt", 1); // 即将开始: the host starts it
		MainJiaoyanActivity m = main();
		tap(open(m).findViewById(R.id.btn_jiaoyan_zt));
		assertTrue(waitFor(() -> "进入推流界面,android端暂时还未实现".equals(ShadowToast.getTextOfLatestToast())));
		StubServer.current().data().one("jyhd", "id", "1").put("zt", 0);
		// the teacher also teaches 语文 in 高二
		StubServer.current().data().one("users", "userid", "t1").getJSONObject("obj").getJSONArray("teachBjList")
				.put(Data.row("xdh", 3, "njh", 11, "bjh", 1, "kmh", "01", "mc", "高二(1)班"));
		tap(m.findViewById(R.id.btn_top_ok));
		CreateJiaoyanActivity c = next(m);
		assertTrue(ZuoyeTest.shows(c.findViewById(R.id.tv_jiaoyan_kemu), "数学"));
		ZuoyeTest.type(c.findViewById(R.id.et_jiaoyan_topic), "函数单调性同课异构");
		for (int[] pick : new int[][] { { R.id.tv_jiaoyan_kemu, 0 }, { R.id.tv_jiaoyan_banji, 1 } }) {
			String want = pick[1] == 0 ? "语文" : "高二";
			tap(c.findViewById(pick[0]));
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
			ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			tapRow(choices, ZuoyeTest.rowWith(choices, want));
			assertEquals(want, text(c.findViewById(pick[0])));
		}
		while (shadowOf(c).getNextStartedActivityForResult() != null) {
			// drop the screens started for a result before (this one from the main screen)
		}
		tap(c.findViewById(R.id.tv_jiaoyan_invite));
		assertTrue(waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null));
		Intent toInvite = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(InviteFriendActivity.class.getName(), toInvite.getComponent().getClassName());
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, toInvite).setup().get();
		ListView friends = (ListView) invite.findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist);
		tapRow(friends, ZuoyeTest.rowWith(friends, "赵老师"));
		tap(invite.findViewById(R.id.btn_top_invalite));
		assertTrue(invite.isFinishing());
		shadowOf(c).receiveResult(toInvite, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		assertEquals("赵老师", text(c.findViewById(R.id.tv_jiaoyan_invite)));
		tap(c.findViewById(R.id.btn_top_ok));
		assertTrue(ShadowToast.getTextOfLatestToast() + "", waitFor(() -> c.isFinishing()));
		JSONObject a = StubServer.current().data().one("jyhd", "topic", "函数单调性同课异构");
		assertEquals("t2", a.getJSONArray("invited").getJSONObject(0).getString("userid"));
		assertEquals("01", a.getString("kmh"));
		assertEquals("11", a.getString("njh"));

		shadowOf(m).receiveResult(new Intent(m, CreateJiaoyanActivity.class), 1, new Intent());
		entry(m, R.id.ll_jiaoyan_myjiaoyan);
		JiaoyanListActvitiy mine = next(m);
		ZuoyeTest.rowWith((ListView) mine.findViewById(R.id.lv_tisheng), "函数单调性同课异构|王老师 / 语文 / 高二");
	}

	/** Taps an entry of the teaching-research screen (我的, 邀请我的, 同行), which shows its word. */
	static void entry(Activity m, int id) {
		assertTrue(texts(shown(m.findViewById(id))).matches(".*(我的|同行)\\|"));
		tap(m.findViewById(id));
	}

	/** The first ListView under v. */
	static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** IM messages of type 17 count up the invitation badge; other types do not; opening 邀请我的 clears it. */
	@Test
	public void invitationBadge() throws Exception {
		loginAs("njz01");
		MainJiaoyanActivity m = main();
		IMMsg msg = new IMMsg();
		msg.setBody("{\"ty\":17,\"title\":\"教研活动邀请\"}");
		assertTrue(m.onMessageReceive(msg));
		assertTrue(m.onMessageReceive(msg));
		msg.setBody("{\"ty\":4,\"title\":\"作业\"}");
		assertEquals(false, m.onMessageReceive(msg));
		assertEquals(2, m.getSharedPreferences("JiaoYanNewMsg", Context.MODE_PRIVATE).getInt("JiaoyanNewMsgNum", 0));
		assertTrue(texts(shown(m.findViewById(R.id.ll_jiaoyan_inviteme))).contains("2|邀请我的"));
		tap(m.findViewById(R.id.ll_jiaoyan_inviteme));
		assertEquals(0, m.getSharedPreferences("JiaoYanNewMsg", Context.MODE_PRIVATE).getInt("JiaoyanNewMsgNum", 0));
	}

	/** A subject and a class picked from their menus on the create screen show there. */
	@Test
	public void createPicksSubjectAndClass() throws Exception {
		// the teacher also teaches 语文 in 高二, which sat an exam of its own
		StubServer.current().data().insert("exams", Data.row("testh", 2, "mc", "高二期中考试", "testjc", "期中", "ksrq", "2026-11-11",
				"xxh", "1001", "xdh", 3, "njh", 11, "kms", new org.json.JSONArray().put("01")));
		StubServer.current().data().one("users", "userid", "t1").getJSONObject("obj").getJSONArray("teachBjList")
				.put(Data.row("xdh", 3, "njh", 11, "bjh", 1, "kmh", "01", "mc", "高二(1)班"));
		loginAs("js01");
		com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity c = Robolectric.buildActivity(
				com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity.class).setup().get();
		finishBackground();
		int[] ids = { R.id.tv_jiaoyan_kemu, R.id.tv_jiaoyan_banji };
		String[] wants = { "高一期中考试", "高一(1)班" }; // the 高二 ones come first
		for (int i = 0; i < ids.length; i++) {
			tap(c.findViewById(ids[i]));
			finishBackground();
			ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			tapRow(choices, ZuoyeTest.rowWith(choices, wants[i]));
			assertEquals(wants[i], text(c.findViewById(ids[i])));
		}
	}

	/** The create screen of a user without subjects or classes opens with both empty, and their menus open empty, also when the lists come back null. */
	@Test
	public void createWithoutSubjectsOrClasses() throws Exception {
		loginAs("jyj01");
		com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity c = Robolectric.buildActivity(
				com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity.class).setup().get();
		finishBackground();
		assertEquals("", text(c.findViewById(R.id.tv_jiaoyan_kemu)));
		assertEquals("", text(c.findViewById(R.id.tv_jiaoyan_banji)));
		Object real = StubServer.current().service(RkjscxService.class.getName());
		StubServer.current().register(RkjscxService.class, java.lang.reflect.Proxy.newProxyInstance(RkjscxService.class.getClassLoader(),
				new Class<?>[] { RkjscxService.class }, (p, m, args) -> null));
		try {
			com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity n = Robolectric.buildActivity(
					com.dortavo.yxx.android.jy.create.CreateJiaoyanActivity.class).setup().get();
			finishBackground();
			assertEquals("", text(n.findViewById(R.id.tv_jiaoyan_kemu)));
			for (int id : new int[] { R.id.tv_jiaoyan_kemu, R.id.tv_jiaoyan_banji }) {
				ShadowDialog.reset();
				tap(n.findViewById(id));
				finishBackground();
				assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
				assertEquals(0, list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount());
				ShadowDialog.getLatestDialog().dismiss();
			}
		} finally {
			StubServer.current().register(RkjscxService.class, real);
		}
	}
}
