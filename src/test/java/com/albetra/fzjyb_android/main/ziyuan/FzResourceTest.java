/*
 * Covers the resources tab. openResources taps the fourth tab indicator, waits for its WebView and
 * finds the ZiyuanMainFrament among the main screen's fragments. The page's JavaScript calls that
 * fragment's methods, and the tests call them directly. One test opens a resource's detail screen,
 * downloads its file and opens it with a typed view intent. Another shows a video over the page.
 * The last builds the detail screen on its own and checks how its WebView client routes links.
 */
package com.albetra.fzjyb_android.main.ziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A resource from the 资源 tab is downloaded from the stand-in and opened with the view intent of its type. */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzResourceTest extends ServerTestBase {

	/** Opens the 资源 tab of the main screen; answers the fragment behind its page (the page's bridge). */
	private static ZiyuanMainFrament openResources(MainActivity main) {
		tap(main.findViewById(R.id.ccit_indicator_four));
		shown(main.findViewById(R.id.webview_ziyuan));
		// The fragment is found by type because the manager lists every tab's fragment. With
		// several matches the last one wins, and with none the result is null.
		ZiyuanMainFrament res = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZiyuanMainFrament) {
				res = (ZiyuanMainFrament) f;
			}
		}
		return res;
	}

	@Test
	public void downloadThenOpenPdf() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ZiyuanMainFrament res = openResources(main);
		// the call the resource page's link makes
		res.toActivity("ziyuanapp", MyUtils.getHTMLNURL() + "res/1.jhtml", MyUtils.getHTMLNURL() + "res/files/jiaoan.pdf",
				"一次函数教案（示例）");
		// The detail screen is the activity that toActivity starts from the main screen.
		ZiyuanDetailActivity detail = next(main);
		// The screen title is the tab name, not the file title.
		assertEquals("资源", text(detail.findViewById(R.id.tv_top_title)));
		shown(detail.findViewById(R.id.webview_ziyuan));
		shown(detail.findViewById(R.id.shareBtn));
		View download = detail.findViewById(R.id.downrcBtn);
		assertEquals("下载", text(download));
		tap(download);
		// The download runs in the background; the success toast marks its end.
		assertTrue(waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast())));
		// The same button now offers to open the saved file.
		assertEquals("打开试卷", text(download));

		tap(download);
		// The second tap starts a view intent typed for a pdf, matching the file's extension.
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Only the file name is checked, since the download folder depends on the device's paths.
		assertTrue(view.getData().getPath().endsWith("jiaoan.pdf"));
	}

	/** A video link of the resource page (its showSrc call) opens the player over the page. */
	@Test
	public void videoLinkOpensPlayer() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// showSrc is the call a video link makes; the player frame becomes visible asynchronously.
		openResources(main).showSrc(MyUtils.getHTMLNURL() + "res/files/weike.mp4");
		View video = main.findViewById(R.id.framelayout_video);
		assertTrue(waitFor(() -> video.getVisibility() == View.VISIBLE));
		shown(main.findViewById(R.id.video_view));
	}

	/** A link of the resource page to another page of its site opens in the screen; to another site, in the browser. */
	@Test
	public void linkToOtherSiteOpensInTheBrowser() throws Exception {
		// The same page url, file url and title as in the download test, given here as extras.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZiyuanDetailActivity.class)
				.putExtra("url", MyUtils.getHTMLNURL() + "res/1.jhtml")
				.putExtra("fileurl", MyUtils.getHTMLNURL() + "res/files/jiaoan.pdf").putExtra("filetitle", "一次函数教案（示例）");
		ZiyuanDetailActivity detail = Robolectric.buildActivity(ZiyuanDetailActivity.class, it).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.webview_ziyuan);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Same-site link: it loads in this screen's WebView and starts no activity.
		client.shouldOverrideUrlLoading(page, MyUtils.getHTMLNURL() + "res/index.html");
		assertEquals(MyUtils.getHTMLNURL() + "res/index.html", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(detail).getNextStartedActivity());

		String other = "https://www.example.org/res/1.html";
		// A foreign link is taken over, the page stays where it was, and a view intent carries the
		// link to the browser.
		assertTrue(client.shouldOverrideUrlLoading(page, other));
		assertEquals(MyUtils.getHTMLNURL() + "res/index.html", shadowOf(page).getLastLoadedUrl());
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(other, view.getDataString());
	}
}
