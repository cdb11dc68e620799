/*
 * Checks how MainActivity keeps its offline HTML pages in a cache folder under the app's picture
 * save path. With no bundle yet, it still shows pages from that folder. On a first fetch it unzips
 * the served bundle and stores its subversion under updatahtmlversion. On later starts that stored
 * value is compared with the server's. Each test clears the cache first and starts MainActivity
 * through startMain, which waits for the wait dialog to close, so the update has finished before
 * files and preferences are read.
 */
package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import eb.android.utils.PictureUtils;
import stubserver.StubServer;

/**
 * MainActivity fetches the offline HTML bundle named by the setting html.url and unzips it into htmlcache; before
 * it arrives the tabs show the pages shipped in the assets.
 */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzHtmlBundleTest extends ServerTestBase {

	/**
	 * This is the folder the app writes to: the picture save path, then the application's name,
	 * then htmlcache. The tests must point here, or they check the wrong files.
	 */
	private static File cache() {
		Context c = RuntimeEnvironment.getApplication();
		return new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(c), "htmlcache");
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory. listFiles is null for
	 * a plain file or a missing path, so both cases end at the single delete.
	 */
	private static void delete(File f) {
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				delete(c);
			}
		}
		f.delete();
	}

	private static String read(File f) throws Exception {
		// Pages are decoded as UTF-8 because their markup contains Chinese text.
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static SharedPreferences sp() {
		// The preferences file that holds the stored bundle version.
		return RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
	}

	/** Starts MainActivity as the splash does and waits until its update has run (its wait dialog is gone). */
	private static MainActivity startMain() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// null covers a start that showed no dialog at all; otherwise, the latest dialog must have
		// been dismissed.
		assertTrue(waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}));
		return main;
	}

	/** The page the web view loaded, once it is shown, as a file of the cache. */
	private static File shownPage(WebView web) {
		String url = shadowOf(shown(web)).getLastLoadedUrl();
		// The url itself is the failure message. A non-file url means the page did not come from
		// the cache.
		assertTrue(url, url.startsWith("file://"));
		// Stripping the scheme leaves an absolute path, so File equality with cache() works.
		return new File(url.substring("file://".length()));
	}

	@Test
	public void firstStartWithoutBundleShowsShippedPagesAndNoScriptError() throws Exception {
		// Both the cache and the stored version are cleared, so the app sees a first install.
		delete(cache());
		sp().edit().remove("updatahtmlversion").commit();
		StubServer.current().stop(); // the bundle cannot arrive yet
		// stderr is captured so the check after the finally can see whether anything mentioning
		// test.js was printed.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			MainActivity main = startMain();
			File news = shownPage((WebView) main.findViewById(R.id.webview_zixun));
			// Even without a fetched bundle, the news tab loads its page from inside the cache
			// folder.
			assertEquals(new File(cache(), "news/index.html"), news);
			assertTrue(read(news).contains("<h3>资讯</h3><ul></ul>"));
			tap(main.findViewById(R.id.ccit_indicator_four));
			File res = shownPage((WebView) main.findViewById(R.id.webview_ziyuan));
			assertEquals(new File(cache(), "res/index.html"), res);
			assertTrue(read(res).contains("<h3>资源</h3><ul></ul>"));
			finishBackground();
		} finally {
			System.setErr(stderr);
			StubServer.start();
		}
		assertFalse(err.toString(), err.toString().contains("test.js"));
	}

	@Test
	public void bundleFetchedOnceAndUnzipped() throws Exception {
		delete(cache());
		// The version the stub server advertises; after the fetch, it must be the value the app
		// stored.
		String served = StubServer.current().data().root().getJSONObject("html").getString("subversion");
		startMain();
		assertEquals(served, sp().getString("updatahtmlversion", ""));
		assertTrue(new File(cache(), "news/index.html").isFile());
		assertTrue(new File(cache(), "res/index.html").isFile());
		// The downloaded archive does not remain after unzipping.
		assertFalse(new File(cache(), "all.zip").exists());

		// same version on the server: nothing is fetched again, and the fetched pages stay
		assertTrue(new File(cache(), "news/1.html").delete());
		startMain();
		assertFalse(new File(cache(), "news/1.html").exists());
		assertTrue(read(new File(cache(), "news/index.html")).contains("示例中学举行期中表彰大会"));
	}

	@Test
	public void olderStoredVersionFetchesTheVersionZip() throws Exception {
		delete(cache());
		org.json.JSONObject html = StubServer.current().data().root().getJSONObject("html");
		// forceUpdate is turned off, so the app goes by the stored version, set to an older "0"
		// just below.
		html.put("forceUpdate", false);
		sp().edit().putString("updatahtmlversion", "0").commit();
		startMain();
		assertEquals(html.getString("subversion"), sp().getString("updatahtmlversion", ""));
		assertTrue(new File(cache(), "news/1.html").isFile());
		// The per-version archive, named version_subversion.zip, does not remain once unpacked.
		assertFalse(new File(cache(), html.getString("version") + "_" + html.getString("subversion") + ".zip").exists());
	}
}
