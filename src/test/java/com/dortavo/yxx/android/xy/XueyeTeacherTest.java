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
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.yxx.android.xy.fx.StfxTab;
import com.dortavo.yxx.android.xy.xy.Fenxi1bjzbActivity;
import com.dortavo.yxx.android.xy.xy.FenxiMainActivity;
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
		Intent tab = new Intent(a, StfxTab.class).putExtra("vrkkmList", it.getSerializableExtra("vrkkmList"));
		Activity st = Robolectric.buildActivity(StfxTab.class, tab).setup().get();
		// 数学 for 高一(1)班: question types with class average, full mark and score rate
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
