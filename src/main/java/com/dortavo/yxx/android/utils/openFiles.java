/*
 * Every factory goes through the private view helper, which builds an ACTION_VIEW intent for a
 * file Uri with the given MIME type. The Context overloads either pick the newer Office MIME type
 * or delegate to the File-only form.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 生成用其他应用打开本地文件的 Intent（按文件类型设置 MIME 类型）。
 * 带 Context 的形式供新界面使用，含义相同；Word/Excel 的 type 参数 0 表示旧格式（doc/xls），1 表示新格式（docx/xlsx）。
 */
public class openFiles {

	private static Intent view(File file, String mime) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(file), mime);
		return intent;
	}

	public static Intent getPPTFileIntent(File file) {
		return view(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getPPTFileIntent(Context context, File file) {
		// Only a name ending in .pptx, in any case, gets the OpenXML type; .ppt and every other
		// name fall back to the older PowerPoint type.
		return file.getName().toLowerCase().endsWith(".pptx")
				? view(file, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
				: getPPTFileIntent(file);
	}

	public static Intent getWordFileIntent(File file) {
		return view(file, "application/msword");
	}

	public static Intent getWordFileIntent(Context context, File file, int type) {
		// Only type 1 selects the docx type; 0 and every other value give the doc type.
		return type == 1 ? view(file, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
				: getWordFileIntent(file);
	}

	public static Intent getExcelFileIntent(File file) {
		return view(file, "application/vnd.ms-excel");
	}

	public static Intent getExcelFileIntent(Context context, File file, int type) {
		// Same rule as Word: only 1 selects xlsx, anything else xls.
		return type == 1 ? view(file, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
				: getExcelFileIntent(file);
	}

	public static Intent getTextFileIntent(File file) {
		return view(file, "text/plain");
	}

	public static Intent getTextFileIntent(Context context, File file) {
		return getTextFileIntent(file);
	}

	public static Intent getApkFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}

	public static Intent getApkFileIntent(Context context, File file) {
		return getApkFileIntent(file);
	}

	public static Intent getPdfFileIntent(File file) {
		return view(file, "application/pdf");
	}

	public static Intent getPdfFileIntent(Context context, File file) {
		return getPdfFileIntent(file);
	}

	/** 音频：只播放一次（oneshot），不回到本应用的任务栈。 */
	public static Intent getAudioFileIntent(File file) {
		Intent intent = view(file, "audio/*");
		// Audio and video both add CLEAR_TOP and the same two integer extras for the receiving
		// player; only the MIME type differs between them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = view(file, "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getImageFileIntent(File file) {
		return view(file, "image/*");
	}

	/** 其他类型：让用户选择打开方式。 */
	public static Intent showFileChooser(File file) {
		return Intent.createChooser(view(file, "*/*"), "选择打开方式");
	}
}
