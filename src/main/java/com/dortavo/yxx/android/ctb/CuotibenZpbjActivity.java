/*
 * Lets a student, or a parent for a chosen student, file a photographed question they got wrong:
 * it shows the photo whose path arrives in the "path" extra, collects subject, error level,
 * source, type, question number and a memo, and uploads them with the JPEG bytes through
 * XsCtjService. onCreate runs initData, initView, initViewData and initViewListener in that order,
 * since each step reads fields the previous one filled. Source and type lists are fetched by a
 * ProgressExecutor and fill the two spinners; the chosen entries live in mCtly and mCwlx, which
 * both save buttons require. After a "save and continue", a new photo from the camera or gallery
 * is downsampled to a file and handed to CuotibenImageCut, and this page finishes.
 */
package com.dortavo.yxx.android.ctb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.SpAdapter;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi", "SimpleDateFormat" })
public class CuotibenZpbjActivity extends BaseTopActivity {

	// Shown in imgCt and compressed into the upload; recycled in onDestroy. The save method
	// declares a local of the same name, so its decoding never touches this field.
	private Bitmap bitmap;// 拍的照片
	// Also passed to PhotoShowActivity when the picture is tapped.
	private String picPathName;
	private ImageView imgCt;// 错题图片
	private RadioGroup rgKM;
	private RadioGroup rgCwjb;
	private RadioButton rbZero;
	private RadioButton rbYz;
	private RadioButton rbYb;
	private RadioButton rbQw;
	private Spinner spCtly;
	private Spinner spCtlx;
	private EditText edTh;
	private EditText edBz;
	private Button btnBcgb;
	private Button btnBcjx;
	private Button btnTjLy;
	private Button btnQx;

	// File the camera is told to write to; onActivityResult reads it back for request code 0.
	private String fn;
	// After initData the default subject sits at index 0, and the subject radio buttons follow
	// this order.
	private List<Tkmbase> kms;
	// Current subject; stays null when the default subject number matches no cached subject, in
	// which case a null kmh goes to both the type query and the saved record.
	private Tkmbase tkmbase;
	// Student id used by every service call; filled in initViewData only for parent or student
	// logins, otherwise it stays null.
	private String ksh;
	// Error level 1 to 4, mapped from the four level radio buttons; 4 belongs to rbZero, the
	// preset choice.
	private short cwjb;

	private List<Ts_Ctly> ctlys;
	private List<Ts_Cwlx> cwlxs;
	// Set to the first entry of each fetched list and then to the spinner choice; null until a
	// non-empty list arrives, which blocks saving.
	private Ts_Ctly mCtly;
	private Ts_Cwlx mCwlx;
	/* 请求识别码 */
	public static final int REQUESTCODE_CTLY = 0X06;
	private LinearLayout llCtjbj;

	// Held so onDestroy can dismiss the exit confirmation if it is still showing.
	private Dialog dlg;

	// The order matters: initView needs kms and tkmbase from initData, and initViewData needs the
	// views from initView.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiji_bianji);
		initData();
		initView();
		initViewData();
		initViewListener();
	}

	// The bitmap is recycled before super.onDestroy, once the page is being torn down.
	@Override
	protected void onDestroy() {
		if (null != bitmap) {
			bitmap.recycle();
		}
		if (null != dlg) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	// Moves the default subject to the front, for example kms [A, B, C] with B matching the
	// default number becomes [B, A, C]. The break right after remove is needed, because continuing
	// a for-each loop after removing from the list would throw ConcurrentModificationException.
	private void initData() {
		kms = KmClientCache.cache.sequenceValues();
		// 得到默认科目
		String mrKmh = AppMethod.getKmh(this);
		for (Tkmbase tkm : kms) {
			if (mrKmh.equals(tkm.getKmh())) {
				tkmbase = tkm;
				kms.remove(tkm);
				break;
			}
		}
		if (tkmbase != null) {
			kms.add(0, tkmbase);
		}
		// If no file exists at the path, the bundled nopicture image is used instead, so bitmap is
		// rarely null here.
		picPathName = (String) getIntent().getExtras().get("path");
		File file = new File(picPathName);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(picPathName);
		} else {
			Resources res = getResources();
			bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture);
		}
	}

	// Builds one radio button per subject with generated ids; the default subject is later found
	// by matching button text, not by id.
	private void initView() {
		((TextView) findViewById(R.id.tv_top_title)).setText("自拍错题");
		Button btnBack = (Button)findViewById(R.id.ib_top_back );
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);
		imgCt = (ImageView) findViewById(R.id.img_zhipai_ctj_00);
		rgKM = (RadioGroup) findViewById(R.id.rg_ctj_bj_km);

		// Each button is given a transparent indicator and then a null one, leaving only the blue
		// background to show selection.
		for (int i = 0; i < kms.size(); i++) {
			RadioButton child = new RadioButton(this);
			child.setText(kms.get(i).getMc());
			child.setButtonDrawable(android.R.color.transparent);
			child.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiobutton_center_light_blue_bg));
			child.setPadding(60, 30, 60, 30);
			child.setButtonDrawable(null);
			child.setTextColor(getResources().getColor(R.color.ctbj_km));
			rgKM.addView(child);
		}

		rgCwjb = (RadioGroup) findViewById(R.id.rg_ctj_bj_cwjb);
		rbZero = (RadioButton) findViewById(R.id.rb_ctj_bj_km_zero);
		rbYz = (RadioButton) findViewById(R.id.rb_ctj_bj_km_yz);
		rbYb = (RadioButton) findViewById(R.id.rb_ctj_bj_km_yb);
		rbQw = (RadioButton) findViewById(R.id.rb_ctj_bj_km_qw);
		spCtly = (Spinner) findViewById(R.id.sp_ctj_bj_ly);
		spCtlx = (Spinner) findViewById(R.id.sp_ctj_bj_lx);
		edTh = (EditText) findViewById(R.id.ed_ctj_bj_th);
		edBz = (EditText) findViewById(R.id.ed_ctj_bj_bz);
		btnTjLy = (Button) findViewById(R.id.btn_ctj_bj_tj_ly);
		btnBcjx = (Button) findViewById(R.id.btn_ctj_bj_bc_jx);
		btnBcgb = (Button) findViewById(R.id.btn_ctj_bj_bc_gb);
		btnQx = (Button) findViewById(R.id.btn_ctj_bj_bc_qx);

		// Matching is by display name, so if two subjects share a name, the first button with that
		// name is checked.
		if (tkmbase != null) {
			for (int i = 0; i < rgKM.getChildCount(); i++) {
				// 如果默认科目和科目列表中的某一个匹配则选择
				if (tkmbase.getMc().equals(
						((RadioButton) rgKM.getChildAt(i)).getText().toString())) {
					rgKM.check(((RadioButton) rgKM.getChildAt(i)).getId());
					break;
				}
			}
		}
		// The level listener is only attached in initViewListener, so checking rbZero here fires
		// no callback, and cwjb must be set by hand to match it.
		rbZero.setChecked(true);
		cwjb = 4;
		llCtjbj = (LinearLayout)findViewById(R.id.layout_ctjbj);
		// Tapping the page background toggles the soft keyboard, which mainly serves to hide it
		// after typing.
		llCtjbj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	// The question number defaults to a MMddHHmmss stamp, for example March 5 at 14:07:09 gives
	// "0305140709", so the save check on an empty number passes unless the user clears it.
	private void initViewData() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		String timeStamp = format.format(new Date());
		edTh.setText(timeStamp);
		// ksh must be set before getCtlxandLy, because both queries send it.
		if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(this).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
		getCtlxandLy();
		// bitmap is null only if decoding in initData failed; the notfind_img resource then stands
		// in, so saveCt still has an image to compress.
		if (bitmap != null) {
			imgCt.setImageBitmap(bitmap);
		} else {
			java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (java.io.IOException e) {
			}
			imgCt.setImageBitmap(bitmap);
		}
	}

	// execute queries sources by student and error types by student and the current subject
	// number, preselecting the first of each; doResult copies their names into arrays for
	// SpAdapter. It runs again when CtjLyandLxActivity returns, which resets mCtly and mCwlx to
	// the first entries.
	private void getCtlxandLy() {
		ProgressExecutor<Void> getCtlylx = new ProgressExecutor<Void>(this,
				false, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				ctlys = ClientFactory.createService(XsCtjService.class)
						.queryCtly(ksh);
				if (ctlys != null && !ctlys.isEmpty()) {
					mCtly = ctlys.get(0);
				}
				String kmh = null;
				if (tkmbase != null) {
					kmh = tkmbase.getKmh();
				}
				cwlxs = ClientFactory.createService(XsCtjService.class)
						.queryCwlx(kmh, ksh);
				if (cwlxs != null && !cwlxs.isEmpty()) {
					mCwlx = cwlxs.get(0);
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Names keep list order, so spinner position i shows the name of list item i.
				int i = 0;
				String[] lyItems = new String[ctlys.size()];
				for (Ts_Ctly ctly : ctlys) {
					lyItems[i] = ctly.getMc();
					i++;
				}
				i = 0;
				String[] lxItems = new String[cwlxs.size()];
				for (Ts_Cwlx cwlx : cwlxs) {
					lxItems[i] = cwlx.getMc();
					i++;
				}
				SpAdapter lyAdapter = new SpAdapter(CuotibenZpbjActivity.this,
						lyItems);
				spCtly.setAdapter(lyAdapter);

				SpAdapter lxAdapter = new SpAdapter(CuotibenZpbjActivity.this,
						lxItems);
				spCtlx.setAdapter(lxAdapter);
			}
		};
		getCtlylx.start();
	}

	private void initViewListener() {
		// Type 1 and the original path are what PhotoShowActivity receives for a full-size view.
		imgCt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("picPathName", picPathName);
				intent.setClass(CuotibenZpbjActivity.this,
						PhotoShowActivity.class);
				startActivity(intent);
			}
		});
		// The chosen name is mapped back to its Ts_Cwlx by comparing names; the first match wins.
		spCtlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String lx = (String) parent.getItemAtPosition(position);
				for (Ts_Cwlx cwlx : cwlxs) {
					if (lx.equals(cwlx.getMc())) {
						mCwlx = cwlx;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Same name lookup for sources, stopping at the first Ts_Ctly whose name matches.
		spCtly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String ly = (String) parent.getItemAtPosition(position);
				for (Ts_Ctly ctly : ctlys) {
					if (ly.equals(ctly.getMc())) {
						mCtly = ctly;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Finds the checked button's text and picks the subject of that name; with no break, the
		// last subject with a matching name wins. If no button is checked, the empty string
		// matches nothing and tkmbase keeps its old value.
		rgKM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String checkStr = "";
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.isChecked()) {
						checkStr = ((RadioButton) group.getChildAt(i))
								.getText().toString();
					}
				}
				for (Tkmbase km : kms) {
					if (checkStr.equals(km.getMc())) {
						tkmbase = km;
					}
				}
			}
		});
		// Maps the checked button to cwjb: rbZero 4, rbYz 3, rbYb 2, rbQw 1. Any other id leaves
		// cwjb unchanged.
		rgCwjb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbZero.getId()) {
					cwjb = 4;
				} else if (checkedId == rbYz.getId()) {
					cwjb = 3;
				} else if (checkedId == rbYb.getId()) {
					cwjb = 2;
				} else if (checkedId == rbQw.getId()) {
					cwjb = 1;
				}
			}
		});
		// Save and close: needs a source, a type and a non-empty question number, then calls
		// saveCt(0).
		btnBcgb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String th = edTh.getText().toString();
				if (mCtly == null || mCwlx == null || th.equals("")) {
					DialogUtils.showShortToast(CuotibenZpbjActivity.this,
							"条件不齐全！");
				} else {
					saveCt(0);
				}
			}
		});
		// Save and continue: same checks, then saveCt(1), which keeps the page open for the next
		// photo.
		btnBcjx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String th = edTh.getText().toString();
				if (mCtly == null || mCwlx == null || th.equals("")) {
					DialogUtils.showShortToast(CuotibenZpbjActivity.this,
							"条件不齐全！");
				} else {
					saveCt(1);
				}
			}
		});

		// Asks for confirmation before finishing; the dialog is stored in dlg for onDestroy.
		btnQx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						finish();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(
						CuotibenZpbjActivity.this, "提示", "您确定要退出错题编辑页面？",
						okAction);
			}
		});
		// Opens the page for adding a custom source, with request code REQUESTCODE_CTLY.
		btnTjLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuotibenZpbjActivity.this,
						CtjLyandLxActivity.class);
				intent.putExtra("type", CtjLyandLxActivity.ZDYLY);
				startActivityForResult(intent, REQUESTCODE_CTLY);
			}
		});
	}

	// execute builds a Ts_Ctj from the form: the question number fills both sth and sjtm, and the
	// current bitmap is attached as JPEG bytes. doResult treats a positive return as success: type
	// 0 finishes the page, while type 1 resets the number and memo and offers camera, gallery or
	// cancel.
	private void saveCt(final int type) {
		ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(this,
				false, R.drawable.progress_bar_loading) {

			@Override
			public Integer execute() throws Exception {
				String th = edTh.getText().toString();
				String bz = edBz.getText().toString();// 备注
				Ts_Ctj ctj = new Ts_Ctj();
				ctj.setKsh(ksh);
				String kmh = null;
				if (tkmbase != null) {
					kmh = tkmbase.getKmh();
				}
				ctj.setKmh(kmh);
				ctj.setSth(th);
				ctj.setSjtm(th);
				ctj.setCwjb(cwjb);
				ctj.setMemo(bz);
				ctj.setCwlx(mCwlx.getId());
				ctj.setLyh(mCtly.getId());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 keeps the full image detail in the upload; the downsampled files
				// from save use 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 压缩至 100%
				byte[] pic = baos.toByteArray();
				ctj.setDtkPic(pic);
				return ClientFactory.createService(XsCtjService.class)
						.doSaveCtzp(ctj);
			}

			@Override
			public void doResult(Integer t) {
				// Zero or a negative count from doSaveCtzp is reported as a failure and leaves the
				// form as it is.
				if (t > 0) {
					if (type == 0) {
						finish();
					} else {
						SimpleDateFormat format = new SimpleDateFormat(
								"MMddHHmmss");
						String timeStamp = format.format(new Date());
						edTh.setText(timeStamp);
						edBz.setText("");
						String[] mItems = { "拍照", "图库选择", "取消" };
						// 内部类拍照和图库选择功能
						final AlertDialog.Builder choose = new AlertDialog.Builder(
								CuotibenZpbjActivity.this);
						choose.setItems(mItems,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											try {
												// A new file path in the user directory; the camera
												// writes its picture there and onActivityResult
												// reads it back through fn.
												fn = PictureUtils
														.getImagePath(LoginUser
																.getUserDir());
												AppMethod.getCameraPath(
														CuotibenZpbjActivity.this,
														fn);
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																fn)));
												intent.putExtra(
														MediaStore.EXTRA_VIDEO_QUALITY,
														0.3);
												startActivityForResult(intent,
														0);
											} catch (Exception e) {
												DialogUtils.showLongToast(
														CuotibenZpbjActivity.this,
														"异常：" + e);
											}
											break;
										case 1:
											// Gallery pick uses request code 1, which
											// onActivityResult routes to setFromGallery.
											Intent picintent = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(picintent,
													1);
											break;
										case 2:
											choose.create().dismiss();
											break;
										}
									}
								});
						choose.create().show();
					}
					// Shown after either success branch, including after this page has finished
					// for type 0.
					DialogUtils.showShortToast(CuotibenZpbjActivity.this, "保存成功！");
				} else {
					DialogUtils.showShortToast(CuotibenZpbjActivity.this, "保存失败！");
				}
			}
		};
		saveCt.start();
	}

	/**
	 * 拍照相机回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 错题来源/类型页面返回
		if (resultCode == REQUESTCODE_CTLY) {
			// When the result code equals REQUESTCODE_CTLY, the source and type lists are fetched
			// again and no photo handling follows.
			if (resultCode == REQUESTCODE_CTLY) {
				getCtlxandLy();
				return;
			}
		}
		String picturePath = "";
		// 拍照
		if (requestCode == 0) {
			// For request code 0, RESULT_OK loads the file at fn; RESULT_CANCELED and other codes
			// do nothing. A failure shows a toast, and the page stays open.
			switch (resultCode) {
			case RESULT_OK:
				try {
					picturePath = fn;
					setFromCamera(picturePath);
				} catch (Exception e) {
					DialogUtils.showShortToast(CuotibenZpbjActivity.this,
							"获取相机相册图片出现异常，请重新尝试！");
					return;
				}
				break;
			case RESULT_CANCELED:
				return;
			}
		}
		// 图库
		else if (requestCode == 1) {
			try {
				// Any other result code from the gallery is ignored; an exception while reading
				// the pick shows the same toast as the camera case.
				if (resultCode == RESULT_OK) {// 正常加载
					setFromGallery(data);
				}
			} catch (Exception e) {
				DialogUtils.showShortToast(CuotibenZpbjActivity.this,
						"获取相机相册图片出现异常，请重新尝试！");
				return;
			}
		}
	}

	/**
	 * 设置相机中的图片
	 * 
	 * @throws Exception
	 */
	private void setFromCamera(String fn) throws Exception {
		// If no output path was recorded, AppMethod.getCameraPath is asked with an empty name for
		// one.
		if (fn == null || fn.equals("")) {
			fn = AppMethod.getCameraPath(getBaseContext(), "");
		}
		// Flag 0 tells save to overwrite the camera file in place with its smaller copy.
		skipToShowImg(fn, 0);
	}

	/**
	 * 选择图库图片的回调
	 * 
	 * @throws Exception
	 */
	private void setFromGallery(Intent data) throws Exception {
		// A null intent from the gallery means nothing to load, so the method returns quietly.
		if (null == data) {
			return;
		}
		// 获取到用户所选图片的Uri
		Uri uri = data.getData();
		// The DATA column of the picked image is read as its file path; the cursor is closed in
		// finally even if reading fails.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// 获取游标
		Cursor cursor = getBaseContext().getContentResolver().query(uri,
				filePathColumn, null, null, null);
		String picturePath;
		try {
			// 移动到开头
			cursor.moveToFirst();
			// 获取字段索引，为0
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		} finally {
			// 关闭游标
			cursor.close();
		}
		// Flag 1 makes save write a new file, so the gallery original is left untouched.
		skipToShowImg(picturePath, 1);
	}

	// Writes a downsampled JPEG, then opens the crop screen on the written file and finishes this
	// page.
	private void skipToShowImg(String pathString, int type) throws Exception {
		pathString = save(pathString, 1500, 1500, type);
		Intent intent = new Intent(CuotibenZpbjActivity.this,
				CuotibenImageCut.class);
		intent.putExtra("path", pathString);// 压缩后的文件地址
		intent.putExtra("zpct", true);
		startActivity(intent);
		finish();
	}

	// Two-pass decode. The first pass only reads the bounds into opts and returns no bitmap. The
	// sample size then keeps the decoded image near ww*hh pixels, for example 1500*1500 =
	// 2,250,000. When flag is 1 the result is written to a new file in the user directory, so the
	// picked original is left alone; otherwise the file at filePath is overwritten. If
	// getImagePath throws, nothing is written. Returns the path written.
	public String save(String filePath, int ww, int hh, int flag)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		// The cap is the pixel count ww times hh, so a 1500 by 1500 limit does not force a square
		// shape on the result.
		opts.inSampleSize = PictureUtils.computeSampleSize(opts, -1, ww * hh);// 计算压缩率
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, opts);

		String path = filePath;
		if (flag == 1) {
			try {
				path = PictureUtils.getImagePath(LoginUser.getUserDir());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		Log.i("TAG", "PATH=" + path);

		File file = new File(path);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 90 here, lower than the 100 used when uploading.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed in finally; the exceptions caught above are printed and
			// rethrown, so callers still see the failure.
			if (bos != null) {
				bos.close();
			}
		}
		// Recycles only the local decoded copy; the field bitmap shown on this page is not
		// affected.
		if (null != bitmap) {
			bitmap.recycle();
		}
		return path;
	}


}
