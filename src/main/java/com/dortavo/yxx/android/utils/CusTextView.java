/*
 * Builds a copy-only long-press popup for a chat text view. The constructor captures the view's
 * current text color and the popup's dismiss listener restores it, undoing any color change made
 * while the menu was open. getPopupWindowsInstance replaces any previous popup held in the field,
 * and the caller shows the returned window.
 */
package com.dortavo.yxx.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 聊天文字气泡的长按菜单（复制）。构造时记下气泡文字原来的颜色，菜单关闭时恢复。
 */
public class CusTextView {

	private final Context mContext;
	private final TextView tv;
	private final int originalColor;
	private PopupWindow mPopupWindow;

	public CusTextView(Context context, TextView tv) {
		this.mContext = context;
		this.tv = tv;
		// Captured once here, so a color set after construction is not what dismissal restores.
		this.originalColor = tv.getCurrentTextColor();
	}

	/**
	 * 建立复制菜单。isSend 表示自己发出的消息：旧版聊天不能撤回，收发两种气泡都只提供复制，
	 * 自己发出的消息菜单靠右对齐显示在气泡下方。
	 */
	public PopupWindow getPopupWindowsInstance(boolean isSend) {
		if (mPopupWindow != null) {
			// Dismissing the old popup first keeps at most one menu open for this view; its
			// dismiss listener also resets the color.
			mPopupWindow.dismiss();
		}
		View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_window, null);
		Button btnCopy = (Button) layout.findViewById(R.id.btnCopy);
		View btnDel = layout.findViewById(R.id.btnDel);
		if (btnDel != null) {
			// The delete button, if the layout has one, is hidden so only copy is offered.
			btnDel.setVisibility(View.GONE);
		}
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("text", tv.getText()));
				// Dismissing after copying also restores the text color through the listener set
				// below.
				mPopupWindow.dismiss();
			}
		});
		// Measuring now gives the menu's width before it is shown, which the right-alignment
		// offset needs.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A non-null background lets touches outside close the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv.setTextColor(originalColor);
			}
		});
		if (isSend) {
			// 气泡在右侧：菜单右边与气泡右边对齐
			int offset = tv.getWidth() - layout.getMeasuredWidth();
			if (offset > 0) {
				mPopupWindow.setWidth(layout.getMeasuredWidth() + offset);
				layout.setPadding(offset, 0, 0, 0);
			}
		}
		return mPopupWindow;
	}
}
