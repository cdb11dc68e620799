package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 互动 contacts: J13 the contact tree, a contact's chat with its call action (search and sub-departments: see report). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ContactsJobsTest extends ImTestBase {

	@Test
	public void j13ContactTreeAndCall() throws Exception {
		signIn("js01");
		MainActivity m = openHudong(2);
		View contacts = page(m, HuDongLianXiRenFragment.class).getView();
		ListView tree = (ListView) contacts.findViewById(R.id.lv_hudong_orgabuzation);
		assertTrue(texts(tree).contains("示例市教育局|(5)|"));

		// a contact's chat, opened with the Intent the contact list builds for a friend
		final ChatActivity chat = ChatJobsTest.openChatWith("s1");
		settle(300);
		shadowOf(chat.getApplication()).grantPermissions("android.permission.CALL_PHONE", "android.permission.SEND_SMS");
		chat.findViewById(R.id.phone_btn).performClick();
		settle(300);
		android.app.DialogFragment menu = (android.app.DialogFragment) chat.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		find(menu.getDialog().getWindow().getDecorView(), "拨打电话").performClick();
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}
}
