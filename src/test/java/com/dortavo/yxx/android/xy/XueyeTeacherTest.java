package com.dortavo.yxx.android.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.xy.fx.CjcTab;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.yxx.android.xy.fx.KgtxzlTab;
import com.dortavo.yxx.android.xy.fx.StfxTab;
import com.dortavo.yxx.android.xy.fx.TxfxTab;
import com.dortavo.yxx.android.xy.fx.ZsdFxTab;
import com.dortavo.yxx.android.xy.xy.Fenxi1bjzbActivity;
import com.dortavo.yxx.android.xy.xy.Fenxi4ljsActivity;
import com.dortavo.yxx.android.xy.xy.FenxiMainActivity;
import com.dortavo.yxx.android.xy.xy.JsCuotijiXqActivity;
import com.dortavo.yxx.android.xy.xy.JyjFenxiCjcActivity;
import com.dortavo.yxx.android.xy.xy.JyjFenxiLjsActivity;
import com.dortavo.yxx.android.xy.xy.JyjFenxiNjzbActivity;
import com.dortavo.yxx.android.xy.xy.JyjXueyeActivity;
import com.dortavo.yxx.android.xy.xy.NjzFenxiLjsActivity;
import com.dortavo.yxx.android.xy.xy.NjzFenxiNjzbActivity;
import com.dortavo.yxx.android.xy.xy.XyTabActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Data;
import stubserver.StubServer;

/**
 * Teacher, head teacher, grade leader and bureau analyses. The analysis screens are TabActivities whose tab
 * bar Robolectric's TabHost shadow does not build, so each test starts the first tab with the Intent the screen builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class XueyeTeacherTest extends ServerTestBase {

	private static Intent press(final Activity a, int id) throws Exception {
		tap(a.findViewById(id));
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/** What the screen shows once it shows part. */
	private static String screen(final Activity a, final String part) throws Exception {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(part));
		return texts(a.getWindow().getDecorView());
	}

	/** The list of the drop-down menu opened last. */
	private static ListView menu() throws Exception {
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list);
	}

	@Test
	public void teacherSubjectAnalysis() throws Exception {
		loginAs("js01");
		Data d = XueyeStudentTest.olderExam(); // the class's older 数学 exam too
		try {
			XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
			settle(300);
			Intent it = press(a, R.id.btn_bzr_fx_rkjs);
			assertEquals(FenxiActivity.class.getName(), it.getComponent().getClassName());
			// the tab host starts the first tab (which takes the subject and class), then the one the user picks
			Activity st = tab(a, StfxTab.class, it);
			// 数学 of the newest exam for 高一(1)班: questions with class average, full mark and score rate
			String s = screen(st, "单选题");
			assertTrue(s, s.contains("数学|高一(1)班|更多考试|试题|均分|满分|得分率|及格率|年级均分|单选题|2.5|5|0.5|0.5|2.5|"));
			// the subject picker offers 数学 once; picking it keeps the newest exam
			tap(st.findViewById(R.id.js_layout_km));
			ListView kms = menu();
			assertEquals("数学|", texts(row(kms, 0)));
			assertEquals(1, kms.getCount());
			tapRow(kms, 0);
			finishBackground();
			s = screen(st, "单选题");
			assertTrue(s, s.contains("单选题|2.5|5|0.5|0.5|2.5|") && !s.contains("单选题|6|10|"));

			s = screen(tab(a, TxfxTab.class, it), "解答题");
			assertTrue(s, s.contains("题型|均分|满分|得分率|及格率|最高分|年级均分|单选题|5|10|0.5|0.5|10|5|解答题|7|10|0.7|"));
			s = screen(tab(a, ZsdFxTab.class, it), "二次函数");
			assertTrue(s, s.contains("序号|知识点|均分|满分|得分率|及格率|年级均分|1|一次函数|2.5|5|0.5|0.5|2.5|2|二次函数|9.5|15|0.63|"));
			// objective questions: right answer, class share right, share per answer (columns 选A 选B 选C)
			s = screen(tab(a, KgtxzlTab.class, it), "0.5");
			assertTrue(s, s.contains("题号|答案|全对率|选A|选B|选C|1|A|0.5|0.5|0.5|0.0|2|B|0.5|0.0|0.5|0.5|"));
			// marks book, best total first: total, objective, subjective
			s = screen(tab(a, CjcTab.class, it), "张小明");
			assertTrue(s, s.contains("考生号|姓名|总分|客观分|主观分|s2|李小红|13.0|5.0|8.0|s1|张小明|11.0|5.0|6.0|"));
		} finally {
			XueyeStudentTest.dropOlderExam(d);
		}
	}

	/** After 更多考试 brings a subject the first list lacked, the subject picker offers it too. */
	@Test
	public void subjectPickerOffersSubjectsLoadedLater() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		Intent it = press(a, R.id.btn_bzr_fx_rkjs);
		tab(a, StfxTab.class, it);
		Activity c = tab(a, CjcTab.class, it);
		screen(c, "张小明");
		org.json.JSONArray teach = StubServer.current().data().one("users", "userid", "t1").getJSONObject("obj")
				.getJSONArray("teachBjList");
		teach.put(new org.json.JSONObject(teach.getJSONObject(0).toString()).put("kmh", "01")); // now 语文 too
		try {
			tap(c.findViewById(R.id.js_layout_add_test));
			assertTrue(waitFor(() -> menu().getCount() == 2));
			android.widget.PopupWindow loaded = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			loaded.dismiss();
			tap(c.findViewById(R.id.js_layout_km));
			assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != loaded));
			assertEquals(2, menu().getCount());
		} finally {
			teach.remove(1);
		}
	}

	private static Activity tab(Activity a, Class<? extends Activity> c, Intent fenxi) {
		return Robolectric.buildActivity(c, new Intent(a, c).putExtra("vrkkmList", fenxi.getSerializableExtra("vrkkmList")))
				.setup().get();
	}

	@Test
	public void teacherClassTrackingAndWrongQuestions() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		tapTab(a, "追踪");
		final ListView zz = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> zz.getAdapter() != null && zz.getAdapter().getCount() == 1));
		// class average 12 of 20 (top 13), school and city the same grade
		assertEquals("1:高一期中考试|12.00|最高分:13.00\n校均分:12.00\n市均分:12.00\n市得分率:0.60\n班得分率:0.60\n校得分率:0.60|",
				texts(row(zz, 0)));

		tapTab(a, "错题集");
		final ListView ct = (ListView) a.findViewById(R.id.js_ctj_list);
		// questions the class did not fully get, with their knowledge point and class rate
		assertTrue(waitFor(() -> ct.getAdapter() != null && ct.getAdapter().getCount() == 3));
		assertTrue(texts(row(ct, 0)), texts(row(ct, 0)).startsWith("单选题|一次函数"));
		tapRow(ct, 0);
		JsCuotijiXqActivity x = next(a);
		// who lost marks on question 1 (5 marks): 李小红 with 0
		String s = screen(x, "李小红");
		assertTrue(s, s.contains("考生号|姓名|得分|得分率|s2|李小红|0|0.0|答题卡|试题|"));
		// the answer sheet, loaded first, shows before 试题 is tapped
		assertTrue(waitFor(() -> x.findViewById(R.id.img_js_ctj_mx_dtk).isShown()));
		tap(x.findViewById(R.id.bt_stzt));
		final android.webkit.WebView w = (android.webkit.WebView) x.findViewById(R.id.wb_js_ctj_mx_stjx);
		// (Robolectric's WebView measures no height, so the page's text is read from what it was given)
		assertTrue(waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null && w.isShown()));
		String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("题目:<p>函数 y=2x+1 的斜率是？") && html.contains("解析:") && html.contains("k 为斜率"));
	}

	/** 错题集: the teacher also teaches 语文 of the same exam in 高一(2)班; picking 语文 takes that class. */
	@Test
	public void wrongQuestionsOfAnotherSubjectUseItsClass() throws Exception {
		loginAs("js01");
		JSONArray teach = StubServer.current().data().one("users", "userid", "t1").getJSONObject("obj")
				.getJSONArray("teachBjList");
		teach.put(Data.row("xdh", 3, "njh", 10, "bjh", 2, "kmh", "01", "mc", "高一(2)班"));
		try {
			XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
			tapTab(a, "错题集");
			assertTrue(waitFor(() -> "高一(1)班".equals(text(a.findViewById(R.id.ed_js_pop_bj)))));
			tap(a.findViewById(R.id.js_layout_km));
			ListView kms = menu();
			assertEquals("语文|", texts(row(kms, 1)));
			tapRow(kms, 1);
			finishBackground();
			assertEquals("高一(2)班", text(a.findViewById(R.id.ed_js_pop_bj)));
		} finally {
			teach.remove(teach.length() - 1);
		}
	}

	/** Taps the tab titled title of the teacher's results screen. */
	private static void tapTab(Activity a, String title) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.xy_tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (title.equals(text(strip.getChildAt(i)))) {
				tap(strip.getChildAt(i));
				// the frames of the page's slide in (the pager scrolls while it is drawn)
				View pager = a.findViewById(R.id.xy_pager);
				for (int f = 0; f < 40; f++) {
					settle(20);
					pager.computeScroll();
				}
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** From an exam-report notice (ty 12): the analysis opens on the notice's exam and subject. */
	@Test
	public void teacherAnalysisFromNotice() throws Exception {
		loginAs("js01");
		FenxiActivity.setVrkkm(null); // nothing chosen yet, as after a start of the app
		FenxiActivity.setVrkkmbj(null);
		HuDongTongZhiChildActivity list = XueyeStudentTest.examReportNotices("t1", "02");
		XueyeStudentTest.tapNotice(list, "02");
		// the tab host (no tab views under Robolectric): its tabs' Intents as it prepares them, then its first tab
		FenxiActivity f = Robolectric.buildActivity(FenxiActivity.class, shadowOf(list).getNextStartedActivity()).get();
		java.lang.reflect.Method m = FenxiActivity.class.getDeclaredMethod("prepare");
		m.setAccessible(true);
		m.invoke(f);
		m = FenxiActivity.class.getDeclaredMethod("getTabItemIntent", int.class);
		m.setAccessible(true);
		Activity st = Robolectric.buildActivity(StfxTab.class, (Intent) m.invoke(f, 0)).setup().get();
		String s = screen(st, "单选题");
		assertTrue(s, s.contains("数学|高一(1)班|更多考试|试题|均分|满分|得分率|及格率|年级均分|单选题|2.5|5|0.5|"));
	}

	@Test
	public void headTeacherClassTable() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		assertEquals("班主任", text(a.findViewById(R.id.tv_bzr_fx_bzr)));
		Intent it = press(a, R.id.btn_bzr_fx_bzr);
		assertEquals(FenxiMainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getShortExtra("type", (short) -1));
		Activity t = Robolectric.buildActivity(Fenxi1bjzbActivity.class, new Intent(a, Fenxi1bjzbActivity.class)).setup().get();
		// the only class equals the grade: rate above the school average 0, no student under 40%
		String s = screen(t, "总分");
		assertTrue(s, s.contains("高一期中考试|加载更多|总分|排名：1|超均率：0.0%|低分人数：0|优秀人数：0|班均分：27.5|校均分：27.5|班及格率：100.0%|"));
	}

	/** 临界生 of the head teacher: the exam picked from the menu is shown with its own subjects. */
	@Test
	public void headTeacherBorderlineOfPickedExam() throws Exception {
		loginAs("js01");
		Data d = StubServer.current().data();
		d.insert("exams", Data.row("testh", 3, "mc", "高一月考", "ksrq", "2026-12-01", "xxh", "1001", "xdh", 3, "njh", 10,
				"kms", new JSONArray().put("02")));
		try {
			final Activity t = Robolectric.buildActivity(Fenxi4ljsActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), Fenxi4ljsActivity.class)).setup().get();
			assertTrue(waitFor(() -> "高一月考".equals(text(t.findViewById(R.id.bt_bzr_ljs_ks)))));
			tap(t.findViewById(R.id.bt_bzr_ljs_ks));
			tapRow(menu(), 1);
			// 高一期中考试 has 语文 too: s1 with total 25 on the line, 语文 14, 数学 11
			String s = screen(t, "张小明");
			assertTrue(s, s.contains("总分:25 \n 语文:14 \n 数学:11 \n"));
		} finally {
			d.delete("exams", "testh", 3);
		}
	}

	@Test
	public void gradeLeaderTables() throws Exception {
		loginAs("njz01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		assertEquals("年级长", text(a.findViewById(R.id.tv_bzr_fx_bzr)));
		Intent it = press(a, R.id.btn_bzr_fx_bzr);
		assertEquals(1, it.getShortExtra("type", (short) -1));
		Activity t = Robolectric.buildActivity(NjzFenxiNjzbActivity.class, new Intent(a, NjzFenxiNjzbActivity.class)).setup().get();
		String s = screen(t, "高一(1)班");
		assertTrue(s, s.contains("高一期中考试|加载更多|高一(1)班|实考|2|低分|0|优秀|0|最低分|25.0|最高分|30.0|平均分|27.5|及格率|100.0%|"));
		// 临界生: both students within 5% of the line of the best 70% (25), with their school percentile and scores
		t = Robolectric.buildActivity(NjzFenxiLjsActivity.class, new Intent(a, NjzFenxiLjsActivity.class)).setup().get();
		s = screen(t, "张小明");
		assertTrue(s, s.contains("s1|张小明|校百分位：|0.00%|总分|25|语文|14|数学|11|"));
	}

	@Test
	public void bureauSchoolsThenOneSchool() throws Exception {
		loginAs("jyj01");
		final JyjXueyeActivity a = Robolectric.buildActivity(JyjXueyeActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		assertEquals("高一期中考试", text(a.findViewById(R.id.btTest)));
		assertTrue(texts(row(lv, 0)), texts(row(lv, 0)).startsWith("示例中学|27.5|"));
		tapRow(lv, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(2, it.getShortExtra("type", (short) -1));
		Intent tab = new Intent(a, JyjFenxiNjzbActivity.class).putExtras(it.getExtras());
		Activity t = Robolectric.buildActivity(JyjFenxiNjzbActivity.class, tab).setup().get();
		String s = screen(t, "高一(1)班");
		assertTrue(s, s.contains("示例中学|总分|") && s.contains("高一(1)班|实考|2|低分|0|优秀|0|最低分|25.0|最高分|30.0|平均分|27.5|"));
		// 临界生 of the school
		t = Robolectric.buildActivity(JyjFenxiLjsActivity.class, new Intent(a, JyjFenxiLjsActivity.class).putExtras(it.getExtras()))
				.setup().get();
		s = screen(t, "张小明");
		assertTrue(s, s.contains("s1|张小明|校百分位：|0.00%|总分|25|"));
		// 成绩册 of the school: the lowest student's percentiles are zero
		t = Robolectric.buildActivity(JyjFenxiCjcActivity.class, new Intent(a, JyjFenxiCjcActivity.class).putExtras(it.getExtras()))
				.setup().get();
		s = screen(t, "张小明");
		assertTrue(s, s.contains("s1|张小明|总分|25|校百分位 |0.0%|班百分位 |0.0%|"));
	}
}
