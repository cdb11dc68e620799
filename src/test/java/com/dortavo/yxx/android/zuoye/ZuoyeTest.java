/*
 * Drives the teacher's homework screens under Robolectric against StubServer, whose stored records
 * the tests read and edit directly. The main test follows one homework from a saved draft with a
 * photo, through editing and publishing, to the receipt screen and the notice a student receives.
 * The other two tests check the day-range filter and the refusals on sending. Every UI check polls
 * through waitFor, so screens that load asynchronously are not read too early. rowWith and shows
 * are public because the student test reuses them.
 */
package com.dortavo.yxx.android.zuoye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperSendZy;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The teacher assigns homework (with a photo), edits and publishes the draft, and sees who confirmed it; its notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ZuoyeTest extends ServerTestBase {

	/**
	 * Homework records whose cjr is t1, the same user id whose class list the refusal test edits;
	 * tests compare its size before and after a save to count new records.
	 */
	private static List<JSONObject> mine() {
		return StubServer.current().data().find("homework", "cjr", "t1");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_zuoye);
	}

	/** Types text into a shown field. */
	public static void type(View field, String text) {
		((EditText) shown(field)).setText(text);
	}

	/** Whether v shows the text s, once it does (at most 30 s). */
	public static boolean shows(View v, String s) throws Exception {
		// text(v) can fail with an AssertionError while the view is not shown yet, so that counts
		// as "not yet" and the poll goes on instead of failing.
		return waitFor(() -> {
			try {
				return s.equals(text(v));
			} catch (AssertionError notYet) {
				return false;
			}
		});
	}

	/** The position of the first shown row of the list whose texts hold s, once one does (at most 30 s). */
	public static int rowWith(ListView lv, String s) throws Exception {
		// Single-element arrays let the lambda hand back the found position and the last failure,
		// since a lambda cannot assign to local variables.
		int[] at = { -1 };
		AssertionError[] notShown = { null };
		boolean found = waitFor(() -> {
			try {
				// Starts after the header rows, so the returned index is a full ListView position
				// that tapRow can use directly.
				for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
					if (texts(row(lv, i)).contains(s)) {
						at[0] = i;
						return true;
					}
				}
			} catch (AssertionError e) {
				// A row that is not shown yet is remembered rather than thrown, so later polls can
				// still find the text.
				notShown[0] = e;
			}
			return false;
		});
		// On timeout, the last "not shown" failure is rethrown because it says more than the plain
		// miss below; otherwise the assert reports all the list's texts.
		if (!found && notShown[0] != null) {
			throw notShown[0];
		}
		assertTrue(s + " not in " + texts(lv), found);
		return at[0];
	}

	private static BuzhizuoyeActivity buzhi(BuzhizuoyeActivity bz) throws Exception {
		// The screen must list exactly one class, and that class must already be checked, before
		// the test may type or send.
		assertTrue(waitFor(() -> ((RadioGroup) bz.findViewById(R.id.frg_rkbj)).getChildCount() == 1));
		assertTrue(((CompoundButton) shown(((RadioGroup) bz.findViewById(R.id.frg_rkbj)).getChildAt(0))).isChecked());
		return bz;
	}

	@Test
	public void teacherAssignsEditsAndSeesReceipts() throws Exception {
		loginAs("js01");
		// Taken before the save, so the new draft is read at index before and the count must rise
		// by exactly one.
		int before = mine().size();
		ZuoyeListActivity home = Robolectric.buildActivity(ZuoyeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZuoyeListActivity.class)).setup().get();
		assertEquals("新建", text(home.findViewById(R.id.tv_top_new)));
		tap(home.findViewById(R.id.tv_top_new));
		BuzhizuoyeActivity bz = buzhi(next(home));
		type(bz.findViewById(R.id.et_zynr), "背诵第三课");
		tap(bz.findViewById(R.id.cb_sfjstz));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(bz.findViewById(R.id.layout_camera));
		tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // 拍照: the test plays the camera
		// The camera request is not answered by a real app; the test writes a 40x30 JPEG to the
		// file named in EXTRA_OUTPUT and then returns RESULT_OK, so the screen finds a real image
		// to upload.
		Intent cam = shadowOf(bz).getNextStartedActivityForResult().intent;
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(bz).receiveResult(cam, Activity.RESULT_OK, null);
		tap(bz.findViewById(R.id.btn_baocuncaogao));
		// The latest toast is the failure message, so a failed wait shows what was toasted
		// instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> ShadowToast.showedToast("保存草稿成功")));
		assertEquals(before + 1, mine().size());
		JSONObject draft = mine().get(before);
		// zt is 0 for the saved draft and reads 1 after publishing; ticking cb_sfjstz is what
		// makes xyqr 1.
		assertEquals(0, draft.getInt("zt"));
		assertEquals(1, draft.getInt("xyqr"));
		assertTrue(draft.getString("bt").endsWith("-高一(1)班作业"));
		assertTrue(draft.getString("picUrl").length() > 0);
		// Saving the draft also writes one row for the class to the local send_zy table.
		assertEquals(1, new DBHelperSendZy(bz).rawQuery("select * from send_zy where className='高一(1)班'").getCount());

		// Hands the list the result the assign screen would return, so the list can react before
		// the draft row is searched.
		shadowOf(home).receiveResult(new Intent(home, BuzhizuoyeActivity.class), Activity.RESULT_CANCELED, new Intent());
		tapRow(list(home), rowWith(list(home), "草稿"));
		BianjizuoyeActivity bj = next(home);
		assertTrue(shows(bj.findViewById(R.id.et_zynr), "背诵第三课"));
		// the picked class looks other than an unpicked one: its button's background shows another colour
		CompoundButton cls = (CompoundButton) ((RadioGroup) bj.findViewById(R.id.frg_rkbj)).getChildAt(0);
		assertTrue(shown(cls).isChecked());
		// getCurrent picks the layer for the current state; comparing constant states tells
		// whether the same background is shown.
		Drawable.ConstantState picked = cls.getBackground().getCurrent().getConstantState();
		tap(cls);
		assertFalse(cls.isChecked());
		assertNotEquals(picked, cls.getBackground().getCurrent().getConstantState());
		tap(cls);
		assertEquals(picked, cls.getBackground().getCurrent().getConstantState());
		type(bj.findViewById(R.id.et_zynr), "背诵第三课第一段");
		tap(bj.findViewById(R.id.btn_fabu));
		assertTrue(waitFor(() -> bj.isFinishing()));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// draft is the object read before publishing, so this passes only if publishing changes
		// that stored record in place.
		assertEquals(1, draft.getInt("zt"));

		// Adds a confirmation by student s1 straight to the data, so the receipt screen must count
		// one of its two students as confirmed.
		StubServer.current().data().insert("homeworkConfirms", new JSONObject().put("zyid", draft.get("id")).put("ksh", "s1")
				.put("qrsj", "2026-12-17 08:00:00"));
		shadowOf(home).receiveResult(new Intent(home, BianjizuoyeActivity.class), Activity.RESULT_CANCELED, new Intent());
		tapRow(list(home), rowWith(list(home), "已发布"));
		ZuoyeJieshouqingkuangActivity qk = next(home);
		assertTrue(shows(qk.findViewById(R.id.tv_jieshouqingkuang), "1/2"));
		String rows = texts(shown(qk.findViewById(R.id.lv_zuoyejieshouqingkuang)));
		// Row texts come joined by "|", so each check pairs a student with that student's state.
		assertTrue(rows, rows.contains("张小明|已确认") && rows.contains("李小红|未确认"));
		tap(qk.findViewById(R.id.btn_xq));
		ZuoyeXiangxiActivity xq = next(qk);
		assertTrue(shows(xq.findViewById(R.id.tv_nr), "背诵第三课第一段"));

		// the student's phone receives the 作业 notice (通知) of this homework; it opens the homework list
		ImTestBase.signIn("xs01");
		String bt = draft.getString("bt");
		// Waits until exactly one notice of type 4 whose body holds the title reaches the local
		// msg table; the same type is set on the GroupBean below so the notice screen lists that
		// group.
		assertTrue(ImTestBase.settleUntil(() -> new TongZhiDBHelper(RuntimeEnvironment.getApplication())
				.rawQuery("select * from msg where msgtype=4 and msgcenter like '%" + bt + "%'").getCount() == 1));
		GroupBean g = new GroupBean();
		g.setTy(4);
		HuDongTongZhiChildActivity tz = Robolectric.buildActivity(HuDongTongZhiChildActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HuDongTongZhiChildActivity.class).putExtra("groupbean", g)).setup().get();
		// The notice list sits inside lv_main_tz under the platform id android.R.id.list.
		ListView notices = (ListView) tz.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list);
		int at = rowWith(notices, bt);
		tapRow(notices, at);
		ZuoyeListActivity_Xuesheng xs = next(tz);
		// xs01 confirms as s1, as the student test shows, so the confirmation inserted above makes
		// this row read 确认.
		rowWith(list(xs), bt + "|确认|");
	}

	/** Picking a shorter day range leaves only the homework inside it (the sample one is from 2026-11-16). */
	@Test
	public void shorterRangeDropsOlderHomework() throws Exception {
		loginAs("js01");
		ZuoyeListActivity home = Robolectric.buildActivity(ZuoyeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZuoyeListActivity.class)).setup().get();
		for (int range : new int[] { 4, 0 }) { // 不限, then 一周内
			tap(home.findViewById(R.id.layout_time));
			tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.js_pop_list), range);
			// With the widest range the sample homework must appear first, so its later absence
			// shows the filter working rather than an empty list.
			if (range == 4) {
				rowWith(list(home), "20261116-高一(1)班作业");
			}
		}
		assertTrue(texts(list(home)), waitFor(() -> !texts(list(home)).contains("20261116-高一(1)班作业")));
	}

	/** Empty title or content is refused before sending; a refused send leaves no local "sent today" mark. */
	@Test
	public void refusalsAndTheSentTodayMark() throws Exception {
		loginAs("js01");
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), BuzhizuoyeActivity.class);
		BuzhizuoyeActivity bz = buzhi(Robolectric.buildActivity(BuzhizuoyeActivity.class, menu).setup().get());
		int before = mine().size();
		// An empty title is checked before the content, so with both empty only the title message
		// shows.
		type(bz.findViewById(R.id.et_title), "");
		tap(bz.findViewById(R.id.btn_fabu));
		assertEquals("作业标题不能为空", ShadowToast.getTextOfLatestToast());
		type(bz.findViewById(R.id.et_title), "周末作业");
		tap(bz.findViewById(R.id.btn_fabu));
		assertEquals("作业内容不能为空", ShadowToast.getTextOfLatestToast());

		// This is the live stored record, so changing njh alters what the server answers on the
		// next send without reloading the screen.
		JSONObject cls = StubServer.current().data().one("users", "userid", "t1").getJSONObject("obj")
				.getJSONArray("teachBjList").getJSONObject(0);
		cls.put("njh", 11); // the teacher no longer teaches the class shown: the server refuses
		type(bz.findViewById(R.id.et_zynr), "练习册 P12");
		tap(bz.findViewById(R.id.btn_fabu));
		assertTrue(waitFor(() -> "只能给任教的班级布置作业".equals(ShadowToast.getTextOfLatestToast())));
		// A refused send leaves no row in send_zy.
		assertEquals(0, new DBHelperSendZy(bz).rawQuery("select * from send_zy").getCount());
		cls.put("njh", 10);
		tap(bz.findViewById(R.id.btn_fabu));
		assertTrue(waitFor(() -> "已经是最后一个班级了".equals(ShadowToast.getTextOfLatestToast())));
		// The successful send adds exactly one server record; its toast says no further class is
		// left.
		assertEquals(before + 1, mine().size());
		cls.put("njh", 11); // a second send the same day fails: the first one stays marked as sent
		type(bz.findViewById(R.id.et_zynr), "练习册 P13");
		tap(bz.findViewById(R.id.btn_fabu));
		assertTrue(waitFor(() -> "只能给任教的班级布置作业".equals(ShadowToast.getTextOfLatestToast())));
		// Still one row: the second, refused send neither adds a row nor removes the first one.
		assertEquals(1, new DBHelperSendZy(bz).rawQuery("select * from send_zy").getCount());
		cls.put("njh", 10);
		// Reopening the assign screen with the class already in send_zy produces the "all classes
		// sent" toast, while the single class is still listed and checked.
		buzhi(Robolectric.buildActivity(BuzhizuoyeActivity.class, menu).setup().get());
		assertEquals("所有班级已全部发送过作业", ShadowToast.getTextOfLatestToast());
	}
}
