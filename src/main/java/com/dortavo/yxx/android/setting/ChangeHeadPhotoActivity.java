/*
 * Lets the user crop the photo at the file path passed in the "path" extra, then uploads the crop
 * as the user's icon. initData loads a downscaled, rotated bitmap into the clip layout. The
 * confirm button clips, shrinks to 120 by 120, JPEG-encodes and uploads through IMCIconService
 * inside a ProgressExecutor. On success it returns result code 11 with the bytes and the icon id.
 */
package com.dortavo.yxx.android.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.view.ClipImageLayout;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ChangeHeadPhotoActivity extends BaseActivity {

	private ClipImageLayout mClipImageLayout;
	private Button btnClip;
	private Button btnBack;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.change_head_photos);
		initView();
		initData();
		initListener();
	}

	private void initView() {

		btnClip = (Button) findViewById(R.id.btn_change_ok);
		btnBack = (Button) findViewById(R.id.btn_change_back);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
	}

	private void initData() {
		Intent intent = getIntent();
		// Requires the starting intent to carry extras with a "path" string; the same path later
		// supplies the upload's file name.
		path = intent.getExtras().getString("path");
		// The degree read from the file is applied to a bitmap loaded through getSmallBitmap with
		// 480 and 800, so the clip view receives the smaller, rotated image.
		int degree = PictureUtils.readPictureDegree(path);
		Bitmap mBitmap = PictureUtils.rotaingImageView(degree,
				PictureUtils.getSmallBitmap(path, 480, 800));
		mClipImageLayout.setBg(mClipImageLayout.getmZoomImageView(), mBitmap);
	}

	private void initListener() {
		btnClip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = mClipImageLayout.clip();
				bitmap = PictureUtils.getBitmapResize(bitmap, 120, 120);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Kept final so the anonymous executor can capture it; the same bytes are both
				// uploaded and returned in the result intent.
				final byte[] datas = baos.toByteArray();
				ProgressExecutor<IM_Icon> uploadPhoto = new ProgressExecutor<IM_Icon>(
						ChangeHeadPhotoActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public IM_Icon execute() throws Exception {
						IMCIconService service = ClientFactory.createService(IMCIconService.class);
						File file = new File(path);
						// Only the original file's name is sent; the uploaded content is the
						// re-encoded crop, not the file itself.
						String mc = file.getName();
						return service.uploadMyIcon(LoginUser.getUserid(), datas, mc);
					}

					@Override
					public void doResult(IM_Icon icon ) {
						Intent intent = new Intent();
						intent.putExtra("bitmap", datas);
						intent.putExtra("iconId", icon.getIconid());
						// Accounts that are neither parent nor student get MainActivity with
						// "type" 888 and the application tag set; all others get SettingActivity.
						// The intent only goes to setResult and is never started here, so its
						// target and extras matter only to whoever reads the result.
						if (!LoginUser.isParent() && !LoginUser.isStudent()) {
							intent.setClass(getBaseContext(), MainActivity.class);
							intent.putExtra("isShow", true);
							intent.putExtra("type", 888);
							((ZnpcApplication) getApplication()).setTag("设置");
						} else {
							if (datas != null) {
								intent.putExtra("isShow", true);
							}
							intent.setClass(getBaseContext(), SettingActivity.class);
						}
						setResult(11, intent);
						finish();
					}
				};
				uploadPhoto.start();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
