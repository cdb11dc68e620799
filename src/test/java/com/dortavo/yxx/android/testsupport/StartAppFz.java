package com.dortavo.yxx.android.testsupport;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.FzjybAppEntry;
import com.albetra.fzjyb_android.main.zixun.ZixunMainFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import eb.android.utils.PictureUtils;

/**
 * Starts the fz flavour as StartApp does the yxx one, with fz's own resources (FzTestRunner): splash, guide, the main
 * screen (资讯), then the 资源 tab and the first article the news page links to (the link's call, as the page makes it).
 * Not a test of its own: run it with `mvn -q test -Dtest='StartAppFz'`.
 */
@RunWith(FzTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = FzjybApplication.class)
public class StartAppFz extends ServerTestBase {

	@Test
	public void fz() throws Exception {
		Activity main = StartApp.run(Robolectric.buildActivity(FzjybAppEntry.class).setup().get(), "fz");
		main.findViewById(R.id.ccit_indicator_four).performClick();
		settle(500);
		StartApp.show(main);
		StartApp.save(main, "start-fz-ziyuan");
		main.findViewById(R.id.ccit_indicator_one).performClick();
		settle(200);

		File page = new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(main)
				+ File.separator + "htmlcache", "news/index.html");
		Matcher link = Pattern.compile("nativeMethod\\.toActivity\\(\"(.*?)\",\"(.*?)\",\"(.*?)\"\\)")
				.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		if (!link.find()) {
			System.out.println("== the news page lists no article");
			return;
		}
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof ZixunMainFragment) {
				((ZixunMainFragment) f).toActivity(link.group(1), link.group(2), link.group(3).replace("\\\"", "\""));
			}
		}
		Activity article = next(main);
		settle(1000);
		StartApp.show(article);
		StartApp.save(article, "start-fz-article");
	}
}
