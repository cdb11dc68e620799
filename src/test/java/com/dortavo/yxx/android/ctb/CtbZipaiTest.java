package com.dortavo.yxx.android.ctb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZiPaiUploadSuccessActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZipaiActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZsdActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J22: pick a picture, crop it, file it with subject, knowledge point and type, and see the upload summary. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class, shadows = ShadowSpinnerSelection.class)
public class CtbZipaiTest extends ServerTestBase {

	@Test
	public void pickCropAndFile() throws Exception {
		loginAs("xs01");
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", 0).edit().putString("defaultKmh", "02").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		CtbTabNewActivity home = Robolectric.buildActivity(CtbTabNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CtbTabNewActivity.class)).setup().get();
		settle(500);
		// a photo in the gallery
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "ct.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (OutputStream out = home.getContentResolver().openOutputStream(picked)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		home.findViewById(R.id.iv_camera).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 图库选择
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		CuotibenImageCut cut = next(home);
		cut.findViewById(R.id.btn_cuotiben_imge_cut_ok).performClick();
		CtbZipaiActivity zp = next(cut);
		Spinner cwlx = (Spinner) zp.findViewById(R.id.spn_ctb_zpsc_show_cwlx);
		assertTrue(waitFor(() -> cwlx.getAdapter() != null && cwlx.getAdapter().getCount() > 2)); // the error types arrive
		assertEquals("数学", ((TextView) zp.findViewById(R.id.tv_ctb_zpsc_show_km)).getText().toString());

		// without a knowledge point nothing is filed
		zp.findViewById(R.id.btn_ctb_zpct_ok).performClick();
		assertEquals("绑定知识点有助于错题归类哦", ShadowToast.getTextOfLatestToast());

		// knowledge point 函数 > 二次函数, type 计算错误
		zp.findViewById(R.id.ll_ctb_zpsc_zsd).performClick();
		CtbZsdActivity zsd = next(zp);
		ListView lv = (ListView) zsd.findViewById(R.id.lv_zsd);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_ctb_zipai_zsd_img).performClick();
		lv.performItemClick(null, 2, 2);
		zsd.findViewById(R.id.btn_ctj_zipai_zsd_ok).performClick();
		shadowOf(zp).receiveResult(shadowOf(zp).getNextStartedActivityForResult().intent, shadowOf(zsd).getResultCode(),
				shadowOf(zsd).getResultIntent());
		assertEquals("二次函数", ((TextView) zp.findViewById(R.id.tv_ctb_zpsc_show_zsd)).getText().toString());
		cwlx.setSelection(2);
		settle(200);

		zp.findViewById(R.id.btn_ctb_zpct_ok).performClick();
		waitFor(() -> shadowOf(zp).peekNextStartedActivity() != null);
		CtbZiPaiUploadSuccessActivity done = next(zp);
		assertEquals("今天我上传了1道", ((TextView) done.findViewById(R.id.tv_ctb_zipai_uploadsuccess_jtsc)).getText().toString());
		assertEquals("累计上传1道", ((TextView) done.findViewById(R.id.tv_ctb_zipai_uploadsuccess_zs)).getText().toString());
		List<JSONObject> filed = StubServer.current().data().find("ctj", "ksh", "s1", "lylb", 3);
		assertEquals(1, filed.size());
		assertEquals("02", filed.get(0).optString("kmh"));
		assertEquals("Z12", filed.get(0).optJSONArray("zsdhList").optString(0));
		assertEquals("2", filed.get(0).optString("cwlx"));
		assertTrue(filed.get(0).optString("dtk").startsWith("/doc/"));
	}
}
