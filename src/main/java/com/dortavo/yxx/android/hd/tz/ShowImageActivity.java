/*
 * The screen is built in code with no layout resource: a vertical LinearLayout with the title on
 * top and an ImageView filling the rest. The picture is decoded once, in onCreate, from the
 * byte-array extra.
 */
package com.dortavo.yxx.android.hd.tz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the picture of a notice (extra bytePic, the image bytes) under its title (extra title); a tap
 * closes it.
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setPadding(16, 16, 16, 16);
		root.addView(title);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		byte[] pic = getIntent().getByteArrayExtra("bytePic");
		// decodeByteArray returns null for bytes that are not a picture, so a missing extra and
		// unreadable bytes both lead to the note on the title.
		Bitmap bitmap = pic == null ? null : BitmapFactory.decodeByteArray(pic, 0, pic.length);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			title.append("（图片无法显示）");
		}
		// MATCH_PARENT in both directions makes the picture take all the space left below the
		// title.
		root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The ImageView gets its own listener because it covers everything below the title; taps
		// on the title itself fall through to the root's listener.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(root);
	}
}
