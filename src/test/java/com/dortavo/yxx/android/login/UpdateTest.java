/*
 * Runs the login screen's update check twice against the stub server. The first opening has no
 * newer app version on record, so no dialog message appears. Before the second opening, a version
 * record with versionCode 2 and versionName 1.1 is added, and an account and password are
 * remembered. That opening shows the update dialog, and cancelling it lets the remembered login
 * reach the main screen.
 */
package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import eb.android.AppParam;
import stubserver.StubServer;

/** The update check of the login screen; none newer on the server shows nothing, a newer one asks to update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class UpdateTest extends ServerTestBase {

	@Test
	public void newerVersionOnServerAsksToUpdate() throws Exception {
		LoginTest.openLogin();
		settle(1000);
		// An empty last message means the first opening showed no dialog.
		assertEquals("", LoginTest.lastDialogMessage());

		StubServer.current().data().one("appVersions", "packageName", "com.dortavo.yxx.android").put("versionCode", 2)
				.put("versionName", "1.1");
		// With a remembered account and password, the second opening logs in by itself, so
		// cancelling the dialog has a screen to go on to.
		AppParam.getInstance().setRememberAccount("xs01");
		AppParam.getInstance().setRememberPassword("123456");
		final MyLoginActivity auto = LoginTest.openLogin();
		// The dialog comes only after the check answers, so the test polls for it instead of
		// asserting at once.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(d.getWindow().getDecorView()).startsWith("版本更新|"));
		assertTrue(LoginTest.lastDialogMessage().startsWith("发现新版本 1.1"));
		// 取消: the auto-login goes on to the main screen
		tap(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(waitFor(() -> shadowOf(auto).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
	}
}
