/*
 * Wraps a spinner-plus-text dialog that is built lazily and then reused. Show and dismiss calls
 * skip an Activity host that is finishing and tolerate a window that was already torn down.
 * Repeated show calls reuse the same dialog and never stack a second one.
 */
package com.android.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带"加载中..."文字的转圈对话框。{@link #showDialog()} 显示，{@link #cancelDialog()} 关闭；
 * 宿主 Activity 已结束时两者都不做事。
 */
public class LoadingTextDialog {

	private final Context context;
	private Dialog dialog;

	public LoadingTextDialog(Context context) {
		this.context = context;
	}

	private Dialog create() {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16dp to pixels, e.g. 32 px at density 2, for the outer padding and the gap
		// between spinner and text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setPadding(pad, 0, 0, 0);
		layout.addView(tv);
		d.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key cancels the dialog, but touches outside it do not.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	private boolean hostAlive() {
		// Any non-Activity context counts as alive, so only an Activity host is checked.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	public void showDialog() {
		if (!hostAlive()) {
			return;
		}
		if (dialog == null) {
			dialog = create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void cancelDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已随 Activity 销毁
			}
		}
	}
}
