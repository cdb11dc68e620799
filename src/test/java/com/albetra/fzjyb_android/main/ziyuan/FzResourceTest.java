package com.albetra.fzjyb_android.main.ziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J47: a resource from the 资源 tab is downloaded from the stand-in and opened with the view intent of its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzResourceTest extends ServerTestBase {

	@Test
	public void downloadThenOpenPdf() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		main.findViewById(R.id.ccit_indicator_four).performClick();
		settle(200);
		ZiyuanMainFrament res = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZiyuanMainFrament) {
				res = (ZiyuanMainFrament) f;
			}
		}
		res.toActivity("ziyuanapp", MyUtils.getHTMLNURL() + "res/1.jhtml", MyUtils.getHTMLNURL() + "res/files/jiaoan.pdf",
				"一次函数教案（示例）");
		ZiyuanDetailActivity detail = next(main);
		Button download = (Button) detail.findViewById(R.id.downrcBtn);
		download.performClick();
		assertTrue(waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("打开试卷", download.getText().toString());

		download.performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().getPath().endsWith("jiaoan.pdf"));
	}
}
