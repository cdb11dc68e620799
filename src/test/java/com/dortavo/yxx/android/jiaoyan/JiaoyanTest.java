package com.dortavo.yxx.android.jiaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.jiaoyan.create.CreateJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.create.InviteFriendActivity;
import com.dortavo.yxx.android.jiaoyan.jiaoyanlist.JiaoyanListActvitiy;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J41: teaching research: browse (main, 邀请我的, 同行, participants), accept an invitation, the host starts, create an event with an invitee, the badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class JiaoyanTest extends ServerTestBase {

	static MainJiaoyanActivity main() throws Exception {
		MainJiaoyanActivity m = Robolectric.buildActivity(MainJiaoyanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainJiaoyanActivity.class)).setup().get();
		assertTrue(waitFor(() -> ((ListView) m.findViewById(R.id.lv_jiaoyan)).getCount() > 0));
		return m;
	}

	/** The texts of every row the list's adapter builds. */
	static String rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	static <T extends Activity> T opened(Activity from) throws Exception {
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from);
	}

	@Test
	public void inviteeOpensEventAndAccepts() throws Exception {
		loginAs("njz01");
		MainJiaoyanActivity m = main();
		assertTrue(rows(m, R.id.lv_jiaoyan).contains("二次函数复习课"));
		ListView lv = (ListView) m.findViewById(R.id.lv_jiaoyan);
		int row = 0;
		while (!"二次函数复习课".equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(row)).get("topic"))) {
			row++;
		}
		shadowOf(lv).performItemClick(row);
		JiaoyanXiangqingActivity xq = opened(m);
		TextView zt = (TextView) xq.findViewById(R.id.btn_jiaoyan_zt);
		assertEquals("报名中", zt.getText().toString());
		zt.performClick();
		assertTrue(waitFor(() -> "进入直播".equals(zt.getText().toString())));
		JSONObject inv = StubServer.current().data().one("jyhd", "id", "1").getJSONArray("invited").getJSONObject(0);
		assertEquals(1, inv.getInt("qrzt"));
		((android.support.v4.view.ViewPager) xq.findViewById(R.id.vp_jiaoyan_pager)).setCurrentItem(1); // 邀请人列表
		assertTrue(waitFor(() -> rows(xq, R.id.lv_tisheng).contains("赵老师")));

		for (int peer : new int[] { R.id.ll_jiaoyan_inviteme, R.id.ll_jiaoyan_otherjiaoyan }) { // 邀请我的, 同行
			m.findViewById(peer).performClick();
			JiaoyanListActvitiy l = next(m);
			assertTrue(waitFor(() -> rows(l, R.id.lv_tisheng).contains("二次函数复习课")));
		}
	}

	@Test
	public void teacherCreatesEventWithInvitee() throws Exception {
		loginAs("js01");
		StubServer.current().data().one("jyhd", "id", "1").put("zt", 1); // 即将开始: the host starts it
		MainJiaoyanActivity m = main();
		shadowOf((ListView) m.findViewById(R.id.lv_jiaoyan)).performItemClick(0);
		JiaoyanXiangqingActivity xq = opened(m);
		xq.findViewById(R.id.btn_jiaoyan_zt).performClick();
		assertTrue(waitFor(() -> "进入推流界面,android端暂时还未实现".equals(ShadowToast.getTextOfLatestToast())));
		StubServer.current().data().one("jyhd", "id", "1").put("zt", 0);
		m.findViewById(R.id.btn_top_ok).performClick();
		CreateJiaoyanActivity c = next(m);
		assertTrue(waitFor(() -> ((TextView) c.findViewById(R.id.tv_jiaoyan_kemu)).getText().length() > 0));
		((EditText) c.findViewById(R.id.et_jiaoyan_topic)).setText("函数单调性同课异构");
		while (shadowOf(c).getNextStartedActivityForResult() != null) {
			// drop the screens started for a result before (this one from the main screen)
		}
		c.findViewById(R.id.tv_jiaoyan_invite).performClick();
		assertTrue(waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null));
		Intent toInvite = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(InviteFriendActivity.class.getName(), toInvite.getComponent().getClassName());
		IM_Friend t2 = new IM_Friend(); // what InviteFriendActivity returns for the teacher picked (result code 3)
		t2.setFriendid("t2");
		t2.setXm("赵老师");
		shadowOf(c).receiveResult(toInvite, 3, new Intent().putExtra("friendList", new ArrayList<IM_Friend>(Arrays.asList(t2))));
		assertEquals("赵老师", ((TextView) c.findViewById(R.id.tv_jiaoyan_invite)).getText().toString());
		c.findViewById(R.id.btn_top_ok).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast() + "", waitFor(() -> c.isFinishing()));
		JSONObject a = StubServer.current().data().one("jyhd", "topic", "函数单调性同课异构");
		assertEquals("t2", a.getJSONArray("invited").getJSONObject(0).getString("userid"));

		shadowOf(m).receiveResult(new Intent(m, CreateJiaoyanActivity.class), 1, new Intent());
		m.findViewById(R.id.ll_jiaoyan_myjiaoyan).performClick();
		JiaoyanListActvitiy mine = next(m);
		assertTrue(waitFor(() -> rows(mine, R.id.lv_tisheng).contains("函数单调性同课异构")));
	}

	/** IM messages of type 17 count up the invitation badge; other types do not; opening 邀请我的 clears it. */
	@Test
	public void invitationBadge() throws Exception {
		loginAs("njz01");
		MainJiaoyanActivity m = main();
		IMMsg msg = new IMMsg();
		msg.setBody("{\"ty\":17,\"title\":\"教研活动邀请\"}");
		assertTrue(m.onMessageReceive(msg));
		assertTrue(m.onMessageReceive(msg));
		msg.setBody("{\"ty\":4,\"title\":\"作业\"}");
		assertEquals(false, m.onMessageReceive(msg));
		assertEquals(2, m.getSharedPreferences("JiaoYanNewMsg", 0).getInt("JiaoyanNewMsgNum", 0));
		m.findViewById(R.id.ll_jiaoyan_inviteme).performClick();
		assertEquals(0, m.getSharedPreferences("JiaoYanNewMsg", 0).getInt("JiaoyanNewMsgNum", 0));
	}
}
