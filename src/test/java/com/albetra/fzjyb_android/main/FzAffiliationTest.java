package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.client.LoginUser;
import stubserver.StubServer;

/** J50: after login the server says no affiliation is set, so SettingYaoQingMa is offered; a unit is picked and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzAffiliationTest extends ServerTestBase {

	/** Starts the screen a started for a result, lets run run on it, then hands its result back to a. */
	private static void forResult(Activity a, Step run) throws Exception {
		Intent it = shadowOf(a).peekNextStartedActivityForResult().intent;
		Activity b = next(a);
		run.on(b);
		assertTrue(waitFor(() -> b.isFinishing()));
		shadowOf(a).receiveResult(it, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	interface Step {
		void on(Activity a) throws Exception;
	}

	private static MainActivity startMain() {
		MainActivity.noChecked = true; // a new start of the app
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		return Robolectric.buildActivity(MainActivity.class, it).setup().get();
	}

	@Test
	public void promptedAfterLoginThenUnitSaved() throws Exception {
		loginAs("xs02");
		MainActivity main = startMain();
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		SettingYaoQingMa ask = next(main);
		ask.findViewById(R.id.ll_setting_yaoqingma_danwei).performClick();
		forResult(ask, unit -> {
			unit.findViewById(R.id.tv_danwei).performClick();
			forResult(unit, pick -> {
				ListView list = (ListView) pick.findViewById(R.id.list);
				assertTrue(waitFor(() -> list.getAdapter() != null));
				assertEquals("示例市教育局|", texts(list.getAdapter().getView(0, null, list)));
				list.performItemClick(null, 0, 0);
			});
			assertEquals("示例市教育局", ((TextView) unit.findViewById(R.id.tv_danwei)).getText().toString());
			((EditText) unit.findViewById(R.id.edt_name)).setText("王老师");
			unit.findViewById(R.id.btn_upload).performClick();
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isFinishing());
		JSONObject a = StubServer.current().data().one("affiliations", "userid", LoginUser.getUserid());
		assertEquals("示例市教育局", a.getString("dw"));
		assertEquals("王老师", a.getString("name"));

		// set now: the next start asks no more
		MainActivity again = startMain();
		settle(1000);
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void schoolNeedsSchoolGradeAndNameAndSearchFilters() throws Exception {
		loginAs("xs01");
		SettingXueXiaoYaoQingMa school = Robolectric.buildActivity(SettingXueXiaoYaoQingMa.class).setup().get();
		school.findViewById(R.id.btn_upload).performClick();
		assertEquals("学校为必选项，请选择学校后进行提交", ShadowToast.getTextOfLatestToast());

		Intent it = new Intent(school, SettingYaoQingMaList.class).putExtra("fromWhere", SettingYaoQingMaList.FROM_NIAN_JI);
		SettingYaoQingMaList grades = Robolectric.buildActivity(SettingYaoQingMaList.class, it).setup().get();
		ListView list = (ListView) grades.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(13, list.getAdapter().getCount());
		((EditText) grades.findViewById(R.id.edt_search)).setText("初");
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("初二", shadowOf(grades).getResultIntent().getStringExtra("yaoqingma"));
	}
}
