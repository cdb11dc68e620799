/*
 * Runs group and friend jobs of the 互动 screens under Robolectric, switching users with signIn so
 * one user's actions reach another through the stub server started before each test. The helpers
 * tap pop-up menus, pick people on the selection screens, open a group's chat and members screen,
 * and agree to system notices. Results are checked in two places: in the app's toasts and caches,
 * and in the server data, which qun and members read under a lock on that data. The tests cover
 * creating a group, inviting, kicking, leaving and dissolving, friend and join requests, and the
 * refusals of the request screens.
 */
package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.hh.chat.QunZuChengyuanActivity;
import com.dortavo.yxx.android.hudong.hh.chat.TiRenChuQunActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzuConsummation;
import com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzu_new;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.menu.AddNewFriendsActivity;
import com.dortavo.yxx.android.menu.ShenqingruqunActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 互动 groups and friends: create, invite, kick, leave, dissolve; friend and join requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class GroupJobsTest extends ImTestBase {

	/** Taps an item of the pop-up menu just shown. */
	static void menu(String item) {
		// The menu is the application's latest PopupWindow, so this must run right after the tap
		// that opened it; tapRow picks the first row whose texts contain the item.
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list), item);
	}

	/** Taps the 互动 tab's menu button (its title row). */
	static void menuButton(MainActivity m) {
		// page also looks inside nested fragments, which is how the 互动 tab fragment is found
		// inside the main screen.
		tap(page(m, com.dortavo.yxx.android.hudong.v2.HdTabFrament.class).getView().findViewById(R.id.btchoose));
	}

	/** Types a search and picks the hit (the selection screens debounce typing). */
	static void pick(Activity a, String name) throws Exception {
		type(a.findViewById(R.id.et_hudong_createtaolunzu_search), name);
		final ListView hits = (ListView) a.findViewById(R.id.lv_hudong_createtaolunzu_search);
		// Waiting until the hit list is shown and holds exactly one row with that name keeps the
		// tap from landing on the list of an earlier keyword.
		assertTrue(settleUntil(() -> hits.isShown() && rows(hits).equals(name + "|\n")));
		tapRow(hits, name);
	}

	/** The stand-in's group row of that name (null when none). */
	static JSONObject qun(String mc) throws Exception {
		// The data is locked while it is read, as in every other access in these tests, so the
		// server cannot change the array during the scan.
		synchronized (StubServer.current().data()) {
			org.json.JSONArray a = StubServer.current().data().root().getJSONObject("im").getJSONArray("quns");
			for (int i = 0; i < a.length(); i++) {
				// optString returns an empty string for a row without a name, so such a row never
				// matches; the first group with the name is returned.
				if (mc.equals(a.getJSONObject(i).optString("mc"))) {
					return a.getJSONObject(i);
				}
			}
		}
		// Callers that expect the group dereference the result directly, so a missing group shows
		// up as a NullPointerException there.
		return null;
	}

	/** A group's chat, opened with the Intent the contacts' group list builds. */
	static ChatActivity openGroupChat(String qid) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		it.putExtra("huihuatype", 1);
		// The group comes from the app's cache, so it must already be loaded there, which signIn
		// ensures by waiting for IM and the friend cache.
		it.putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun(qid));
		it.putExtra("position", 0);
		return open(it);
	}

	/** The group's members screen, opened from its chat's title button. */
	static QunZuChengyuanActivity info(String qid) throws Exception {
		ChatActivity chat = openGroupChat(qid);
		tap(chat.findViewById(R.id.right_btn));
		final QunZuChengyuanActivity a = follow(chat);
		// The members list gets its adapter only after the members load, and the menu below needs
		// them.
		assertTrue(waitFor(() -> ((ListView) a.findViewById(R.id.lv_qun_chenyuan_list)).getAdapter() != null));
		return a;
	}

	/** Opens the user's system notices and agrees to the one whose title contains t. */
	static void agreeToNotice(String t) throws Exception {
		MainActivity m = openHudong(1);
		final View sessions = page(m, HuDongHuihuaFragment_new.class).getView();
		// The 系统 session row appears only after the session list loads.
		assertTrue(waitFor(() -> find(sessions, "系统") != null));
		tapRow(sessions, "系统");
		final HuDongTongZhiChildActivity list = follow(m);
		final ListView items = (ListView) list.findViewById(R.id.lv_main_tz).findViewById(android.R.id.list);
		// The message includes the rows and the latest toast, so a failure shows what came
		// instead.
		assertTrue(rows(items) + ShadowToast.getTextOfLatestToast(), settleUntil(() -> rows(items).contains(t)));
		tapRow(items, t);
		HuDongSysMsgActivity notice = follow(list);
		tap(notice.findViewById(R.id.btn_sys_msg_agree));
		// The agree request goes to the server; the toast 已同意 marks its success.
		assertTrue(waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The member ids of the stand-in's group of that name. */
	static String members(String mc) throws Exception {
		java.util.List<String> l = new java.util.ArrayList<String>();
		// The ids come in the order the server stores them, and List.toString gives the "[t1, s1]"
		// form the tests compare against.
		org.json.JSONArray a = qun(mc).getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("userid"));
		}
		return l.toString();
	}

	@Test
	public void createGroupInviteAndKick() throws Exception {
		signIn("js01");
		MainActivity m = openHudong(1);
		menuButton(m);
		menu("发起群聊");
		CreateTaolunzu_new pick = follow(m);
		pick(pick, "张小明");
		tap(pick.findViewById(R.id.btn_hudong_createtaolunzu_create));
		CreateTaolunzuConsummation done = follow(pick);
		type(done.findViewById(R.id.et_create_taolunzu_consummation_name), "读书会");
		tap(done.findViewById(R.id.btn_create_taolunzu_consummation));
		assertTrue(waitFor(() -> "建群成功".equals(ShadowToast.getTextOfLatestToast())));
		final String qid = qun("读书会").getString("qid");
		// The new group holds the creator js01 (t1) and the picked 张小明 (s1).
		assertEquals("[t1, s1]", members("读书会"));

		// invite 李小红 from the group's members screen; she accepts from her system notice
		QunZuChengyuanActivity info = info(qid);
		tap(info.findViewById(R.id.ib_title_more));
		menu("邀请好友加入群");
		CreateTaolunzu_new invite = follow(info);
		pick(invite, "李小红");
		tap(invite.findViewById(R.id.btn_hudong_createtaolunzu_create));
		assertTrue(waitFor(() -> "已邀请好友加入该群！".equals(ShadowToast.getTextOfLatestToast())));
		// 李小红 signs in on her own, and her system notice carries the invitation.
		signIn("xs02");
		agreeToNotice("邀请你加入“读书会”");
		assertEquals("[t1, s1, s2]", members("读书会"));
		View contacts = page(openHudong(2), HuDongLianXiRenFragment.class).getView();
		tap(contacts.findViewById(R.id.btn_group));
		final ListView groups = (ListView) contacts.findViewById(R.id.lv_hudong_group);
		// settleUntil runs the clock until the group list, opened by its button, shows the new
		// group.
		assertTrue(settleUntil(() -> rows(groups).contains("读书会")));

		// 张小明 has the group's chat open when the creator removes him: his chat closes
		signIn("xs01");
		final ChatActivity kicked = openGroupChat(qid);
		// loginAs alone, without signIn, keeps IM running, does not clear the caches, and leaves
		// 张小明's chat screen open, so it can receive the kick.
		loginAs("js01");
		info = info(qid);
		tap(info.findViewById(R.id.ib_title_more));
		menu("踢人出群");
		final TiRenChuQunActivity kick = follow(info);
		final ListView cy = (ListView) kick.findViewById(R.id.lv_hudong_qun_chengyuan_cy);
		assertTrue(waitFor(() -> cy.getAdapter() != null));
		tapRow(cy, "张小明");
		tap(kick.findViewById(R.id.btn_top_ok));
		assertTrue(waitFor(() -> kick.isFinishing()));
		assertEquals("[t1, s2]", members("读书会"));
		// The kicked member's open chat has to close by itself, with the toast telling him he was
		// removed.
		assertTrue(waitFor(() -> kicked.isFinishing()));
		assertEquals("你已被移除该群", ShadowToast.getTextOfLatestToast());
	}

	/** Rules: only a manager removes members, a member's 退出 leaves, the creator's dissolves (after asking), for all. */
	@Test
	public void groupRulesLeaveAndDissolve() throws Exception {
		signIn("xs01");
		QunZuChengyuanActivity info = info("q1");
		tap(info.findViewById(R.id.ib_title_more));
		menu("踢人出群");
		// The refusal toast is checked at once, without waiting, because no server call is awaited
		// before it.
		assertEquals("请找管理员,你没有这个权限", ShadowToast.getTextOfLatestToast());
		tap(info.findViewById(R.id.btn_exit_dis));
		assertTrue(waitFor(() -> "成功退出该群".equals(ShadowToast.getTextOfLatestToast())));
		// After s1 leaves, the group still has the other three members, and the app drops the
		// group from its cache.
		assertEquals("[t1, s2, p1]", members("高一(1)班家校群"));
		assertNull(IMQunAndDiscusCache.cache.getQun("q1"));

		signIn("js01");
		info = info("q1");
		tap(info.findViewById(R.id.btn_exit_dis));
		// The creator's button does not act at once; it asks for confirmation in an AlertDialog
		// first.
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要解散该群？", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		// showedToast looks at every toast shown, not only the latest, so a later toast cannot
		// hide this one.
		assertTrue(waitFor(() -> ShadowToast.showedToast("成功解散该群")));
		assertNull(qun("高一(1)班家校群"));
		signIn("xs02");
		// signIn clears the caches and reloads them from the server, so this checks that the
		// dissolved group is gone for another member too.
		assertNull(IMQunAndDiscusCache.cache.getQun("q1"));
	}

	/** Confirms the pop-up request dialog (its note field left empty). */
	static void send() {
		// Both request screens confirm through an AlertDialog; this taps its positive button.
		tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void friendAndJoinRequestsAcceptedFromNotices() throws Exception {
		// 张大山 is in no department: only his child is his friend
		synchronized (StubServer.current().data()) {
			// These edits last only for this test, because the stub server is restarted with its
			// data before each test.
			StubServer.current().data().one("users", "userid", "p1").put("zid", "");
			StubServer.current().data().root().getJSONObject("im").put("friends", new org.json.JSONArray(
					"[{userid:'p1',friendid:'s1'},{userid:'s1',friendid:'p1'}]"));
		}
		signIn("jz01");
		// With no department, 张大山 does not have the teacher t1 as a friend yet.
		assertNull(IMFriendCache.cache.getFriend("t1"));
		AddNewFriendsActivity find = open(new Intent(RuntimeEnvironment.getApplication(), AddNewFriendsActivity.class));
		tap(find.findViewById(R.id.rb_add_new_friend_js));
		type(find.findViewById(R.id.et_add_new_friend_name), "王老师");
		tap(find.findViewById(R.id.btn_add_new_friend_search));
		final ListView found = (ListView) find.findViewById(R.id.lv_find_friends);
		assertTrue(waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0));
		assertTrue(rows(found), rows(found).startsWith("王老师|"));
		// Exactly one row, so the button tapped next belongs to 王老师.
		assertEquals(1, rows(found).split("\n").length);
		tap(row(found, 0).findViewById(R.id.btn_add_new_friend_item_jwhy));
		send();
		assertTrue(waitFor(() -> "已发送申请".equals(ShadowToast.getTextOfLatestToast())));

		MainActivity m = openHudong(1);
		menuButton(m);
		menu("加入群组");
		ShenqingruqunActivity join = follow(m);
		type(join.findViewById(R.id.et_shenqingruqun_name), "jyhd_1");
		tap(join.findViewById(R.id.btn_shenqingruqun_sqjr));
		send();
		assertTrue(waitFor(() -> "已申请加入该群！".equals(ShadowToast.getTextOfLatestToast())));

		signIn("js01");
		// Each notice is agreed to through its own pass over the session list, first the friend
		// request, then the group join.
		agreeToNotice("张大山请求加你为好友");
		agreeToNotice("张大山申请加入“二次函数复习课”");
		// Signing in again reloads the caches from the server, where both agreements now show.
		signIn("jz01");
		assertEquals("王老师", IMFriendCache.cache.getFriend("t1").getXm());
		assertEquals("二次函数复习课", IMQunAndDiscusCache.cache.getQun("jyhd_1").getMc());
	}

	/** Rules of the request screens: an empty or unknown group id, a group one is in, a person already a friend. */
	@Test
	public void joinAndFriendRequestRefusals() throws Exception {
		signIn("njz01");
		final ShenqingruqunActivity join = open(new Intent(RuntimeEnvironment.getApplication(), ShenqingruqunActivity.class));
		tap(join.findViewById(R.id.btn_shenqingruqun_sqjr));
		// With an empty group id the screen refuses before any dialog, so send is not called here.
		assertEquals("请输入群ID", ShadowToast.getTextOfLatestToast());
		// An unknown id gives 群不存在; jyhd_1, a group njz01 is already in, gives 申请失败.
		for (String[] c : new String[][] { { "q404", "群不存在" }, { "jyhd_1", "申请失败" } }) {
			type(join.findViewById(R.id.et_shenqingruqun_name), c[0]);
			tap(join.findViewById(R.id.btn_shenqingruqun_sqjr));
			send();
			assertTrue(waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
		}
		// The refusals leave the request screen open.
		assertFalse(join.isFinishing());

		AddNewFriendsActivity find = open(new Intent(RuntimeEnvironment.getApplication(), AddNewFriendsActivity.class));
		type(find.findViewById(R.id.et_add_new_friend_name), "李小红");
		tap(find.findViewById(R.id.btn_add_new_friend_search));
		// Searching for someone who is already a friend ends in this toast, not in a list.
		assertTrue(waitFor(() -> "此人已经是您的好友".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A keyword that matches a friend and someone else: the other one is still listed to add. */
	@Test
	public void friendSearchListsOthersWhenOneMatchIsAFriend() throws Exception {
		JSONObject p1 = StubServer.current().data().one("users", "userid", "p1");
		JSONObject im = StubServer.current().data().root().getJSONObject("im");
		// opt returns null for a missing key, so the originals can be put back in finally,
		// including their absence.
		Object zid = p1.opt("zid"), friends = im.opt("friends");
		try {
			// 张大山 is in no department: only his child 张小明 is his friend, 李小红 is not
			synchronized (StubServer.current().data()) {
				p1.put("zid", "");
				im.put("friends", new org.json.JSONArray("[{userid:'p1',friendid:'s1'},{userid:'s1',friendid:'p1'}]"));
			}
			signIn("jz01");
			AddNewFriendsActivity find = open(new Intent(RuntimeEnvironment.getApplication(), AddNewFriendsActivity.class));
			type(find.findViewById(R.id.et_add_new_friend_name), "小");
			tap(find.findViewById(R.id.btn_add_new_friend_search));
			final ListView found = (ListView) find.findViewById(R.id.lv_find_friends);
			boolean listed = waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
			// The latest toast is the failure message, so an empty list shows what the app
			// reported instead.
			assertTrue(ShadowToast.getTextOfLatestToast(), listed);
			// The keyword 小 matches both children, but 张小明 is already a friend, so only 李小红 is
			// listed.
			assertTrue(rows(found), rows(found).startsWith("李小红|"));
			assertEquals(1, rows(found).split("\n").length);
		} finally {
			synchronized (StubServer.current().data()) {
				// With org.json, put with a null value removes the key, so a missing zid stays
				// missing.
				p1.put("zid", zid);
				im.putOpt("friends", friends);
				// putOpt does nothing for a null value, so an originally missing friends list has
				// to be removed on its own.
				if (friends == null) {
					im.remove("friends");
				}
			}
		}
	}
}
