/*
 * Robolectric tests of the fz account screens against the stub server. The first test goes from a
 * news action that needs a user through login, phone sign-up and password reset, checking the
 * toasts and the stored user records. The second checks that sign-up rejects each missing or wrong
 * field in turn and creates no user.
 */
package com.albetra.fzjyb_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.albetra.fzjyb_android.FzTestRunner;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.zixun.ZixunMainFragment;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** FzLogin reached from a page that needs a user, sign-up by phone (RegisterActivity), password reset. */
@RunWith(FzTestRunner.class)
@Config(application = FzjybApplication.class)
public class FzAccountTest extends ServerTestBase {

	private static void type(Activity a, int id, String text) {
		shown((EditText) a.findViewById(id)).setText(text);
	}

	/** The SMS code the stand-in issued for the number, once its answer reached the screen (the SMS itself is the host's part). */
	private static String sms(Activity screen, String tel) throws Exception {
		// The private field is reached by reflection; waiting until it is non-null stops the code
		// lookup from running before the request has been answered.
		java.lang.reflect.Field id = screen.getClass().getDeclaredField("mobileId");
		id.setAccessible(true);
		assertTrue(waitFor(() -> id.get(screen) != null));
		// The issued code is read from the stub server's smsCodes table by phone number, under the
		// field yzm.
		return StubServer.current().data().one("smsCodes", "tel", tel).getString("yzm");
	}

	@Test
	public void loginFromNewsThenRegisterAndReset() throws Exception {
		// Starts logged out so that the news action has to open the login screen.
		ClientLoginUser.setClientUser(null);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 888);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
				"android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION"); // the user allows them
		ZixunMainFragment news = (ZixunMainFragment) main.getSupportFragmentManager().getFragments().get(0);
		news.toLangSongDetailActivity("<p>期中表彰</p>", "期中表彰朗读", "1"); // the page's 我要配音 link needs a user
		FzLogin login = next(main);
		assertTrue(waitFor(() -> login.findViewById(R.id.btLogin) != null));
		// Checks that the app address in use is the stub server's, so the login below goes to it.
		assertEquals(StubServer.current().getAppUrl(), AppParam.getInstance().getSpecAppUrl());
		type(login, R.id.edUserId, "xs01");
		type(login, R.id.edPwd, "123456");
		tap(login.findViewById(R.id.btLogin));
		// The login screen finishing is the sign that login succeeded; the user id and the login
		// flag are checked next.
		assertTrue(waitFor(() -> login.isFinishing()));
		assertNotNull(LoginUser.getUserid());
		assertTrue(ZnpcApplication.isLogin);

		tap(login.findViewById(R.id.btReg));
		RegisterActivity reg = next(login);
		assertEquals("注册", text(reg.findViewById(R.id.tv_top_title)));
		type(reg, R.id.register_et_sjh, "13900000001");
		tap(reg.findViewById(R.id.register_btn_yzm));
		// The code is read only after the code button is tapped, because sms waits for the reply
		// to reach the screen.
		type(reg, R.id.register_et_yzm, sms(reg, "13900000001"));
		type(reg, R.id.register_et_xmm, "abcdef");
		tap(reg.findViewById(R.id.btn_register_gkzy));
		assertTrue(waitFor(() -> reg.isFinishing()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The stub server keeps the password as typed, so the new account can be checked directly.
		assertEquals("abcdef", StubServer.current().data().one("users", "username", "13900000001").getString("password"));

		// FzLogin hides its 忘记密码 entry (FzLogin.initViewData), so the reset screen is opened directly
		FindPwdActivity reset = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		assertEquals("找回密码", text(reset.findViewById(R.id.tv_top_title)));
		type(reset, R.id.findpw_et_sjh, "13900000001");
		tap(reset.findViewById(R.id.findpw_btn_yzm));
		type(reset, R.id.findpw_et_yzm, sms(reset, "13900000001"));
		type(reset, R.id.findpw_et_xmm, "654321");
		tap(reset.findViewById(R.id.btn_findpassword));
		assertTrue(waitFor(() -> reset.isFinishing()));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = StubServer.current().data().one("users", "username", "13900000001");
		// The reset overwrites the password in the record for the same phone number.
		assertEquals("654321", u.getString("password"));
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Seven digits fail the phone format check, which is the first refusal.
		type(reg, R.id.register_et_sjh, "1380000");
		tap(reg.findViewById(R.id.btn_register_gkzy));
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_et_sjh, "13900000002");
		tap(reg.findViewById(R.id.btn_register_gkzy));
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		tap(reg.findViewById(R.id.register_btn_yzm));
		String code = sms(reg, "13900000002");
		// Types a code that must differ from the issued one: 111111 if the server issued 000000,
		// and 000000 otherwise.
		type(reg, R.id.register_et_yzm, code.equals("000000") ? "111111" : "000000");
		tap(reg.findViewById(R.id.btn_register_gkzy));
		// The wrong code is not refused on the screen; the missing password is reported first.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_et_xmm, "abcdef");
		tap(reg.findViewById(R.id.btn_register_gkzy));
		// Only the server catches the wrong code, so its toast arrives later and the test waits
		// for it.
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A refused sign-up leaves no user record for the number.
		assertEquals(null, StubServer.current().data().one("users", "username", "13900000002"));
	}
}
