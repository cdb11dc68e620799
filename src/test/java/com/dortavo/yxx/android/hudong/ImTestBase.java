package com.dortavo.yxx.android.hudong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import eb.android.AppParam;
import eb.client.ClientLoginUser;

/**
 * Base of the 互动 tests: a user signs in through the app's login screen (auto-login of the remembered account, which
 * sets the IM address settings and starts IM as the app does), so two users can take turns against one stand-in.
 */
public abstract class ImTestBase extends ServerTestBase {

	/** Signs in as user through the login screen and waits until IM polls for him. */
	public static void signIn(String user) throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		IMManager.stopService();
		loginAs(user);
		ClientLoginUser.setClientUser(null);
		AppParam.getInstance().setRememberAccount(user);
		AppParam.getInstance().setRememberPassword("123456");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
				"android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION");
		final MyLoginActivity a = Robolectric
				.buildActivity(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class))
				.setup().get();
		boolean ok = waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && IMManager.isLogin());
		System.out.println("SIGNIN " + user + " next=" + shadowOf(a).peekNextStartedActivity() + " im=" + IMManager.isLogin() + " user=" + eb.client.LoginUser.getUserid() + " app=" + eb.client.ParamProviderFactory.getParamProvider().getAppURL());
		if (!ok) {
			throw new AssertionError("IM sign-in failed for " + user);
		}
		settle(300);
	}

	@After
	public void stopIm() {
		IMManager.stopService();
	}
}
