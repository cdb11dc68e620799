/*
 * Drives the affiliation prompt under Robolectric against the stub server, from MainActivity
 * through SettingYaoQingMa to the unit or school form and its pick lists. Each nested screen is
 * opened through forResult. It runs a Step on the started activity, waits for that activity to
 * finish and feeds its result back to the caller, so a value chosen deeper down reaches the form
 * that asked for it. After saving, the tests read the record stored under the user's id in the
 * stub server's affiliations data and check its fields.
 */
package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.client.LoginUser;
import stubserver.StubServer;

/** After login the server says no affiliation is set, so SettingYaoQingMa is offered; a unit or a school is saved. */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzAffiliationTest extends ServerTestBase {

	/** Starts the screen a started for a result, lets run run on it, then hands its result back to a. */
	private static void forResult(Activity a, Step run) throws Exception {
		// Peeking leaves the started intent queued. The same intent is handed to receiveResult
		// below, so the result is matched to this request.
		Intent it = shadowOf(a).peekNextStartedActivityForResult().intent;
		Activity b = next(a);
		run.on(b);
		// The result code and intent are final only once the child has finished, so this waits
		// before reading them.
		assertTrue(waitFor(() -> b.isFinishing()));
		// Delivers b's result to a as Android would when b closes. Without it, a would never see
		// the choice made in b.
		shadowOf(a).receiveResult(it, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	/**
	 * Callback for forResult. It may throw, so an assertion or a nested forResult can run inside
	 * it.
	 */
	interface Step {
		void on(Activity a) throws Exception;
	}

	/** On a list screen: once loaded, checks the shown row at position reads text and taps it. */
	private static void pick(Activity a, int position, String text) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The adapter is set once the list data has loaded, so rows read earlier would be missing.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		// A row's texts come back each followed by '|', so a single-text row reads as text plus
		// '|'.
		assertEquals(text + "|", texts(row(list, position)));
		tapRow(list, position);
	}

	private static MainActivity startMain() {
		// A static field keeps its value across activities in one run, so it is set again on every
		// call.
		MainActivity.noChecked = true; // a new start of the app
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		return Robolectric.buildActivity(MainActivity.class, it).setup().get();
	}

	@Test
	public void promptedAfterLoginThenUnitSaved() throws Exception {
		loginAs("xs02");
		MainActivity main = startMain();
		// The prompt starts only after the server answers, so the test polls for a started
		// activity before taking it.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		SettingYaoQingMa ask = next(main);
		assertEquals("邀请码", text(ask.findViewById(R.id.tv_top_title)));
		assertEquals("跳过", text(ask.findViewById(R.id.btn_top_ok)));
		// The school option must be visible too, although this test takes the unit path.
		shown(ask.findViewById(R.id.ll_setting_yaoqingma_xuexiao));
		tap(ask.findViewById(R.id.ll_setting_yaoqingma_danwei));
		forResult(ask, unit -> {
			assertEquals("单位邀请码", text(unit.findViewById(R.id.tv_top_title)));
			tap(unit.findViewById(R.id.tv_danwei));
			// Nested forResult: the unit screen is the caller of the list screen, so the chosen
			// row comes back into tv_danwei.
			forResult(unit, list -> pick(list, 0, "示例市教育局"));
			assertEquals("示例市教育局", text(unit.findViewById(R.id.tv_danwei)));
			shown((EditText) unit.findViewById(R.id.edt_name)).setText("王老师");
			tap(unit.findViewById(R.id.btn_upload));
		});
		// Read once forResult has returned, which is after the unit screen finished and its result
		// reached ask.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isFinishing());
		// Looks up the one affiliations record whose userid is the logged-in user's.
		JSONObject a = StubServer.current().data().one("affiliations", "userid", LoginUser.getUserid());
		assertEquals("示例市教育局", a.getString("dw"));
		assertEquals("王老师", a.getString("name"));

		// set now: the next start asks no more
		MainActivity again = startMain();
		// The expected outcome here is that nothing starts, so there is no condition to poll; a
		// fixed wait is used instead.
		settle(1000);
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void schoolNeedsSchoolGradeAndName() throws Exception {
		loginAs("xs01");
		// Built directly rather than reached through the prompt, to test the form's own checks.
		SettingXueXiaoYaoQingMa school = Robolectric.buildActivity(SettingXueXiaoYaoQingMa.class).setup().get();
		assertEquals("学校邀请码", text(school.findViewById(R.id.tv_top_title)));
		tap(school.findViewById(R.id.btn_upload));
		assertEquals("学校为必选项，请选择学校后进行提交", ShadowToast.getTextOfLatestToast());

		tap(school.findViewById(R.id.tv_xuexiao));
		forResult(school, list -> {
			shown((EditText) list.findViewById(R.id.edt_search)).setText("示例");
			shown(list.findViewById(R.id.btn_shoudong)); // a school not listed can be typed in
			pick(list, 0, "示例中学");
		});
		tap(school.findViewById(R.id.btn_upload));
		// The school is now set but the grade is not, so the grade check is the next to refuse.
		assertEquals("年级为必选项，请选择年级后进行提交", ShadowToast.getTextOfLatestToast());
		tap(school.findViewById(R.id.tv_nianji));
		// pick asserts the row's text, so a reordered grade list fails here instead of saving a
		// wrong grade.
		forResult(school, list -> pick(list, 7, "初二"));
		assertEquals("示例中学", text(school.findViewById(R.id.tv_xuexiao)));
		assertEquals("初二", text(school.findViewById(R.id.tv_nianji)));
		shown((EditText) school.findViewById(R.id.edt_name)).setText("李同学");
		tap(school.findViewById(R.id.btn_upload));
		// Saving completes asynchronously, so the toast is polled rather than read once.
		assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject a = StubServer.current().data().one("affiliations", "userid", LoginUser.getUserid());
		assertEquals("示例中学", a.getString("xx"));
		assertEquals("初二", a.getString("nj"));
	}
}
