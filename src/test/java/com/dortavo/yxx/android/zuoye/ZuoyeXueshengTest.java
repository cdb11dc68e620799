/*
 * Checks the homework list from the student and parent side, and that a student's confirmation
 * reaches the teacher's receipt count. Each test first edits homework "1" in StubServer's data so
 * that it shows and has the wanted confirmation setting, then opens the screens directly and uses
 * ZuoyeTest's polling helpers.
 */
package com.dortavo.yxx.android.zuoye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** The student opens the homework list (作业 tile), reads the homework and confirms it; the teacher's receipt list shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ZuoyeXueshengTest extends ServerTestBase {

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_zuoye);
	}

	/**
	 * Returns the stored record itself, so puts on it change what the server answers later.
	 */
	private static JSONObject homework(String id) {
		return StubServer.current().data().one("homework", "id", id);
	}

	@Test
	public void studentConfirmsAndTeacherSeesIt() throws Exception {
		// Moves the publish time to now and sets xyqr to 1, so the student's row for homework 1
		// shows 未确认 and the detail screen offers the confirm button.
		homework("1").put("fbsj", Data.now()).put("xyqr", 1);
		loginAs("xs01");
		ZuoyeListActivity_Xuesheng home = Robolectric.buildActivity(ZuoyeListActivity_Xuesheng.class,
				new Intent(RuntimeEnvironment.getApplication(), ZuoyeListActivity_Xuesheng.class)).setup().get();
		tapRow(list(home), ZuoyeTest.rowWith(list(home), "20261116-高一(1)班作业|未确认|"));
		QuerenjieshouAcitivity xq = next(home);
		assertTrue(ZuoyeTest.shows(xq.findViewById(R.id.tv_nr), "完成课本第 35 页习题 1-5。"));
		tap(xq.findViewById(R.id.img_nr)); // a homework without a picture has none to show
		assertEquals("这里没有图片哟", ShadowToast.getTextOfLatestToast());
		// Tapping the empty picture only toasts and starts no viewer activity.
		assertNull(shadowOf(xq).getNextStartedActivity());
		tap(xq.findViewById(R.id.btn_jieshouqueren));
		assertTrue(waitFor(() -> xq.isFinishing()));
		assertEquals("成功接收作业", ShadowToast.getTextOfLatestToast());
		// The confirmation is stored under zyid 1 and ksh s1, the student id that xs01 stands for.
		assertNotNull(StubServer.current().data().one("homeworkConfirms", "zyid", "1", "ksh", "s1"));
		// Delivers the detail screen's result to the list, after which the row must read 确认.
		shadowOf(home).receiveResult(new Intent(home, QuerenjieshouAcitivity.class), Activity.RESULT_CANCELED, null);
		ZuoyeTest.rowWith(list(home), "|确认|");

		loginAs("js01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZuoyeJieshouqingkuangActivity.class)
				.putExtra("zyId", "1").putExtra("zyBt", "20261116-高一(1)班作业");
		ZuoyeJieshouqingkuangActivity qk = Robolectric.buildActivity(ZuoyeJieshouqingkuangActivity.class, it).setup().get();
		// The count reaches 2/2 only because homework 1 already had one confirmation in the data
		// before xs01's.
		assertTrue(ZuoyeTest.shows(qk.findViewById(R.id.tv_jieshouqingkuang), "2/2"));
	}

	/** A parent sees the child's homework; one that asks no confirmation shows "无需确认" and no confirm button. */
	@Test
	public void parentSeesChildsHomeworkWithoutConfirmButton() throws Exception {
		// xyqr 0: no confirmation is asked, so rows show 无需确认.
		homework("1").put("fbsj", Data.now()).put("xyqr", 0);
		loginAs("jz01");
		ZuoyeListActivity_Xuesheng home = Robolectric.buildActivity(ZuoyeListActivity_Xuesheng.class,
				new Intent(RuntimeEnvironment.getApplication(), ZuoyeListActivity_Xuesheng.class)).setup().get();
		tapRow(list(home), ZuoyeTest.rowWith(list(home), "|无需确认|"));
		QuerenjieshouAcitivity xq = next(home);
		assertTrue(ZuoyeTest.shows(xq.findViewById(R.id.tv_title), "20261116-高一(1)班作业"));
		// Without xyqr the confirm button is hidden.
		assertEquals(View.GONE, xq.findViewById(R.id.btn_jieshouqueren).getVisibility());
		// No row of the parent's list asks for confirmation.
		assertFalse(texts(list(home)).contains("未确认"));
	}
}
