/*
 * Turns image bytes into a Bitmap, returning null for null or empty data before BitmapFactory is
 * ever called.
 */
package com.android.controls.allutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码。
 */
public class BitmapUtil {

	/** 把图片数据解码成 Bitmap；数据为空或无法解码时返回 null */
	public static Bitmap getBitmapFromBytes(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
