/*
 * Finds the back camera and reports its largest picture size in units of ten thousand pixels,
 * opening the camera briefly to read its parameters. HasBackCamera returns an id that
 * getCameraPixels accepts, with -1 mapping to "无".
 */
package com.dortavo.yxx.android.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头信息：后置摄像头编号与其最大拍照像素。
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

	/** 后置摄像头的编号，没有后置摄像头时为 -1。 */
	public static int HasBackCamera() {
		int n = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Cameras are scanned in id order, so the first back-facing one is returned.
		for (int i = 0; i < n; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 摄像头 cameraId 的最大拍照像素，以“万”为单位，如 "1300 万像素"；
	 * 没有该摄像头或无法打开时为 "无"。
	 */
	public static String getCameraPixels(int cameraId) {
		if (cameraId < 0) {
			return "无";
		}
		Camera camera = null;
		try {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable; it is
			// caught and reported as "无".
			camera = Camera.open(cameraId);
			List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
			long max = 0;
			if (sizes != null) {
				for (Camera.Size s : sizes) {
					// The product is taken as long; e.g. 4208 x 3120 = 13,128,960, which rounds to
					// 1313 below.
					max = Math.max(max, (long) s.width * s.height);
				}
			}
			if (max <= 0) {
				return "无";
			}
			return Math.round(max / 10000.0) + " 万像素";
		} catch (RuntimeException e) {
			return "无";
		} finally {
			if (camera != null) {
				// Releasing in finally frees an opened camera for other apps on every exit,
				// including the early returns.
				camera.release();
			}
		}
	}
}
