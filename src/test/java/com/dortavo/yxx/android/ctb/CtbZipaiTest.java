/*
 * Drives the photo-filing path of the wrong-answer book under Robolectric against the stub server.
 * The first test picks a gallery picture from the home screen, checks the scaled copy given to the
 * crop screen, files it with a knowledge point and an error type, and reads the upload summary,
 * which it then follows across a deletion on the detail screen. The second test drags a crop
 * selection past the picture's corner. Screens are reached by reading started intents, and results
 * are handed back by hand with receiveResult, because Robolectric records started activities
 * instead of running them.
 */
package com.dortavo.yxx.android.ctb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZiPaiUploadSuccessActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZipaiActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZsdActivity;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.testsupport.ServerTestBase;

import java.io.File;
import java.io.FileOutputStream;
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

import stubserver.Data;
import stubserver.StubServer;

/**
 * Pick a picture, crop it, file it with subject, knowledge point and type, and see the upload summary; the
 * summary follows a deleted subject.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class CtbZipaiTest extends ServerTestBase {

	@Test
	public void pickCropAndFile() throws Exception {
		loginAs("xs01");
		// a Chinese wrong answer photographed earlier
		StubServer.current().data().insert("ctj", Data.row("id", "zp1", "ksh", "s1", "kmh", "01", "sth", "Q00005", "lylb", 3,
				"cwlx", "", "cwjb", 0, "zwzt", 0, "memo", "", "zsdhList", new org.json.JSONArray().put("Z21"), "cjsj",
				"2025-01-05 10:00:00"));
		// Maths as the default subject is why the filing screen shows 数学 and why the new row is
		// looked up under kmh 02 below.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02").commit();
		// The camera permission is granted up front; the picture-source choice is then read as the
		// latest dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		CtbTabNewActivity home = Robolectric.buildActivity(CtbTabNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CtbTabNewActivity.class)).setup().get();
		// Lets the home screen's loads finish before the gallery row is made and the camera icon
		// tapped.
		settle(500);
		// a large photo in the gallery
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "ct.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Robolectric's content resolver holds this row; the returned Uri is what the pick result
		// carries back, as a gallery app would.
		Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (OutputStream out = home.getContentResolver().openOutputStream(picked)) {
			// The 3000×2000 picture is what the crop screen should receive at half size, checked
			// below as a width of 1500.
			Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		tap(home.findViewById(R.id.iv_camera));
		// Row 1 of the source dialog is the gallery choice, which starts an ACTION_PICK.
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1); // 图库选择
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the gallery's answer by hand, with the picked Uri as the result data.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		CuotibenImageCut cut = next(home);
		// the crop screen gets the scaled-down copy
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels, so the scaled file's size is read cheaply.
		BitmapFactory.decodeFile(cut.getIntent().getStringExtra("path"), size);
		assertEquals(1500, size.outWidth);
		tap(cut.findViewById(R.id.btn_cuotiben_imge_cut_ok));
		CtbZipaiActivity zp = next(cut);
		Spinner cwlx = (Spinner) zp.findViewById(R.id.spn_ctb_zpsc_show_cwlx);
		// More than two entries means the error types have come from the server, not only what the
		// spinner starts with.
		assertTrue(waitFor(() -> cwlx.getAdapter() != null && cwlx.getAdapter().getCount() > 2)); // the error types arrive
		assertEquals("数学", text(zp.findViewById(R.id.tv_ctb_zpsc_show_km)));

		// without a knowledge point nothing is filed
		tap(zp.findViewById(R.id.btn_ctb_zpct_ok));
		assertEquals("绑定知识点有助于错题归类哦", ShadowToast.getTextOfLatestToast());

		// knowledge point 函数 > 二次函数, type 计算错误
		tap(zp.findViewById(R.id.ll_ctb_zpsc_zsd));
		CtbZsdActivity zsd = next(zp);
		ListView lv = (ListView) zsd.findViewById(R.id.lv_zsd);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// The icon on row 0 opens that point's children, so row 2 is a sub-point; the filed row
		// later holds Z12 for it.
		tap(row(lv, 0).findViewById(R.id.iv_ctb_zipai_zsd_img));
		tapRow(lv, 2);
		tap(zsd.findViewById(R.id.btn_ctj_zipai_zsd_ok));
		// The knowledge-point screen was started for a result, so its result code and intent are
		// passed to zp against the very intent zp started.
		shadowOf(zp).receiveResult(shadowOf(zp).getNextStartedActivityForResult().intent, shadowOf(zsd).getResultCode(),
				shadowOf(zsd).getResultIntent());
		assertEquals("二次函数", text(zp.findViewById(R.id.tv_ctb_zpsc_show_zsd)));
		tap(zp.findViewById(R.id.ll_ctb_zpsc_cwlx));
		// Dialog row 2 is 计算错误, stored below as cwlx "2".
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
		// Gives the spinner time to take the new selection before its shown view is read.
		settle(200);
		assertEquals("计算错误", text(cwlx.getSelectedView().findViewById(R.id.text)));

		tap(zp.findViewById(R.id.btn_ctb_zpct_ok));
		waitFor(() -> shadowOf(zp).peekNextStartedActivity() != null);
		CtbZiPaiUploadSuccessActivity done = next(zp);
		// Only the picture filed just now counts as today's; the total also counts the earlier
		// seeded photo zp1.
		assertEquals("今天我上传了1道", text(done.findViewById(R.id.tv_ctb_zipai_uploadsuccess_jtsc)));
		assertEquals("累计上传2道", text(done.findViewById(R.id.tv_ctb_zipai_uploadsuccess_zs)));
		// Matching on student, photographed source and maths gives exactly the new row, since zp1
		// is filed under kmh 01.
		List<JSONObject> filed = StubServer.current().data().find("ctj", "ksh", "s1", "lylb", 3, "kmh", "02");
		assertEquals(1, filed.size());
		assertEquals("Z12", filed.get(0).optJSONArray("zsdhList").optString(0));
		assertEquals("2", filed.get(0).optString("cwlx"));
		// The uploaded picture is kept by the stub server under /doc/, and the row points at it.
		assertTrue(filed.get(0).optString("dtk").startsWith("/doc/"));

		// the Chinese one deleted from its subject's list, the summary lists only maths, which opens maths
		ListView kms = (ListView) done.findViewById(R.id.list);
		assertEquals("语文|1|", texts(row(kms, 0)));
		tapRow(kms, 0);
		waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		// Peeked and kept so the detail screen's result can be delivered against it later;
		// next(done) then takes the same intent.
		Intent open = shadowOf(done).peekNextStartedActivity();
		CuotibenXqNewFragmentActivity xq = next(done);
		settle(500);
		tap(xq.findViewById(R.id.btn_ctb_del));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// Waits on the server's data, not the screen, so the deletion is known to have reached the
		// server before going back.
		waitFor(() -> StubServer.current().data().one("ctj", "id", "zp1") == null);
		tap(xq.findViewById(R.id.btn_ctbxq_back));
		// Handing back the detail screen's result makes the summary reload its subjects.
		shadowOf(done).receiveResult(open, shadowOf(xq).getResultCode(), shadowOf(xq).getResultIntent());
		// With zp1 gone the Chinese row drops out, leaving only maths.
		waitFor(() -> kms.getAdapter().getCount() == 1);
		assertEquals("数学|1|", texts(row(kms, 0)));
		tapRow(kms, 0);
		assertTrue(waitFor(() -> shadowOf(done).peekNextStartedActivity() != null));
		assertEquals("02", shadowOf(done).getNextStartedActivity().getStringExtra("kmh"));
	}

	/** A selection dragged past the picture's top left corner is cut from that corner, and the cut picture comes back. */
	@Test
	public void cropDraggedPastTheCorner() throws Exception {
		loginAs("xs01");
		File pic = File.createTempFile("cut", ".jpg");
		try (OutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// With zpct false the crop screen answers with a result instead of going on to filing; the
		// picture comes in through the path extra.
		CuotibenImageCut cut = Robolectric.buildActivity(CuotibenImageCut.class, new Intent(RuntimeEnvironment.getApplication(),
				CuotibenImageCut.class).putExtra("zpct", false).putExtra("path", pic.getPath())).setup().get();
		View img = shown(cut.findViewById(R.id.img_cuotiben_imge_cut_img));
		long t = SystemClock.uptimeMillis();
		// The selection starts inside the 300×200 picture at (100, 120) and is dragged to (-20,
		// -30), beyond the top-left corner on both axes.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -20, -30, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, -20, -30, 0));
		tap(cut.findViewById(R.id.btn_cuotiben_imge_cut_ok));
		// Result code 11 and a non-empty file at the returned path show the cut was made from the
		// corner rather than failing on negative coordinates.
		assertEquals(11, shadowOf(cut).getResultCode());
		assertTrue(new File(shadowOf(cut).getResultIntent().getStringExtra("path")).length() > 0);
	}
}
