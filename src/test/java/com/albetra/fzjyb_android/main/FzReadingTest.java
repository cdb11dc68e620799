package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.zixun.ZixunMainFragment;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import stubserver.StubServer;

/**
 * Record a reading (the microphone is the host: the recorder's output file is written here), upload it, play it
 * back and delete it.
 */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzReadingTest extends ServerTestBase {

	@Test
	public void recordUploadPlayDelete() throws Exception {
		loginAs("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		news.toLangSongDetailActivity("<p>期中表彰</p>", "期中表彰朗读", "1"); // the page's 我要配音 link
		UploadVoiceActivity voice = next(main);
		assertEquals("作品上传", text(voice.findViewById(R.id.tv_top_title)));
		shown(voice.findViewById(R.id.ib_top_back));
		assertFalse(texts(voice.getWindow().getDecorView()).matches(".*返回.*返回.*")); // one way back
		ListView list = (ListView) voice.findViewById(R.id.list);
		View record = row(list, 0).findViewById(R.id.btn_upload_voice_luyin);
		assertEquals("开始录音", text(record));

		tap(record);
		assertEquals("录好了", text(record));
		settle(1800);
		Field f = UploadVoiceActivity.class.getDeclaredField("fileName");
		f.setAccessible(true);
		File amr = new File(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice"), (String) f.get(voice));
		FileOutputStream out = new FileOutputStream(amr); // what the microphone recorded
		out.write("#!AMR\n\u003c\u0000\u0000\u0000".getBytes("ISO-8859-1"));
		out.close();
		tap(record);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 1)).matches("期中表彰朗读\\|[-0-9: ]+\\|00:03\\|  上传  \\|"));

		tap(row(list, 1).findViewById(R.id.btn_upload_voice_item_uploadState));
		assertTrue(waitFor(() -> StubServer.current().data().one("readings", "docId", "1") != null));
		JSONObject r = StubServer.current().data().one("readings", "docId", "1");
		assertEquals(LoginUser.getUserid(), r.getString("userid"));
		assertTrue(waitFor(() -> texts(row(list, 1)).contains("已上传")));

		tapRow(list, 1); // the host's player cannot read the file yet
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tapRow(list, 1);
		assertTrue(ChatUntils.getmMediaPlayer().isPlaying());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1); // a long tap on the shown row
		tap(button((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(amr.exists());
	}

	@Test
	public void readingStopsByItselfAfterFiveMinutes() throws Exception {
		loginAs("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		news.toLangSongDetailActivity("<p>期中表彰</p>", "期中表彰朗读", "2");
		UploadVoiceActivity voice = next(main);
		ListView list = (ListView) voice.findViewById(R.id.list);
		View record = row(list, 0).findViewById(R.id.btn_upload_voice_luyin);
		tap(record);
		Field f = UploadVoiceActivity.class.getDeclaredField("fileName");
		f.setAccessible(true);
		FileOutputStream out = new FileOutputStream(
				new File(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice"), (String) f.get(voice)));
		out.write("#!AMR\n\u003c\u0000\u0000\u0000".getBytes("ISO-8859-1"));
		out.close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
		assertEquals("开始录音", text(record));
		assertEquals(2, list.getAdapter().getCount());
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
