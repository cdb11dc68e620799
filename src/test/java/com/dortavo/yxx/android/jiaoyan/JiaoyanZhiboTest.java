package com.dortavo.yxx.android.jiaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.ImTestBase;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBijiFragment;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBofangqiActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.taolunjilu.JiaoyanZhiboTaolunjiluFragment;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J42: the live lesson (or its replay) an invitee enters: notes saved, shared and deleted; the discussion tab's group chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class JiaoyanZhiboTest extends ImTestBase {

	static <T extends Fragment> T tab(JiaoyanZhiboBofangqiActivity p, Class<T> c) {
		((ViewPager) p.findViewById(R.id.zb_pager)).setCurrentItem(c == JiaoyanZhiboBijiFragment.class ? 1 : 0);
		settle(300);
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	/** The event 二次函数复习课 opened from the teaching-research screen; its button (accepting first if asked) opens the lesson. */
	static JiaoyanZhiboBofangqiActivity enter() throws Exception {
		MainJiaoyanActivity m = JiaoyanTest.main();
		while (shadowOf(m).getNextStartedActivity() != null) {
			// drop screens started before (the main screen after signing in)
		}
		ListView lv = (ListView) m.findViewById(R.id.lv_jiaoyan);
		int row = 0;
		while (!"二次函数复习课".equals(((Map<?, ?>) lv.getAdapter().getItem(row)).get("topic"))) {
			row++;
		}
		shadowOf(lv).performItemClick(row);
		JiaoyanXiangqingActivity xq = JiaoyanTest.opened(m);
		TextView zt = (TextView) xq.findViewById(R.id.btn_jiaoyan_zt);
		if ("报名中".equals(zt.getText().toString())) {
			zt.performClick();
			assertTrue(waitFor(() -> "进入直播".equals(zt.getText().toString())));
		}
		zt.performClick();
		assertTrue(waitFor(() -> shadowOf(xq).peekNextStartedActivity() != null));
		return open(shadowOf(xq).getNextStartedActivity());
	}

	/** The event has ended and the invitee took part: host and invitee both enter its replay. */
	static void replay() throws Exception {
		JSONObject a = StubServer.current().data().one("jyhd", "id", "1").put("zt", 3);
		a.getJSONArray("invited").getJSONObject(0).put("qrzt", 1);
	}

	static ListView notes(JiaoyanZhiboBijiFragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The texts of every note row the list shows. */
	static String rows(JiaoyanZhiboBijiFragment f) {
		ListView nl = notes(f);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nl.getAdapter().getCount(); i++) {
			sb.append(texts(nl.getAdapter().getView(i, null, nl))).append('\n');
		}
		return sb.toString();
	}

	static void write(JiaoyanZhiboBijiFragment f, String nr) throws Exception {
		((EditText) f.getView().findViewById(R.id.et_sendmessage)).setText(nr);
		f.getView().findViewById(R.id.btn_share).performClick();
		assertTrue(waitFor(() -> rows(f).contains(nr)));
	}

	/** Long-presses the note with text nr and picks item in the menu that pops up. */
	static void pick(JiaoyanZhiboBijiFragment f, String nr, String item) throws Exception {
		ListView nl = notes(f);
		int i = 0;
		while (!nr.equals(((Map<?, ?>) nl.getAdapter().getItem(i)).get("nr"))) {
			i++;
		}
		nl.getOnItemLongClickListener().onItemLongClick(nl, nl.getAdapter().getView(i, null, nl), i, i);
		settle(300);
		BottomMenuFragment menu = (BottomMenuFragment) f.getActivity().getFragmentManager().findFragmentByTag("BottomMenuFragment");
		find(menu.getDialog().getWindow().getDecorView(), item).performClick();
	}

	@Test
	public void inviteeEntersLessonAndSavesNote() throws Exception {
		loginAs("njz01");
		JiaoyanZhiboBofangqiActivity p = enter();
		JiaoyanZhiboBijiFragment notes = tab(p, JiaoyanZhiboBijiFragment.class);
		write(notes, "配方法讲得清楚");
		JSONObject n = StubServer.current().data().one("notes", "nr", "配方法讲得清楚");
		assertEquals("1", n.getString("resId"));
		assertNotNull(tab(p, JiaoyanZhiboTaolunjiluFragment.class).getView().findViewById(R.id.btn_rcd));
	}

	/** An empty note is refused; a private note shared from the menu becomes public and the host sees it in his replay; a deleted note is gone. */
	@Test
	public void notesSharedAndDeleted() throws Exception {
		replay();
		loginAs("njz01");
		JiaoyanZhiboBijiFragment notes = tab(enter(), JiaoyanZhiboBijiFragment.class);
		notes.getView().findViewById(R.id.btn_share).performClick();
		assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
		((CheckBox) notes.getView().findViewById(R.id.cb_jiaoyan_gk)).setChecked(false);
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
		assertTrue(waitFor(() -> rows(host).contains("|顶点式要多练|[t2]")));
	}

	/** The discussion tab is the group chat jyhd_1: the host's message shows at the invitee, the invitee's reply at the host. */
	@Test
	public void discussionBetweenParticipants() throws Exception {
		replay();
		signIn("njz01");
		View chat = tab(enter(), JiaoyanZhiboTaolunjiluFragment.class).getView();
		sendAs("t1", IMManager.getImQunOrDiscussUrl("jyhd_1"), text("请大家说说配方法"));
		assertTrue(settleUntil(() -> texts(chat).contains("请大家说说配方法")));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("顶点式更直观");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(settleUntil(() -> texts(chat).contains("顶点式更直观")));

		signIn("js01");
		View host = tab(enter(), JiaoyanZhiboTaolunjiluFragment.class).getView();
		assertTrue(settleUntil(() -> texts(host).contains("顶点式更直观")));
	}
}
