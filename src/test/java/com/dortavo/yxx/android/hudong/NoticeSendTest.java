package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.menu.FatongzhiActivity_js;
import com.dortavo.yxx.android.menu.FatongzhiLsjl;
import com.dortavo.yxx.android.menu.JsFtzActivity_js;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J17: a teacher sends a notice to chosen recipients, then sees its history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.albetra.fzjyb_android.main.FzjybApplication.class)
public class NoticeSendTest extends ServerTestBase {

	@Test
	public void j17SendNoticeToChosenRecipientsThenHistory() throws Exception {
		loginAs("js01");
		final FatongzhiActivity_js f = Robolectric.buildActivity(FatongzhiActivity_js.class,
				new Intent(RuntimeEnvironment.getApplication(), FatongzhiActivity_js.class)).setup().get();
		f.findViewById(R.id.btn_hudong_ftz_zd).performClick();
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivityForResult() != null));
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		JsFtzActivity_js j = Robolectric.buildActivity(JsFtzActivity_js.class, r.intent).setup().get();
		j.findViewById(R.id.btn_top_ok).performClick();
		shadowOf(f).receiveResult(r.intent, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		((EditText) f.findViewById(R.id.et_hudong_ftz_bt)).setText("家长会");
		((EditText) f.findViewById(R.id.et_hudong_ftz_nr)).setText("周五下午三点");
		f.findViewById(R.id.btn_top_ok).performClick();
		assertTrue(waitFor(() -> "通知发送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(stubserver.StubServer.current().data().one("sentNotices", "bt", "家长会"));
		shadowOf(f).getNextStartedActivity();
		f.findViewById(R.id.btn_hudong_ftz_lstz).performClick();
		assertTrue(waitFor(() -> shadowOf(f).peekNextStartedActivity() != null));
		Intent h = shadowOf(f).getNextStartedActivity();
		assertEquals(FatongzhiLsjl.class.getName(), h.getComponent().getClassName());
		final FatongzhiLsjl l = Robolectric.buildActivity(FatongzhiLsjl.class, h).setup().get();
		android.widget.ListView lv = (android.widget.ListView) l.findViewById(android.R.id.list);
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("家长会"));
	}
}
