package com.dortavo.yxx.android.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.ts.v2.TsMyActivityV2;
import com.dortavo.yxx.android.ts.v2.TsTabActivity_3;
import com.dortavo.yxx.android.ts.v2.TsXxbActivityV2;
import com.dortavo.yxx.android.ts.v2.TsXxbDetailActivityV2;
import com.dortavo.yxx.android.ts.v2.TsXxbDetailPayOffActivityV2;
import com.dortavo.payandshare.use.pay.paydy.PayDyOrderActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.client.ClientFactory;
import stubserver.Data;
import stubserver.StubServer;

/** Practice packages: home tile myapp-ts → TsTabActivity_3 and what opens from it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class TsJobsTest extends ServerTestBase {

	/**
	 * Each test starts with no enrolments, collections, ratings or practice records. Spinners report a selection after
	 * layout, with the selected view, as on a device (Robolectric's default reports it at once, without a view).
	 */
	@Before
	public void clearStudentRows() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		for (String t : new String[] { "xxbXs", "xxbSc", "xxbPj", "lxj", "lxjMx" }) {
			StubServer.current().data().delete(t);
		}
	}

	private static int count(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** Picks row i of the filter menu the last click opened. */
	private static void pick(int i) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow((ListView) w.getContentView().findViewById(R.id.js_pop_list), i);
	}

	/** Taps a question number and lets the pager's scroll run its frames (Robolectric draws none by itself). */
	private static void page(Activity a, int i) {
		tap(((RadioGroup) a.findViewById(R.id.rg_ts_cp_tmh)).getChildAt(i));
		View root = a.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int f = 0; f < 60; f++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(c);
		}
	}

	/** The shown rows of a package list, each as its texts. */
	private static String rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			sb.append('[').append(texts(row(lv, i))).append(']');
		}
		return sb.toString();
	}

	/** The home lists all packages; 学习包 browses, searches and filters by price; 我的 lists enrolments by status; the collection. */
	@Test
	public void homeBrowseMineCollection() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		d.insert("xxbXs", Data.row("xxbId", "X1", "ksh", "s1", "gmzt", 1, "sjzt", 1));
		d.insert("xxbSc", Data.row("xxbId", "X2", "scr", "s1"));
		final TsTabActivity_3 home = Robolectric.buildActivity(TsTabActivity_3.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity_3.class)).setup().get();
		assertTrue(waitFor(() -> count(home, R.id.lv_tisheng) == 3));

		assertTrue(rows(home, R.id.lv_tisheng).contains("[一次函数学习包|示例中学|王老师|1人在学|￥0.0|]"));

		tap(home.findViewById(R.id.ll_ts_tab_xxb));
		final TsXxbActivityV2 xxb = next(home);
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 2));
		tap(xxb.findViewById(R.id.btn_top_search));
		shown((EditText) xxb.findViewById(R.id.edt_top_search)).setText("二次");
		tap(xxb.findViewById(R.id.btn_top_search_2));
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 1));
		assertTrue(rows(xxb, R.id.lv_xxb).startsWith("[二次函数提升包|"));
		tap(xxb.findViewById(R.id.btn_top_clear));
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 2));
		tap(xxb.findViewById(R.id.ll_ts_xxb_jiage));
		pick(2); // 免费
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 1));
		assertTrue(rows(xxb, R.id.lv_xxb).startsWith("[一次函数学习包|"));

		tap(home.findViewById(R.id.ll_ts_tab_my));
		final TsMyActivityV2 my = next(home);
		assertTrue(waitFor(() -> count(my, R.id.lv_xxb) == 1));
		assertTrue(rows(my, R.id.lv_xxb).startsWith("[一次函数学习包|"));
		tap(my.findViewById(R.id.ll_ts_xxb_jiage));
		pick(2); // 未学习
		assertTrue(waitFor(() -> my.findViewById(R.id.ll_ts_my_is_null).getVisibility() == View.VISIBLE));
		shown(my.findViewById(R.id.ll_ts_my_is_null));

		tap(my.findViewById(R.id.iv_top_collection));
		final TsCollectionActivity sc = next(my);
		assertTrue(waitFor(() -> count(sc, R.id.lv_xxb) == 1));
		assertTrue(rows(sc, R.id.lv_xxb).startsWith("[二次函数提升包|"));
	}
	/** Drags the list's pull layout from the list's end (up) or top (down) by 300 px, as a user loads more or refreshes. */
	private static void pull(Activity a, int listId, boolean up) {
		ListView lv = (ListView) a.findViewById(listId);
		row(lv, up ? lv.getCount() - 1 : 0);
		View p = a.findViewById(R.id.refresh_view);
		long t = android.os.SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f, y = up ? p.getHeight() - 10 : 10;
		int dy = up ? -50 : 50;
		p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		}
		p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + dy * 6, 0));
		settle(1500);
	}

	/** Pulling up on the home's only page ends the loading, so a later pull down still refreshes the list. */
	@Test
	public void homeRefreshesAfterLoadMoreOnLastPage() throws Exception {
		loginAs("xs01");
		final TsTabActivity_3 home = Robolectric.buildActivity(TsTabActivity_3.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity_3.class)).setup().get();
		assertTrue(waitFor(() -> count(home, R.id.lv_tisheng) == 3));
		pull(home, R.id.lv_tisheng, true);
		Data d = StubServer.current().data();
		d.insert("xxb", Data.row("id", "M4", "name", "包4", "kmh", "02", "type", 2, "price", 0, "cjsj", "2026-08-14 08:00:00"));
		try {
			pull(home, R.id.lv_tisheng, false);
			assertTrue(waitFor(() -> count(home, R.id.lv_tisheng) == 4));
		} finally {
			d.delete("xxb", "id", "M4");
		}
	}

	/** Pulling up at the end of 我的 adds the second page of enrolments under the first. */
	@Test
	public void myPackagesLoadMore() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		for (int i = 1; i <= 11; i++) {
			if (i > 3) {
				d.insert("xxb", Data.row("id", "M" + i, "name", "包" + i, "kmh", "02", "type", 2, "price", 0, "cjsj",
						"2026-08-" + (10 + i) + " 08:00:00"));
			}
			d.insert("xxbXs", Data.row("xxbId", (i > 3 ? "M" : "X") + i, "ksh", "s1", "gmzt", 1, "sjzt", 0));
		}
		try {
			final TsMyActivityV2 my = Robolectric.buildActivity(TsMyActivityV2.class,
					new Intent(RuntimeEnvironment.getApplication(), TsMyActivityV2.class)).setup().get();
			assertTrue(waitFor(() -> count(my, R.id.lv_xxb) == 10));
			pull(my, R.id.lv_xxb, true);
			assertTrue(waitFor(() -> count(my, R.id.lv_xxb) == 11));
			assertTrue(rows(my, R.id.lv_xxb).startsWith("[函数复习包|"));
			settle(1000); // the footer tells the result, then folds away
			assertFalse(texts(my.findViewById(R.id.refresh_view)).contains("加载"));
		} finally {
			for (int i = 4; i <= 11; i++) {
				d.delete("xxb", "id", "M" + i);
			}
		}
	}
	/** Opens the home and taps the package row named name (TsUtils.gotoTsDetail); answers the home. */
	private static TsTabActivity_3 openFromHome(final String name) throws Exception {
		final TsTabActivity_3 home = Robolectric.buildActivity(TsTabActivity_3.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity_3.class)).setup().get();
		final ListView lv = (ListView) home.findViewById(R.id.lv_tisheng);
		assertTrue(waitFor(() -> count(home, R.id.lv_tisheng) > 0));
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			if (texts(row(lv, i)).startsWith(name + "|")) {
				tapRow(lv, i);
				break;
			}
		}
		assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		return home;
	}

	/** A free package enrols and opens its study screen (collect, uncollect, rate); a paid one opens the locked detail. */
	@Test
	public void openFreeAndPaidPackages() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		final TsXxbDetailPayOffActivityV2 study = next(openFromHome("一次函数学习包"));
		assertTrue(d.one("xxbXs", "xxbId", "X1", "ksh", "s1") != null);
		tap(study.findViewById(R.id.iv_collection));
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(d.one("xxbSc", "xxbId", "X1", "scr", "s1") != null);
		tap(study.findViewById(R.id.iv_collection));
		assertTrue(waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, d.one("xxbSc", "xxbId", "X1", "scr", "s1"));
		tap(study.findViewById(R.id.ll_tx_xxb_detail_pf));
		shown((RatingBar) study.findViewById(R.id.rb_tx_xxb_detail_pf)).setRating(4);
		tap(study.findViewById(R.id.ll_tx_xxb_detail_pf));
		assertTrue(waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(4.0, d.one("xxbPj", "xxbId", "X1", "pjr", "s1").getDouble("pj"), 0);

		TsXxbDetailActivityV2 locked = next(openFromHome("二次函数提升包"));
		assertEquals("30.0", text(locked.findViewById(R.id.tv_ts_xxb_detail_money)));
		for (int id : new int[] { R.id.btn_ts_ceping, R.id.tv_ts_xxb_detail_zhishishuli, R.id.iv_download }) {
			ShadowToast.reset();
			tap(locked.findViewById(id));
			assertEquals("请先购买", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, d.one("xxbXs", "xxbId", "X2", "ksh", "s1"));
	}

	/** The buy button opens the order screen with the price; the payment stays unpaid, so the package stays locked. */
	@Test
	public void buyStaysLocked() throws Exception {
		loginAs("xs01");
		TsXxbDetailActivityV2 locked = next(openFromHome("二次函数提升包"));
		tap(locked.findViewById(R.id.ll_tx_xxb_detail_by));
		Intent order = shadowOf(locked).peekNextStartedActivity();
		assertEquals(PayDyOrderActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(locked.isFinishing());
		Activity pay = next(locked);
		assertEquals("￥30.0元", text(pay.findViewById(R.id.tv_pay_money)));
		tap(pay.findViewById(R.id.btn_pay_order));
		settle(1500);
		assertEquals(null, StubServer.current().data().one("xxbXs", "xxbId", "X2", "ksh", "s1"));
		assertEquals(TsXxbDetailActivityV2.class.getName(),
				shadowOf(openFromHome("二次函数提升包")).getNextStartedActivity().getComponent().getClassName());
	}
	/** As a teacher (no student record): searching the 学习包 list works. */
	@Test
	public void searchAsTeacher() throws Exception {
		loginAs("js01");
		TsTabActivity_3 home = Robolectric.buildActivity(TsTabActivity_3.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity_3.class)).setup().get();
		tap(home.findViewById(R.id.ll_ts_tab_xxb));
		final TsXxbActivityV2 xxb = next(home);
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 2));
		tap(xxb.findViewById(R.id.btn_top_search));
		shown((EditText) xxb.findViewById(R.id.edt_top_search)).setText("二次");
		tap(xxb.findViewById(R.id.btn_top_search_2));
		assertTrue(waitFor(() -> count(xxb, R.id.lv_xxb) == 1));
	}

	/** Back on the first of two study screens, it shows its own introduction and plays its video again, also after a rotation. */
	@Test
	public void backToFirstStudyScreen() throws Exception {
		loginAs("xs01");
		StubServer.current().data().insert("xxbXs", Data.row("xxbId", "X2", "ksh", "s1", "gmzt", 1, "sjzt", 0));
		ActivityController<TsXxbDetailPayOffActivityV2> c = Robolectric.buildActivity(TsXxbDetailPayOffActivityV2.class,
				shadowOf(openFromHome("一次函数学习包")).getNextStartedActivity()).setup();
		c.pause().stop();
		TsXxbDetailPayOffActivityV2 second = next(openFromHome("二次函数提升包"));
		assertTrue(text(second.findViewById(R.id.tv_ts_xxb_detail_pay_off_jj)).contains("二次函数"));
		c.restart().start().resume();
		assertTrue(text(c.get().findViewById(R.id.tv_ts_xxb_detail_pay_off_jj)).contains("一次函数"));
		assertTrue(texts(c.get().findViewById(R.id.video_view)).contains("|\u275A\u275A|"));
		c.recreate();
		assertTrue(text(c.get().findViewById(R.id.tv_ts_xxb_detail_pay_off_jj)).contains("一次函数"));
	}
	/** Two introduction pages made for different packages each show their own, also when the system makes them again. */
	@Test
	public void introPageKeepsItsOwnPackage() throws Exception {
		TsXxbDetailActivity.Test one = new TsXxbDetailActivity.Test();
		one.setPeopleNum("33");
		one.setPingjia(4.6);
		TsXxbDetailActivity.Test two = new TsXxbDetailActivity.Test();
		two.setPeopleNum("7");
		two.setPingjia(3.0);
		TsXxbDetailJjFragment first = TsXxbDetailJjFragment.newInstance(0, one);
		TsXxbDetailJjFragment.newInstance(0, two);
		ActivityController<android.support.v4.app.FragmentActivity> c = Robolectric.buildActivity(
				android.support.v4.app.FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
		assertEquals("33人在学", text(c.get().findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu)));
		c.recreate();
		assertEquals("33人在学", text(c.get().findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu)));
	}
	/** The package outline opens its first topic only when that is tapped; a tapped topic is the one ticked. */
	@Test
	public void outlineOpensFirstTopicOnTap() throws Exception {
		XxbDetailActivity a = Robolectric.buildActivity(XxbDetailActivity.class).setup().get();
		android.widget.ExpandableListView lv = (android.widget.ExpandableListView) a.findViewById(R.id.ts_expandableListView);
		row(lv, 5);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertTrue(((android.widget.CheckBox) row(lv, 1).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		tapRow(lv, 3);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertTrue(((android.widget.CheckBox) row(lv, 3).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		assertFalse(((android.widget.CheckBox) row(lv, 1).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		tapRow(lv, 1);
		assertEquals(XxbDjActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
	/** Enrols s1 in the package (as a paid purchase would: set from the test in the stand-in's data) and opens its test. */
	private static TsXxbCePingActivity openTest(String xxbId, String name) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TsXxbCePingActivity.PERMISSIONS);
		if (xxbId != null) {
			StubServer.current().data().insert("xxbXs", Data.row("xxbId", xxbId, "ksh", "s1", "gmzt", 1, "sjzt", 0));
		}
		Activity study = next(openFromHome(name));
		tap(study.findViewById(R.id.btn_ts_ceping));
		assertTrue(waitFor(() -> shadowOf(study).peekNextStartedActivity() != null));
		return next(study);
	}

	/** A choice answer and a text answer, the answer sheet, submit: answers saved, the wrong ones filed, the report opens. */
	@Test
	public void takeAssessmentAndSubmit() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		final TsXxbCePingActivity cp = openTest("X2", "二次函数提升包");
		assertEquals("1/2", text(cp.findViewById(R.id.tv_top_title)));
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_select_c) != null));
		shown((View) cp.findViewById(R.id.webview_tm).getParent()); // the question's web view lies there
		tap(cp.findViewById(R.id.rb_ts_cp_select_c));
		assertEquals("02", text(((RadioGroup) cp.findViewById(R.id.rg_ts_cp_tmh)).getChildAt(1)));
		page(cp, 1);
		assertTrue(waitFor(() -> cp.findViewById(R.id.edt_ts_cp_zizhu_shouxie) != null));
		shown((EditText) cp.findViewById(R.id.edt_ts_cp_zizhu_shouxie)).setText("-1");
		tap(cp.findViewById(R.id.btn_ts_cp_zizhu_uoload));
		tap(cp.findViewById(R.id.btn_top_jiaojuan));
		final Activity sheet = next(cp);
		assertEquals("2", text(row((GridView) sheet.findViewById(R.id.gv_ts_datika), 1).findViewById(R.id.tv)));
		tap(sheet.findViewById(R.id.tv_ts_ddk_upload));
		assertTrue(waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null));
		assertEquals(TsXxbDaTiBaoGaoActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

		String lxjcjh = d.one("xxbXs", "xxbId", "X2", "ksh", "s1").getString("lxjcjh");
		assertEquals(1, d.one("xxbXs", "xxbId", "X2", "ksh", "s1").getInt("sjzt"));
		assertEquals("C", d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00002").getString("da"));
		assertEquals(0, d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00002").getDouble("df"), 0);
		assertEquals("-1", d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00003").getString("da"));
		assertTrue(d.one("ctj", "ksh", "s1", "sth", "Q00002", "lyh", lxjcjh, "kmh", "02") != null);
		assertEquals(null, d.one("ctj", "ksh", "s1", "sth", "Q00003", "lyh", lxjcjh));
	}
	/** The test screen is made again (the device turned): its question pages come back and take an answer. */
	@Test
	public void recreatedTestKeepsItsQuestions() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		final TsXxbCePingActivity first = openTest("X2", "二次函数提升包");
		assertTrue(waitFor(() -> first.findViewById(R.id.rb_ts_cp_select_c) != null));
		ActivityController<TsXxbCePingActivity> c = Robolectric.buildActivity(TsXxbCePingActivity.class,
				first.getIntent()).setup();
		c.recreate();
		final TsXxbCePingActivity cp = c.get();
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_select_c) != null));
		tap(cp.findViewById(R.id.rb_ts_cp_select_c));
		page(cp, 1);
		assertTrue(waitFor(() -> cp.findViewById(R.id.edt_ts_cp_zizhu_shouxie) != null));
		shown((EditText) cp.findViewById(R.id.edt_ts_cp_zizhu_shouxie)).setText("-1");
		tap(cp.findViewById(R.id.btn_ts_cp_zizhu_uoload));
		tap(cp.findViewById(R.id.btn_top_jiaojuan));
		final Activity sheet = next(cp);
		tap(sheet.findViewById(R.id.tv_ts_ddk_upload));
		assertTrue(waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null));
		String lxjcjh = d.one("xxbXs", "xxbId", "X2", "ksh", "s1").getString("lxjcjh");
		assertEquals("C", d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00002").getString("da"));
		assertEquals("-1", d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00003").getString("da"));
	}
	/** xs01 signed in, with a submitted test LXR of package X2: a wrong choice Q00002 and an ungraded text answer Q00003. */
	static Data submittedTest() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		d.insert("xxbXs", Data.row("xxbId", "X2", "ksh", "s1", "gmzt", 1, "sjzt", 1, "lxjcjh", "LXR"));
		d.insert("lxj", Data.row("lxjcjh", "LXR", "sjId", "P2", "userid", "s1", "module", 2, "pk", "X2",
				"kssj", "2026-12-01 10:00:00", "jssj", "2026-12-01 10:05:00", "tjzt", true));
		d.insert("lxjMx", Data.row("lxjcjh", "LXR", "sth", "Q00002", "da", "C", "df", 0.0, "pgfs", 0));
		d.insert("lxjMx", Data.row("lxjcjh", "LXR", "sth", "Q00003", "da", "-1", "df", 0.0, "pgfs", 3));
		return d;
	}

	/** The report of a submitted test; hand-grading the text answer; filing the wrong choice into the wrong-answer book. */
	@Test
	public void reportGradeAndFile() throws Exception {
		Data d = submittedTest();
		final TsXxbDaTiBaoGaoActivity report = next(openFromHome("二次函数提升包"));
		final GridView grid = (GridView) report.findViewById(R.id.gv_dtbg);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		assertEquals("00:05:00", text(report.findViewById(R.id.tv_ts_dtbg_time)));
		assertEquals("二次函数提升包", text(report.findViewById(R.id.ts_xxb_dtbg_xxb_name)));
		assertEquals("0.0", text(report.findViewById(R.id.tv_ts_dtbg_zql)));
		assertEquals("2", text(row(grid, 1).findViewById(R.id.tv_ts_dtbg_item_tmNum)));

		tapRow(grid, 1);
		Intent zgtIntent = shadowOf(report).peekNextStartedActivity();
		Activity zgt = next(report);
		assertFalse(texts(zgt.getWindow().getDecorView()).contains("播放")); // a text answer: no voice control, no word of it
		tap(zgt.findViewById(R.id.btn_ts_cp_zizhu_button_right));
		tap(zgt.findViewById(R.id.ib_top_back));
		shadowOf(report).receiveResult(zgtIntent, shadowOf(zgt).getResultCode(), shadowOf(zgt).getResultIntent());
		assertTrue(waitFor(() -> d.one("lxjMx", "lxjcjh", "LXR", "sth", "Q00003").getInt("pgfs") == 1)); // set after df
		assertEquals(10, d.one("lxjMx", "lxjcjh", "LXR", "sth", "Q00003").getDouble("df"), 0);
		finishBackground(); // the report redraws its grid with the grade

		tapRow(grid, 0);
		final Activity xzt = next(report);
		// the stored record and error types have arrived (they come with the question)
		assertTrue(waitFor(() -> shadowOf((android.webkit.WebView) xzt.findViewById(R.id.webview_tm)).getLastLoadDataWithBaseURL() != null));
		assertEquals("我的答案:C", text(xzt.findViewById(R.id.tv_my_da)));
		tap(xzt.findViewById(R.id.iv_ts_cp_select_button_bianji));
		Intent glIntent = shadowOf(xzt).peekNextStartedActivity();
		Activity gl = next(xzt);
		tap(gl.findViewById(R.id.rb_ctb_alert_dialog_cwjb_yz));
		tap(gl.findViewById(R.id.btn_cuotiben_xgbs));
		shadowOf(xzt).receiveResult(glIntent, shadowOf(gl).getResultCode(), shadowOf(gl).getResultIntent());
		assertTrue(waitFor(() -> {
			for (Ts_Ctj c : ClientFactory.createService(XsCtjService.class).queryCtjList("s1", "02", null, (short) 1, null,
					null, null, null, null, null)) {
				if ("Q00002".equals(c.getSth()) && "LXR".equals(c.getLyh()) && c.getCwjb() == 3) {
					return true;
				}
			}
			return false;
		}));
	}
	/** A note written on the grouping page is the one filed with the wrong answer. */
	@Test
	public void groupingNoteIsFiled() throws Exception {
		submittedTest();
		final TsXxbDaTiBaoGaoActivity report = next(openFromHome("二次函数提升包"));
		final GridView grid = (GridView) report.findViewById(R.id.gv_dtbg);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		tapRow(grid, 0);
		final Activity xzt = next(report);
		assertTrue(waitFor(() -> shadowOf((android.webkit.WebView) xzt.findViewById(R.id.webview_tm)).getLastLoadDataWithBaseURL() != null));
		tap(xzt.findViewById(R.id.iv_ts_cp_select_button_bianji));
		Intent glIntent = shadowOf(xzt).peekNextStartedActivity();
		Activity gl = next(xzt);
		shown((EditText) gl.findViewById(R.id.edt_beizhu)).setText("看错了条件");
		tap(gl.findViewById(R.id.btn_cuotiben_xgbs));
		shadowOf(xzt).receiveResult(glIntent, shadowOf(gl).getResultCode(), shadowOf(gl).getResultIntent());
		assertTrue(waitFor(() -> {
			for (Ts_Ctj c : ClientFactory.createService(XsCtjService.class).queryCtjList("s1", "02", null, (short) 1, null,
					null, null, null, null, null)) {
				if ("Q00002".equals(c.getSth()) && "LXR".equals(c.getLyh()) && "看错了条件".equals(c.getMemo())) {
					return true;
				}
			}
			return false;
		}));
	}
	/** Rule: 编辑 on a question whose stored record has not arrived yet says so and opens nothing. */
	@Test
	public void editBeforeTheRecordArrives() throws Exception {
		Data d = submittedTest();
		// the stand-in holds the stored record back until the tap is done
		final Object real = StubServer.current().service(XsCtjService.class.getName());
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		StubServer.current().register(XsCtjService.class, Proxy.newProxyInstance(XsCtjService.class.getClassLoader(),
				new Class<?>[] { XsCtjService.class }, (p, m, args) -> {
					if ("getLxCj".equals(m.getName())) {
						asked.countDown();
						answer.await(10, TimeUnit.SECONDS);
					}
					try {
						return m.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		try {
			final TsXxbDaTiBaoGaoActivity report = next(openFromHome("二次函数提升包"));
			final GridView grid = (GridView) report.findViewById(R.id.gv_dtbg);
			assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
			tapRow(grid, 0);
			Activity xzt = next(report);
			assertTrue(asked.await(10, TimeUnit.SECONDS)); // the error types are there, the record is not
			tap(xzt.findViewById(R.id.iv_ts_cp_select_button_bianji));
			assertEquals("错题归类实体类网络请求失败，请联系管理员", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(xzt).getNextStartedActivity());
		} finally {
			answer.countDown();
			StubServer.current().register(XsCtjService.class, real);
		}
	}

	/** Taps the first view under root showing text. */
	private static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			tap(root);
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A free review package enrols and opens the review screen, whose test shows its single, multiple and true/false
	 * questions; scoring: a right single choice full marks, a partly right multiple choice half, a wrong one 0 and filed.
	 */
	@Test
	public void reviewPackageTestScoresChoiceQuestions() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		final TsXxbCePingActivity cp = openTest(null, "函数复习包");
		assertEquals("1/3", text(cp.findViewById(R.id.tv_top_title)));
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_select_a) != null));
		tap(cp.findViewById(R.id.rb_ts_cp_select_a));
		page(cp, 1);
		View duo = cp.getSupportFragmentManager().getFragments().get(1).getView();
		tap(duo.findViewById(R.id.rb_ts_cp_select_a));
		page(cp, 2);
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_judgment_t) != null));
		tap(cp.findViewById(R.id.rb_ts_cp_judgment_t));
		tap(cp.findViewById(R.id.btn_top_jiaojuan));
		final Activity sheet = next(cp);
		tap(sheet.findViewById(R.id.tv_ts_ddk_upload));
		assertTrue(waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null));
		String lxjcjh = d.one("xxbXs", "xxbId", "X3", "ksh", "s1").getString("lxjcjh");
		assertEquals(5, d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00001").getDouble("df"), 0);
		assertEquals(2, d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00006").getDouble("df"), 0);
		assertEquals(0, d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00007").getDouble("df"), 0);
		assertEquals(null, d.one("ctj", "ksh", "s1", "lyh", lxjcjh, "sth", "Q00006"));
		assertTrue(d.one("ctj", "ksh", "s1", "lyh", lxjcjh, "sth", "Q00007", "kmh", "02") != null);
	}

	/** The review test submitted with questions left open: those are saved and filed under the test's record. */
	@Test
	public void reviewPackageUnansweredSavedUnderTheTest() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		final TsXxbCePingActivity cp = openTest(null, "函数复习包");
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_select_a) != null));
		tap(cp.findViewById(R.id.rb_ts_cp_select_a));
		tap(cp.findViewById(R.id.btn_top_jiaojuan));
		final Activity sheet = next(cp);
		tap(sheet.findViewById(R.id.tv_ts_ddk_upload));
		assertTrue(waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null));
		String lxjcjh = d.one("xxbXs", "xxbId", "X3", "ksh", "s1").getString("lxjcjh");
		try {
			assertEquals(0, d.one("lxjMx", "lxjcjh", lxjcjh, "sth", "Q00007").getDouble("df"), 0);
			assertTrue(d.one("ctj", "ksh", "s1", "lyh", lxjcjh, "sth", "Q00007") != null);
		} finally {
			d.delete("ctj", "ksh", "s1", "lyh", lxjcjh); // the next test's record gets the same number
		}
	}

	/** A time-limited test asks before it starts, blocks Back, and submits itself at zero (wrong answers filed under the subject). */
	@Test
	public void timeLimitAutoSubmits() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		Data.put(d.one("papers", "sjId", "P1"), "timeSpan", "0:0:2");
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TsXxbCePingActivity.PERMISSIONS);
			final Activity study = next(openFromHome("一次函数学习包"));
			tap(study.findViewById(R.id.btn_ts_ceping));
			assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
			assertTrue(waitFor(() -> shadowOf(study).peekNextStartedActivity() != null));
			final TsXxbCePingActivity cp = next(study);
			cp.onBackPressed();
			assertTrue(!cp.isFinishing());
			settle(3000);
			assertTrue(waitFor(() -> shadowOf(cp).peekNextStartedActivity() != null));
			assertEquals(TsXxbDaTiBaoGaoActivity.class.getName(), shadowOf(cp).getNextStartedActivity().getComponent().getClassName());
			String lxjcjh = d.one("xxbXs", "xxbId", "X1", "ksh", "s1").getString("lxjcjh");
			assertEquals(true, d.one("lxj", "lxjcjh", lxjcjh).getBoolean("tjzt"));
			assertTrue(d.one("ctj", "ksh", "s1", "lyh", lxjcjh, "sth", "Q00001", "kmh", "02") != null);
		} finally {
			Data.put(d.one("papers", "sjId", "P1"), "timeSpan", "");
		}
	}

	/** Past the package's end time the test is read-only: no submit button, no answer options. */
	@Test
	public void pastEndTimeHidesSubmit() throws Exception {
		loginAs("xs01");
		Data d = StubServer.current().data();
		Data.put(d.one("xxb", "id", "X1"), "endTime", "2020-01-01 00:00:00");
		try {
			final TsXxbCePingActivity cp = openTest(null, "一次函数学习包");
			assertEquals(View.GONE, cp.findViewById(R.id.btn_top_jiaojuan).getVisibility());
			assertTrue(waitFor(() -> cp.findViewById(R.id.rg_ts_cp_select) != null));
			assertEquals(View.GONE, cp.findViewById(R.id.rg_ts_cp_select).getVisibility());
		} finally {
			Data.put(d.one("xxb", "id", "X1"), "endTime", "2027-07-01 00:00:00");
		}
	}

	/** 我的 filtered to 未学习: a package opened from it and tested is gone from the list once the test is handed in. */
	@Test
	public void myPackagesReloadAfterTestHandedIn() throws Exception {
		loginAs("xs01");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TsXxbCePingActivity.PERMISSIONS);
		StubServer.current().data().insert("xxbXs", Data.row("xxbId", "X2", "ksh", "s1", "gmzt", 1, "sjzt", 0));
		final TsMyActivityV2 my = Robolectric.buildActivity(TsMyActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), TsMyActivityV2.class)).setup().get();
		tap(my.findViewById(R.id.ll_ts_xxb_jiage));
		pick(2); // 未学习
		assertTrue(waitFor(() -> count(my, R.id.lv_xxb) == 1));
		tapRow((ListView) my.findViewById(R.id.lv_xxb), 0);
		assertTrue(waitFor(() -> shadowOf(my).peekNextStartedActivity() != null));
		final Activity study = next(my);
		tap(study.findViewById(R.id.btn_ts_ceping));
		assertTrue(waitFor(() -> shadowOf(study).peekNextStartedActivity() != null));
		final TsXxbCePingActivity cp = next(study);
		assertTrue(waitFor(() -> cp.findViewById(R.id.rb_ts_cp_select_c) != null));
		tap(cp.findViewById(R.id.rb_ts_cp_select_c));
		tap(cp.findViewById(R.id.btn_top_jiaojuan));
		final Activity sheet = next(cp);
		tap(sheet.findViewById(R.id.tv_ts_ddk_upload));
		assertTrue(waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null));
		assertTrue(waitFor(() -> my.findViewById(R.id.ll_ts_my_is_null).getVisibility() == View.VISIBLE));
	}
}
