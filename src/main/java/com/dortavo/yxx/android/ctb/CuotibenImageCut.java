/*
 * Lets the user pick a rectangle of a photo and saves it as a JPEG. onCreate decodes the photo
 * from the "path" extra, downsampled by a factor derived from the camera's reported pixel string
 * and turned upright by its EXIF orientation, then shows it and lays a CutImageView overlay over
 * the window. Touches on the image record a drag rectangle in x, y, width and height and pass it
 * to the overlay; the rotate buttons replace the shared bitmap. OK captures the whole window,
 * crops it, writes it to a new path, and then either opens CtbZipaiActivity or returns that path
 * as result 11.
 */
package com.dortavo.yxx.android.ctb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZipaiActivity;
import com.dortavo.yxx.android.main.BaseTopActivity;
import com.dortavo.yxx.android.utils.CameraUtils;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CuotibenImageCut extends BaseTopActivity implements
		OnTouchListener {

	private Button btnLeftRotate;
	private Button btnRightRotate;
	private Button btnCancel;
	private Button btnOk;
	private ImageView imgeView;
	private FrameLayout titleView;
	private Bitmap bitmap;
	private String picPathName;
	/**
	 * Drag start point while a gesture runs; after ACTION_UP it holds the top-left corner of the
	 * selection in image-view coordinates.
	 */
	private int x, y;
	/**
	 * Selection size set on ACTION_UP; zero in either one makes OK crop the whole image view
	 * instead.
	 */
	private int width, height;
	/**
	 * Read from the "zpct" extra; decides whether OK opens CtbZipaiActivity or returns a result to
	 * the caller.
	 */
	private boolean isZpct;
	/**
	 * Both heights are captured on each ACTION_UP and added to y to turn image-view coordinates
	 * into window-screenshot coordinates.
	 */
	private int titleHeight;// 标题高度
	private int topHeight;// 标题以上高度
	private CutImageView myView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiben_imge_cut);

		initTitle();
		// The order matters: bitmap must be decoded before initViewData shows it, and the views
		// must be found before initListener attaches handlers to them.
		initData();
		initView();
		initViewData();
		initListener();
		// myView is created in initView, so the overlay can only be added after that call.
		addContentView(myView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null)
			bitmap.recycle();
	}
	private void initTitle(){
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv=(TextView)findViewById(R.id.tv_top_title);
		tv.setText("图片");
		Button btn=(Button)findViewById(R.id.btn_top_ok);
		btn.setVisibility(View.GONE);
	}
	private void initData() {
		// Requires an intent with extras; getExtras() returns null otherwise and this line throws.
		isZpct = getIntent().getExtras().getBoolean("zpct");
		picPathName = (String) getIntent().getExtras().get("path");
		File file = new File(picPathName);
		
		String pixels = CameraUtils.getCameraPixels(CameraUtils
				.HasBackCamera());
		int scale = 1;
		// Unless the camera reports a fixed marker string, the first space-separated token is
		// divided by 450, e.g. "1300 ..." gives 1300/450 = 2; any parse failure keeps 1, and
		// BitmapFactory treats a result of 0 like 1.
		if (!pixels.equals("无")) {
			try {
				String pixNumbersStr = pixels.split(" ")[0];
				int pixNumbers = Integer.valueOf(pixNumbersStr) / 450;
				scale = pixNumbers;
			} catch (Error e) {
			} catch (Exception e) {
			}
		}
		Log.e("", "inSampleSize:" + scale);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = scale; // 宽和高为原来的1/scale
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPreferredConfig = null;
		// A missing file falls back to a bundled placeholder drawable.
		if (file.exists())
			bitmap = BitmapFactory.decodeFile(picPathName, opts);
		else {
			Resources res = getResources();
			bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture);
		}
		// For a missing file ExifInterface throws IOException, which getBitmapDegree catches, so
		// the degree is 0.
		int degree = getBitmapDegree(picPathName);// 角度
		bitmap = rotateBitmapByDegree(bitmap, degree);
		try {
			// From here on picPathName is the output path from PictureUtils, which the OK handler
			// writes to and hands on; the source path is no longer kept.
			picPathName = PictureUtils.getImagePath(LoginUser.getUserDir());
		} catch (Exception e1) {
			e1.printStackTrace();
			finish();
		}
	}

	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation value, including mirrored ones, leaves the degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If createBitmap ran out of memory, the unrotated source is returned instead.
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can return the source object itself, for example at 0 degrees, so the
		// source is recycled only when a separate bitmap was produced.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	@SuppressLint("NewApi")
	private void initView() {
		myView = new CutImageView(this);
		btnLeftRotate = (Button) findViewById(R.id.btn_cuotiben_imge_cut_left);
		btnRightRotate = (Button) findViewById(R.id.btn_cuotiben_imge_cut_right);
		btnCancel = (Button) findViewById(R.id.btn_cuotiben_imge_cut_cancel);
		btnOk = (Button) findViewById(R.id.btn_cuotiben_imge_cut_ok);
		imgeView = (ImageView) findViewById(R.id.img_cuotiben_imge_cut_img);
		titleView = (FrameLayout) findViewById(R.id.rl_title);
	}

	private void initViewData() {
		imgeView.setImageBitmap(bitmap);
	}

	private void initListener() {
		btnLeftRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = PictureUtils.rotaingImageView(-90, bitmap);
				imgeView.setImageBitmap(bitmap);
			}
		});
		btnRightRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = PictureUtils.rotaingImageView(90, bitmap);
				imgeView.setImageBitmap(bitmap);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decor view's drawing cache covers the whole window, so the crop coordinates
				// below must be window coordinates.
				View view = getWindow().getDecorView();// 获取屏幕截图
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				bitmap = view.getDrawingCache();
				if (width == 0 || height == 0) {
					int[] location = new int[2];
					imgeView.getLocationOnScreen(location);
					int left = location[0];
					int top = location[1];
					bitmap = Bitmap.createBitmap(bitmap, left, top,
							imgeView.getWidth(), imgeView.getHeight());
				} else {
					// A selection at x=80, y=150 under a 50-pixel visible-frame top and a
					// 100-pixel title becomes a crop at (80, 300) in the screenshot.
					bitmap = Bitmap.createBitmap(bitmap, x, y+topHeight+titleHeight,
							width, height);
				}
				// 写入本地保存为图片
				File f = new File(picPathName);
				boolean saved = false;
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(
							new FileOutputStream(f));
					boolean compressed = false;
					if (bitmap != null && bos != null) {
						compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					}
					// The cropped bitmap is no longer needed once compressed, so it is recycled
					// before the stream is closed.
					if(bitmap!=null){
						bitmap.recycle();
						System.gc();
					}
					bos.flush();
					bos.close();
					saved = compressed;
				} catch (Error e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// On any write failure the activity closes without opening the next screen or
				// setting a result.
				if (!saved) {
					finish();
					return;
				}

				if (isZpct) {
					Intent intent = new Intent(CuotibenImageCut.this,
							CtbZipaiActivity.class);
					intent.putExtra("fromZp", true);
					intent.putExtra("path", picPathName);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("path", picPathName);
					// The caller receives result code 11 with the output path in the "path" extra.
					setResult(11, intent);
					finish();
				}
			}
		});
		imgeView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A new touch clears the old selection, so a tap with no drag leaves width and height at
		// 0.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = 0;
			y = 0;
			width = 0;
			height = 0;
			x = (int) event.getX();
			y = (int) event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int left, right, top, bottom;
			// Start and current points are ordered into left/right and top/bottom so the overlay
			// always gets a normalized rectangle.
			if (x > event.getX()) {
				left = (int) event.getX();
				right = x;
			} else {
				left = x;
				right = (int) event.getX();
			}
			if (y > event.getY()) {
				top = (int) event.getY();
				bottom = y;
			} else {
				top = y;
				bottom = (int) event.getY();
			}
			// Only the right and bottom edges are clamped to the image view's size here.
			if (right > imgeView.getWidth())
				right = imgeView.getWidth();
			if (bottom > imgeView.getHeight())
				bottom = imgeView.getHeight();
			myView.setSeat(left, top, right, bottom);
			myView.postInvalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
			int x1, y1;
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			if (x1 > imgeView.getWidth())
				x1 = imgeView.getWidth();
			if (y1 > imgeView.getHeight())
				y1 = imgeView.getHeight();
			if (x1 < 0)
				x1 = 0;
			if (y1 < 0)
				y1 = 0;
			// Down at (200,150) and up at (80,300) gives width 120, x 80, height 150 and y 150.
			width = Math.abs(x1 - x);
			x = (x1 > x ? x : x1);
			height = Math.abs(y1 - y);
			y = (y1 > y ? y : y1);
			
			// The visible display frame's top is the space above the window content, used as
			// topHeight in the crop.
			Rect outRect = new Rect();  
		     getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);  
			topHeight = outRect.top;
			
			titleHeight = titleView.getHeight();

		}
		// Only when the overlay's isSign() is false does this consume the event, which keeps the
		// rest of the gesture coming to this listener.
		return myView.isSign() ? false : true;
	}

	@Override
	public void onBackPressed() {
		// The bitmap is recycled before leaving, whether by the back key, the back button or
		// cancel.
		if(bitmap!=null){
			bitmap.recycle();
			System.gc();
		}
		super.onBackPressed();
	}
}
