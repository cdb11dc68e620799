/*
 * Guide screen opened on the first launch: builds one page per image in pics and shows them in a
 * ViewPager through InitAppAdapter. The activity itself receives the page-change callbacks. Only
 * the last page has a button, which opens MainActivity with type "firstlogin" and closes this
 * screen. Images are decoded at reduced size.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.login.InitAppActivity;
import com.dortavo.yxx.android.login.InitAppAdapter;

import java.util.ArrayList;

public class FzjybInitAppActivity extends InitAppActivity {

	private ViewPager vp;
	private InitAppAdapter vpAdapter;
	private ArrayList<View> views;
	/**
	 * Array order is page order; the last entry gets the page with the entry button.
	 */
	private static final int[] pics = { R.drawable.init_app_01,
			R.drawable.init_app_02, R.drawable.init_app_03 };

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		views = new ArrayList<>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < pics.length; i++) {
			// The last page comes from the init_yxx_03 layout so it can hold the button. Earlier
			// pages are plain ImageViews.
			if (i == pics.length - 1) {
				View f = LayoutInflater.from(this).inflate(
						R.layout.init_yxx_03, null);
				ImageView iv2 = (ImageView) f.findViewById(R.id.iv_init_yxx);
				Bitmap bm = getSmallBitmap(this, pics[i]);
				iv2.setImageBitmap(bm);
				Button button = (Button) f.findViewById(R.id.btn_init_yxx);
				// Padding values are raw pixels, not dp.
				button.setPadding(25, 10, 25, 10);
				button.setText(getString(R.string.app_into)
						+ getString(R.string.app_name));
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FzjybInitAppActivity.this,
								MainActivity.class);
						// Passes the string "firstlogin", while the startup screen passes the int
						// 888 under the same "type" key.
						intent.putExtra("type","firstlogin");
						startActivity(intent);
						finish();
					}
				});
				views.add(f);
			} else {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(mParams);
				Bitmap bm = getSmallBitmap(this, pics[i]);
				iv.setImageBitmap(bm);
				views.add(iv);
			}
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		// Opaque ARGB colour (alpha FF) shown behind the pages.
		vp.setBackgroundColor(0xFFEFEBE7);
		vpAdapter = new InitAppAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
	}

	/**
	 * 按缩小的采样率解码图片资源
	 */
	private Bitmap getSmallBitmap(Context context, int drawableId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 压缩的倍数
		opts.inSampleSize = 2;
		return BitmapFactory.decodeResource(context.getResources(),
				drawableId, opts);
	}

}
