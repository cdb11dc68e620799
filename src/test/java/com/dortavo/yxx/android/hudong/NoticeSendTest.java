/*
 * Robolectric tests drive the notice-sending screens against a stub server. Each test signs in
 * with loginAs, builds the activity under test, taps its views, and checks toasts, list rows and
 * the records the stub server stores. A screen started for a result is built by hand from the
 * captured intent, and its result is handed back with receiveResult, because Robolectric does not
 * run that child screen itself. Background work is awaited with waitFor or finishBackground before
 * any assertion.
 */
package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.menu.FatongzhiActivity_js;
import com.dortavo.yxx.android.menu.FatongzhiLsjl;
import com.dortavo.yxx.android.menu.FatongzhiLsjlJszt;
import com.dortavo.yxx.android.menu.JsFtzActivity_js;
import com.dortavo.yxx.android.menu.JyjFtzActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import stubserver.StubServer;

/** A teacher sends a notice to chosen recipients, then sees its history and who has read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.albetra.fzjyb_android.main.FzjybApplication.class)
public class NoticeSendTest extends ServerTestBase {

	@Test
	public void sendNoticeToChosenRecipientsThenHistoryAndReadStatus() throws Exception {
		loginAs("js01");
		final FatongzhiActivity_js f = Robolectric.buildActivity(FatongzhiActivity_js.class,
				new Intent(RuntimeEnvironment.getApplication(), FatongzhiActivity_js.class)).setup().get();
		tap(f.findViewById(R.id.btn_hudong_ftz_zd));
		// The picker starts asynchronously, so the test polls for it; the IntentForResult then
		// carries the request that the result must be matched to.
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivityForResult() != null));
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		JsFtzActivity_js j = Robolectric.buildActivity(JsFtzActivity_js.class, r.intent).setup().get();
		// the class (second type), its first group 学生, both students
		tap(((RadioGroup) j.findViewById(R.id.rg_ftz_dx)).getChildAt(1));
		ListView kids = (ListView) j.findViewById(R.id.lv_ftz_childlist);
		// Ticking rows 0 and 1 picks both students, in the order that the stored recv array is
		// later expected to hold them: ["s1","s2"].
		tapRow(kids, 0);
		tapRow(kids, 1);
		tap(j.findViewById(R.id.btn_top_ok));
		// Hands the picker's result back to f under the same request intent, so f learns the
		// chosen recipients; without it there is nobody to send to.
		shadowOf(f).receiveResult(r.intent, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		ImTestBase.type(f.findViewById(R.id.et_hudong_ftz_bt), "家长会");
		ImTestBase.type(f.findViewById(R.id.et_hudong_ftz_nr), "周五下午三点");
		tap(f.findViewById(R.id.btn_top_ok));
		// The toast appears only after the server call returns, so it is polled rather than read
		// once.
		assertTrue(waitFor(() -> "通知发送成功".equals(ShadowToast.getTextOfLatestToast())));
		org.json.JSONObject sent = StubServer.current().data().one("sentNotices", "bt", "家长会");
		assertEquals("[\"s1\",\"s2\"]", sent.getJSONArray("recv").toString());
		// Pops f's next queued started activity, so the wait after tapping lstz sees only the
		// screen that tap starts.
		shadowOf(f).getNextStartedActivity();
		// xs01 opens it: the notice list's click marks it read on the server (see NoticeJobsTest)
		loginAs("xs01");
		// The read key is the notice's taskid plus "-s1", the student's id; a taskid of "t" gives
		// "t-s1". Calling the service directly as xs01 stands in for the notice list's click.
		ClientFactory.createService(IMCService.class).readPushMsg(sent.getString("taskid") + "-s1");
		loginAs("js01");
		tap(f.findViewById(R.id.btn_hudong_ftz_lstz));
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivity() != null));
		Intent h = shadowOf(f).getNextStartedActivity();
		assertEquals(FatongzhiLsjl.class.getName(), h.getComponent().getClassName());
		final FatongzhiLsjl l = Robolectric.buildActivity(FatongzhiLsjl.class, h).setup().get();
		ListView lv = (ListView) l.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		assertTrue(texts(row(lv, 0)).contains("家长会"));
		tapRow(lv, 0);
		assertTrue(waitFor(() -> shadowOf(l).peekNextStartedActivity() != null));
		FatongzhiLsjlJszt st = next(l);
		ListView rows = (ListView) st.findViewById(android.R.id.list);
		// rows joins one line per row, so two lines mean exactly the two recipients.
		assertEquals(2, ImTestBase.rows(rows).split("\n").length);
		// Row 0 is s1, who read the notice, and row 1 is s2. Row texts end in "|", so the unread
		// row ends with "还未阅读|".
		String read = texts(row(rows, 0)), unread = texts(row(rows, 1));
		assertFalse(read, read.contains("还未阅读") || read.contains("未知"));
		assertTrue(unread, unread.endsWith("还未阅读|"));
	}

	/** A city bureau user picks among its districts, one group each: 全选 / 取消 and a tick act on the group shown. */
	@Test
	public void cityBureauPicksDistrictsByGroup() throws Exception {
		loginAs("jyj01");
		// The orgs list is put into the intent as a Serializable extra, the form the picker reads
		// back.
		java.util.ArrayList<OrgObject> orgs = new java.util.ArrayList<OrgObject>();
		for (String mc : new String[] {"一区", "二区"}) {
			OrgObject o = new OrgObject();
			o.setMc(mc);
			orgs.add(o);
		}
		// as FatongzhiActivity's 选择 starts it for a city (地市) user
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JyjFtzActivity.class).putExtra("orgs", orgs)
				.putExtra("isDs", 1).putExtra("sxmc", "示例市");
		JyjFtzActivity j = Robolectric.buildActivity(JyjFtzActivity.class, it).setup().get();
		ListView groups = ((PullToRefreshListView) j.findViewById(R.id.lv_hudong_tongzhi_grouplist)).getRefreshableView();
		assertEquals("一区|\n二区|\n", ImTestBase.rows(groups));
		ListView kids = (ListView) j.findViewById(R.id.lv_hudong_tongzhi_childlist);
		// Group positions here are offset by one: position 2 shows 二区 in the child list, and
		// position 1 shows 一区 further down.
		tapRow(groups, 2);
		assertEquals("二区|\n", ImTestBase.rows(kids));
		tapRow(kids, 0);
		// Switches to 一区's group; 全选 ticks its only child and 取消 clears it again, so 一区 ends with
		// nothing picked.
		tapRow(groups, 1);
		tap(j.findViewById(R.id.allselect));
		assertTrue(((CheckBox) row(kids, 0).findViewById(R.id.cb_hudong_tongzhi)).isChecked());
		tap(j.findViewById(R.id.cancle));
		// Confirming returns one list per group, in group order.
		tap(j.findViewById(R.id.btn_top_invalite));
		@SuppressWarnings("unchecked")
		java.util.List<java.util.List<OrgObject>> back = (java.util.List<java.util.List<OrgObject>>) shadowOf(j)
				.getResultIntent().getExtras().get("orgs");
		assertEquals(2, back.size());
		// 一区's list is empty after 取消, and 二区's list holds only the ticked 二区.
		assertTrue(back.get(0).isEmpty());
		assertEquals(1, back.get(1).size());
		assertEquals("二区", back.get(1).get(0).getMc());
	}

	/** A title with neither text nor a photo taken is refused, and nothing is sent. */
	@Test
	public void titleAloneIsRefused() throws Exception {
		loginAs("js01");
		final FatongzhiActivity_js f = Robolectric.buildActivity(FatongzhiActivity_js.class,
				new Intent(RuntimeEnvironment.getApplication(), FatongzhiActivity_js.class)).setup().get();
		tap(f.findViewById(R.id.btn_hudong_ftz_zd));
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivityForResult() != null));
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		JsFtzActivity_js j = Robolectric.buildActivity(JsFtzActivity_js.class, r.intent).setup().get();
		tap(((RadioGroup) j.findViewById(R.id.rg_ftz_dx)).getChildAt(1));
		tapRow((ListView) j.findViewById(R.id.lv_ftz_childlist), 0);
		tap(j.findViewById(R.id.btn_top_ok));
		shadowOf(f).receiveResult(r.intent, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		ImTestBase.type(f.findViewById(R.id.et_hudong_ftz_bt), "只有标题");
		tap(f.findViewById(R.id.btn_top_ok));
		// Runs the pending background work, so the toast and the stored records are final when
		// they are checked and no polling is needed.
		finishBackground();
		assertEquals("请填写通知内容或者拍摄照片！", ShadowToast.getTextOfLatestToast());
		// one returns null when no record has that title.
		assertNull(StubServer.current().data().one("sentNotices", "bt", "只有标题"));
	}

	/** More than a page of sent notices: the history's next page shows the older ones. */
	@Test
	public void historyNextPageShowsOlderNotices() throws Exception {
		loginAs("js01");
		// Eleven notices are one more than a page of ten, so exactly one falls on page two.
		for (int i = 0; i < 11; i++) {
			// The seconds run from 10 to 20 and the titles from 旧通知A to 旧通知K, so A is the oldest.
			// With the newest shown first, A is the notice left off page one.
			StubServer.current().data().insert("sentNotices", stubserver.Data.row("taskid", "old" + i, "id", "old" + i,
					"cjr", eb.client.LoginUser.getUserid(), "bt", "旧通知" + (char) ('A' + i), "fssj", "2020-01-01 10:00:" + (10 + i)));
		}
		final FatongzhiActivity_js f = Robolectric.buildActivity(FatongzhiActivity_js.class,
				new Intent(RuntimeEnvironment.getApplication(), FatongzhiActivity_js.class)).setup().get();
		tap(f.findViewById(R.id.btn_hudong_ftz_lstz));
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivity() != null));
		final FatongzhiLsjl l = Robolectric.buildActivity(FatongzhiLsjl.class, shadowOf(f).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) l.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10));
		assertFalse(ImTestBase.rows(lv).contains("旧通知A"));
		tap(l.findViewById(R.id.btn_next_page));
		// The second page holds only the eleventh notice, so its count drops below 10. The latest
		// toast is used as the failure message, to show what the screen reported.
		assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> lv.getAdapter().getCount() < 10));
		assertTrue(ImTestBase.rows(lv).contains("旧通知A"));
	}
}
