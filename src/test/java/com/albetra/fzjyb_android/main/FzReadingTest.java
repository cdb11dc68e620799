package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.zixun.ZixunMainFragment;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import stubserver.StubServer;

/**
 * J48: record a reading (the microphone is the host: the recorder's output file is written here), upload it, play it
 * back and delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzReadingTest extends ServerTestBase {

	@Test
	public void recordUploadPlayDelete() throws Exception {
		loginAs("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		news.toLangSongDetailActivity("<p>期中表彰</p>", "期中表彰朗读", "1");
		UploadVoiceActivity voice = next(main);
		ListView list = (ListView) voice.findViewById(R.id.list);
		View head = list.getAdapter().getView(0, null, list);
		Button record = (Button) head.findViewById(R.id.btn_upload_voice_luyin);

		record.performClick();
		assertEquals("录好了", record.getText().toString());
		settle(1800);
		Field f = UploadVoiceActivity.class.getDeclaredField("fileName");
		f.setAccessible(true);
		File amr = new File(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice"), (String) f.get(voice));
		FileOutputStream out = new FileOutputStream(amr); // what the microphone recorded
		out.write("#!AMR\n\u003c\u0000\u0000\u0000".getBytes("ISO-8859-1"));
		out.close();
		record.performClick();
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertTrue(texts(rows.getView(1, null, list)).matches("期中表彰朗读\\|[-0-9: ]+\\|00:03\\|  上传  \\|"));

		rows.getView(1, null, list).findViewById(R.id.btn_upload_voice_item_uploadState).performClick();
		assertTrue(waitFor(() -> StubServer.current().data().one("readings", "docId", "1") != null));
		JSONObject r = StubServer.current().data().one("readings", "docId", "1");
		assertEquals(LoginUser.getUserid(), r.getString("userid"));
		assertTrue(waitFor(() -> texts(rows.getView(1, null, list)).contains("已上传")));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertTrue(ChatUntils.getmMediaPlayer().isPlaying());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		clickText(dialog, "确定");
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(amr.exists());
	}

	private static boolean clickText(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
