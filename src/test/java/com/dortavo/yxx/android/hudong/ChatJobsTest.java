package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.hudong.hh.chat.ChatForward_new;
import com.dortavo.yxx.android.hudong.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.VoiceItemViewPresenter;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.main.MainActivity;

import org.junit.Test;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import eb.client.ParamProviderFactory;
import stubserver.StubServer;

/** 互动 chat jobs between two users: session list, chat, background receipt; unread counting. */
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
		type(c.findViewById(R.id.et_sendmessage), s);
		tap(c.findViewById(R.id.btn_send));
	}

	@Test
	public void sessionListWithUnreadCountThenDelete() throws Exception {
		signIn("xs01");
		sendAs("t1", IMManager.getImUrl("s1"), text("明天交作业"));
		sendAs("t1", IMManager.getImUrl("s1"), text("带上练习册"));
		MainActivity m = openHudong(1);
		final View list = page(m, HuDongHuihuaFragment_new.class).getView();
		final ChangeColorIconWithText dot = (ChangeColorIconWithText) m.findViewById(R.id.ccit_indicator_two);
		assertTrue(waitFor(() -> texts(list).contains("王老师|带上练习册|") && IMApplication.getNewMsgCount() == 2
				&& dot.getRedHotAlpha() == 1f));
		assertTrue(texts(row(list, "王老师")).matches("王老师\\|带上练习册\\|\\d\\d:\\d\\d\\|2\\|"));

		swipeLeft(row(list, "王老师"));
		tap(find(row(list, "王老师"), "删除"));
		assertTrue(waitFor(() -> !texts(list).contains("王老师") && IMApplication.getNewMsgCount() == 0
				&& dot.getRedHotAlpha() == 0f));
	}

	/** A body whose part has no attributes (no space in it), as another client may send it: kept and shown. */
	@Test
	public void bodyWithoutSpaceIsKeptAndShown() throws Exception {
		signIn("xs01");
		final String pid = sendAs("t1", IMManager.getImUrl("s1"), "{<T>你好</T>}");
		assertTrue(waitFor(() -> DBHelperChat.getInstance(RuntimeEnvironment.getApplication()).getChat(pid, "s1") != null));
		final View s = openChatWith("t1").getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(s).contains("你好|")));
	}

	/** Slides the list row to the left, as a finger does, to show its menu. */
	static void swipeLeft(View row) {
		View lv = (View) row.getParent();
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 20;
		long t = android.os.SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, android.view.MotionEvent.ACTION_MOVE, x - 100 * i, y, 0));
		}
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x - 300, y, 0));
		settle(100);
	}

	@Test
	public void chatTextReachesOtherUserAndFailedSendIsResent() throws Exception {
		signIn("js01");
		final ChatActivity c = openChatWith("s1");
		// the 表情 panel opens on its first page, whose dot is the current one; the faces differ
		tap(c.findViewById(R.id.iv_chat_biaoqing));
		assertEquals(R.drawable.page_focused, shadowOf(((android.widget.ImageView) shown(c.findViewById(R.id.page0_select))).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_unfocused, shadowOf(((android.widget.ImageView) shown(c.findViewById(R.id.page1_select))).getDrawable()).getCreatedFromResId());
		assertFalse(java.util.Arrays.equals(c.getResources().openRawResource(R.drawable.f000).readAllBytes(), c.getResources().openRawResource(R.drawable.f001).readAllBytes()));
		tap(c.findViewById(R.id.iv_chat_biaoqing));
		StubServer.current().stop();
		send(c, "明天交作业");
		assertTrue(waitFor(() -> c.findViewById(R.id.btn_resend).getVisibility() == View.VISIBLE));
		StubServer.start();
		tap(c.findViewById(R.id.btn_resend));
		assertTrue(waitFor(() -> sent() == 1 && c.findViewById(R.id.btn_resend).getVisibility() == View.GONE));
		send(c, "带上练习册");
		assertTrue(waitFor(() -> sent() == 2 && texts(c.getWindow().getDecorView()).contains("明天交作业|带上练习册|")));

		signIn("xs01");
		MainActivity m = openHudong(1);
		final View list = page(m, HuDongHuihuaFragment_new.class).getView();
		assertTrue(waitFor(() -> texts(list).contains("王老师|带上练习册|")));
		tapRow(list, "王老师");
		final ChatActivity s = follow(m);
		assertTrue(waitFor(() -> texts(s.getWindow().getDecorView()).contains("明天交作业|带上练习册|")));
	}

	@Test
	public void messageWhileAnotherScreenShowsUpdatesSessionDotAndNotifies() throws Exception {
		signIn("xs01");
		MainActivity m = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		settle(500);
		final ChangeColorIconWithText dot = (ChangeColorIconWithText) m.findViewById(R.id.ccit_indicator_two);
		assertEquals(0f, dot.getRedHotAlpha(), 0f);
		String pid = sendAs("t2", IMManager.getImUrl("s1"), text("赵老师来信"));
		assertTrue(waitFor(() -> notifications() == 1 && dot.getRedHotAlpha() == 1f));
		// the notification names the sender
		assertEquals("赵老师", shadowOf(shadowOf((android.app.NotificationManager) m.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)).getContentTitle().toString());
		String appId = ParamProviderFactory.getParamProvider().getAppURL();
		assertEquals("t2", DBHelperSession.getInstance(m).query("s1", appId).get(0).getFriendId());
		assertEquals(1, DBHelperSession.getInstance(m).query("s1", appId).get(0).getNewMsgCount());
		assertNotNull(DBHelperChat.getInstance(m).getChat(pid, "s1"));
	}

	/** The local file of the signed-in user's message whose body has that part (null until downloaded). */
	static String downloaded(String part) {
		android.database.Cursor c = DBHelperChat.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"select path from chattable where userId=? and content like ? and isDownload=2",
				new String[] { eb.client.LoginUser.getUserid(), "%<" + part + " %" });
		String p = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return p;
	}

	static java.lang.reflect.Field field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A tall screen, so the chat shows the file, the picture, the voice note and the receipt at once. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void filePictureAndVoiceReachReceiverWhoOpensThemAndReceiptGoesBack() throws Exception {
		signIn("js01");
		ChatActivity c = openChatWith("s1");
		File f = new File(c.getCacheDir(), "作业.txt");
		File pic = new File(c.getCacheDir(), "p.png");
		java.nio.file.Files.write(f.toPath(), "第一题".getBytes("UTF-8"));
		java.nio.file.Files.write(pic.toPath(), java.util.Base64.getDecoder()
				.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		// what the file chooser and the picture viewer (after the camera or the album) hand back
		result(c, ChatActivity.REQUEST_SENDFILE, new Intent().putStringArrayListExtra(ChatActivity.EXTRA_FILE_CHOOSER, new java.util.ArrayList<>(java.util.List.of(f.getPath()))));
		result(c, ChatActivity.REQUEST_SENDPIC, new Intent().putExtra("path", pic.getPath()));
		// the talk button held 3 s (the host has no microphone: the test writes what it would have recorded)
		tap(c.findViewById(R.id.ivPopUp));
		shown(c.findViewById(R.id.btn_rcd));
		ChatPresenter talk = (ChatPresenter) field(c, "mPresenter").get(c);
		talk.startRecordVoiceContent();
		java.nio.file.Files.write(new File(ChatPresenter.getVoiceFileDir(), (String) field(talk, "mVoiceFileName").get(talk))
				.toPath(), new byte[1200]);
		field(talk, "mStartRecordVoiceTime").set(talk, System.currentTimeMillis() - 3000);
		talk.sendVoiceMessage();
		assertTrue(waitFor(() -> sent() == 3));

		signIn("xs01");
		final ChatActivity s = openChatWith("t1");
		final View v = s.getWindow().getDecorView();
		// the picture is fetched by its object id and shown; the file waits for the user
		assertTrue(waitFor(() -> texts(v).contains("作业.txt (9B)|未下载|") && downloaded("IMG") != null));
		assertEquals(pic.length(), new File(downloaded("IMG")).length());
		assertTrue(waitFor(() -> texts(v).contains("3\"|") && downloaded("SND") != null));
		assertEquals(1200, new File(downloaded("SND")).length());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded("SND")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(((View) find(v, "3\"").getParent()).findViewById(R.id.tv_chatcontent));
		java.lang.reflect.Field player = VoiceItemViewPresenter.class.getDeclaredField("sMediaPlayer");
		player.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) player.get(null)).getState());
		tap(v.findViewById(R.id.btn_download));
		assertTrue(waitFor(() -> texts(v).contains("作业.txt (9B)|下载成功|")));
		assertEquals("第一题", new String(java.nio.file.Files.readAllBytes(new File(downloaded("FILE")).toPath()), "UTF-8"));
		tap(v.findViewById(R.id.rl_center_content));
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(downloaded("FILE"), open.getData().getPath());

		signIn("js01");
		final ChatActivity back = openChatWith("s1");
		assertTrue(waitFor(() -> texts(back.getWindow().getDecorView()).contains("文件 \"作业.txt (9B)\"已被接收")));
	}

	/** Rule of the file chooser: a file picked, its folder left and the file tapped again is unpicked, not sent twice. */
	@Test
	public void fileTappedAgainAfterLeavingItsFolderIsUnpicked() throws Exception {
		File dir = android.os.Environment.getExternalStorageDirectory();
		dir.mkdirs();
		java.nio.file.Files.write(new File(dir, "作业.txt").toPath(), "第一题".getBytes("UTF-8"));
		FileChooserActivity f = open(new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class).putExtra("path", ""));
		ListView files = (ListView) f.findViewById(R.id.lvFileChooser);
		tapRow(files, dir.getName());
		tapRow(files, "作业.txt");
		assertEquals("发送 (1)", text(f.findViewById(R.id.btn_chooseFile_sendfile)));
		tap(f.findViewById(R.id.btn_choosefile_back));
		tapRow(files, dir.getName());
		tapRow(files, "作业.txt");
		assertEquals("发送 (0)", text(f.findViewById(R.id.btn_chooseFile_sendfile)));
	}

	@Test
	public void fileForwardedToAnotherContactThenWithdrawn() throws Exception {
		signIn("js01");
		ChatActivity c = openChatWith("s1");
		File f = new File(c.getCacheDir(), "通知.txt");
		java.nio.file.Files.write(f.toPath(), "周五开会".getBytes("UTF-8"));
		result(c, ChatActivity.REQUEST_SENDFILE, new Intent().putStringArrayListExtra(ChatActivity.EXTRA_FILE_CHOOSER, new java.util.ArrayList<>(java.util.List.of(f.getPath()))));
		assertTrue(waitFor(() -> sent() == 1));

		// long-press the file → 发送给好友 → find the contact → her chat opens and sends it
		shown(c.findViewById(R.id.rl_center_content)).performLongClick();
		tapRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		ChatForward_new fw = follow(c);
		View contacts = page(fw, HuDongLianXiRenFragment.class).getView();
		type(contacts.findViewById(R.id.et_hudong_lianxiren_search), "李小");
		final ListView hits = (ListView) contacts.findViewById(R.id.lv_hudong_lianxiren_search);
		assertTrue(settleUntil(() -> "李小红|".equals(texts(hits))));
		tapRow(hits, 0);
		ChatActivity to = follow(fw);
		assertEquals("s2", ((IM_Friend) to.getIntent().getSerializableExtra("friend")).getFriendid());
		assertTrue(waitFor(() -> sent() == 2));

		// back in the chat with 张小明: long-press → 撤回
		c = openChatWith("s1");
		shown(c.findViewById(R.id.rl_center_content)).performLongClick();
		tapRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
		assertTrue(waitFor(() -> sent() == 3));

		signIn("xs01");
		final View s1 = openChatWith("t1").getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(s1).contains("王老师撤回了一条消息")));
		assertFalse(texts(s1).contains("通知.txt"));
		signIn("xs02");
		final View s2 = openChatWith("t1").getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(s2).contains("通知.txt (12B)|未下载|")));
	}

	/** js01 (王老师) @-mentions 张小明 in the class group; xs01 reads it; js01 withdraws it (text → popup 撤回). */
	@Test
	public void groupMessageWithAtThenWithdrawn() throws Exception {
		signIn("js01");
		ChatActivity c = openQunChat("q1");
		((EditText) shown(c.findViewById(R.id.et_sendmessage))).append("@");
		android.app.Activity at = follow(c);
		final ListView members = (ListView) at.findViewById(R.id.lv_qun_member);
		assertTrue(waitFor(() -> find(members, "张小明") != null));
		tapRow(members, "张小明");
		result(c, 111, shadowOf(at).getResultIntent());
		((EditText) shown(c.findViewById(R.id.et_sendmessage))).append("明天交作业");
		assertEquals("@张小明 明天交作业", text(c.findViewById(R.id.et_sendmessage)));
		tap(c.findViewById(R.id.btn_send));
		assertTrue(waitFor(() -> sent() >= 1));

		signIn("xs01");
		final View s = openQunChat("q1").getWindow().getDecorView();
		// the group's message shows its sender's name above it
		assertTrue(waitFor(() -> texts(s).contains("王老师|@张小明 明天交作业|")));

		signIn("js01");
		final View t = openQunChat("q1").getWindow().getDecorView();
		assertTrue(waitFor(() -> find(t, "@张小明 明天交作业") != null));
		shown(find(t, "@张小明 明天交作业")).performLongClick();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(pop.getContentView().findViewById(R.id.btnDel));
		// the group sends his own notice back to him too (a second row with the same packet id): at least 2
		assertTrue(waitFor(() -> sent() >= 2));

		signIn("xs01");
		final View s2 = openQunChat("q1").getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(s2).contains("王老师撤回了一条消息")));
		assertFalse(texts(s2).contains("明天交作业"));
	}

	static ChatActivity openQunChat(String qid) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		it.putExtra("im_Qun", com.dortavo.yxx.android.cache.IMQunAndDiscusCache.cache.getQun(qid));
		it.putExtra("position", 0);
		it.putExtra("msg", (java.io.Serializable) null);
		it.putExtra("huihuatype", 1);
		return open(it);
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
