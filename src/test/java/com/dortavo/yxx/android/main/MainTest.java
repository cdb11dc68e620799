/*
 * Drives MainActivity through helpers that the other test classes also use. openMain signs in and
 * builds the screen, and grid waits until the home tab shows the expected real tiles. titles,
 * names and label read what is drawn, opened taps a tile and reports the activity it started, and
 * titleMenu opens the 互动 tab's popup list. The tests cover the tab indicators, the unread dot,
 * Back twice, and tiles by role. They also check that the tiles kept in index_db follow the
 * server's index version, and cover the title menu, a password change and a parent switching
 * child.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperIndex;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;
import com.dortavo.yxx.android.xy.xy.JyjXueyeActivity;
import com.dortavo.yxx.android.xy.xy.XyTabActivity;
import com.dortavo.yxx.android.xy.xy.v2.XueyeActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity_Xuesheng;
import com.dortavo.yxx.android.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** Main tabs, home grid by role, title menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class MainTest extends ServerTestBase {

	/** Logs in and opens the main screen with the Intent the login screen builds. */
	public static MainActivity openMain(String user) throws Exception {
		// The user is signed in first, so the screen starts with a signed-in user, as it does
		// after the login form.
		loginAs(user);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// A short settle lets the work posted during setup run before the caller looks at the
		// views.
		settle(200);
		return m;
	}

	static GridView grid(final MainActivity m, final int tiles) throws Exception {
		final GridView g = (GridView) m.mTabs.get(0).getView().findViewById(R.id.gv_main_tab);
		// an empty cache shows one placeholder tile (id "") until the index arrives
		assertTrue(waitFor(() -> g.getAdapter().getCount() == tiles
				&& !"".equals(((com.dortavo.yxx.func.model.Yxx_index) g.getAdapter().getItem(0)).getId())));
		return g;
	}

	/** The index version kept in index_db for the signed-in user (0 while none is kept). */
	static int keptVersion(Activity a) {
		// max over no rows is NULL in SQL, which is the case the documented 0 stands for.
		Cursor c = new DBHelperIndex(a).rawQuery("select max(version) from index_db where userid=?",
				new String[] { eb.client.LoginUser.getUserid() });
		// An aggregate without GROUP BY returns exactly one row, so moveToFirst always lands on
		// it.
		c.moveToFirst();
		int v = c.getInt(0);
		c.close();
		return v;
	}

	/** The tile names the user sees on the home grid, in order. */
	static String titles(GridView g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// A '|' follows every name, so four tiles give "学业|错题本|提升|作业|" with a trailing bar,
			// and an empty grid gives "".
			sb.append(text(row(g, i).findViewById(R.id.tv_main_tab_mk_name))).append('|');
		}
		return sb.toString();
	}

	static String opened(Activity a, GridView g, int tile) {
		tapRow(g, tile);
		Intent it = shadowOf(a).getNextStartedActivity();
		// Returns null when the tap started nothing; otherwise the class name, which the tests
		// compare with Class.getName().
		return it == null ? null : it.getComponent().getClassName();
	}

	/** The label a shown tab indicator draws under its icon, then '|'. */
	static String label(Activity a, int id) throws Exception {
		// The indicator keeps its label in a private field named text, which is read by
		// reflection; renaming that field makes this helper throw NoSuchFieldException.
		java.lang.reflect.Field f = ChangeColorIconWithText.class.getDeclaredField("text");
		f.setAccessible(true);
		return f.get(shown(a.findViewById(id))) + "|";
	}

	/** Opens the title menu of the 互动 tab and returns its list. */
	static ListView titleMenu(MainActivity m) {
		// The menu button sits in the second tab, so that tab is selected first and given 200 ms
		// before the button is tapped.
		tap(m.findViewById(R.id.ccit_indicator_two));
		settle(200);
		tap(m.mTabs.get(1).getView().findViewById(R.id.btchoose));
		// The popup is taken as the latest one the application has seen.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(R.id.js_pop_list);
	}

	/** The names of the title menu's rows as shown. */
	static String names(ListView menu) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			sb.append(text(row(menu, i).findViewById(R.id.tv_title_menu_name))).append('|');
		}
		return sb.toString();
	}

	@Test
	public void threeTabsRedDotAndBackTwice() throws Exception {
		final MainActivity m = openMain("xs01");
		ViewPager vp = (ViewPager) m.findViewById(R.id.main_viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertTrue(m.mTabs.get(0) instanceof MainTabFrament);
		assertTrue(m.mTabs.get(1) instanceof com.dortavo.yxx.android.hd.HdTabFrament);
		assertTrue(m.mTabs.get(2) instanceof com.dortavo.yxx.android.setting.SettingTabFrament);
		assertEquals("首页|互动|设置|", label(m, R.id.ccit_indicator_one) + label(m, R.id.ccit_indicator_two)
				+ label(m, R.id.ccit_indicator_three));
		int[] one = new int[2];
		int[] three = new int[2];
		m.findViewById(R.id.ccit_indicator_one).getLocationInWindow(one);
		m.findViewById(R.id.ccit_indicator_three).getLocationInWindow(three);
		// These are window coordinates: an equal y puts the first and third indicators in one row,
		// a larger x puts the third to the right, and y above 700 pixels places the row low on the
		// screen.
		assertTrue(one[1] == three[1] && one[1] > 700 && three[0] > one[0]); // one row at the bottom
		tap(m.findViewById(R.id.ccit_indicator_three));
		assertEquals(2, vp.getCurrentItem());
		tap(m.findViewById(R.id.ccit_indicator_two));
		assertEquals(1, vp.getCurrentItem());

		ChangeColorIconWithText hd = (ChangeColorIconWithText) m.findViewById(R.id.ccit_indicator_two);
		// The newmsg broadcast with count 2 raises the 互动 indicator's red dot to alpha 1, and
		// count 0 drops it to alpha 0.
		m.sendBroadcast(new Intent("com.dortavo.yxx.hudonghuihua.newmsg").putExtra("count", 2));
		settle(100);
		assertEquals(1f, hd.getRedHotAlpha(), 0f);
		m.sendBroadcast(new Intent("com.dortavo.yxx.hudonghuihua.newmsg").putExtra("count", 0));
		settle(100);
		assertEquals(0f, hd.getRedHotAlpha(), 0f);

		final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed and only shows the hint toast. The second one asks for
		// System.exit, which ExitGuard refuses and reports.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出" + m.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertTrue(ExitGuard.exitAsked(() -> m.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
	}

	@Test
	public void homeGridOfStudentKeptInIndexDbOpensModule() throws Exception {
		MainActivity m = openMain("xs01");
		GridView g = grid(m, 4);
		assertTrue(g.getParent() instanceof android.support.v4.widget.SwipeRefreshLayout);
		assertEquals("学业|错题本|提升|作业|", titles(g));
		Cursor c = new DBHelperIndex(m).rawQuery("select count(*) from index_db where userid=?", new String[] { "s1" });
		c.moveToFirst();
		assertEquals(6, c.getInt(0)); // 4 tiles, 1 banner, 1 notice
		c.close();
		assertEquals(XueyeActivity.class.getName(), opened(m, g, 0));
	}

	@Test
	public void tilesOpenByRoleAndCacheFollowsServerVersion() throws Exception {
		// Each role gets its own tiles and targets. The teacher's 学业 tile opens XyTabActivity, the
		// parent's opens XueyeActivity, and jyj01's opens JyjXueyeActivity.
		MainActivity t = openMain("js01");
		GridView g = grid(t, 3);
		assertEquals("学业|作业|教研|", titles(g));
		assertEquals(XyTabActivity.class.getName(), opened(t, g, 0));
		assertEquals(MainJiaoyanActivity.class.getName(), opened(t, g, 2));

		MainActivity p = openMain("jz01");
		g = grid(p, 3);
		assertEquals(XueyeActivity.class.getName(), opened(p, g, 0));
		// The parent has no 教研 tile, so the handler is called directly with JYHDACT; it refuses
		// with a toast asking for a teacher account.
		assertEquals(ZuoyeListActivity_Xuesheng.class.getName(), opened(p, g, 2));
		((MainTabFrament) p.mTabs.get(0)).getIntent(MainTabFrament.JYHDACT, "", "教研");
		assertEquals("请使用教师账号", ShadowToast.getTextOfLatestToast());

		MainActivity j = openMain("jyj01");
		assertEquals(JyjXueyeActivity.class.getName(), opened(j, grid(j, 1), 0));

		// the grid kept in index_db stays until the server's index version changes
		MainActivity second = openMain("jyj01"); // the first load keeps version 0, this one the server's
		// Polls until this screen's refresh has stored the server's version 1 in index_db.
		assertTrue(waitFor(() -> keptVersion(second) == 1)); // its refresh has fetched the index
		// The new tile is added on the server without a version change, so the kept grid stays as
		// it was and the next opening still shows one tile.
		StubServer.current().data().insert("indexItems", Data.row("id", "8", "grp", "YXX_FUNC", "ty", 2, "title", "质量分析",
				"act", "myapp-xy", "url", "", "pxh", 8, "zt", 1, "roles", new JSONArray().put("jyj")));
		MainActivity cached = openMain("jyj01");
		// The full second gives any refresh time to run, so an unchanged grid cannot be just a
		// refresh that has not arrived yet.
		settle(1000);
		assertEquals("学业|", titles(grid(cached, 1)));
		// Raising the version to 2 makes the next opening take the index from the server again,
		// which brings in the added tile as the second entry.
		StubServer.current().data().root().getJSONObject("index").put("version", 2);
		assertEquals("学业|质量分析|", titles(grid(openMain("jyj01"), 2)));
	}

	@Test
	public void titleMenuSwitchGradeAndQrLogin() throws Exception {
		JSONObject teacher = StubServer.current().data().one("users", "username", "js01");
		// The teacher record is changed before openMain, so the login that follows carries the
		// extra teachLbList entry.
		teacher.getJSONObject("obj").getJSONArray("teachLbList").put(new JSONObject().put("lb", 4).put("xdh", 3));
		MainActivity m = openMain("js01");
		assertEquals("切换年级|二维码登录|发起群聊|加入群组|", names(titleMenu(m)));

		// Each tap goes through a fresh titleMenu call, which reopens the popup from the 互动 tab.
		tapRow(titleMenu(m), 1);
		assertEquals(CaptureActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		tapRow(titleMenu(m), 0);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.dortavo.yxx.android.view.dialog.ListSelectDialog));
		ListView grades = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals("高一", text(row(grades, 0)));
		tapRow(grades, 0);
		// Picking the first grade, 高一, stores "10" under t1defaultNj in the znpc_sp preferences.
		assertEquals("10", m.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).getString("t1defaultNj", null));
	}

	@Test
	public void changePasswordAndParentSwitchesChild() throws Exception {
		MainActivity t = openMain("njz01");
		View tab = com.dortavo.yxx.android.setting.tcdy.TcDyTest.settings(t);
		tap(tab.findViewById(R.id.layout_setting_xgmm));
		UserMsg um = Robolectric.buildActivity(UserMsg.class, shadowOf(t).getNextStartedActivity()).setup().get();
		shown((EditText) um.findViewById(R.id.et_usermsg_oldpwd)).setText("123456");
		shown((EditText) um.findViewById(R.id.et_usermsg_newpwd)).setText("654321");
		shown((EditText) um.findViewById(R.id.et_usermsg_newpwd2)).setText("654321");
		tap(um.findViewById(R.id.btn_usermsg_ok));
		assertTrue(waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
		// The new password is checked in the stub server's user record, once the success toast has
		// appeared.
		assertEquals("654321", StubServer.current().data().one("users", "username", "njz01").getString("password"));

		// no menu of this version offers 修改默认参数 (the settings row opens the same screen); its handler opens DefualSetting
		MainActivity.menuSettingListener(com.android.controls.popmenu.TitleMenuBean.setBean(0, MainActivity.XGCS), t,
				t.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE));
		// The static handler, given a bean for XGCS, must start DefualSetting, whose subject
		// spinner is then checked as shown.
		Intent ds = shadowOf(t).getNextStartedActivity();
		assertEquals(com.dortavo.yxx.android.menu.DefualSetting.class.getName(), ds.getComponent().getClassName());
		shown(Robolectric.buildActivity(com.dortavo.yxx.android.menu.DefualSetting.class, ds).setup().get()
				.findViewById(R.id.sp_defual_km));

		// Adding s2 to jz01's children gives the switch dialog a second child, found at row 1.
		StubServer.current().data().one("users", "username", "jz01").getJSONArray("children").put("s2");
		final MainActivity p = openMain("jz01");
		ListView menu = titleMenu(p);
		assertEquals("切换孩子", text(row(menu, 0).findViewById(R.id.tv_title_menu_name)));
		tapRow(menu, 0);
		final ListView kids = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals("李小红", text(row(kids, 1)));
		// Choosing another child asks for System.exit, and the choice is already stored in
		// p1defaultChild by the time ExitGuard returns.
		assertTrue(ExitGuard.exitAsked(() -> tapRow(kids, 1)));
		assertEquals("李小红", p.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).getString("p1defaultChild", null));
	}

	/**
	 * A depth-first search that returns the view itself if it has the type, otherwise the first
	 * match among the children in child order, and null when nothing in the tree matches.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

}
