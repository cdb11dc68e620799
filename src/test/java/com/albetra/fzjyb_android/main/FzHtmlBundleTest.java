package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import eb.android.utils.PictureUtils;
import stubserver.StubServer;

/** J44: MainActivity fetches the offline HTML bundle named by the setting html.url and unzips it into htmlcache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzHtmlBundleTest extends ServerTestBase {

	private static File cache() {
		Context c = RuntimeEnvironment.getApplication();
		return new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(c), "htmlcache");
	}

	private static void delete(File f) {
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				delete(c);
			}
		}
		f.delete();
	}

	private static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", 0);
	}

	/** Starts MainActivity as the splash does and waits until its update has run (its wait dialog is gone). */
	private static void startMain() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		Robolectric.buildActivity(MainActivity.class, it).setup();
		assertTrue(waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}));
	}

	@Test
	public void bundleFetchedOnceAndUnzipped() throws Exception {
		delete(cache());
		String served = StubServer.current().data().root().getJSONObject("html").getString("subversion");
		startMain();
		assertEquals(served, sp().getString("updatahtmlversion", ""));
		assertTrue(new File(cache(), "news/index.html").isFile());
		assertTrue(new File(cache(), "res/index.html").isFile());
		assertFalse(new File(cache(), "all.zip").exists());

		// same version on the server: nothing is fetched again
		assertTrue(new File(cache(), "news/1.html").delete());
		startMain();
		assertFalse(new File(cache(), "news/1.html").exists());
	}

	@Test
	public void olderStoredVersionFetchesTheVersionZip() throws Exception {
		delete(cache());
		org.json.JSONObject html = StubServer.current().data().root().getJSONObject("html");
		html.put("forceUpdate", false);
		sp().edit().putString("updatahtmlversion", "0").commit();
		startMain();
		assertEquals(html.getString("subversion"), sp().getString("updatahtmlversion", ""));
		assertTrue(new File(cache(), "news/1.html").isFile());
		assertFalse(new File(cache(), html.getString("version") + "_" + html.getString("subversion") + ".zip").exists());
	}
}
