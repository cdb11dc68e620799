package com.dortavo.yxx.android.dingyuedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.controls.allutils.SerializableMap;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.HtmlTfbActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MainTest;
import com.dortavo.yxx.android.setting.tcdy.TcDyFragmentActivity;
import com.dortavo.yxx.android.setting.tcdy.TcDyTest;
import com.dortavo.yxx.android.setting.wddy.WdTcDyActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.wxapi.WXPayEntryActivity;
import com.dortavo.yxx.android.xy.tf.XueYeTfActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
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

/**
 * Paid knowledge-point lessons: TfbService.getZsdAuthority answers unpaid with no trial, so the buy dialog shows;
 * trial, expiry and paid are reached only by data the test sets in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class PayDialogTest extends ServerTestBase {

	/** Each test starts from the sample data (orders, views and trials are kept by the stand-in). */
	@org.junit.Before
	public void freshData() throws Exception {
		startServer();
	}

	static Data data() {
		return StubServer.current().data();
	}

	/** My learning (settings row) with the point 二次函数 viewed before. */
	static WdTcDyActivity myLearning() throws Exception {
		data().insert("tfbViews", Data.row("userid", "s1", "zsdh", "Z12", "trial", Boolean.TRUE, "sj", Data.now()));
		MainActivity m = MainTest.openMain("xs01");
		tap(TcDyTest.settings(m).findViewById(R.id.layout_setting_wddd));
		WdTcDyActivity w = next(m);
		final ListView lv = (ListView) w.findViewById(R.id.lv_xxjl);
		assertTrue(waitFor(() -> lv.getAdapter() != null));
		return w;
	}

	/** Taps the point and waits for what the authority answer brings: a dialog (its texts) or a started screen. */
	static String tap(WdTcDyActivity w) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		tapRow((ListView) w.findViewById(R.id.lv_xxjl), 0);
		final Dialog[] d = { null };
		waitFor(() -> {
			Dialog l = ShadowDialog.getLatestDialog();
			if (l != null && l != before && l.isShowing() && l.findViewById(R.id.tv_pay_dialog) != null) {
				d[0] = l;
			}
			return d[0] != null || shadowOf(w).peekNextStartedActivity() != null;
		});
		settle(100);
		return d[0] == null ? null : texts(d[0].getWindow().getDecorView());
	}

	static void order(String prodid, int zt, String cjsj) throws Exception {
		data().insert("orders", Data.row("userid", "s1", "kind", "dd", "items",
				new JSONArray("[{\"prodid\":\"" + prodid + "\",\"sl\":1}]"), "je", 1.0, "zt", zt, "cjsj", cjsj));
	}

	@Test
	public void unpaidPointShowsBuyDialog() throws Exception {
		WdTcDyActivity w = myLearning();
		assertEquals("提示|本资源属于付费资源，是否继续？|一知识点=3元，包月套餐更优惠|", tap(w).replaceAll("\\|[^|]*(取消|购买)[^|]*", ""));
		assertTrue(waitFor(() -> PayDialogUtils.dj >= 0)); // the dialog fetches the unit price
		ServerTestBase.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_one_dialog)); // one point
		Intent it = shadowOf(w).getNextStartedActivity();
		assertEquals(PayDdOrderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3.0", it.getStringExtra("money"));
		assertEquals("知识点：二次函数", it.getStringExtra("ms"));
		tap(w);
		ServerTestBase.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_dialog)); // a package
		it = shadowOf(w).getNextStartedActivity();
		assertEquals(TcDyFragmentActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("02", it.getStringExtra("kmh"));
		assertNull(shadowOf(w).getNextStartedActivity()); // the lesson never opened
		assertEquals(0, data().count("tfbViews", "trial", Boolean.FALSE));
	}

	/** The unit price could not be fetched: buying one point starts no order (it would carry no real price). */
	@Test
	public void onePointWithoutPriceStartsNoOrder() throws Exception {
		WdTcDyActivity w = myLearning();
		PayDialogUtils.dj = -1D;
		stopServer(); // the price fetch fails
		GouMaiTiShiTwoButton.showDialog(w, "提示", "本资源属于付费资源，是否继续？", "一知识点=3元，包月套餐更优惠", "Z12", "二次函数",
				"/tfb/Z12.html", "02");
		settle(500);
		assertTrue(PayDialogUtils.dj < 0);
		Dialog d = null;
		for (Dialog l : ShadowDialog.getShownDialogs()) {
			if (l.isShowing() && l.findViewById(R.id.tv_pay_one_dialog) != null) {
				d = l;
			}
		}
		ServerTestBase.tap(d.findViewById(R.id.tv_pay_one_dialog)); // one point
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void trialExpiredAndPaidAnswers() throws Exception {
		Data.put(data().root().getJSONObject("tfb"), "freeTrials", Integer.valueOf(2));
		WdTcDyActivity w = myLearning(); // one of two trials used
		assertTrue(tap(w).contains("|知识点提升属于付费资源\n当前可免费1次|"));
		ServerTestBase.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_dialog)); // use the trial
		assertTrue(waitFor(() -> shadowOf(w).peekNextStartedActivity() != null));
		Intent it = shadowOf(w).getNextStartedActivity();
		assertEquals(HtmlTfbActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("/tfb/Z12.html", it.getStringExtra("url"));
		assertTrue(tap(w).contains("|本资源属于付费资源，是否继续？|")); // no trial left

		// a mathematics package paid 13 months ago (set by the test): expired
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -13);
		order("TC1", 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
		assertTrue(tap(w).contains("|学科套餐已到期，是否付费继续？|"));
		// an unpaid all-subject order changes nothing; paid (set by the test) opens the lesson
		order("TC2", 0, Data.now());
		assertTrue(tap(w).contains("|学科套餐已到期，是否付费继续？|"));
		Data.put(data().one("orders", "zt", 0), "zt", Integer.valueOf(1));
		assertNull(tap(w));
		assertEquals(HtmlTfbActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, data().count("tfbViews", "trial", Boolean.FALSE));
	}

	@Test
	public void weChatAnswerCountsOnlyWhenServerSaysPaid() throws Exception {
		MainTest.openMain("xs01");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("zsdh", "Z12");
		p.put("key", "二次函数");
		p.put("url", "/tfb/Z12.html");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		l.add(p);
		SerializableMap sm = new SerializableMap();
		sm.setMapList(l);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), XueYeTfActivity.class).putExtra("kmh", "02")
				.putExtra("kmData", sm);
		XueYeTfActivity tf = Robolectric.buildActivity(XueYeTfActivity.class, it).setup().get();
		order("Z12", 0, Data.now());
		final String id = data().one("orders", "zt", 0).getString("id");

		payAnswer(id); // WeChat says paid, the server does not
		assertTrue(waitFor(() -> "支付未确认，订单未支付".equals(ShadowToast.getTextOfLatestToast())));
		settle(200);
		assertFalse(ZnpcApplication.getInstance().isPaySuccess());
		assertNull(shadowOf(tf).getNextStartedActivity());

		Data.put(data().one("orders", "id", id), "zt", Integer.valueOf(1)); // paid, set by the test
		payAnswer(id);
		assertTrue(waitFor(() -> shadowOf(tf).peekNextStartedActivity() != null)); // re-checked, opened
		assertEquals(HtmlTfbActivity.class.getName(), shadowOf(tf).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ZnpcApplication.getInstance().isPaySuccess());
	}

	/** What the WeChat app hands back after a payment it reports as done. */
	static void payAnswer(String orderId) {
		WXPayEntryActivity e = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp r = new PayResp();
		r.errCode = 0;
		r.extData = orderId;
		e.onResp(r);
	}
}
