/*
 * Read-only image browser that takes the list of image paths and the selected path from the
 * intent. It shows each path in a zoomable TouchImageView page and keeps a "current/total" title
 * in step with the selected page.
 */
package com.dortavo.yxx.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.imageviews.ExtendedViewPager;
import com.android.controls.imageviews.TouchImageView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;

import eb.android.utils.PictureUtils;

import java.util.List;

public class HuDongShowImageNoSign extends BaseTopActivity {

	private List<String> listContent;
	private TextView tvTitle;
	/**
	 * Zero-based index of the opened picture; stays 0 when no path was passed.
	 */
	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_chat_show_img_nosings);
		Intent intent = getIntent();
		String curpath = intent.getExtras().getString("path");
		listContent = intent.getStringArrayListExtra("imgTotalNumPath");
		if (curpath == null) {
			Toast.makeText(getBaseContext(), "取不到图片地址", Toast.LENGTH_SHORT).show();
		} else {
			// indexOf gives -1 when the path is not in the list, which makes the title read "0/n".
			pos = listContent.indexOf(curpath);
		}
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		// For the third of five images pos is 2, and the title reads "3/5".
		tvTitle.setText(pos + 1 + "/" + listContent.size());

		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pagers);
		mViewPager.setAdapter(new TouchImageAdapter());
		mViewPager.setCurrentItem(pos);
		// Keeps one page on each side of the current one alive; pages further away go through
		// destroyItem.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tvTitle.setText(position + 1 + "/" + listContent.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	class TouchImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listContent.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Each page is decoded from its path when the pager creates it. The view itself serves
			// as the page key, which is why isViewFromObject compares by identity.
			TouchImageView img = new TouchImageView(container.getContext());

			Bitmap bitmap = PictureUtils.getimage(listContent.get(position));
			img.setImageBitmap(bitmap);
			container.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
