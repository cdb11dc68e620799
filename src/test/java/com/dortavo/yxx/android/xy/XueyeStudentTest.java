package com.dortavo.yxx.android.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.view.listphotoshow.ListPhotoShowActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiZongFenActivity;
import com.dortavo.yxx.android.xy.xy.v2.XueyeActivity;

import com.dortavo.yxx.android.xy.tf.XueYeTfActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Data;
import stubserver.StubServer;

/** J32–J35: a student's results from the 学业 tile (sample exam 1: 语文 and 数学, two students in one class). */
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

	private static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_xueye);
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void examResultsPerSubject() throws Exception {
		XueyeActivity a = report();
		assertEquals("高一期中考试", ((android.widget.TextView) a.findViewById(R.id.btn_xueye_test)).getText().toString());
		// total, then each subject: own score, class and school averages, change, full mark
		assertEquals("总分|25分|27.5分|27.5分|0%|满分40|追踪|分    数|", texts(row(a, 0)));
		assertEquals("数学|11分|12分|12分|0%|满分20|答题卡|试题解析|追踪|分    数|", texts(row(a, 2)));
	}

	@Test
	public void oneSubjectOverviewQuestionsAndPoints() throws Exception {
		XueyeActivity a = report();
		ListView lv = (ListView) a.findViewById(R.id.lv_xueye);
		lv.performItemClick(row(a, 2), 2, 2);
		final XiaotiMainFragmentActivity s = next(a);
		final View root = s.getWindow().getDecorView();
		// 数学: 5/5 优秀, 0/5 薄弱, 6/10 有待加强 → one question in each of three slices
		assertTrue(texts(root), waitFor(() -> texts(root).contains("加把劲\u00a033%")));
		String t = texts(root);
		assertTrue(t, t.contains("薄弱\u00a033%（1道）") && t.contains("良好\u00a00%（0道）") && t.contains("优秀\u00a034%（1道）"));
		assertTrue(t, t.contains("数学") && t.contains("满分20分") && t.contains("0.0%"));
		// below the 25th percentile, with no point the class masters (>70%): template group 4
		assertTrue(t, t.contains("数学需要加强"));
		s.findViewById(R.id.ccit_indicator_two).performClick();
		final ListView q = (ListView) s.findViewById(R.id.lv_xiaotifenxi);
		assertTrue(waitFor(() -> q.getAdapter() != null && q.getAdapter().getCount() == 3));
		assertEquals("2|5|0 / 2.5|薄弱|", texts(q.getAdapter().getView(0, null, q)));
		assertEquals("3|10|6 / 7.0|加把劲|", texts(q.getAdapter().getView(1, null, q)));
		s.findViewById(R.id.ccit_indicator_four).performClick();
		// knowledge points grouped by mastery: score / class average / full mark
		assertTrue(waitFor(() -> texts(root).contains("薄弱|得分/班均分/满分|二次函数|6/9.5/15|优秀|")));
	}

	@Test
	public void totalOverviewAndAnswerSheet() throws Exception {
		XueyeActivity a = report();
		ListView lv = (ListView) a.findViewById(R.id.lv_xueye);
		lv.performItemClick(row(a, 0), 0, 0);
		XiaotiZongFenActivity z = next(a);
		settle(500);
		String t = texts(z.getWindow().getDecorView());
		assertTrue(t, t.contains("总分") && t.contains("满分40分"));

		row(a, 1).findViewById(R.id.btn_xy_dtk).performClick();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ListPhotoShowActivity.class.getName(), it.getComponent().getClassName());
		java.util.List<?> pages = (java.util.List<?>) it.getSerializableExtra("imgAllDatas");
		assertEquals(1, pages.size());
	}

	@Test
	public void trackingNeedsTwoExamsAndTifenIsPaid() throws Exception {
		XueyeActivity a = report();
		row(a, 2).findViewById(R.id.btn_xy_zz).performClick();
		final Activity z = next(a);
		assertTrue(waitFor(() -> texts(z.getWindow().getDecorView()).contains("仅1次考试数据，吾辈无力追踪")));

		ListView lv = (ListView) a.findViewById(R.id.lv_xueye);
		lv.performItemClick(row(a, 2), 2, 2);
		final XiaotiMainFragmentActivity s = next(a);
		final View tf = s.findViewById(R.id.btn_xiaoti_gaikuang_tifen);
		assertTrue(waitFor(() -> tf.getVisibility() == View.VISIBLE));
		settle(500);
		tf.performClick();
		XueYeTfActivity t = next(s);
		ListView l = (ListView) t.findViewById(R.id.lv_settings);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("二次函数|", texts(l.getAdapter().getView(0, null, l)));
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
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
		final HuDongTongZhiChildActivity list = Robolectric.buildActivity(HuDongTongZhiChildActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HuDongTongZhiChildActivity.class).putExtra("groupbean", g))
				.setup().get();
		for (int i = 0; i < 50 && !texts(list.getWindow().getDecorView()).contains("成绩" + kmhs[0]); i++) {
			settle(200);
		}
		return list;
	}

	/** J33 from the exam-report notices (ty 12) of 通知: each opens its own subject, on every tab. */
	@Test
	public void subjectFromExamReportNotice() throws Exception {
		loginAs("xs01");
		final HuDongTongZhiChildActivity list = examReportNotices("s1", "01", "02");
		ListView items = (ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list);
		// the older notice (语文, 2 questions) first, then the newer (数学, 3 questions): nothing of the first stays
		for (int pos = 2; pos >= 1; pos--) {
			items.performItemClick(null, pos, pos);
			XiaotiMainFragmentActivity s = next(list);
			final View root = s.getWindow().getDecorView();
			final String km = pos == 2 ? "语文" : "数学";
			final int n = pos == 2 ? 2 : 3;
			assertTrue(texts(root), waitFor(() -> texts(root).contains(km + "|")));
			s.findViewById(R.id.ccit_indicator_two).performClick();
			final ListView q = (ListView) s.findViewById(R.id.lv_xiaotifenxi);
			assertTrue(waitFor(() -> q.getAdapter() != null && q.getAdapter().getCount() == n));
			s.findViewById(R.id.ccit_indicator_three).performClick();
			// knowledge blocks by mastery: 数学's one block 函数, 11 of 20 (class 12): 薄弱
			assertTrue(texts(root), pos == 2 || waitFor(() -> texts(root).contains("薄弱|得分/班均分/满分|函数|11.0/12.0/20.0|")));
		}
	}

	/** The tracking comment compares the rate above the school average of the last two exams, oldest to newest. */
	@Test
	public void trackingCommentFollowsTheLatestChange() throws Exception {
		Data d = StubServer.current().data();
		d.insert("exams", Data.row("testh", 2, "mc", "高一月考", "ksrq", "2026-09-20", "xxh", "1001", "xdh", 3, "njh", 10,
				"kms", new JSONArray().put("02")));
		d.insert("examItems", Data.row("testh", 2, "kmh", "02", "th", "1", "sth", "Q1", "tx", 10, "fs", 10, "zsdh", "Z11"));
		d.insert("answers", Data.row("testh", 2, "ksh", "s1", "kmh", "02", "th", "1", "da", "A", "df", 8));
		d.insert("answers", Data.row("testh", 2, "ksh", "s2", "kmh", "02", "th", "1", "da", "B", "df", 4));
		try {
			XueyeActivity a = report("xs02");
			row(a, 2).findViewById(R.id.btn_xy_zz).performClick();
			final Activity z = next(a);
			// 月考 4 against 6 (-33.33%), then 期中 13 against 12 (+8.33%): a rise
			assertTrue(waitFor(() -> texts(z.getWindow().getDecorView()).contains("超均率升至8.33%，班百分位100.0%。")));
		} finally {
			d.delete("exams", "testh", 2);
			d.delete("examItems", "testh", 2);
			d.delete("answers", "testh", 2);
		}
	}
}
