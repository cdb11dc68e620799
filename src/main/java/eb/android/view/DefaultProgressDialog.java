/*
 * Builds, in code, an untitled dialog with a centered indeterminate spinner, which can use a
 * custom spinner drawable, over a window background taken from a color resource. The cancelable
 * flag controls back-key dismissal, while touches outside never dismiss it.
 */
package eb.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 等待框：透明背景上一个转动的进度图（drawable 为 0 时用系统样式）。
 */
public class DefaultProgressDialog extends Dialog {

	public DefaultProgressDialog(Context context, int progressDrawable, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER);
		// 16dp converted to pixels, so at density 2.0 each side gets 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		// A value of 0 means no custom drawable, and a failed lookup quietly keeps the platform
		// spinner.
		if (progressDrawable != 0) {
			try {
				bar.setIndeterminateDrawable(context.getResources().getDrawable(progressDrawable));
			} catch (Exception e) {
				// 资源不可用时保留系统样式
			}
		}
		root.addView(bar);
		setContentView(root);
		Window w = getWindow();
		if (w != null) {
			try {
				w.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.dortavo.R.color.float_transparent)));
			} catch (Exception e) {
				// Used when the color resource can't be read, so the window still gets a
				// background.
				w.setBackgroundDrawable(new ColorDrawable(0x80000000));
			}
		}
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
