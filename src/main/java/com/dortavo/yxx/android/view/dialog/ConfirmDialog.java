/*
 * Dialog that builds its whole layout in code in onCreate. The layout has a title row with an
 * optional icon, the message text, and two equal-width buttons labelled by the constructor
 * arguments. The button handlers only forward to the ClickListenerInterface set through
 * setClicklistener; with none set, a press does nothing. The window is sized to 80% of the screen
 * width.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 确认对话框：图标、标题、提示内容，以及“确定”“取消”两个按钮（文字由调用者给出）。
 * 按钮只回调监听器，由调用者决定何时关闭。
 */
public class ConfirmDialog extends Dialog {

	/**
	 * Used in onCreate to build the views and to convert dp to pixels.
	 */
	private final Context context;
	private final int icon;
	private final String title;
	private final String content;
	private final String confirmText;
	private final String cancelText;
	/**
	 * Can be set before or after the dialog is shown, because the button handlers read it at click
	 * time.
	 */
	private ClickListenerInterface clickListenerInterface;

	public ConfirmDialog(Context context, int icon, String title, String content, String confirmText,
			String cancelText) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		this.content = content;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	/** 按钮的回调。 */
	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Converts dp to pixels for this screen; for example, 16 becomes 32 at density 2.
	 */
	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dip(16), dip(12), dip(16), dip(12));

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		// An icon of 0 means no image is shown; the title still keeps its left padding.
		if (icon != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon);
			head.addView(iv, new LinearLayout.LayoutParams(dip(24), dip(24)));
		}
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(dip(8), 0, 0, 0);
		head.addView(tvTitle);
		root.addView(head);

		TextView tvContent = new TextView(context);
		tvContent.setText(content);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvContent.setTextColor(Color.DKGRAY);
		tvContent.setPadding(0, dip(16), 0, dip(16));
		root.addView(tvContent);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnConfirm = new Button(context);
		btnConfirm.setText(confirmText);
		Button btnCancel = new Button(context);
		btnCancel.setText(cancelText);
		// A zero width with weight 1 splits the row evenly between the two buttons, with confirm
		// on the left.
		buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press with no listener set is ignored, and the dialog stays open.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
		setContentView(root);
		// For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the height wraps the
		// content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}
}
