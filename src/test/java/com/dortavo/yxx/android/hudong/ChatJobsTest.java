package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import eb.client.ParamProviderFactory;
import stubserver.StubServer;

/** 互动 chat jobs between two users: J9 session list, J10 chat, J18 background receipt; unread counting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ChatJobsTest extends ImTestBase {

	/** The chat with a contact, opened with the Intent the session list and the contacts build. */
	static ChatActivity openChatWith(String friendId) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		it.putExtra("friend", IMFriendCache.cache.getFriend(friendId));
		it.putExtra("position", 0);
		it.putExtra("huihuatype", 0);
		return open(it);
	}

	static void send(ChatActivity c, String s) {
		((EditText) c.findViewById(R.id.et_sendmessage)).setText(s);
		c.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void j9SessionListWithUnreadCountThenDelete() throws Exception {
		signIn("xs01");
		sendAs("t1", IMManager.getImUrl("s1"), text("明天交作业"));
		sendAs("t1", IMManager.getImUrl("s1"), text("带上练习册"));
		MainActivity m = openHudong(1);
		final View list = page(m, HuDongHuihuaFragment_new.class).getView();
		assertTrue(waitFor(() -> texts(list).contains("王老师|2|带上练习册|")));
		assertEquals(2, IMApplication.getNewMsgCount());
		final ChangeColorIconWithText dot = (ChangeColorIconWithText) m.findViewById(R.id.ccit_indicator_two);
		assertTrue(waitFor(() -> dot.getRedHotAlpha() == 1f));

		View row = find(list, "王老师");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		find(row, "删除").performClick();
		assertTrue(waitFor(() -> !texts(list).contains("王老师")));
		assertEquals(0, IMApplication.getNewMsgCount());
		assertTrue(waitFor(() -> dot.getRedHotAlpha() == 0f));
	}

	@Test
	public void j10ChatTextReachesOtherUserAndFailedSendIsResent() throws Exception {
		signIn("js01");
		final ChatActivity c = openChatWith("s1");
		StubServer.current().stop();
		send(c, "明天交作业");
		assertTrue(waitFor(() -> c.findViewById(R.id.btn_resend).getVisibility() == View.VISIBLE));
		StubServer.start();
		c.findViewById(R.id.btn_resend).performClick();
		assertTrue(waitFor(() -> c.findViewById(R.id.btn_resend).getVisibility() == View.GONE));
		send(c, "带上练习册");
		settle(1000);
		assertTrue(texts(c.getWindow().getDecorView()).contains("明天交作业|带上练习册|"));

		signIn("xs01");
		MainActivity m = openHudong(1);
		final View list = page(m, HuDongHuihuaFragment_new.class).getView();
		assertTrue(waitFor(() -> texts(list).contains("王老师|2|带上练习册|")));
		View row = find(list, "王老师");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView lv = (ListView) row.getParent();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		final ChatActivity s = follow(m);
		assertTrue(waitFor(() -> texts(s.getWindow().getDecorView()).contains("明天交作业|带上练习册|")));
	}

	@Test
	public void j18MessageWhileAnotherScreenShowsUpdatesSessionDotAndNotifies() throws Exception {
		signIn("xs01");
		MainActivity m = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		settle(500);
		final ChangeColorIconWithText dot = (ChangeColorIconWithText) m.findViewById(R.id.ccit_indicator_two);
		assertEquals(0f, dot.getRedHotAlpha(), 0f);
		String pid = sendAs("t2", IMManager.getImUrl("s1"), text("赵老师来信"));
		assertTrue(waitFor(() -> notifications() == 1 && dot.getRedHotAlpha() == 1f));
		String appId = ParamProviderFactory.getParamProvider().getAppURL();
		assertEquals("t2", DBHelperSession.getInstance(m).query("s1", appId).get(0).getFriendId());
		assertEquals(1, DBHelperSession.getInstance(m).query("s1", appId).get(0).getNewMsgCount());
		assertNotNull(DBHelperChat.getInstance(m).getChat(pid, "s1"));
	}

	/** Rule: each message counts once in the session and the contact (also when the app registered its store again). */
	@Test
	public void unreadCountedOncePerMessage() throws Exception {
		signIn("xs01");
		IMManager.registerMsgBroadCastReceiver(new com.dortavo.yxx.im.PushMessageBroadcastReceiver());
		final String appId = ParamProviderFactory.getParamProvider().getAppURL();
		final DBHelperSession db = DBHelperSession.getInstance(RuntimeEnvironment.getApplication());
		sendAs("t1", IMManager.getImUrl("s1"), text("一"));
		sendAs("t1", IMManager.getImUrl("s1"), text("二"));
		assertTrue(waitFor(() -> !db.query("s1", appId).isEmpty() && db.query("s1", appId).get(0).getContent().contains("二")));
		settle(300);
		assertEquals(2, db.query("s1", appId).get(0).getNewMsgCount());
		assertEquals(2, IMFriendCache.cache.getFriend("t1").getNewMsgNum());
	}
}
