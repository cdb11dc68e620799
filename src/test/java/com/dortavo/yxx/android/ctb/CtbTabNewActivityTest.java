package com.dortavo.yxx.android.ctb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.daochuv2.CtbDaoChuActivity;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Data;
import stubserver.StubServer;

/** The wrong-answer book home (subject overview, the four tabs, a row opening the detail list). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
@SuppressWarnings("unchecked")
public class CtbTabNewActivityTest extends ServerTestBase {

	@Before
	public void login() throws Exception {
		Data d = StubServer.current().data();
		if (d.one("ctj", "id", "t13") == null) {
			// a photographed, mastered wrong answer in maths filed today
			d.insert("ctj", Data.row("id", "t13", "ksh", "s1", "kmh", "02", "sth", "Q00001", "lylb", 3, "cwlx", "3", "cwjb", 1,
					"zwzt", 1, "memo", "", "zsdhList", new org.json.JSONArray().put("Z11"), "cjsj", Data.now()));
		}
		loginAs("xs01");
	}

	private CtbTabNewActivity open() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CtbTabNewActivity.class);
		CtbTabNewActivity a = Robolectric.buildActivity(CtbTabNewActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_ctb_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return a;
	}

	/** The shown rows of the tab list below the header, each as its texts. */
	private static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_ctb_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			sb.append('[').append(texts(row(list, i))).append(']');
		}
		return sb.toString();
	}

	/** Whether the shown rows hold s (false while the list is being laid out anew). */
	private static boolean rowsHold(Activity a, String s) {
		try {
			return rows(a).contains(s);
		} catch (AssertionError e) {
			return false;
		}
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The overview of the chosen subject; the subject popup switches it and keeps it as default. */
	@Test
	public void overviewPerSubject() throws Exception {
		CtbTabNewActivity a = open();
		assertEquals("语文", text(a, R.id.btn_top_ok));
		assertEquals("1", text(a, R.id.tv_ctb_yizhangwuo));
		assertEquals("0", text(a, R.id.tv_ctb_weizhangwuo));

		tap(a.findViewById(R.id.btn_top_ok));
		GridView km = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_pop_km);
		tapRow(km, 1);
		waitFor(() -> "数学".equals(text(a, R.id.btn_top_ok)) && "1".equals(text(a, R.id.tv_ctb_yipaicuoti)));
		assertEquals("数学", text(a, R.id.btn_top_ok));
		assertEquals("1", text(a, R.id.tv_ctb_yizhangwuo));
		assertEquals("2", text(a, R.id.tv_ctb_weizhangwuo));
		assertEquals("2", text(a, R.id.tv_ctb_kaoshicuoti));
		assertEquals("1", text(a, R.id.tv_ctb_yipaicuoti));
		assertEquals("本月新增错题1道/已整理1道", text(a, R.id.tv_ctb_zhengli));
		assertEquals("02", a.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).getString("defaultKmh", null));
	}

	/** A subject row the grid reuses for an icon already loaded keeps that icon when the download for its earlier subject ends. */
	@Test
	public void reusedSubjectRowKeepsItsIcon() throws Exception {
		Data d = StubServer.current().data();
		if (d.one("subjects", "kmh", "03") == null) {
			// a third subject, 英语, whose icon nothing has loaded yet
			d.insert("subjects", Data.row("kmh", "03", "mc", "英语"));
			d.insert("ctj", Data.row("id", "t14", "ksh", "s1", "kmh", "03", "sth", "Q00001", "lylb", 3, "cwlx", "3", "cwjb", 1,
					"zwzt", 0, "memo", "", "zsdhList", new org.json.JSONArray().put("Z11"), "cjsj", Data.now()));
		}
		CtbTabNewActivity a = open();
		tap(a.findViewById(R.id.btn_top_ok));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView km = (GridView) pop.getContentView().findViewById(R.id.gv_pop_km);
		pop.dismiss(); // the rows are bound below, as the grid binds a row it reuses
		ListAdapter adapter = km.getAdapter();
		View row = adapter.getView(0, null, km); // 语文
		ImageView icon = (ImageView) row.findViewById(R.id.iv_pop_list_item_kmicon);
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 640);
		Bitmap yuwen = ((BitmapDrawable) icon.getDrawable()).getBitmap();

		adapter.getView(2, row, km); // 英语: its icon is being fetched
		adapter.getView(0, row, km); // 语文 again, from memory
		assertSame(yuwen, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		settle(2000); // the 英语 icon arrives
		assertSame(yuwen, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	/** The four tabs list the subject's wrong answers; an exam row opens the not-mastered ones. */
	@Test
	public void tabsAndRowOpensDetail() throws Exception {
		useSubject("02");
		CtbTabNewActivity a = open();
		assertEquals("[高一期中考试|0/2|]", rows(a));
		tap(a.findViewById(R.id.tv_listtype_zhishidian));
		waitFor(() -> rowsHold(a, "函数"));
		assertEquals("[函数|1/3|]", rows(a));
		tap(a.findViewById(R.id.tv_listtype_cuoyin));
		waitFor(() -> rowsHold(a, "概念不清"));
		assertEquals("[概念不清|0/1|][计算错误|0/1|][审题不清|1/1|]", rows(a));
		tap(a.findViewById(R.id.tv_listtype_jibie));
		waitFor(() -> rowsHold(a, "轻微"));
		assertEquals("[轻微|1/1|][一般|0/1|][0分|0/1|]", rows(a));

		tap(a.findViewById(R.id.tv_listtype_kaoshi));
		ListView list = (ListView) a.findViewById(R.id.lv_ctb_list);
		tapRow(list, 0); // the header above the rows opens nothing
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapRow(list, 1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(CuotibenXqNewFragmentActivity.class.getName(), it.getComponent().getClassName());
		Map<String, Object> map = mapOf(it);
		assertEquals((short) 0, map.get("zt"));
		assertEquals(2, ((List<?>) map.get("ctjDatas")).size());
	}

	/** Rules: a row whose wrong answers are all mastered opens the mastered ones; a knowledge-point row opens its own. */
	@Test
	public void rowListsFallBackToMasteredAndFollowThePoint() throws Exception {
		useSubject("01");
		CtbTabNewActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.lv_ctb_list);
		tapRow(list, 1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Map<String, Object> map = mapOf(shadowOf(a).getNextStartedActivity());
		assertEquals((short) 1, map.get("zt"));
		assertEquals("Q00005", ((List<Ts_Ctj>) map.get("ctjDatas")).get(0).getSth());

		useSubject("02");
		CtbTabNewActivity b = open();
		tap(b.findViewById(R.id.tv_listtype_zhishidian));
		ListView lb = (ListView) b.findViewById(R.id.lv_ctb_list);
		waitFor(() -> rowsHold(b, "函数"));
		tapRow(lb, 1); // 函数 opens its points
		assertEquals("[函数|1/3|][一次函数|1/1|][二次函数|0/2|]", rows(b));
		tap(row(lb, 3).findViewById(R.id.tv_ctb_other_item_name));
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent it = shadowOf(b).getNextStartedActivity();
		assertEquals("Z12", it.getStringExtra("zsdh"));
		assertEquals(2, ((List<?>) mapOf(it).get("ctjDatas")).size());
	}

	/** The export of the default range (last month to today) goes out as an e-mail with the link. */
	@Test
	public void exportSendsLinkByMail() throws Exception {
		useSubject("02");
		CtbTabNewActivity a = open();
		tap(a.findViewById(R.id.btn_ctb_daochu));
		CtbDaoChuActivity dc = next(a);
		assertEquals("导出错题", text(dc.findViewById(R.id.tv_top_title)));
		tap(dc.findViewById(R.id.btn_ctb_daochu));
		waitFor(() -> shadowOf(dc).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(dc).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction()); // the user picks the mail app
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("错题本导出", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("导出" + text(dc.findViewById(R.id.tv_ctb_starttime)) + "至"
				+ text(dc.findViewById(R.id.tv_ctb_endtime)) + "加入错题本的错题"));
		String link = text.substring(text.indexOf("http"));
		assertTrue(link.startsWith(StubServer.current().getAppUrl() + "/doc/"));
		String page = new String(StubServer.current().document(link.substring(StubServer.current().getAppUrl().length())), "UTF-8");
		assertTrue(page.contains("函数 y=2x+1 的斜率是"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> mapOf(Intent it) {
		return (Map<String, Object>) it.getSerializableExtra("map");
	}

	private static void useSubject(String kmh) {
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", kmh).commit();
	}
}
