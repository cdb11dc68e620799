/*
 * Tests the settings tab of MainActivity. The head photo test writes a JPEG to the cache directory
 * and registers a media provider whose queries return that file's path. It then picks the album
 * choice, builds the crop screen from the intent this starts, and hands the crop result back to
 * the main screen. Last, it checks the icon the server stores and the local head photo file. The
 * other tests walk the tab's rows, then log out to a login form that fills in the remembered
 * account but starts nothing.
 */
package com.dortavo.yxx.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dortavo.yxx.android.setting.tcdy.TcDyTest.settings;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.ExitGuard;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MainTest;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import eb.android.AppParam;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import stubserver.StubServer;

/** The settings tab (head photo from the album, mobile / e-mail, default parameters, clear cache, about, log out). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class SettingTest extends ServerTestBase {

	/**
	 * Taps the view with that id under root, lets 100 ms run, and returns the next intent started
	 * from a, or null.
	 */
	static Intent click(Activity a, View root, int id) {
		tap(root.findViewById(id));
		settle(100);
		return shadowOf(a).getNextStartedActivity();
	}

	static void confirm() {
		// Presses the positive button of whichever AlertDialog came last, so it must follow the
		// step that opens the confirm dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		settle(100);
	}

	/** The settings tab, opened by its indicator. */
	static View settingsTab(MainActivity m) {
		// The indicator is tapped first, so the settings tab is the current page before its view
		// is read.
		tap(m.findViewById(R.id.ccit_indicator_three));
		return settings(m);
	}

	@Test
	public void headPhotoFromAlbumIsCroppedAndUploaded() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A 200 by 200 bitmap saved as JPEG at quality 90 gives the crop screen a real picture to
		// decode.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { picture.getAbsolutePath() });
				return c;
			}

			public String getType(Uri u) {
				return "image/jpeg";
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		MainActivity m = MainTest.openMain("xs01");
		View tab = settingsTab(m);
		tap(tab.findViewById(R.id.iv_setting_touxiang));
		settle(100);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 of the choice dialog is the album; tapping it must start an ACTION_PICK intent.
		assertEquals("图库选择", text(row(choose.getListView(), 1)));
		tapRow(choose.getListView(), 1);
		Intent pick = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// With no gallery running, the pick result is fed back by hand; the screen turns the URI
		// into the DATA path and passes it to the crop screen as the path extra.
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(m).getNextStartedActivity();
		assertEquals(picture.getAbsolutePath(), crop.getStringExtra("path"));

		ChangeHeadPhotoActivity c = Robolectric.buildActivity(ChangeHeadPhotoActivity.class, crop).setup().get();
		shown(c.findViewById(R.id.clipImageLayout));
		tap(c.findViewById(R.id.btn_change_ok));
		// Polls until the crop screen finishes after OK, then delivers its result code and intent
		// to the main screen as the reply to the crop intent.
		assertTrue(waitFor(() -> c.isFinishing()));
		shadowOf(m).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		settle(200);
		IM_Icon icon = ClientFactory.createService(IMCIconService.class).getMyIcon("s1");
		// The server names the icon after the picked file, and the iconId the crop screen returned
		// is the one the server holds for s1.
		assertEquals("album.jpg", icon.getMc());
		assertEquals(icon.getIconid(), shadowOf(c).getResultIntent().getStringExtra("iconId"));
		assertTrue(new File(PictureUtils.getHeadPhotoPath("s1", "s1", m)).isFile());
	}

	@Test
	public void settingsRows() throws Exception {
		MainActivity m = MainTest.openMain("xs01");
		View tab = settingsTab(m);
		// The whole row list is compared as one string, with the about row built from the app_name
		// string.
		assertEquals("张小明|菜单|头像|修改手机/邮箱|修改密码|默认参数|订阅|我的学习|清理缓存|关于" + m.getString(R.string.app_name)
				+ "|退出登录|", texts(tab));

		Intent it = click(m, tab, R.id.layout_setting_xgyx);
		ModifyEmail me = Robolectric.buildActivity(ModifyEmail.class, it).setup().get();
		shown((EditText) me.findViewById(R.id.et_modifyemail_pwd)).setText("123456");
		shown((EditText) me.findViewById(R.id.et_modifyemail_mobilenumber)).setText("13900000009");
		shown((EditText) me.findViewById(R.id.et_modifyemail_email)).setText("ming@example.org");
		tap(me.findViewById(R.id.btn_modifyemail_ok));
		assertTrue(waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("ming@example.org", StubServer.current().data().one("users", "userid", "s1").getString("email"));

		it = click(m, tab, R.id.layout_setting_mrcs);
		DefualSettingActivity ds = Robolectric.buildActivity(DefualSettingActivity.class, it).setup().get();
		final int[] told = { 0 };
		// Counts TITLE_KM_CHANGE broadcasts on the local broadcast manager, so changing the
		// subject must announce it there as well as save it.
		LocalBroadcastManager.getInstance(ds).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				told[0]++;
			}
		}, new IntentFilter(MainActivity.TITLE_KM_CHANGE));
		Spinner km = shown((Spinner) ds.findViewById(R.id.sp_defual_km));
		km.setSelection(1); // the user picks the second subject
		settle(100);
		// Selection index 1 must save the kmh of listKm's second entry as defaultKmh.
		assertEquals(ds.listKm.get(1).getKmh(), m.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).getString("defaultKmh", null));
		assertTrue(told[0] > 0);

		// A file in the dtk folder under the picture save path, which the clear-cache step must
		// delete together with the folder.
		File dtk = new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(m) + File.separator + "dtk");
		dtk.mkdirs();
		assertTrue(new File(dtk, "a.png").createNewFile());
		tap(tab.findViewById(R.id.layout_setting_qlhh));
		confirm();
		assertTrue(waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(dtk.exists());

		it = click(m, tab, R.id.layout_setting_gyyxx);
		GuanyuActivity about = Robolectric.buildActivity(GuanyuActivity.class, it).setup().get();
		assertEquals("版本 1.0", text(about.findViewById(R.id.tv_guanyu_version)));
	}

	@Test
	public void logOutReturnsToLoginFormWithoutAutoLogin() throws Exception {
		MainActivity m = MainTest.openMain("xs01");
		// The remembered account and password are saved before logging out, so the later login
		// screen has credentials it could use.
		AppParam.getInstance().setRememberAccount("xs01");
		AppParam.getInstance().setRememberPassword("123456");
		AppParam.getInstance().save();
		View tab = settingsTab(m);
		tap(tab.findViewById(R.id.exit));
		settle(100);
		// Confirming the log-out asks for System.exit, which ExitGuard refuses; the login intent
		// is still recorded and the log-out flag is set.
		assertTrue(ExitGuard.exitAsked(() -> confirm()));
		Intent back = shadowOf(m).getNextStartedActivity();
		assertEquals(MyLoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(AppParam.getInstance().isLogout());

		// The signed-in client user is cleared and the listed permissions granted before the login
		// screen is built from the intent that log-out started.
		ClientLoginUser.setClientUser(null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
				"android.permission.ACCESS_FINE_LOCATION");
		MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class, back).setup().get();
		settle(500);
		assertNotNull(login.findViewById(R.id.btLogin));
		assertEquals("xs01", text(login.findViewById(R.id.edUserId)));
		// The remembered account fills the user field, yet no activity is started, since log-out
		// holds back the automatic login.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
