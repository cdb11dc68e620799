package com.dortavo.yxx.android.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.dortavo.yxx.android.xy.xy.FenxiMainActivity;
import com.dortavo.yxx.android.xy.xy.JsCuotijiXqActivity;
import com.dortavo.yxx.android.xy.xy.JyjFenxiNjzbActivity;
import com.dortavo.yxx.android.xy.xy.JyjXueyeActivity;
import com.dortavo.yxx.android.xy.xy.NjzFenxiNjzbActivity;
import com.dortavo.yxx.android.xy.xy.XyTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J36–J38: teacher, head teacher, grade leader and bureau analyses. The analysis screens are TabActivities whose tab
 * bar Robolectric's TabHost shadow does not build, so each test starts the first tab with the Intent the screen builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class XueyeTeacherTest extends ServerTestBase {

	private static Intent press(final Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	private static String shown(final Activity a, final String part) throws Exception {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(part));
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void teacherSubjectAnalysis() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		Intent it = press(a, R.id.btn_bzr_fx_rkjs);
		assertEquals(FenxiActivity.class.getName(), it.getComponent().getClassName());
		// the tab host starts the first tab (which takes the subject and class), then the one the user picks
		Activity st = tab(a, StfxTab.class, it);
		// 数学 for 高一(1)班: questions with class average, full mark and score rate
		assertTrue(shown(st, "单选题"), shown(st, "单选题").contains("数学|高一(1)班|单选题|2.5|5|0.5|"));
		String s = shown(tab(a, TxfxTab.class, it), "解答题");
		assertTrue(s, s.contains("单选题|5|10|0.5|0.5|10|5|解答题|7|10|0.7|"));
		s = shown(tab(a, ZsdFxTab.class, it), "二次函数");
		assertTrue(s, s.contains("一次函数|2.5|5|0.5|0.5|2.5|2|二次函数|9.5|15|0.63|"));
		// objective questions: right answer, class share right, share per answer (columns 选A 选B 选C)
		s = shown(tab(a, KgtxzlTab.class, it), "0.5");
		assertTrue(s, s.contains("选A|选B|选C|") && s.contains("1|A|0.5|0.5|0.5|0.0|") && s.contains("2|B|0.5|0.0|0.5|0.5|"));
		// marks book, best total first: total, objective, subjective
		s = shown(tab(a, CjcTab.class, it), "张小明");
		assertTrue(s, s.contains("s2|李小红|13.0|5.0|8.0|s1|张小明|11.0|5.0|6.0|"));
	}

	private static Activity tab(Activity a, Class<? extends Activity> c, Intent fenxi) {
		return Robolectric.buildActivity(c, new Intent(a, c).putExtra("vrkkmList", fenxi.getSerializableExtra("vrkkmList")))
				.setup().get();
	}

	@Test
	public void teacherClassTrackingAndWrongQuestions() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.xy_pager);
		p.setCurrentItem(1);
		final ListView zz = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> zz.getAdapter() != null && zz.getAdapter().getCount() == 1));
		// class average 12 of 20 (top 13), school and city the same grade
		assertEquals("1:高一期中考试|12.00|最高分:13.00\n校均分:12.00\n市均分:12.00\n市得分率:0.60\n班得分率:0.60\n校得分率:0.60|",
				texts(zz.getAdapter().getView(0, null, zz)));

		p.setCurrentItem(2);
		final ListView ct = (ListView) a.findViewById(R.id.js_ctj_list);
		// questions the class did not fully get, with their knowledge point and class rate
		assertTrue(waitFor(() -> ct.getAdapter() != null && ct.getAdapter().getCount() == 3));
		View r = ct.getAdapter().getView(0, null, ct);
		assertTrue(texts(r), texts(r).startsWith("单选题|一次函数"));
		ct.performItemClick(r, 0, 0);
		JsCuotijiXqActivity x = next(a);
		// who lost marks on question 1 (5 marks): 李小红 with 0
		String s = shown(x, "李小红");
		assertTrue(s, s.contains("得分率|答题卡|试题|s2|李小红|0|0.0|"));
		x.findViewById(R.id.bt_stzt).performClick();
		final android.webkit.WebView w = (android.webkit.WebView) x.findViewById(R.id.wb_js_ctj_mx_stjx);
		assertTrue(waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null));
		String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("题目:<p>函数 y=2x+1 的斜率是？") && html.contains("解析:") && html.contains("k 为斜率"));
	}

	/** J36 from an exam-report notice (ty 12): the analysis opens on the notice's exam and subject. */
	@Test
	public void teacherAnalysisFromNotice() throws Exception {
		loginAs("js01");
		FenxiActivity.setVrkkm(null); // nothing chosen yet, as after a start of the app
		FenxiActivity.setVrkkmbj(null);
		HuDongTongZhiChildActivity list = XueyeStudentTest.examReportNotices("t1", "02");
		((ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		// the tab host (no tab views under Robolectric): its tabs' Intents as it prepares them, then its first tab
		FenxiActivity f = Robolectric.buildActivity(FenxiActivity.class, shadowOf(list).getNextStartedActivity()).get();
		java.lang.reflect.Method m = FenxiActivity.class.getDeclaredMethod("prepare");
		m.setAccessible(true);
		m.invoke(f);
		m = FenxiActivity.class.getDeclaredMethod("getTabItemIntent", int.class);
		m.setAccessible(true);
		Activity st = Robolectric.buildActivity(StfxTab.class, (Intent) m.invoke(f, 0)).setup().get();
		assertTrue(shown(st, "单选题"), shown(st, "单选题").contains("数学|高一(1)班|单选题|2.5|5|0.5|"));
	}

	@Test
	public void headTeacherClassTable() throws Exception {
		loginAs("js01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		Intent it = press(a, R.id.btn_bzr_fx_bzr);
		assertEquals(FenxiMainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getShortExtra("type", (short) -1));
		Activity t = Robolectric.buildActivity(Fenxi1bjzbActivity.class, new Intent(a, Fenxi1bjzbActivity.class)).setup().get();
		// the only class equals the grade: rate above the school average 0, no student under 40%
		String s = shown(t, "总分");
		assertTrue(s, s.contains("总分|排名：1|超均率：.0%|低分人数：0|优秀人数：0|班均分：27.5|校均分：27.5|班及格率：100.0%|"));
	}

	@Test
	public void gradeLeaderTable() throws Exception {
		loginAs("njz01");
		XyTabActivity a = Robolectric.buildActivity(XyTabActivity.class).setup().get();
		settle(300);
		Intent it = press(a, R.id.btn_bzr_fx_bzr);
		assertEquals(1, it.getShortExtra("type", (short) -1));
		Activity t = Robolectric.buildActivity(NjzFenxiNjzbActivity.class, new Intent(a, NjzFenxiNjzbActivity.class)).setup().get();
		String s = shown(t, "高一(1)班");
		assertTrue(s, s.contains("高一期中考试|高一(1)班|2|0|0|25.0|30.0|27.5|100.0%|"));
	}

	@Test
	public void bureauSchoolsThenOneSchool() throws Exception {
		loginAs("jyj01");
		final JyjXueyeActivity a = Robolectric.buildActivity(JyjXueyeActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		View r = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(r), texts(r).startsWith("示例中学|27.5|"));
		lv.performItemClick(r, 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(2, it.getShortExtra("type", (short) -1));
		Intent tab = new Intent(a, JyjFenxiNjzbActivity.class).putExtras(it.getExtras());
		Activity t = Robolectric.buildActivity(JyjFenxiNjzbActivity.class, tab).setup().get();
		String s = shown(t, "高一(1)班");
		assertTrue(s, s.contains("示例中学|总分|") && s.contains("高一(1)班|2|0|0|25.0|30.0|27.5|"));
	}
}
