/*
 * Drives the 互动 contacts page of the running app under Robolectric as user js01, signed in through
 * the login screen by ImTestBase. The first test checks the department tree, opens one department,
 * searches by name and follows the hit into that contact's chat, whose phone action ends in a dial
 * Intent. The second test types several keywords into the same search field and compares the hit
 * list each time.
 */
package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenChildActivity;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 互动 contacts: the contact groups, a department's members, search, a contact's chat with its call action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ContactsJobsTest extends ImTestBase {

	@Test
	public void contactTreeSearchAndCall() throws Exception {
		// signIn clears the caches and logs in through the login screen, so it must come before
		// openHudong for the lists to fill from js01's data.
		signIn("js01");
		// Page 2 of the 互动 pager is the contacts page.
		MainActivity m = openHudong(2);
		View contacts = page(m, HuDongLianXiRenFragment.class).getView();
		ListView tree = (ListView) contacts.findViewById(R.id.lv_hudong_orgabuzation);
		// The first argument is the failure message, so a mismatch prints the tree's actual texts.
		assertTrue(texts(tree), texts(tree).startsWith("示例市教育局|(1)|示例中学教师|(1)|高一(1)班学生|(2)|"));
		// rows gives one line per row, so the tree has four rows; the fourth is only counted here.
		assertEquals(4, rows(tree).split("\n").length); // and 高一(1)班家长

		// a department: its name in the title row, its member in the list
		tapRow(tree, "示例中学教师");
		// follow opens the next started Intent that names a component; the screen it opens is
		// destroyed after the test.
		HuDongLianXiRenChildActivity dept = follow(m);
		assertEquals("示例中学教师", text(dept.findViewById(R.id.tv_top_title)));
		shown(dept.findViewById(R.id.et_hudong_lianxiren_search));
		assertEquals("赵老师|\n", rows((ListView) dept.findViewById(R.id.lv_hudong_orgabuzation)));
		tap(dept.findViewById(R.id.ib_top_back));
		// The back button finishes the department screen, leaving the contacts page underneath for
		// the search below.
		assertTrue(dept.isFinishing());

		// search by name, then open the hit: the contact's chat
		type(contacts.findViewById(R.id.et_hudong_lianxiren_search), "张小");
		final ListView hits = (ListView) contacts.findViewById(R.id.lv_hudong_lianxiren_search);
		// The search is debounced, so settleUntil runs the clock 200 ms at a time, up to 150
		// rounds, until the hit list is visible and holds only 张小明.
		assertTrue(settleUntil(() -> hits.getVisibility() == View.VISIBLE && "张小明|".equals(texts(hits))));
		tapRow(hits, 0);
		final ChatActivity chat = follow(m);
		// The chat gets the contact as a Serializable extra; s1 is the id of the searched 张小明.
		assertEquals("s1", ((com.dortavo.jsxx.imc.bean.IM_Friend) chat.getIntent().getSerializableExtra("friend")).getFriendid());
		settle(300);
		shadowOf(chat.getApplication()).grantPermissions("android.permission.CALL_PHONE", "android.permission.SEND_SMS");
		tap(chat.findViewById(R.id.phone_btn));
		settle(300);
		// The bottom menu is a platform DialogFragment found by its tag, and its item is found by
		// text in the dialog window's view tree.
		android.app.DialogFragment menu = (android.app.DialogFragment) chat.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		tap(find(menu.getDialog().getWindow().getDecorView(), "拨打电话"));
		// getNextStartedActivity returns the Intent the menu item started; a dial action with a
		// tel URI opens the dialer without calling.
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	/** Rules of the contacts search: by user id, by the name's pinyin initials, nothing for no match. */
	@Test
	public void contactSearchByIdAndPinyin() throws Exception {
		signIn("js01");
		View contacts = page(openHudong(2), HuDongLianXiRenFragment.class).getView();
		final EditText q = (EditText) contacts.findViewById(R.id.et_hudong_lianxiren_search);
		final ListView hits = (ListView) contacts.findViewById(R.id.lv_hudong_lianxiren_search);
		// Each pair is a keyword and the hit list's expected texts: s2 is a user id, zxm is 张小明's
		// pinyin initials, and an empty string means no rows.
		for (String[] c : new String[][] { { "s2", "李小红|" }, { "zxm", "张小明|" }, { "nobody", "" } }) {
			type(q, c[0]);
			// The keyword is the failure message, so a failing case names itself.
			assertTrue(c[0], settleUntil(() -> c[1].equals(texts(hits))));
		}
	}
}
