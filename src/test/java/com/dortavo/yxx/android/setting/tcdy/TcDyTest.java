/*
 * Drives the package subscription flow under Robolectric against the stub server: from the
 * settings tab to the package pager, the order screen and its payment attempt, then trade history
 * and the learning list. The helpers open screens and wait for asynchronous loads by idling the
 * main looper, and orders() reads back what the order screen wrote into the server's data. Each
 * test starts from MainTest.openMain with a user name and relies on freshData so that no earlier
 * test's orders are counted.
 */
package com.dortavo.yxx.android.setting.tcdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MainTest;
import com.dortavo.yxx.android.setting.SettingTabFrament;
import com.dortavo.yxx.android.setting.jyjl.TcDy_JyjlActivity;
import com.dortavo.yxx.android.setting.wddy.WdTcDyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dortavo.yxx.android.testsupport.ServerTestBase;

import stubserver.Data;
import stubserver.StubServer;

/** Packages and the order screen (orders stay unpaid), trade history and my learning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class TcDyTest extends ServerTestBase {

	/** Each test starts from the sample data (orders, views and trials are kept by the stand-in). */
	@org.junit.Before
	public void freshData() throws Exception {
		// Stops any running stub server and starts a new one; running it before every test, not
		// only once per class, is what lets the first test expect exactly one order.
		startServer();
	}

	/**
	 * Taps the third bottom indicator and runs 200 ms of looper work so the fragment is attached,
	 * then returns the view of the first SettingTabFrament found; with none it returns null and
	 * the caller's next findViewById throws.
	 */
	public static View settings(MainActivity m) {
		tap(m.findViewById(R.id.ccit_indicator_three));
		settle(200);
		for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingTabFrament) {
				return f.getView();
			}
		}
		return null;
	}

	/** Lets the pager's scroll run its frames (Robolectric draws none by itself). */
	static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		android.graphics.Canvas c = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// 60 steps of 16 ms advance the looper clock by 960 ms, and drawing after each step lets
		// the pager's scroll compute its next position.
		for (int f = 0; f < 60; f++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			root.draw(c);
		}
	}

	/** The package rows of a tab once they are loaded. */
	static ListView rows(final View tab) throws Exception {
		// If tab is null the condition stays false, so the wait runs its full 30 s and the
		// assertion fails instead of throwing inside the lambda.
		assertTrue(waitFor(() -> tab != null && ((ListView) tab.findViewById(R.id.lv_tcdy)).getAdapter() != null));
		return (ListView) tab.findViewById(R.id.lv_tcdy);
	}

	/**
	 * Opens the package screen directly rather than through settings, then waits for the pager
	 * adapter and 100 ms more of posted work.
	 */
	static TcDyFragmentActivity open() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), TcDyFragmentActivity.class);
		final TcDyFragmentActivity a = Robolectric.buildActivity(TcDyFragmentActivity.class, it).setup().get();
		assertTrue(waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager_tcdy)).getAdapter() != null));
		settle(100);
		return a;
	}

	/** Waits until the order screen has the payment providers' settings (getNotifyURL answers asynchronously). */
	static void providers(PayDdOrderActivity pay) throws Exception {
		// Both maps are private, so they are read by reflection; the pay button is tapped only
		// once both are non-null.
		java.lang.reflect.Field zfb = PayDdOrderActivity.class.getDeclaredField("zfbMap");
		java.lang.reflect.Field wx = PayDdOrderActivity.class.getDeclaredField("wxMap");
		zfb.setAccessible(true);
		wx.setAccessible(true);
		assertTrue(waitFor(() -> zfb.get(pay) != null && wx.get(pay) != null));
	}

	static List<JSONObject> orders() {
		// Rows of the stub data's orders table with userid s1, the same userid the third test uses
		// for the rows it inserts.
		return StubServer.current().data().find("orders", "userid", "s1");
	}

	@Test
	public void settingsPackageAllSubjectsAlipayStaysUnpaid() throws Exception {
		MainActivity m = MainTest.openMain("xs01");
		View s = settings(m);
		tap(s.findViewById(R.id.layout_setting_fxsz));
		TcDyFragmentActivity tc = next(m);
		assertTrue(waitFor(() -> ((ViewPager) tc.findViewById(R.id.viewpager_tcdy)).getAdapter() != null));
		settle(100);
		assertTrue(waitFor(() -> texts(tc.getWindow().getDecorView()).contains("|订阅学科套餐后，套餐内的知识点提升资源可随时查看。|")));
		assertEquals(View.GONE, tc.findViewById(R.id.lv_tcdy_ygm).getVisibility()); // nothing bought
		ListView lv = rows(TcDy_QKFragment.mFragmentView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		// texts joins every visible label with '|'; removing the buy button's label leaves only
		// the period and price to compare.
		assertEquals("12个月|￥498|", texts(row).replace("购买|", ""));
		tap(row.findViewById(R.id.tv_tcdy_buy));

		PayDdOrderActivity pay = next(tc);
		assertEquals("￥498.0元", text(pay.findViewById(R.id.tv_pay_money)));
		providers(pay);
		tap(pay.findViewById(R.id.btn_pay_order)); // Alipay is preselected
		assertTrue(waitFor(() -> "支付失败，订单未支付".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(pay.isFinishing());
		// Exactly one order is expected because freshData restarted the server, and the failed
		// payment must leave it at zt 0.
		assertEquals(1, orders().size());
		JSONObject o = orders().get(0);
		assertEquals(0, o.getInt("zt"));
		assertEquals(4, o.getInt("zffs"));
		assertEquals("TC2", o.getJSONArray("items").getJSONObject(0).getString("prodid"));
		// The order id the screen keeps in preferences must be the id of the order just created on
		// the server.
		assertEquals(o.getString("id"), PayDdOrderActivity.getPreferenceOrder(pay));
		assertTrue(!ZnpcApplication.getInstance().isPaySuccess());
	}

	@Test
	public void singleSubjectPickerWeChatAndFreshPrices() throws Exception {
		// only senior-school students (isGzs) see 订阅 and 我的学习
		View s = settings(MainTest.openMain("jz01"));
		// The jz01 user sees neither settings row; the test then switches to xs01.
		assertEquals(View.GONE, s.findViewById(R.id.layout_setting_fxsz).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.layout_setting_wddd).getVisibility());
		MainTest.openMain("xs01");
		// This first visit stores the prices that the change below must replace.
		open().finish();
		// a new price on the server replaces the one kept from the last visit
		Data.put(StubServer.current().data().one("tfbPackages", "id", "TC1"), "jg", Integer.valueOf(188));
		TcDyFragmentActivity tc = open();
		// The tab strip's first child holds the tab views; index 1 is the second tab.
		View tab = ((ViewGroup) ((ViewGroup) tc.findViewById(R.id.pagerslidingtab_tcdy)).getChildAt(0)).getChildAt(1);
		assertEquals("单科套餐", text(tab));
		tap(tab);
		frames(tc);
		ListView lv = rows(TcDy_DkFragment.mFragmentView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("￥188", text(row.findViewById(R.id.tv_tcdy_jg)));
		tap(row.findViewById(R.id.tv_tcdy_buy));

		final Dialog d = ShadowDialog.getLatestDialog();
		final GridView gv = (GridView) d.findViewById(R.id.gv_pay_dialog);
		// The subject grid loads asynchronously and must list two subjects before a row is tapped.
		assertTrue(waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2));
		tapRow(gv, 0); // 语文: no package on offer
		assertEquals("这个学科还未开放哦~", ShadowToast.getTextOfLatestToast());
		tapRow(gv, 1); // 数学
		tap(d.findViewById(R.id.tv_pay_dialog));
		// peekNextStartedActivity leaves the intent in place, so next() below can still start that
		// screen.
		Intent it = shadowOf(tc).peekNextStartedActivity();
		assertEquals("188.0", it.getStringExtra("money"));

		PayDdOrderActivity pay = next(tc);
		providers(pay);
		tapRow((ListView) pay.findViewById(R.id.lv_pay_way), 1); // WeChat Pay
		tap(pay.findViewById(R.id.btn_pay_order));
		// The wait's result is not asserted here; the next line checks the toast text itself.
		waitFor(() -> "未安装微信，无法使用微信支付，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未安装微信，无法使用微信支付，订单未支付", ShadowToast.getTextOfLatestToast());
		// The last row is the order this test has just created, since open() creates none.
		JSONObject o = orders().get(orders().size() - 1);
		assertEquals(5, o.getInt("zffs"));
		assertEquals(0, o.getInt("zt"));
		// The order amount follows the price changed above, 188 rather than the price stored on
		// the first visit.
		assertEquals(188.0, o.getDouble("je"), 0.001);
		assertEquals("TC1", o.getJSONArray("items").getJSONObject(0).getString("prodid"));
	}

	@Test
	public void tradeHistoryByMonthAndMyLearning() throws Exception {
		MainActivity m = MainTest.openMain("xs01");
		Data data = StubServer.current().data();
		String now = Data.now();
		// This unpaid order is dated now, so it falls in the current month, which the list shows
		// first.
		data.insert("orders", Data.row("userid", "s1", "kind", "dd", "items",
				new org.json.JSONArray("[{\"prodid\":\"TC2\",\"dj\":498,\"sl\":1}]"), "je", 498.0, "zt", 0, "cjsj", now));
		// a knowledge point paid in October: set paid by the test, in the stand-in's data
		data.insert("orders", Data.row("userid", "s1", "kind", "dd", "items",
				new org.json.JSONArray("[{\"prodid\":\"Z12\",\"dj\":3,\"sl\":1}]"), "je", 3.0, "zt", 1, "cjsj",
				"2026-10-05 10:00:00"));
		data.insert("tfbViews", Data.row("userid", "s1", "zsdh", "Z12", "trial", Boolean.TRUE, "sj", now));

		TcDyFragmentActivity tc = open();
		tap(tc.findViewById(R.id.btn_tcdy_jyjl));
		final TcDy_JyjlActivity j = next(tc);
		final ListView lv = ((eb.android.view.pulltorefresh.library.PullToRefreshListView) j.findViewById(R.id.lv_jyjl))
				.getRefreshableView();
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 4));
		String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
		// The current month's header shows ￥0.0, since its only order has zt 0.
		assertEquals(month + "|支付金额：￥0.0|", texts(row(lv, lv.getHeaderViewsCount())));
		assertTrue(texts(row(lv, lv.getHeaderViewsCount() + 1)).startsWith("全科套餐（一年）（未支付）|" + now + "|-498.00|"));
		// the month filter: October only
		tap(j.findViewById(R.id.btn_jyjl_rq));
		Dialog pick = ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 9 selects October 2026, the month of the paid
		// knowledge-point order.
		shown((android.widget.DatePicker) pick.findViewById(R.id.datepicker)).updateDate(2026, 9, 1);
		tap(pick.findViewById(R.id.btn_setting));
		settle(100);
		// Only the October order is left: a month header and one order row, plus the list's own
		// header and footer views.
		assertEquals(2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getAdapter().getCount());
		assertEquals("支付金额：￥3.0", text(j.findViewById(R.id.tv_jyjl_jg)));
		// pulling down, then back above the starting point before letting go, reloads nothing
		View pull = j.findViewById(R.id.lv_jyjl);
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 100, moves to 150 and 200, then release at -100, above the start; the events
		// are 50 ms apart.
		float[] ys = { 100, 150, 200, -100 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, action, 100, ys[i], 0));
		}
		settle(300);
		// The same count as before the gesture shows that no reload replaced the filtered list.
		assertEquals(2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getAdapter().getCount());

		// my learning: the points viewed
		tap(settings(m).findViewById(R.id.layout_setting_wddd));
		WdTcDyActivity w = next(m);
		assertEquals("返回", text(w.findViewById(R.id.ib_top_back))); // the screen hides tv_txt_back: the button has the word
		final ListView xx = (ListView) w.findViewById(R.id.lv_xxjl);
		assertTrue(waitFor(() -> xx.getAdapter() != null));
		assertEquals(1, xx.getAdapter().getCount());
		assertEquals("二次函数|", texts(row(xx, 0)));
		// Opening the learning list must not have started another screen.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
