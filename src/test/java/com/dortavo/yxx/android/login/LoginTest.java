/*
 * Robolectric tests drive the login screen against a stub server. openLogin clears the in-memory
 * user and grants permissions before building MyLoginActivity. submit fills in the form, taps
 * login, and waits for either a started screen or a matching dialog, whose text lastDialogMessage
 * reads. The tests cover region choice, the remembered account, refused input, the mobile/email
 * step, the auto-login on the next start, and a push target that opens after login.
 */
package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import stubserver.StubServer;

/** The login form (region, user name, password) and the auto-login of the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class LoginTest extends ServerTestBase {

	/** Starts the login screen as the splash does, with the permissions granted as the user does on first run. */
	static MyLoginActivity openLogin() throws Exception {
		// With no user left in memory, any screen started comes from the form or from the saved
		// auto-login.
		ClientLoginUser.setClientUser(null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyLoginActivity.PERMISSIONS);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class);
		return Robolectric.buildActivity(MyLoginActivity.class, it).setup().get();
	}

	static Intent submit(final MyLoginActivity a, String user, String pwd) throws Exception {
		shown((EditText) a.findViewById(R.id.edUserId)).setText(user);
		shown((EditText) a.findViewById(R.id.edPwd)).setText(pwd);
		tap(a.findViewById(R.id.btLogin));
		// waitFor's result is not checked. If neither event happens in time,
		// getNextStartedActivity returns null, and the caller's assertNull or assertEquals
		// decides. The pattern covers the empty-field prompts and the server's refusal.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || lastDialogMessage().matches("请输入.*|登录失败.*"));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The message of the dialog on screen ("" while none shows). */
	static String lastDialogMessage() {
		// A dismissed dialog yields "", so a dialog left over from an earlier submit counts only
		// while it still shows.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : text(d.findViewById(android.R.id.message));
	}

	@Test
	public void loginWithRegionUserAndPasswordThenAutoLogin() throws Exception {
		final MyLoginActivity form = openLogin();
		assertNull(form.findViewById(R.id.loginback)); // the 返回 only fz's login wires
		final Button region = (Button) form.findViewById(R.id.btn_dq);
		// The region button gets its text asynchronously, so the test polls for it.
		assertTrue(waitFor(() -> "本地测试区".equals(text(region))));
		tap(region);
		// The tap opens the region menu as a PopupWindow, which the application shadow exposes as
		// the latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.js_pop_list);
		assertEquals("本地测试区", text(row(list, 0).findViewById(R.id.title)));
		tapRow(list, 0);

		Intent next = submit(form, "xs01", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("s1", ClientLoginUser.getClientUser().getUserid());
		// The saved account and region remain after the in-memory user is cleared below.
		assertEquals("xs01", AppParam.getInstance().getRememberAccount());
		assertEquals("本地测试区", AppParam.getInstance().getQy());

		// next start: auto-login goes straight to the main screen, the form is never shown
		ClientLoginUser.setClientUser(null);
		final MyLoginActivity again = openLogin();
		assertTrue(waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// A null btLogin shows that the form's layout was never set.
		assertNull(again.findViewById(R.id.btLogin));
		assertEquals("s1", ClientLoginUser.getClientUser().getUserid());
	}

	/** Without the IM prefix parameter, the next start's auto-login takes the saved region's IM app id and goes on. */
	@Test
	public void autoLoginWithoutImPrefixOpensMain() throws Exception {
		final MyLoginActivity form = openLogin();
		assertTrue(waitFor(() -> "本地测试区".equals(text(form.findViewById(R.id.btn_dq)))));
		submit(form, "xs01", "123456");
		// The prefix row is saved before it is deleted and re-inserted in finally, so later tests
		// find it even if an assertion fails.
		org.json.JSONObject prefix = StubServer.current().data().one("sysparams", "key", "prefix");
		StubServer.current().data().delete("sysparams", "key", "prefix");
		try {
			ClientLoginUser.setClientUser(null);
			final MyLoginActivity again = openLogin();
			assertTrue(waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
			assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertEquals("yxxim", eb.client.ParamProviderFactory.getParamProvider().getImAppID());
		} finally {
			StubServer.current().data().insert("sysparams", prefix);
		}
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		MyLoginActivity form = openLogin();
		// Gives the screen's start-up work time to finish before the first submit.
		settle(300);
		assertNull(submit(form, "", "123456"));
		assertEquals("请输入用户名", lastDialogMessage());
		assertNull(submit(form, "xs01", ""));
		assertEquals("请输入密码", lastDialogMessage());
		// Clears the earlier dialogs, so only a dialog from the wrong password can satisfy the
		// wait and the check.
		ShadowAlertDialog.reset();
		assertNull(submit(form, "xs01", "654321"));
		assertTrue(lastDialogMessage().startsWith("登录失败："));
		assertNull(ClientLoginUser.getClientUser());
		// A refused login leaves no client user and marks the app as logged out.
		assertTrue(AppParam.getInstance().isLogout());
	}

	@Test
	public void userWithoutMobileOrEmailSetsThemFirst() throws Exception {
		org.json.JSONObject u = StubServer.current().data().one("users", "username", "xs02");
		// Blanking both fields makes the login route xs02 to SetEmailMobile instead of the main
		// screen.
		u.put("mobile", "").put("email", "");
		MyLoginActivity form = openLogin();
		settle(300);
		Intent it = submit(form, "xs02", "123456");
		assertEquals(com.dortavo.yxx.android.main.SetEmailMobile.class.getName(), it.getComponent().getClassName());
		final android.app.Activity set = Robolectric.buildActivity(com.dortavo.yxx.android.main.SetEmailMobile.class, it).setup().get();
		shown((EditText) set.findViewById(R.id.et_modifyemail_pwd)).setText("123456");
		shown((EditText) set.findViewById(R.id.et_modifyemail_mobilenumber)).setText("13900000002");
		tap(set.findViewById(R.id.btn_modifyemail_ok));
		assertTrue(waitFor(() -> shadowOf(set).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// u is the stub server's own record, so the mobile number the screen saved shows up in it
		// directly.
		assertEquals("13900000002", u.getString("mobile"));
	}

	@Test
	public void pushTargetOpensAfterLogin() throws Exception {
		Intent target = new Intent(RuntimeEnvironment.getApplication(), com.dortavo.yxx.android.setting.GuanyuActivity.class);
		// The push target is nested as launchBundle, then "map", then "intent", the shape that
		// AppEntry is given here.
		java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("intent", target);
		android.os.Bundle launchBundle = new android.os.Bundle();
		launchBundle.putSerializable("map", map);
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppEntry.class).putExtra("launchBundle", launchBundle);
		// Marks the first run as done before AppEntry starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppEntry.PREFS_FIRST_LOGIN, Context.MODE_PRIVATE).edit()
				.putBoolean(AppEntry.KEY_FIRST_LOGIN, false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyLoginActivity.PERMISSIONS);
		AppEntry entry = Robolectric.buildActivity(AppEntry.class, launch).setup().get();
		// Lets AppEntry's start-up delay pass, so it has already started the login screen.
		settle(2500);
		final MyLoginActivity login = next(entry);
		settle(300);
		Intent opened = submit(login, "xs01", "123456");
		// After login, the pushed screen opens instead of the main screen.
		assertEquals(com.dortavo.yxx.android.setting.GuanyuActivity.class.getName(), opened.getComponent().getClassName());
	}
}
