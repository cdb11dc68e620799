package com.dortavo.yxx.android.jiaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBijiFragment;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBofangqiActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.taolunjilu.JiaoyanZhiboTaolunjiluFragment;
import com.dortavo.yxx.android.zuoye.ZuoyeTest;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The live lesson (or its replay) an invitee enters: notes saved, shared and deleted; the discussion tab's group chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class JiaoyanZhiboTest extends ImTestBase {

	static <T extends Fragment> T tab(JiaoyanZhiboBofangqiActivity p, Class<T> c) {
		JiaoyanTest.tapTab(p, R.id.zb_tabs, c == JiaoyanZhiboBijiFragment.class ? "笔记" : "讨论记录");
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	/** The event 二次函数复习课 opened from the teaching-research screen; its button (accepting first if asked) opens the lesson. */
	static JiaoyanZhiboBofangqiActivity enter() throws Exception {
		JiaoyanXiangqingActivity xq = JiaoyanTest.open(JiaoyanTest.main());
		TextView zt = (TextView) xq.findViewById(R.id.btn_jiaoyan_zt);
		if ("报名中".equals(text(zt))) {
			tap(zt);
			assertTrue(ZuoyeTest.shows(zt, "进入直播"));
		}
		tap(zt);
		assertTrue(waitFor(() -> shadowOf(xq).peekNextStartedActivity() != null));
		JiaoyanZhiboBofangqiActivity p = open(shadowOf(xq).getNextStartedActivity());
		shown(p.findViewById(R.id.video_view));
		shown(p.findViewById(R.id.ib_top_back));
		return p;
	}

	/** The event has ended and the invitee took part: host and invitee both enter its replay. */
	static void replay() throws Exception {
		JSONObject a = StubServer.current().data().one("jyhd", "id", "1").put("zt", 3);
		a.getJSONArray("invited").getJSONObject(0).put("qrzt", 1);
	}

	static ListView notes(JiaoyanZhiboBijiFragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The texts of the note rows the list shows. */
	static String rows(JiaoyanZhiboBijiFragment f) {
		return texts(shown(notes(f)));
	}

	static void write(JiaoyanZhiboBijiFragment f, String nr) throws Exception {
		ZuoyeTest.type(f.getView().findViewById(R.id.et_sendmessage), nr);
		tap(f.getView().findViewById(R.id.btn_share));
		ZuoyeTest.rowWith(notes(f), nr);
	}

	/** Long-presses the shown note with text nr and taps item in the menu that pops up. */
	static void pick(JiaoyanZhiboBijiFragment f, String nr, String item) throws Exception {
		ListView nl = notes(f);
		int i = ZuoyeTest.rowWith(nl, "|" + nr + "|");
		nl.getOnItemLongClickListener().onItemLongClick(nl, row(nl, i), i, i);
		settle(300);
		BottomMenuFragment menu = (BottomMenuFragment) f.getActivity().getFragmentManager().findFragmentByTag("BottomMenuFragment");
		tap(find(menu.getDialog().getWindow().getDecorView(), item));
	}

	@Test
	public void inviteeEntersLessonAndSavesNote() throws Exception {
		loginAs("njz01");
		JiaoyanZhiboBofangqiActivity p = enter();
		JiaoyanZhiboBijiFragment notes = tab(p, JiaoyanZhiboBijiFragment.class);
		write(notes, "配方法讲得清楚");
		JSONObject n = StubServer.current().data().one("notes", "nr", "配方法讲得清楚");
		assertEquals("1", n.getString("resId"));
		View chat = tab(p, JiaoyanZhiboTaolunjiluFragment.class).getView();
		assertNotNull(chat.findViewById(R.id.btn_rcd));
		shown(chat.findViewById(R.id.et_sendmessage));
	}

	/** An empty note is refused; a private note shared from the menu becomes public and the host sees it in his replay; a deleted note is gone. */
	@Test
	public void notesSharedAndDeleted() throws Exception {
		replay();
		loginAs("njz01");
		JiaoyanZhiboBijiFragment notes = tab(enter(), JiaoyanZhiboBijiFragment.class);
		tap(notes.getView().findViewById(R.id.btn_share));
		assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
		tap(notes.getView().findViewById(R.id.cb_jiaoyan_gk)); // private
		assertEquals(false, ((CheckBox) notes.getView().findViewById(R.id.cb_jiaoyan_gk)).isChecked());
		write(notes, "顶点式要多练");
		write(notes, "写错了");
		JSONObject n = StubServer.current().data().one("notes", "nr", "顶点式要多练");
		assertEquals(1, n.getInt("gkjb"));
		pick(notes, "顶点式要多练", "分享笔记");
		assertTrue(waitFor(() -> "成功分享笔记".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, n.getInt("gkjb"));
		pick(notes, "写错了", "删除笔记");
		assertTrue(waitFor(() -> !rows(notes).contains("写错了")));
		assertNull(StubServer.current().data().one("notes", "nr", "写错了"));
		assertTrue(rows(notes).contains("|顶点式要多练|[公开]"));

		loginAs("js01");
		JiaoyanZhiboBijiFragment host = tab(enter(), JiaoyanZhiboBijiFragment.class);
		ZuoyeTest.rowWith(notes(host), "|顶点式要多练|[赵老师]|");
	}

	/** The discussion tab is the group chat jyhd_1: the host's message shows at the invitee, the invitee's reply at the host. */
	@Test
	public void discussionBetweenParticipants() throws Exception {
		replay();
		signIn("njz01");
		View chat = tab(enter(), JiaoyanZhiboTaolunjiluFragment.class).getView();
		sendAs("t1", IMManager.getImQunOrDiscussUrl("jyhd_1"), text("请大家说说配方法"));
		assertTrue(settleUntil(() -> texts(chat).contains("请大家说说配方法")));
		ZuoyeTest.type(chat.findViewById(R.id.et_sendmessage), "顶点式更直观");
		tap(chat.findViewById(R.id.btn_send));
		assertTrue(settleUntil(() -> texts(chat).contains("顶点式更直观")));

		signIn("js01");
		View host = tab(enter(), JiaoyanZhiboTaolunjiluFragment.class).getView();
		assertTrue(settleUntil(() -> texts(host).contains("顶点式更直观")));
	}

	/** The discussion tab's 返回 leaves the lesson. */
	@Test
	public void discussionBackLeavesLesson() throws Exception {
		replay();
		signIn("njz01");
		JiaoyanZhiboBofangqiActivity p = enter();
		tap(tab(p, JiaoyanZhiboTaolunjiluFragment.class).getView().findViewById(R.id.btn_back));
		assertTrue(p.isFinishing());
	}
}
