package com.dortavo.yxx.android.xy;

import static com.dortavo.yxx.android.hudong.ImTestBase.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.view.listphotoshow.ListPhotoShowActivity;
import com.dortavo.yxx.android.view.xlc.LineChart01View;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiZongFenActivity;
import com.dortavo.yxx.android.xy.xy.v2.XueyeActivity;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import com.dortavo.yxx.android.xy.tf.XueYeTfActivity;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.File;

import org.json.JSONArray;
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

/** A student's results from the 学业 tile (sample exam 1: 语文 and 数学, two students in one class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class XueyeStudentTest extends ServerTestBase {

	private XueyeActivity report() throws Exception {
		return report("xs01");
	}

	private XueyeActivity report(String user) throws Exception {
		loginAs(user);
		XueyeActivity a = Robolectric.buildActivity(XueyeActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_xueye);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
		return a;
	}

	/** The shown row i of the report. */
	private static View row(Activity a, int i) {
		return row((ListView) a.findViewById(R.id.lv_xueye), i);
	}

	private static XiaotiMainFragmentActivity subject(XueyeActivity a, int i) throws Exception {
		tapRow((ListView) a.findViewById(R.id.lv_xueye), i);
		return next(a);
	}

	@Test
	public void examResultsPerSubject() throws Exception {
		XueyeActivity a = report();
		// total, then each subject: full mark, change, own score, class and school averages
		assertEquals("总分|满分40|较上次 |0%|分    数|25分|班均分|27.5分|校均分|27.5分|追踪|", texts(row(a, 0)));
		assertEquals("数学|满分20|较上次 |0%|分    数|11分|班均分|12分|校均分|12分|答题卡|试题解析|追踪|", texts(row(a, 2)));
		// 试题解析 carries each question with the student's own answer: on Q00002 (key B) 张小明 wrote C
		tap(row(a, 2).findViewById(R.id.btn_xy_stjx));
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		java.util.Map<?, ?> m = (java.util.Map<?, ?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("map");
		String answers = "";
		for (Object q : (java.util.List<?>) m.get("ctjDatas")) {
			answers += ((Ts_Ctj) q).getTk_sth() + "=" + ((Ts_Ctj) q).getZdda() + " ";
		}
		assertEquals("Q00001=A Q00002=C Q00003=null ", answers);
		// the exam picker names each exam
		assertEquals("高一期中考试", text(a.findViewById(R.id.btn_xueye_test)));
		tap(a.findViewById(R.id.btn_xueye_test));
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		ListView exams = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list);
		assertEquals("高一期中考试|", texts(row(exams, 0)));
	}

	/** The tab screen opened for a student shows the exam's analysis (a row per subject) under 分析, not tracking. */
	@Test
	public void tabScreenShowsAnalysisUnderItsTab() throws Exception {
		loginAs("xs01");
		final com.dortavo.yxx.android.xy.xy.XyTabActivity a = Robolectric
				.buildActivity(com.dortavo.yxx.android.xy.xy.XyTabActivity.class).setup().get();
		assertTrue(waitFor(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getCount() == 3));
		assertEquals("数学|11|20|0%|解析|答题卡|", texts(row((ListView) a.findViewById(R.id.list), 2)));
		shown(a.findViewById(R.id.btXialak));
	}

	@Test
	public void oneSubjectOverviewQuestionsAndPoints() throws Exception {
		final XiaotiMainFragmentActivity s = subject(report(), 2);
		final View root = s.getWindow().getDecorView();
		// 数学: 5/5 优秀, 0/5 薄弱, 6/10 有待加强 → one question in each of three slices
		assertTrue(texts(root), waitFor(() -> texts(root).contains("加把劲\u00a033%")));
		String t = texts(root);
		assertTrue(t, t.contains("薄弱\u00a033%（1道）") && t.contains("良好\u00a00%（0道）") && t.contains("优秀\u00a034%（1道）"));
		assertTrue(t, t.contains("数学|") && t.contains("满分20分") && t.contains("0.0%"));
		// below the 25th percentile, with no point the class masters (>70%): template group 4
		assertTrue(t, text(s.findViewById(R.id.tv_xiaoti_zongfen_xuekepingyu)).contains("数学需要加强"));
		tap(s.findViewById(R.id.ccit_indicator_two));
		final ListView q = (ListView) s.findViewById(R.id.lv_xiaotifenxi);
		assertTrue(waitFor(() -> q.getAdapter() != null && q.getAdapter().getCount() == 3));
		assertEquals("题号|满分|得分 / 班均分|掌握情况|", texts((View) shown(s.findViewById(R.id.tv_th)).getParent()));
		assertEquals("2|5|0 / 2.5|薄弱|", texts(row(q, 0)));
		assertEquals("3|10|6 / 7.0|加把劲|", texts(row(q, 1)));
		tap(s.findViewById(R.id.ccit_indicator_four));
		// knowledge points grouped by mastery: score / class average / full mark
		// the knowledge-point page (the blocks page uses the same layout)
		ViewPager pager = (ViewPager) s.findViewById(R.id.main_viewpager);
		final ListView p = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.lv_xy_zsd);
		assertTrue(waitFor(() -> p.isShown() && p.getAdapter() != null && p.getAdapter().getCount() == 2));
		assertEquals("薄弱|得分/班均分/满分|二次函数|6/9.5/15|", texts(row(p, 0)));
	}

	@Test
	public void totalOverviewAndAnswerSheet() throws Exception {
		XueyeActivity a = report();
		tapRow((ListView) a.findViewById(R.id.lv_xueye), 0);
		final XiaotiZongFenActivity z = next(a);
		assertTrue(waitFor(() -> texts(z.getWindow().getDecorView()).contains("满分40分")));
		assertEquals("总分", text(z.findViewById(R.id.edTitleText)));
		assertEquals("返回|", texts(shown((View) z.findViewById(R.id.btBack).getParent()))); // the word on the back button
		// the balance comment (all subjects at the bottom: group 19) names no placeholder
		String c = text(z.findViewById(R.id.tv_xiaoti_zongfen_xuekepingyu));
		assertTrue(c, c.length() > 2 && !c.contains("${"));

		tap(row(a, 1).findViewById(R.id.btn_xy_dtk));
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ListPhotoShowActivity.class.getName(), it.getComponent().getClassName());
		java.util.List<?> pages = (java.util.List<?>) it.getSerializableExtra("imgAllDatas");
		assertEquals(1, pages.size());
		final Activity sheet = Robolectric.buildActivity(ListPhotoShowActivity.class, it).setup().get();
		assertTrue(waitFor(() -> "答题卡1/1".equals(text(sheet.findViewById(R.id.tv_top_title)))));
		shown(sheet.findViewById(R.id.view_pagers));
	}

	@Test
	public void trackingNeedsTwoExamsAndTifenIsPaid() throws Exception {
		XueyeActivity a = report();
		tap(row(a, 2).findViewById(R.id.btn_xy_zz));
		final Activity z = next(a);
		assertTrue(waitFor(() -> texts(z.getWindow().getDecorView()).contains("仅1次考试数据，吾辈无力追踪")));
		tap(z.findViewById(R.id.tb_xueye_kmzz_toggle)); // nothing to switch with one exam: no crash

		final XiaotiMainFragmentActivity s = subject(a, 2);
		final View tf = s.findViewById(R.id.btn_xiaoti_gaikuang_tifen);
		assertTrue(waitFor(() -> tf.getVisibility() == View.VISIBLE));
		settle(500);
		tap(tf);
		XueYeTfActivity t = next(s);
		ListView l = (ListView) t.findViewById(R.id.lv_settings);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("二次函数|", texts(row(l, 0)));
		tapRow(l, 0);
		// unpaid, no trial left: the purchase prompt, no lesson opened
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本资源属于付费资源")));
		assertEquals(null, shadowOf(t).getNextStartedActivity());
	}

	/** The 通知 list of exam-report notices (ty 12, exam 1), one per subject given, oldest first, pushed to user id to. */
	static HuDongTongZhiChildActivity examReportNotices(String to, String... kmhs) throws Exception {
		Data d = StubServer.current().data();
		long now = System.currentTimeMillis();
		synchronized (d) {
			for (int i = 0; i < kmhs.length; i++) {
				String km = kmhs[i];
				d.root().getJSONObject("im").getJSONArray("pushes").put(Data.row("id", "k" + km + "-" + to, "taskid", "k" + km, "to",
						to, "from", "t1", "ty", 12, "title", "成绩" + km, "nr", "单科成绩已发布", "target", "activity", "ver", 1,
						"params", Data.row("testh", "1", "kmh", km), "pushTime", now - 60000 + i));
			}
		}
		GroupBean g = new GroupBean();
		g.setTy(12);
		// the list shows what it has stored when it reloads (1 s after its fetches); one that reloaded before all
		// were stored shows them when the user opens it again
		HuDongTongZhiChildActivity list = null;
		for (int open = 0; open < 3 && (list == null || !shownAll(list, kmhs)); open++) {
			if (list != null) {
				list.finish();
			}
			list = Robolectric.buildActivity(HuDongTongZhiChildActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), HuDongTongZhiChildActivity.class).putExtra("groupbean", g))
					.setup().get();
			for (int i = 0; i < 20 && !shownAll(list, kmhs); i++) {
				settle(200);
			}
		}
		assertTrue(texts(list.getWindow().getDecorView()), shownAll(list, kmhs));
		return list;
	}

	private static boolean shownAll(Activity list, String... kmhs) {
		for (String km : kmhs) {
			if (!texts(list.getWindow().getDecorView()).contains("成绩" + km + "|")) {
				return false;
			}
		}
		return true;
	}

	/** Taps the shown notice titled 成绩kmh in the 通知 list. */
	static void tapNotice(Activity list, String kmh) {
		ListView items = (ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list);
		for (int p = items.getHeaderViewsCount(); p < items.getCount(); p++) {
			if (texts(row(items, p)).startsWith("成绩" + kmh + "|")) {
				tapRow(items, p);
				return;
			}
		}
		throw new AssertionError("no notice 成绩" + kmh);
	}

	/** From the exam-report notices (ty 12) of 通知: each opens its own subject, on every tab. */
	@Test
	public void subjectFromExamReportNotice() throws Exception {
		loginAs("xs01");
		final HuDongTongZhiChildActivity list = examReportNotices("s1", "01", "02");
		// the older notice (语文, 2 questions) first, then the newer (数学, 3 questions): nothing of the first stays
		for (int pos = 2; pos >= 1; pos--) {
			tapNotice(list, pos == 2 ? "01" : "02");
			XiaotiMainFragmentActivity s = next(list);
			final View root = s.getWindow().getDecorView();
			final String km = pos == 2 ? "语文" : "数学";
			final int n = pos == 2 ? 2 : 3;
			assertTrue(texts(root), waitFor(() -> texts(root).contains(km + "|")));
			tap(s.findViewById(R.id.ccit_indicator_two));
			final ListView q = (ListView) s.findViewById(R.id.lv_xiaotifenxi);
			assertTrue(waitFor(() -> q.getAdapter() != null && q.getAdapter().getCount() == n));
			tap(s.findViewById(R.id.ccit_indicator_three));
			// knowledge blocks by mastery: 数学's one block 函数, 11 of 20 (class 12): 薄弱
			assertTrue(texts(root), pos == 2 || waitFor(() -> texts(root).contains("薄弱|得分/班均分/满分|函数|11.0/12.0/20.0|")));
		}
	}

	private static int lineCharts(LinearLayout l) {
		int n = 0;
		for (int i = 0; i < l.getChildCount(); i++) {
			n += l.getChildAt(i) instanceof LineChart01View ? 1 : 0;
		}
		return n;
	}

	/** An older exam of the class in 数学: 单选题 Q00001 (10 marks), s1 scored 8, s2 4, class average 6. */
	static Data olderExam() {
		Data d = StubServer.current().data();
		d.insert("exams", Data.row("testh", 2, "mc", "高一月考", "ksrq", "2026-09-20", "xxh", "1001", "xdh", 3, "njh", 10,
				"kms", new JSONArray().put("02")));
		d.insert("examItems", Data.row("testh", 2, "kmh", "02", "th", "1", "sth", "Q00001", "tx", 10, "fs", 10, "zsdh", "Z11"));
		d.insert("answers", Data.row("testh", 2, "ksh", "s1", "kmh", "02", "th", "1", "da", "A", "df", 8));
		d.insert("answers", Data.row("testh", 2, "ksh", "s2", "kmh", "02", "th", "1", "da", "B", "df", 4));
		return d;
	}

	static void dropOlderExam(Data d) {
		d.delete("exams", "testh", 2);
		d.delete("examItems", "testh", 2);
		d.delete("answers", "testh", 2);
	}

	/** The tracking comment compares the rate above the school average of the last two exams, oldest to newest. */
	@Test
	public void trackingCommentFollowsTheLatestChange() throws Exception {
		Data d = olderExam();
		try {
			XueyeActivity a = report("xs02");
			tap(row(a, 2).findViewById(R.id.btn_xy_zz));
			final Activity z = next(a);
			// 月考 4 against 6 (-33.33%), then 期中 13 against 12 (+8.33%): a rise
			assertTrue(waitFor(() -> texts(z.getWindow().getDecorView()).contains("超均率升至8.33%，班百分位100.0%。")));
			// switching the line chart twice (rate above average, then percentiles) leaves one chart
			final LinearLayout charts = (LinearLayout) z.findViewById(R.id.chartview_ll);
			settle(300);
			assertEquals(1, lineCharts(charts));
			tap(z.findViewById(R.id.tb_xueye_kmzz_toggle));
			tap(z.findViewById(R.id.tb_xueye_kmzz_toggle));
			assertEquals(1, lineCharts(charts));
			shown(charts.getChildAt(charts.getChildCount() - 1));
		} finally {
			dropOlderExam(d);
		}
	}

	/** Long-presses the answer sheet's page and taps item in the menu that pops up. */
	private static void pickOnSheet(Activity sheet, String item) {
		shown(((ViewPager) sheet.findViewById(R.id.view_pagers)).getChildAt(0)).performLongClick();
		settle(300);
		DialogFragment menu = (DialogFragment) sheet.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		tap(find(menu.getDialog().getWindow().getDecorView(), item));
	}

	/** A long press on the answer sheet saves it into the user's dtk picture folder; where that folder can't be made, it neither says saved nor forwards. */
	@Test
	public void answerSheetSavedFromLongPress() throws Exception {
		XueyeActivity a = report();
		tap(row(a, 1).findViewById(R.id.btn_xy_dtk));
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		final Activity sheet = next(a);
		final File dir = new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(sheet)
				+ File.separator + "dtk", LoginUser.getUserid());
		ShadowToast.reset();
		pickOnSheet(sheet, "保存到本地");
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File[] saved = dir.listFiles();
		assertTrue(saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

		saved[0].delete();
		dir.delete();
		assertTrue(dir.createNewFile()); // a plain file where the folder belongs
		try {
			for (String item : new String[] { "保存到本地", "转发" }) {
				ShadowToast.reset();
				pickOnSheet(sheet, item);
				assertTrue(item, waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("错误|")));
				ShadowDialog.getLatestDialog().dismiss();
				assertNull(item, ShadowToast.getTextOfLatestToast());
				assertNull(item, shadowOf(sheet).getNextStartedActivity());
			}
		} finally {
			dir.delete();
		}
	}
}
