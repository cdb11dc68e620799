package com.dortavo.yxx.android.testsupport;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SCRATCH (to be deleted): fz flavour crawl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.albetra.fzjyb_android.main.FzjybApplication.class, shadows = { com.dortavo.yxx.android.ctb.ShadowSpinnerSelection.class, ScratchRealTabHost.class, ScratchRealTabSpec.class })
public class ScratchFzCrawlTest extends ScratchCrawlTest {

	@Test
	@Override
	public void crawl() throws Exception {
		String u = System.getenv("RES_USER");
		if ("none".equals(u)) u = null;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), com.albetra.fzjyb_android.main.MainActivity.class)
				.putExtra("type", 888);
		crawl(u, it, "/tmp/res-fzcrawl-" + u + ".txt", 10 * 60 * 1000L);
	}
}
