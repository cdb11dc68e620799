/*
 * Shows one image from the url extra in a TouchImageView, loading it through
 * ImageViewActivity.showImage; a single tap finishes the activity.
 */
package com.android.controls.imageviews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.controls.R;

/**
 * 单张图片的缩放查看：显示 Intent 中 {@code url}（网址或本地路径）的图片，可双指缩放、
 * 双击放大，单击返回。
 */
public class ZoomSimpleImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls_zoom_image_view);
		TouchImageView img = (TouchImageView) findViewById(R.id.iv_zoom_image);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// showImage never sets a bitmap for a null path, so a missing url extra leaves the view
		// empty.
		ImageViewActivity.showImage(img, getIntent().getStringExtra("url"));
	}
}
