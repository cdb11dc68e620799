/*
 * Exercises the detail screen for single wrong answers against the stub server. The first test
 * opens the maths exam row from the home list as xs01 and walks one pager through viewing,
 * changing the level, writing a memo, marking mastered, deleting and switching to the mastered
 * list, then hands the result back to the home screen and checks its recounted overview. The
 * second logs in as xs02 with an extra wrong answer seeded, swipes to the second question and
 * follows a paid knowledge-point chip through the buy dialog and a payment broadcast. Each change
 * is confirmed by reading the row back from the stub server through ctj.
 */
package com.dortavo.yxx.android.ctb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbBeizhuActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** One wrong answer in detail; re-classify, memo, mark mastered, delete; the home overview follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class CuotibenXqTest extends ServerTestBase {

	/**
	 * Returns the stub server's wrong-answer row with this id, or null once it is deleted, so the
	 * tests can check what reached the server and not only the screen.
	 */
	private static JSONObject ctj(String id) {
		return StubServer.current().data().one("ctj", "id", id);
	}

	@Test
	public void reviewReclassifyAndDelete() throws Exception {
		loginAs("xs01");
		// Maths as the default subject makes the home list open on the mid-term exam row.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02").commit();
		CtbTabNewActivity home = Robolectric.buildActivity(CtbTabNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CtbTabNewActivity.class)).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_ctb_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 0 is the header, so row 1 is the first exam row.
		tapRow(list, 1);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// Peeked and kept so the detail screen's result can later be delivered against it;
		// next(home) then takes the same intent.
		Intent open = shadowOf(home).peekNextStartedActivity();
		CuotibenXqNewFragmentActivity xq = next(home);
		TextView title = (TextView) xq.findViewById(R.id.tv_ctbxq_title);
		// The score view belongs to a pager fragment, so it may not exist until the page is built
		// and its data has arrived.
		waitFor(() -> xq.findViewById(R.id.tv_cuotiben_df) != null
				&& ((TextView) xq.findViewById(R.id.tv_cuotiben_df)).getText().length() > 0);
		TextView df = (TextView) xq.findViewById(R.id.tv_cuotiben_df);

		// the newest first: Q00003 of the mid-term, with its question, answer, analysis and score rates
		assertEquals("1/2", text(title));
		// Full marks 10 with a 60% own rate means 6 points; the class and overall rates are both
		// 70%.
		assertEquals("本题满分10分，你的得分率是60.0%，班级平均得分率是70.0%,全体得分率是70.0%", text(df));
		shown(xq.findViewById(R.id.layout_show)); // the question's web view lies there
		assertTrue(shadowOf((android.webkit.WebView) xq.findViewById(R.id.wv_ctbxq_tm_zt)).getLastLoadDataWithBaseURL().data
				.contains("求 y=x²-2x 的最小值"));
		tap(xq.findViewById(R.id.tv_ctbxq_dajx)); // the answer and analysis open
		shown(xq.findViewById(R.id.ll_cuotiben_dajx));
		assertTrue(shadowOf((android.webkit.WebView) xq.findViewById(R.id.wv_ctbxq_jx)).getLastLoadDataWithBaseURL().data
				.contains("配方得"));
		assertEquals("配方要仔细", text(xq.findViewById(R.id.tv_ctb_xq_show_bz)));

		// level 一般 → 严重
		tap(xq.findViewById(R.id.ll_ctb_xq_cwjb));
		// Row 2 of the level dialog is 严重, which the server stores as cwjb 3.
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
		waitFor(() -> "修改归类成功".equals(ShadowToast.getTextOfLatestToast()));
		// Row "2" is Q00003, the question shown first.
		assertEquals(3, ctj("2").optInt("cwjb"));
		assertEquals("修改归类成功", ShadowToast.getTextOfLatestToast());

		// memo through the memo screen
		tap(xq.findViewById(R.id.ll_ctb_xq_bz));
		CtbBeizhuActivity bz = next(xq);
		shown((EditText) bz.findViewById(R.id.edt_beizhu)).setText("先配方再求最值");
		tap(bz.findViewById(R.id.btn_save));
		// The memo screen was started for a result, so its answer is passed to xq against the
		// intent xq started.
		Intent sent = shadowOf(xq).getNextStartedActivityForResult().intent;
		shadowOf(xq).receiveResult(sent, shadowOf(bz).getResultCode(), shadowOf(bz).getResultIntent());
		waitFor(() -> "先配方再求最值".equals(ctj("2").optString("memo")));
		assertEquals("先配方再求最值", ctj("2").optString("memo"));

		// mastered: it leaves the not-mastered list
		tap(xq.findViewById(R.id.btn_ctb_move_yzw));
		// The title drops from 1/2 to 1/1 because the mastered answer leaves the not-mastered
		// list.
		waitFor(() -> "1/1".equals(title.getText().toString()));
		assertEquals(1, ctj("2").optInt("zwzt"));
		assertEquals("1/1", text(title));

		// delete the other one (Q00002) after the confirmation
		settle(300);
		android.view.View del = null;
		// The pager keeps neighbouring pages alive and each has its own delete button with the
		// same id, so the button is taken from the fragment whose tsct argument has id 1.
		for (android.support.v4.app.Fragment f : xq.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && "1".equals(((Ts_Ctj) f.getArguments().getSerializable("tsct")).getId())) {
				del = f.getView().findViewById(R.id.btn_ctb_del);
			}
		}
		tap(del);
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// Waits on the server's data so the deletion is known to be done before the title is
		// checked.
		waitFor(() -> ctj("1") == null);
		assertNull(ctj("1"));
		waitFor(() -> "0/0".equals(title.getText().toString()));
		assertEquals("0/0", text(title));
		// With both answers moved out the not-mastered list is empty, shown as 0/0 with this
		// message.
		assertEquals("该分类没有未掌握错题\n看看其他的吧", text(xq.findViewById(R.id.tv_loaderror)));

		// the 已掌握 choice lists the mastered one
		tap(xq.findViewById(R.id.btn_ctbxq_right));
		// Row 1 of the popup is the 已掌握 choice.
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list), 1);
		waitFor(() -> "1/1".equals(title.getText().toString()));
		assertEquals("已掌握", text(xq.findViewById(R.id.btn_ctbxq_right)));
		assertEquals("1/1", text(title));

		// back on the home screen the overview is counted again
		tap(xq.findViewById(R.id.btn_ctbxq_back));
		// Delivering the detail result makes the home screen count its overview again.
		shadowOf(home).receiveResult(open, shadowOf(xq).getResultCode(), shadowOf(xq).getResultIntent());
		waitFor(() -> "0".equals(((TextView) home.findViewById(R.id.tv_ctb_weizhangwuo)).getText().toString()));
		assertEquals("0", text(home.findViewById(R.id.tv_ctb_weizhangwuo)));
		// Only the answer marked mastered remains, since the other was deleted.
		assertEquals("1", text(home.findViewById(R.id.tv_ctb_yizhangwuo)));
	}

	/** On the second question, its knowledge point's lesson is paid for: the buying offer comes back for that point. */
	@Test
	public void paidLessonOnSecondQuestion() throws Exception {
		// a newer wrong answer of the same exam before Q00001 (一次函数)
		StubServer.current().data().insert("ctj", stubserver.Data.row("id", "p1", "ksh", "s2", "kmh", "02", "sth", "Q00003", "lylb", 1,
				"lyh", "1", "cwlx", "2", "cwjb", 2, "zwzt", 0, "memo", "", "zsdhList", new org.json.JSONArray().put("Z12"), "cjsj",
				"2026-11-12 12:00:00"));
		// Logs in as the second student, whose list holds the seeded p1 ahead of Q00001.
		loginAs("xs02");
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02").commit();
		CtbTabNewActivity home = Robolectric.buildActivity(CtbTabNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CtbTabNewActivity.class)).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_ctb_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		tapRow(list, 1);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		CuotibenXqNewFragmentActivity xq = next(home);
		waitFor(() -> "1/2".equals(text(xq.findViewById(R.id.tv_ctbxq_title))));
		((android.support.v4.view.ViewPager) xq.findViewById(R.id.awesomepager)).setCurrentItem(1, false); // swiped on
		settle(300);
		assertEquals("2/2", text(xq.findViewById(R.id.tv_ctbxq_title)));
		android.view.View chip = null;
		for (android.support.v4.app.Fragment f : xq.getSupportFragmentManager().getFragments()) {
			// The fragment holding question id 4 is the second page; its first knowledge-point
			// chip is 一次函数.
			if (f.getView() != null && "4".equals(((Ts_Ctj) f.getArguments().getSerializable("tsct")).getId())) {
				chip = ((android.view.ViewGroup) f.getView().findViewById(R.id.rg_cuotiben_zsd)).getChildAt(0);
			}
		}
		assertEquals("一次函数", text(chip));
		tap(chip);
		// A paid point shows the buy dialog instead of opening the lesson.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().dismiss();
		// the payment went through
		xq.sendBroadcast(new Intent("PaySuccessBroadcastReceiver").putExtra("result", true));
		// The offer is ready only once its dialog is showing and PayDialogUtils.dj holds a fetched
		// unit price, not a negative one.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_one_dialog) != null
				&& com.dortavo.yxx.android.dingyuedialog.PayDialogUtils.dj >= 0));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_one_dialog));
		// Buying the one point starts a screen that carries the point's name as mc.
		assertEquals("一次函数", shadowOf(xq).getNextStartedActivity().getStringExtra("mc"));
	}
}
