package com.dortavo.yxx.android.jiaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBijiFragment;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBofangqiActivity;
import com.dortavo.yxx.android.jiaoyan.zhibo.taolunjilu.JiaoyanZhiboTaolunjiluFragment;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** J42: the live lesson screen an invitee enters after accepting: the notes tab saves a note, the discussion tab shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class JiaoyanZhiboTest extends ServerTestBase {

	static <T extends Fragment> T tab(JiaoyanZhiboBofangqiActivity p, Class<T> c) {
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	@Test
	public void inviteeEntersLessonAndSavesNote() throws Exception {
		loginAs("njz01");
		MainJiaoyanActivity m = JiaoyanTest.main();
		ListView lv = (ListView) m.findViewById(R.id.lv_jiaoyan);
		int row = 0;
		while (!"二次函数复习课".equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(row)).get("topic"))) {
			row++;
		}
		shadowOf(lv).performItemClick(row);
		JiaoyanXiangqingActivity xq = JiaoyanTest.opened(m);
		TextView zt = (TextView) xq.findViewById(R.id.btn_jiaoyan_zt);
		zt.performClick();
		assertTrue(waitFor(() -> "进入直播".equals(zt.getText().toString())));
		zt.performClick();
		assertTrue(waitFor(() -> shadowOf(xq).peekNextStartedActivity() != null));
		Intent toPlayer = shadowOf(xq).getNextStartedActivity();
		assertEquals(JiaoyanZhiboBofangqiActivity.class.getName(), toPlayer.getComponent().getClassName());

		JiaoyanZhiboBofangqiActivity p = Robolectric.buildActivity(JiaoyanZhiboBofangqiActivity.class, toPlayer).setup().get();
		((ViewPager) p.findViewById(R.id.zb_pager)).setCurrentItem(1);
		settle(300);
		JiaoyanZhiboBijiFragment notes = tab(p, JiaoyanZhiboBijiFragment.class);
		((EditText) notes.getView().findViewById(R.id.et_sendmessage)).setText("配方法讲得清楚");
		notes.getView().findViewById(R.id.btn_share).performClick();
		ListView nl = ((PullToRefreshListView) notes.getView().findViewById(R.id.listview)).getRefreshableView();
		assertTrue(waitFor(() -> nl.getAdapter().getCount() == 1));
		assertTrue(texts(nl.getAdapter().getView(0, null, nl)).contains("配方法讲得清楚"));
		JSONObject n = StubServer.current().data().one("notes", "nr", "配方法讲得清楚");
		assertEquals("1", n.getString("resId"));

		((ViewPager) p.findViewById(R.id.zb_pager)).setCurrentItem(0);
		settle(300);
		JiaoyanZhiboTaolunjiluFragment chat = tab(p, JiaoyanZhiboTaolunjiluFragment.class);
		assertNotNull(chat.getView().findViewById(R.id.btn_rcd));
	}
}
