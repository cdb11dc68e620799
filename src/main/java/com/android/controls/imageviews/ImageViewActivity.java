/*
 * Resolves the image list and start page from the Intent, then shows the images in a zoomable
 * pager whose adapter reuses TouchImageView pages. A "current/total" label updates on each page
 * change. showImage fetches bytes through ImageLoader, decodes them off the main thread and posts
 * the bitmap back. It uses the view's tag to drop results for a path the view no longer shows.
 * ZoomSimpleImageViewActivity reuses showImage.
 */
package com.android.controls.imageviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.controls.R;
import com.android.controls.allutils.BitmapUtil;
import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.listener.IDownloadResult;

import java.util.ArrayList;

/**
 * 图片浏览：左右翻看 Intent 中 {@code imgTotalNumPath} 的各张图片（本地路径或网址），
 * 从 {@code path} 那一张开始（列表里没有时从 {@code position} 开始），每张可缩放，单击返回。
 * 底部显示"当前/总数"。
 */
public class ImageViewActivity extends Activity {

	private ArrayList<String> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls_image_view);
		paths = getIntent().getStringArrayListExtra("imgTotalNumPath");
		String path = getIntent().getStringExtra("path");
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		// A lone path with no list becomes a one-image list.
		if (paths.isEmpty() && path != null) {
			paths.add(path);
		}
		// The start index is the path's position in the list, else the position extra, else 0 when
		// out of range. For example, list [a,b,c] with path "b" gives 1, while path "z" with
		// position 5 gives 0.
		int start = path != null ? paths.indexOf(path) : -1;
		if (start < 0) {
			start = getIntent().getIntExtra("position", 0);
		}
		if (start < 0 || start >= paths.size()) {
			start = 0;
		}
		final TextView tvIndex = (TextView) findViewById(R.id.tv_image_index);
		ExtendedViewPager pager = (ExtendedViewPager) findViewById(R.id.vp_image_view);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(start);
		showIndex(tvIndex, start);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(tvIndex, position);
			}
		});
	}

	private void showIndex(TextView tv, int position) {
		// The label is one-based, e.g. position 0 of 3 shows "1/3"; an empty list shows nothing.
		tv.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
	}

	private class ImageHolder extends RecyclePagerAdapter.PagerViewHolder {
		ImageHolder(TouchImageView view) {
			super(view);
		}
	}

	private class ImagePagerAdapter extends RecyclePagerAdapter<ImageHolder> {
		@Override
		public int getItemCount() {
			return paths.size();
		}

		@Override
		public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TouchImageView img = new TouchImageView(parent.getContext());
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// A single tap on any page closes the viewer.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return new ImageHolder(img);
		}

		@Override
		public void onBindViewHolder(ImageHolder holder, int position) {
			showImage((TouchImageView) holder.itemView, paths.get(position));
		}
	}

	/**
	 * 把本地路径或网址上的图片显示到 img（在后台取数据、解码，回到界面线程设置）。
	 * 视图在此期间被复用给别的图片时，不再设置旧的结果。
	 */
	static void showImage(final TouchImageView img, final String path) {
		// Clearing first keeps a reused view from showing the previous image while the new one
		// loads.
		img.setImageBitmap(null);
		img.setTag(path);
		// An empty save path means the bytes are not written to disk.
		ImageLoader.downloadImage(img.getContext(), path, new IDownloadResult("") {
			@Override
			public void onResult(byte[] data) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtil.getBitmapFromBytes(data);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				img.post(new Runnable() {
					@Override
					public void run() {
						if (path != null && path.equals(img.getTag()) && result != null) {
							img.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
