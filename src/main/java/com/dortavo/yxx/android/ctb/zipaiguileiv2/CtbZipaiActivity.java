/*
 * Files a photographed wrong question: shows the picture named by the "path" extra and collects
 * subject, knowledge point, error type and a note, which the OK button hands to the presenter's
 * save. onCreate resolves the student id, decodes the picture, creates the presenter, picks the
 * default subject and asks for error types, which come back through setLx. Retaking a photo or
 * picking one from the gallery goes through onActivityResult into save, which downsamples and
 * rewrites the picture as a JPEG, then opens the crop screen and closes this one. A successful
 * presenter save leads to saveCallBack, then the statistics query, then queryZpStatisticsCallBack,
 * which opens the success screen.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.ctb.CuotibenImageCut;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CtbZipaiActivity extends Activity implements CtbZipaiActivityContract.MyView {
	private TextView tvBz, tvKm, tvZsd;
	private LinearLayout llKm, llLx, llBz, llZsd;
	private Spinner spnLx;
	private Button btnUploadAgain, btnOk;
	private ImageView ivShow;
	private Bitmap bitmap;
	/**
	 * The picture path from the launching intent; it is what the OK button passes to
	 * presenter.save.
	 */
	private String picPathName;
	/**
	 * The camera output file. It is set before the camera starts so that request code 0 in
	 * onActivityResult can find the photo.
	 */
	private String fn;
	private String kmh, ksh;
	private CtbZipaiActivityContract.Presenter presenter;
	/**
	 * Stays empty until the knowledge-point screen returns an id; the OK button refuses to save
	 * while it is null or empty.
	 */
	private String selectZsdId = "";
	private List<Tkmbase> kms;
	private List<Ts_Cwlx> cwlxs;
	/**
	 * "" means the placeholder entry; it stays null until the spinner first reports a selection.
	 */
	private String selectLxId;

	/**
	 * Checked before the camera/gallery choice is offered.
	 */
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.CAMERA};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctb_zipai);
		initView();
		initViewListener();

		// When the login is neither a parent nor a student, ksh stays null and is passed on as
		// such to getCwlx.
		if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(this).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
		picPathName = (String) this.getIntent().getExtras().get("path");
		File file = new File(picPathName);
		// Falls back in steps: the file at the path, then the nopicture drawable if the file is
		// missing, then notfind_img if either decode returned null.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(picPathName);
		} else {
			Resources res = getResources();
			bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture);
		}
		if (bitmap != null) {
			ivShow.setImageBitmap(bitmap);
		} else {
			InputStream is = getResources().openRawResource(R.drawable.notfind_img);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ivShow.setImageBitmap(bitmap);
		}

		// 初始化 presenter
		setPresenter(new CtbZipaiActivityPresenter(this, this));
		// Uses the first cached subject whose kmh equals the stored default; if none matches, kmh
		// stays null for getCwlx and save.
		kms = KmClientCache.cache.sequenceValues();
		String mrKmh = AppMethod.getKmh(this);
		for (Tkmbase tkm : kms) {
			if (mrKmh.equals(tkm.getKmh())) {
				setKm(tkm.getMc(), tkm.getKmh());
				break;
			}
		}
		presenter.getCwlx(ksh, kmh);
	}

	private void initView() {
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText("自拍错题");
		ivShow = (ImageView) findViewById(R.id.iv_zipaitupian);
		btnUploadAgain = (Button) findViewById(R.id.btn_upload_again);

		llKm = (LinearLayout) findViewById(R.id.ll_ctb_zpsc_km);
		llZsd = (LinearLayout) findViewById(R.id.ll_ctb_zpsc_zsd);
		llLx = (LinearLayout) findViewById(R.id.ll_ctb_zpsc_cwlx);
		llBz = (LinearLayout) findViewById(R.id.ll_ctb_zpsc_bz);
		tvKm = (TextView) findViewById(R.id.tv_ctb_zpsc_show_km);
		tvZsd = (TextView) findViewById(R.id.tv_ctb_zpsc_show_zsd);
		spnLx = (Spinner) findViewById(R.id.spn_ctb_zpsc_show_cwlx);
		tvBz = (TextView) findViewById(R.id.tv_ctb_zpsc_show_bz);
		btnOk = (Button) findViewById(R.id.btn_ctb_zpct_ok);
	}

	private void initViewListener() {
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnUploadAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice dialog only appears when the check returns false.
				boolean isLack = PermissionsUtil.PermissionChecker(CtbZipaiActivity.this, PERMISSIONS);
				if (!isLack) {
					// An item's index is the id in the switch below: 0 starts the camera, 1 opens
					// the gallery and 2 cancels.
					final String[] mItems = {"拍照", "图库选择", "取消"};
					
					final AlertDialog.Builder choose = new AlertDialog.Builder(CtbZipaiActivity.this);
					choose.setItems(mItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {

								case 0: {
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

									try {
										CtbZipaiActivity.this.fn = PictureUtils.getImagePath(LoginUser.getUserDir());
										AppMethod.getCameraPath(CtbZipaiActivity.this, fn);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(fn)));
										intent.putExtra("android.intent.extra.videoQuality", 0.3);
										// Request codes 0 and 1 are the ones onActivityResult uses
										// to tell a photo from a gallery pick.
										CtbZipaiActivity.this.startActivityForResult(intent, 0);
									} catch (Exception e1) {
										DialogUtils.showMessageDialog(CtbZipaiActivity.this, e1);
									}
									break;
								}

								case 1: {
									// 打开资源管理器图库

									Intent picintent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									CtbZipaiActivity.this.startActivityForResult(picintent, 1);
									break;
								}
								case 2:
									// 取消
									choose.create().dismiss();
									break;

								default:
									break;
							}
						}
					});
					choose.create().show();
				}
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (selectZsdId == null || selectZsdId.length() <= 0) {
					DialogUtils.showShortToast(CtbZipaiActivity.this, "绑定知识点有助于错题归类哦");
				} else {
					presenter.save(picPathName, kmh, selectZsdId, selectLxId,
							tvBz.getText().toString());
				}

			}
		});

		llKm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.selectKm(v);
			}
		});

		llZsd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CtbZipaiActivity.this, CtbZsdActivity.class);
				intent.putExtra("zsdId", selectZsdId);
				intent.putExtra("zsdMc", tvZsd.getText().toString());
				intent.putExtra("kmh", kmh);
				// Request code 11 returns zsdMc and zsdId, which onActivityResult writes into
				// tvZsd and selectZsdId.
				CtbZipaiActivity.this.startActivityForResult(intent, 11);// 点击完后页面返回
			}
		});

		llLx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The whole row forwards its click to the spinner, so tapping anywhere in the row
				// opens the list.
				spnLx.performClick();
			}
		});

		spnLx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.gray_9));
				tv.setTextSize(18);
				tv.setGravity(Gravity.RIGHT);
				// Position 0 is the placeholder that setLx puts first, so real types are shifted
				// by one: position 3 maps to cwlxs.get(2).
				if (position == 0) {
					selectLxId = "";
				} else {
					selectLxId = cwlxs.get(position - 1).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectLxId = "";
			}
		});

		llBz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CtbZipaiActivity.this, CtbBeizhuActivity.class);
				intent.putExtra("beizhu", tvBz.getText().toString());
				// Request code 10 returns the edited note under "beizhu".
				CtbZipaiActivity.this.startActivityForResult(intent, 10);// 点击完后页面返回
			}
		});
	}

	@Override
	public void setPresenter(CtbZipaiActivityContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setKm(String mc, String kmh) {
		this.kmh = kmh;
		tvKm.setText(mc);
	}

	@Override
	public void setZsd(String zsd) {
		tvZsd.setText(zsd);
	}

	@Override
	public void setLx(List<Ts_Cwlx> cwlxs) {
		this.cwlxs = cwlxs;
		// The array is one longer than the list to hold the placeholder: 4 error types give 5
		// entries.
		String lxItems[] = new String[cwlxs.size() + 1];
		int i = 0;
		lxItems[i++] = "未定义";
		for (Ts_Cwlx cwlx : cwlxs) {
			lxItems[i++] = cwlx.getMc();
		}
		SpAdapter lxAdapter = new SpAdapter(CtbZipaiActivity.this, lxItems);
		spnLx.setAdapter(lxAdapter);
	}

	@Override
	public void setBz(String bz) {
		tvBz.setText(bz);
	}

	@Override
	public Activity getActivity() {

		return this;
	}

	/**
	 * Dispatches on the request code: 10 for the note, 11 for the knowledge point, 0 for the
	 * camera and 1 for the gallery. Any exception, including those from save, ends in a toast and
	 * this screen stays open.
	 */
	@Override
	protected void onActivityResult( final int requestCode,  final int resultCode,  final Intent data) {

		try {
			if (requestCode == 10) {// 备注
				if (data != null) {
					tvBz.setText(data.getStringExtra("beizhu"));// 请求名称
				}
			} else if (requestCode == 11) {// 知识点选择
				if (data != null) {
					tvZsd.setText(data.getStringExtra("zsdMc"));// 请求名称
					selectZsdId = data.getStringExtra("zsdId");
				}
			} else {
				if (requestCode == 0) {   //拍照
					// A cancelled camera leaves everything as it was.
					if (resultCode != Activity.RESULT_OK) {
						return;
					}

					this.setFromCamera(fn);
				}

				if (requestCode == 1 && resultCode == Activity.RESULT_OK) {   //图库
					this.setFromGallery(data);
				}
			}
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
		}
	}

	private void setFromCamera(String path) throws Exception {

		// When fn is null or empty, the path comes from AppMethod.getCameraPath with an empty
		// name.
		skipToShowImg((path == null || path.equals("")) ? AppMethod.getCameraPath(getBaseContext(), "") : path, 0);
	}

	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {
			Uri uri = data.getData();
			// Asks the media store for the DATA column of the picked uri, reading the first row to
			// get a file path that save can decode.
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getBaseContext().getContentResolver().query(
					uri, filePathColumn, null, null, null);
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
	 * The image is rewritten before the crop screen opens, and this screen then closes. The crop
	 * screen gets the file save writes, for gallery images the copy in the user directory.
	 */
	private void skipToShowImg(String path, int type) throws Exception {
		// The bounds are 1500 by 1500; the result is the path of the file save wrote, not
		// necessarily the path passed in.
		path = save(path, 1500, 1500, type);
		Intent intent = new Intent(CtbZipaiActivity.this, CuotibenImageCut.class);
		intent.putExtra("zpct", true);
		intent.putExtra("path", path);
		startActivity(intent);
		finish();
	}

	/*
	 * 保存图片为 JPEG path 图片路径 type:0:拍照（覆盖原文件） 1:图库选择（另存到用户目录），返回所写文件的路径
	 */
	public String save(String path, int bitWidth,
					 int bitHeight, int type) throws IOException {
		// 得到图片的大小
		Bitmap bmp;
		// The first pass fills opts with size only. The sample size for the second decode is then
		// chosen from bitWidth and bitHeight.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		// The factor is the larger integer ratio, at least 1. A 4000x3000 picture gives max(2, 2)
		// = 2 and decodes at 2000x1500. A 1200x900 picture gives 0, raised to 1. Integer division
		// can leave a side above 1500: 2900 wide gives 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / bitWidth, opts.outHeight / bitHeight));
		opts.inJustDecodeBounds = false;
		// 重新实例化图片
		bmp = BitmapFactory.decodeFile(path, opts);
		// Gallery images are written to a new file in the user directory. If getImagePath fails,
		// nothing is written.
		if (type == 1)
			try {
				// The copy goes to a new file under the user directory, so the gallery original is
				// not overwritten.
				path = PictureUtils.getImagePath(LoginUser.getUserDir());
			} catch (final Exception e1) {
				throw new IOException(e1);
			}
		Log.i("TAG", "PATH=" + path);
		// For type 0 this is still the input path, so the camera file is overwritten in place.
		File outFile = new File(path);


		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(
					outFile));

			// 保存图片质量，数值越小，图片对越模糊
			bmp.compress(CompressFormat.JPEG, 90, bos);
			// 清除缓存中的所有字节
			bos.flush();
		} catch (FileNotFoundException e) {
			// Each failure is logged and rethrown so that onActivityResult's catch shows its
			// toast.
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// 关闭文件流输出
			if (bos != null) {
				// The stream is closed even when compress or flush throws.
				bos.close();
			}
		}

		// 释放 Bitmap
		if (bmp != null) {
			// The bitmap is recycled only after it has been written, because nothing reads it
			// afterwards.
			bmp.recycle();
		}
		return path;
	}

	//参数1为成功，2为统计失败，其他为保存失败
	@Override
	public void saveCallBack(int result) {
		//保存成功后统计，统计完成后再跳转
		if (result == 1) {
			// Only result 1 moves on to the statistics query. Results 2 and anything else show a
			// toast and leave the screen open, so the user can save again.
			DialogUtils.showShortToast(this, "保存成功，正在统计数据");
			presenter.queryZpStatistics();
		} else if (result == 2) {
			DialogUtils.showShortToast(this, "统计失败，请重新保存或联系管理员");
		} else {
			DialogUtils.showShortToast(this, "保存失败，请重新保存或联系管理员");
		}
	}

	//保存之后跳转的页面
	@Override
	public void queryZpStatisticsCallBack(String zpzs, String jtxz, ArrayList<CtbTabBean> beans) {
		// The counts and the list of beans (passed as Serializable) go to the success screen, and
		// this screen closes so Back does not return to the filled form.
		Intent intent = new Intent(this, CtbZiPaiUploadSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("zpzs", zpzs);
		bundle.putString("jtxz", jtxz);
		bundle.putSerializable("beans", beans);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
