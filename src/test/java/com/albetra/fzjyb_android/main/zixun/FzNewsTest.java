package com.albetra.fzjyb_android.main.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.FzjybApplication;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.share.WeiboShareActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.client.ClientLoginUser;
import stubserver.StubServer;

/** J45 news, comment count and comments; J46 sharing an article (QQ, Qzone, WeChat, Weibo are hosts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzNewsTest extends ServerTestBase {

	/** Opens the article the news page links to, through the tab's JavaScript bridge. */
	private static ZixunActivity openArticle() throws Exception {
		ClientLoginUser.setClientUser(null);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		news.toActivity("myapp", "news/1.html", "{\"docid\":\"1\",\"nt\":\"期中表彰\",\"imgurl\":\"\","
				+ "\"navTitle\":\"资讯\",\"title\":\"示例中学举行期中表彰大会\",\"isShare\":\"T\",\"isComment\":\"T\"}");
		return next(main);
	}

	@Test
	public void articleCountAndComments() throws Exception {
		ZixunActivity article = openArticle();
		TextView count = (TextView) article.findViewById(R.id.btn_dpl2);
		assertTrue(waitFor(() -> "1".equals(count.getText().toString())));

		count.performClick();
		ZixunPingLunActivity comments = next(article);
		ListView list = (ListView) comments.findViewById(R.id.lv_zixun_pinglun);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

		((EditText) comments.findViewById(R.id.et_pinglun_xpl)).setText("写得好");
		comments.findViewById(R.id.btn_send_pinlun).performClick();
		assertEquals(FzLogin.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		loginAs("xs01");
		comments.findViewById(R.id.btn_send_pinlun).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject c = StubServer.current().data().one("comments", "ext_text", "写得好");
		assertEquals("1", c.getString("content_id"));
	}

	@Test
	public void shareReportsEachOutcome() throws Exception {
		ZixunActivity article = openArticle();
		article.findViewById(R.id.btn_top_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridView);
		assertEquals("QQ好友|", texts(grid.getAdapter().getView(0, null, grid)));

		grid.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));
		ShadowToast.reset();
		grid.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));
		ShadowToast.reset();
		grid.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));

		grid.performItemClick(null, 4, 4);
		WeiboShareActivity weibo = next(article);
		assertTrue(waitFor(() -> weibo.isFinishing()));
		assertEquals("错误", ShadowToast.getTextOfLatestToast());
	}
}
