/*
 * Builds a Fresco SimpleDraweeView that fills its parent with center-crop scaling; getImageView
 * returns the same view typed as an ImageView.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 轮播图片的控件：按地址加载网络图片（Fresco），铺满显示。
 */
public class ViewFactory {

	/** 显示 url 图片的 ImageView（地址为空时不加载，只占位）。 */
	public static ImageView getImageView(Context context, String url) {
		return getSimgpleImageView(context, url);
	}

	/** 显示 url 图片的 SimpleDraweeView，居中裁剪铺满（地址为空时不加载）。 */
	public static SimpleDraweeView getSimgpleImageView(Context context, String url) {
		SimpleDraweeView view = new SimpleDraweeView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		// With a null or empty url no URI is set and the view stays blank; otherwise the address
		// goes through AppMethod.resdoImageURL before Uri.parse.
		if (url != null && url.length() > 0) {
			view.setImageURI(Uri.parse(AppMethod.resdoImageURL(url)));
		}
		return view;
	}
}
