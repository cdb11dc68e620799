package com.dortavo.yxx.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The guide pages shown on the first start: one picture a page, a dot per page that marks the
 * current one, and on the last page a button that goes on to the login screen. Subclasses build
 * their own pages in initView() (and may call setPics so the dots match them).
 */
public class InitAppActivity extends Activity implements ViewPager.OnPageChangeListener {
	private int[] pics = { R.drawable.init_app_01, R.drawable.init_app_02, R.drawable.init_app_03 };
	private ImageView[] dots;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_app);
		initView();
		initDots();
	}

	/**
	 * Builds the yxx guide pages on the pager R.id.viewpager.
	 */
	protected void initView() {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++) {
			if (i == pics.length - 1) {
				View f = LayoutInflater.from(this).inflate(R.layout.init_yxx_03, null);
				ImageView iv = (ImageView) f.findViewById(R.id.iv_init_yxx);
				iv.setImageBitmap(readBitmap(this, pics[i]));
				Button button = (Button) f.findViewById(R.id.btn_init_yxx);
				button.setText(getString(R.string.app_into) + getString(R.string.app_name));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent next = new Intent(InitAppActivity.this, MyLoginActivity.class);
						// a push's target screen handed over by AppEntry goes on to the login screen
						if (getIntent() != null && getIntent().hasExtra("desIntent")) {
							next.putExtra("desIntent", (Intent) getIntent().getParcelableExtra("desIntent"));
						}
						startActivity(next);
						finish();
					}
				});
				views.add(f);
			} else {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(readBitmap(this, pics[i]));
				views.add(iv);
			}
		}
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(new InitAppAdapter(views));
		vp.setOnPageChangeListener(this);
	}

	/**
	 * The pictures of the pages (the number of dots follows it).
	 */
	protected void setPics(int[] pics) {
		this.pics = pics;
	}

	/**
	 * Decodes a drawable resource with 2 bytes a pixel to keep the large guide pictures small.
	 */
	public Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (java.io.IOException e) {
				// nothing left to release
			}
		}
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_init_dots);
		if (ll == null) {
			return;
		}
		ll.removeAllViews();
		dots = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 8, 8, 8);
			dot.setImageResource(R.drawable.dot_normal);
			ll.addView(dot);
			dots[i] = dot;
		}
		currentIndex = 0;
		if (dots.length > 0) {
			dots[0].setImageResource(R.drawable.dot_focused);
		}
	}

	private void setCurrentDot(int position) {
		if (dots == null || position < 0 || position >= dots.length || position == currentIndex) {
			return;
		}
		dots[position].setImageResource(R.drawable.dot_focused);
		if (currentIndex >= 0 && currentIndex < dots.length) {
			dots[currentIndex].setImageResource(R.drawable.dot_normal);
		}
		currentIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
