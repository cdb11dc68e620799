/*
 * Runs a QR login screen. Decoded text reaches the shared onDecoded step from either of two
 * sources: camera preview frames decoded on a worker thread, or an album picture scaled down and
 * decoded on the main thread. The camera opens only once the surface exists, the activity is
 * resumed, camera permission is held and no code has been handled yet, and it is released on pause
 * or when the surface goes away. After the user confirms, LoginService is called through
 * ProgressExecutor, and the screen then finishes on both success and failure.
 */
package com.dortavo.yxx.android.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.user.LoginService;

import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * "二维码登录": reads a QR code, from the camera's picture when the device has a camera (and the
 * user allows it), or from a picture picked from the album. The code of a web login page is then,
 * after the user confirms, approved for the logged-in account (LoginService.createRpcSsoLogin with
 * the code), and the screen returns RESULT_OK with the code as the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String EXTRA_RESULT = "result";
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;

	private SurfaceView preview;
	private TextView tvHint;
	private Camera camera;
	private boolean surfaceReady;
	/**
	 * True while a worker thread is decoding one frame, so frames arriving meanwhile are dropped
	 * rather than queued.
	 */
	private boolean decoding;
	/**
	 * Set by the first decoded code and never reset, so one instance confirms at most one code and
	 * will not reopen the camera.
	 */
	private boolean handled;
	/**
	 * Posts worker-thread results to the main thread, where decoding, handled and the views are
	 * read and changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preview = (SurfaceView) findViewById(R.id.sv_capture_preview);
		tvHint = (TextView) findViewById(R.id.tv_capture_hint);
		preview.getHolder().addCallback(this);
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_capture_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		// With no camera only the album path is offered. A missing permission is requested here,
		// and the answer comes back in onRequestPermissionsResult.
		if (!hasCamera()) {
			tvHint.setText("未检测到相机，请从相册选择二维码图片");
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	/**
	 * Whether the device has a camera to scan with.
	 */
	boolean hasCamera() {
		PackageManager pm = getPackageManager();
		// Both the feature flag and a nonzero camera count must hold.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && Camera.getNumberOfCameras() > 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// openCamera also needs surfaceReady, so the camera actually opens on whichever comes
		// later, onResume or surfaceCreated.
		openCamera();
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so no other app finds the camera held while this screen is
		// paused.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null || !surfaceReady || handled || !hasCamera()
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none.
			camera = Camera.open();
			if (camera == null) {
				tvHint.setText("相机无法打开，请从相册选择二维码图片");
				return;
			}
			// Rotates only the on-screen preview for portrait; the frames given to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Releases a half-set-up camera and nulls the field, so a later openCamera can try
			// again.
			closeCamera();
			tvHint.setText("相机无法打开，请从相册选择二维码图片");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				// The callback is cleared first so no frame is delivered for a camera being
				// stopped and released.
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
				// the camera is released below either way
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		closeCamera();
	}

	/**
	 * Decodes preview frames one at a time on a worker thread.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Only one frame is decoded at a time; any others are skipped until the worker reports
		// back.
		if (decoding || handled || data == null) {
			return;
		}
		Camera.Size size;
		try {
			// getParameters can throw once the camera is released; such a frame is simply dropped.
			size = cam.getParameters().getPreviewSize();
		} catch (Exception e) {
			return;
		}
		final int w = size.width;
		final int h = size.height;
		decoding = true;
		new Thread() {
			@Override
			public void run() {
				final String text = decodeYuv(data, w, h);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared even when nothing was found, so the next preview frame gets
						// decoded.
						decoding = false;
						if (text != null) {
							onDecoded(text);
						}
					}
				});
			}
		}.start();
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (Exception e) {
			Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result without a URI.
		if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = null;
		try {
			// Any failure to open, scale or decode the picture is shown as "no QR code found".
			text = decodeBitmap(loadBitmap(data.getData()));
		} catch (Exception e) {
			text = null;
		}
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
		} else {
			onDecoded(text);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// grantResults can be empty when the request is interrupted; that case counts as
			// refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				tvHint.setText("没有相机权限，请从相册选择二维码图片");
			}
		}
	}

	/**
	 * Loads a picked picture scaled down to at most about 1024 pixels a side.
	 */
	private Bitmap loadBitmap(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int sample = 1;
		// Halves until the longer side fits. For 3000×2000: 3000/1 and 3000/2=1500 exceed 1024,
		// 3000/4=750 does not, so sample is 4 and the bitmap is about 750×500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1024) {
			sample *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		try {
			// Returns null for an unreadable picture; decodeBitmap then returns null too.
			return BitmapFactory.decodeStream(in, null, o2);
		} finally {
			in.close();
		}
	}

	private void onDecoded(final String text) {
		if (handled) {
			return;
		}
		// Set before the dialog so a late frame or album result cannot open a second one.
		handled = true;
		closeCamera();
		new AlertDialog.Builder(this).setTitle("二维码登录").setMessage("确认使用当前账号登录网页端？")
				.setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmLogin(text);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	private void confirmLogin(final String code) {
		new ProgressExecutor<String>(this, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				return ClientFactory.createService(LoginService.class).createRpcSsoLogin(code);
			}

			@Override
			public void doResult(String t) {
				Toast.makeText(CaptureActivity.this, "网页端登录已确认", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				// The extra carries the scanned text itself, and it is set only after the server
				// call succeeded.
				data.putExtra(EXTRA_RESULT, code);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void doException(Exception ex) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				Toast.makeText(CaptureActivity.this, "登录确认失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}
		}.start();
	}

	private static Map<DecodeHintType, Object> hints() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Restricting to QR codes and trying harder trades speed for fewer misses; text is read as
		// UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		return hints;
	}

	private static String decode(LuminanceSource source) {
		try {
			// Each call builds its own reader and hints, so the worker thread and the main thread
			// never share one.
			Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints());
			return r.getText();
		} catch (NotFoundException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The text of the QR code in the picture, or null when it holds none.
	 */
	public static String decodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Width×height ARGB ints; the bitmap was scaled beforehand so this array stays small.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new RGBLuminanceSource(w, h, pixels));
	}

	/**
	 * The text of the QR code in a camera preview frame (NV21), or null.
	 */
	static String decodeYuv(byte[] data, int width, int height) {
		// The whole frame is used as the crop, without mirroring; only the luminance plane of the
		// NV21 data is read.
		return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
	}
}
