/*
 * Thin forwarding methods to the framework's dialog helper, so screens in this package call one
 * local class; no behaviour is added.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import eb.android.DialogAction;

/**
 * 界面提示的简便入口：短提示和确认对话框，交给框架的 {@link eb.android.DialogUtils} 显示。
 */
public class DialogUtils {

	/** 短时间的 Toast 提示。 */
	public static void showShortToast(Context context, String msg) {
		eb.android.DialogUtils.showShortToast(context, msg);
	}

	/** 带“确定/取消”的确认框，确定时执行 action。 */
	public static Dialog showConfirmDialog(Activity activity, String title, String msg, DialogAction action) {
		// The created dialog is returned so the caller can keep and dismiss it.
		return eb.android.DialogUtils.showConfirmDialog(activity, title, msg, action);
	}
}
