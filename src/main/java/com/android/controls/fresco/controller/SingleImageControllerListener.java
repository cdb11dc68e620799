/*
 * Controller listener that resizes a drawee view to its image's proportions each time an
 * intermediate or final image arrives.
 */
package com.android.controls.fresco.controller;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 单张图片的加载监听：图片到达后按图片的宽高比设置 SimpleDraweeView 的宽高比，
 * 使图片以视图宽度完整显示、高度随之调整。
 */
public class SingleImageControllerListener extends BaseControllerListener<ImageInfo> {

	private final SimpleDraweeView draweeView;

	public SingleImageControllerListener(SimpleDraweeView draweeView) {
		this.draweeView = draweeView;
	}

	@Override
	public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
		updateAspectRatio(imageInfo);
	}

	@Override
	public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
		updateAspectRatio(imageInfo);
	}

	private void updateAspectRatio(ImageInfo imageInfo) {
		// A non-positive height would make the ratio infinite or NaN, so it is skipped.
		if (draweeView == null || imageInfo == null || imageInfo.getHeight() <= 0) {
			return;
		}
		// The ratio is width over height, e.g. 800x400 gives 2.0, so the view becomes twice as
		// wide as it is tall.
		draweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
	}
}
