/*
 * Shows how many questions the user added today and in total, plus a per-subject list built from
 * CtbTabBean entries. Tapping a subject asks the presenter for that subject's questions. A
 * non-empty result opens the detail screen with request code 111, and coming back from it makes
 * the presenter refetch the statistics, which replaces the counts and the list. The "more" button
 * takes a new photo or picks one from the gallery, and onActivityResult scales it down, writes a
 * JPEG, opens the cropper and closes this screen. The starting intent must carry the extras
 * "zpzs", "jtxz" and "beans".
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.CuotibenImageCut;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtbZiPaiUploadSuccessActivity extends Activity implements
		CtbZiPaiUploadSuccessActivityContract.MyView {
	// 查询
	private String kmh;// 点击单个科目
	private String mc;// 点击单个科目的名称

	// 拍照
	private String fn;// 拍照获取拍照路径
	private Button btnMore;
	private ListView lvList;
	private CtbZiPaiUploadSuccessAdapter adapter;
	private CtbZiPaiUploadSuccessActivityContract.Presenter presenter;
	private String zpzs, jtxz;// 最新的数据 当日新增,累计上传的错题数目
	private TextView tvJtsc;// 今天上传的错题数目
	private TextView tvZs;// 累计上传的总数
	private Button btnEnd;
	/**
	 * Must match the adapter's list, since a row tap indexes it by position;
	 * queryZpStatisticsCallBack replaces both together.
	 */
	private ArrayList<CtbTabBean> beans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctj_zipai_success_activity);
		// The presenter is set before the listeners, which call into it.
		setPresenter(new CtbZiPaiUploadSuccessActivityPresenter(this, this));
		Intent intent = getIntent();
		// getExtras() is used directly, so starting this screen without extras throws.
		Bundle bundle = intent.getExtras();
		zpzs = bundle.getString("zpzs");
		jtxz = bundle.getString("jtxz");
		beans = (ArrayList<CtbTabBean>) bundle.getSerializable("beans");
		initView();
		initViewListener();
		tvJtsc.setText("今天我上传了" + jtxz + "道");
		tvZs.setText("累计上传" + zpzs + "道");
		adapter = new CtbZiPaiUploadSuccessAdapter(beans, this);
		lvList.setAdapter(adapter);

	}

	private void initView() {
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		findViewById(R.id.ib_top_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText("上传错题");
		tvJtsc = (TextView) findViewById(R.id.tv_ctb_zipai_uploadsuccess_jtsc);
		tvZs = (TextView) findViewById(R.id.tv_ctb_zipai_uploadsuccess_zs);
		lvList = (ListView) findViewById(R.id.list);
		btnEnd = (Button) findViewById(R.id.btn_end);
		btnMore = (Button) findViewById(R.id.btn_more);
	}

	private void initViewListener() {
		btnEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Finishes with result code 111 and an empty intent.
				CtbZiPaiUploadSuccessActivity.this.setResult(111, intent);
				CtbZiPaiUploadSuccessActivity.this.finish();
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Item index 0 starts the camera, 1 the gallery picker and 2 cancels; 0 and 1 are
				// reused as the request codes.
				String[] mItems = { "拍照", "图库选择", "取消" };
				final AlertDialog.Builder choose = new AlertDialog.Builder(
						CtbZiPaiUploadSuccessActivity.this);
				choose.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case 0:
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							try {
								// A fresh path under the user directory is handed to the camera as
								// EXTRA_OUTPUT, so the photo is written where fn points.
								fn = PictureUtils.getImagePath(LoginUser
										.getUserDir());
								AppMethod.getCameraPath(
										CtbZiPaiUploadSuccessActivity.this, fn);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(fn)));
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								DialogUtils
										.showMessageDialog(
												CtbZiPaiUploadSuccessActivity.this,
												e);
							}
							break;
						case 1:
							Intent picintent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picintent, 1);
							break;
						case 2:
							choose.create().dismiss();
							break;
						}
					}
				});
				choose.create().show();

			}
		});

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes beans directly, matching the adapter built from the same list.
				CtbTabBean bean = beans.get(position);
				mc = bean.getName();
				kmh = bean.getId();
				presenter.getKmCtbList(kmh);
			}
		});
	}

	@Override
	public void setPresenter(CtbZiPaiUploadSuccessActivityContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setList(Map<String, Object> map) {
		// A null map comes from a failed fetch and is treated the same as a subject with no
		// questions.
		List<Ts_Ctj> ctjDatas = map == null ? null : (List<Ts_Ctj>) map.get("ctjDatas");
		if (ctjDatas != null && ctjDatas.size() > 0) {
			Intent intent = new Intent(this,
					CuotibenXqNewFragmentActivity.class);
			intent.putExtra("title", mc + "科目");
			// The map is passed whole; getkmList builds it as a HashMap, which is Serializable.
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("kmh", kmh);
			intent.putExtra("type", 8);
			// Request code 111 routes the return through onActivityResult to a statistics refresh.
			startActivityForResult(intent, 111);
		} else {
			DialogUtils.showShortToast(this, "该科目没有错题！");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Refreshes on any result code from the detail screen, including back.
			if (requestCode == 111) {
				presenter.queryZpStatistics();
			} else {
				if (requestCode == 0) {
					// A camera result other than RESULT_OK, such as a cancel, stops here and
					// leaves fn's file untouched.
					if (resultCode != Activity.RESULT_OK) {
						return;
					}
					// 拍照
					setFromCamera(fn);
				}

				// Gallery picks need RESULT_OK; any other request code falls through with no
				// action.
				if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
					// 图库选择
					setFromGallery(data);
				}
			}
		} catch (Exception e) {
			// Exceptions from the gallery lookup, decoding or writing end here as a toast, and the
			// screen stays open.
			DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
		}
	}

	private void setFromCamera(String path) throws Exception {
		// A null or empty fn falls back to the path AppMethod.getCameraPath returns for an empty
		// name; type 0 makes save overwrite that file.
		skipToShowImg(
				(path == null || path.equals("")) ? AppMethod.getCameraPath(
						getBaseContext(), "") : path, 0);
	}

	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {// 有数据返回
			Uri uri = data.getData();
			// The DATA column holds the picked image's file path, which BitmapFactory needs. The
			// cursor is closed even if reading it throws, and a null data does nothing.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getBaseContext().getContentResolver().query(uri,
					filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			skipToShowImg(picturePath, 1);
		}
	}

	/**
	 * Writes a re-encoded JPEG, then opens the cropper with the written file and closes this screen.
	 */
	private void skipToShowImg(String path, int type) throws Exception {
		path = save(path, 1500, 1500, type);
		Intent intent = new Intent(this, CuotibenImageCut.class);
		intent.putExtra("zpct", true);
		intent.putExtra("path", path);
		startActivity(intent);
		// The cropper is started without a result, and this screen finishes, so it does not return
		// here.
		finish();
	}

	/**
	 * A camera photo (type 0) is overwritten in place. A gallery pick (type 1) is written to a new
	 * file under the user directory, while the picked file is left as is. Returns the path written.
	 */
	public String save(String path, int width, int height, int type) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight. inSampleSize is then chosen so the
		// second decode stays within width and height.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles until both sides fit. For example, a 4000x3000 photo with 1500 limits tries 2
		// (2000x1500, width still too big), then 4 (1000x750), so inSampleSize is 4.
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);
		if (type == 1) {
			try {
				// The gallery file keeps its place and the scaled copy goes to a new path from
				// PictureUtils; any failure is rethrown as IOException to fit the signature.
				path = PictureUtils.getImagePath(LoginUser.getUserDir());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		Log.i("TAG", "PATH=" + path);
		File f = new File(path);
		BufferedOutputStream bos = null;
		try {// 创建文件
			bos = new BufferedOutputStream(
					new FileOutputStream(f));
			// JPEG quality is 90. A false return from compress becomes an IOException, so a failed
			// encode is never returned as a saved path.
			if (!bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
				throw new IOException("compress failed");
			}
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closed in finally so the stream is released on success and on failure.
			if (bos != null) {
				bos.close();
			}
		}
		if (bitmap1 != null) {
			// Frees the decoded pixels once they are written.
			bitmap1.recycle();
		}
		return path;
	}

	@Override
	public void queryZpStatisticsCallBack(String zpzs, String jtxz,
			ArrayList<CtbTabBean> beans) {
		// A new adapter replaces the old one rather than updating it, and beans is swapped at the
		// same time so row taps index the new list.
		tvJtsc.setText("今天我上传了" + jtxz + "道");
		tvZs.setText("累计上传" + zpzs + "道");
		this.beans = beans;
		adapter = new CtbZiPaiUploadSuccessAdapter(beans, this);
		lvList.setAdapter(adapter);
	}

	@Override
	public void showToast(String string) {
		DialogUtils.showShortToast(this, string);
	}
}
