/*
 * Reads the target path and wanted size from the start intent, then starts the camera app with the
 * path as its output file, or else the picker. When that screen returns, the image is decoded at a
 * reduced sample size and written back to the same path as JPEG. Every exit goes through
 * finishWith, which always reports RESULT_OK, so a caller tells success from failure only by
 * whether "path" is empty.
 */
package com.dortavo.yxx.android.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import eb.android.view.camera.CameraIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the photo of a homework (布置作业): started with a CameraIntent (file path, wanted width
 * and height), it hands over to the device's camera app, or, when the device has none, to the
 * album. The picture is scaled down to fit the wanted size, saved as JPEG at the path, and the
 * screen returns with the extra "path" (the saved file, "" when no photo was taken).
 */
public class ZyCameraActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int JPEG_QUALITY = 85;

	private String path;
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		path = it.getStringExtra(CameraIntent.EXTRA_PATH);
		// When the caller gives no size, both default to 500.
		width = it.getIntExtra(CameraIntent.EXTRA_WIDTH, 500);
		height = it.getIntExtra(CameraIntent.EXTRA_HEIGHT, 500);
		// After the activity is recreated, for example while the camera app was in front, the
		// fields are still re-read above so onActivityResult has the path, but the camera must not
		// be started a second time.
		if (savedInstanceState != null) {
			return;
		}
		if (path == null || path.length() == 0) {
			finishWith("");
			return;
		}
		File f = new File(path);
		// The parent folders are created so both the camera app and the FileOutputStream below can
		// write the file.
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		if (camera.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(camera, REQUEST_CAMERA);
			return;
		}
		Intent album = new Intent(Intent.ACTION_PICK);
		album.setType("image/*");
		if (album.resolveActivity(getPackageManager()) != null) {
			Toast.makeText(this, "没有可用的相机，请从相册选择", Toast.LENGTH_SHORT).show();
			startActivityForResult(album, REQUEST_ALBUM);
			return;
		}
		Toast.makeText(this, "没有可用的相机和相册", Toast.LENGTH_SHORT).show();
		finishWith("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finishWith("");
			return;
		}
		try {
			Bitmap bitmap = null;
			if (requestCode == REQUEST_CAMERA) {
				// The camera app wrote the full-size photo to path itself, through EXTRA_OUTPUT;
				// it is decoded from there and then overwritten with the smaller JPEG.
				bitmap = decodeScaled(path);
			} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
				bitmap = decodeScaled(data.getData());
			}
			if (bitmap == null) {
				finishWith("");
				return;
			}
			// For the album case the picked image is copied to path, so the caller always gets a
			// file at the path it asked for.
			OutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
			finishWith(path);
		} catch (Exception e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			finishWith("");
		}
	}

	/**
	 * Finds the largest power of two that still leaves both sides at least the wanted size.
	 * Example: for a 4000x3000 image and 500x500 wanted, 2 gives 2000x1500 and 4 gives 1000x750,
	 * but 8 would make the height 375, so the result is 4.
	 */
	private int sampleFor(BitmapFactory.Options bounds) {
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private Bitmap decodeScaled(String file) {
		if (!new File(file).exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bounds);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleFor(bounds);
		return BitmapFactory.decodeFile(file, opts);
	}

	/**
	 * A picture stream cannot be rewound, so it is opened twice: once to read only the bounds and
	 * once to decode at the chosen sample size.
	 */
	private Bitmap decodeScaled(Uri uri) throws Exception {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleFor(bounds);
		in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private void finishWith(String result) {
		Intent data = new Intent();
		data.putExtra("path", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
