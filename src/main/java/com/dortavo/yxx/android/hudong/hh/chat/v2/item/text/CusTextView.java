/*
 * Shows a small copy/delete popup for one chat TextView. The constructor records the text view's
 * original colors, so a caller can tint the text while the popup is open and have copying or any
 * dismissal restore it. getPopupWindowsInstance builds the popup on its first call.
 * setDeleteVisible may only run after that, because the delete button is looked up during the
 * build. Delete forwards to the presenter's textWithdraw, so the presenter overload must be the
 * one used.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.im.android.R;

public class CusTextView {

	private Context mContext;
	private TextView tv;
	private PopupWindow mPopupWindow;
	private Button btnDel;
	private ColorStateList mOriginalTextColors;
	protected TextItemViewContract.Presenter mPresenter;

	public CusTextView(Context context, TextView tv) {
		this.mContext = context;
		this.tv = tv;
		// Captured before any caller changes the color. TextItemView creates this object before
		// tinting, so this holds the untinted colors.
		this.mOriginalTextColors = tv.getTextColors();
	}

	private void dismissPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Builds and returns the popup when none exists yet. If one was already built, it is dismissed
	 * and null is returned, so a caller that shows the result needs a fresh instance.
	 */
	public PopupWindow getPopupWindowsInstance() {
		PopupWindow popuWindow = null;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			popuWindow = null;
		} else {
			popuWindow = initPopuptWindow();
		}
		return popuWindow;
	}

	public PopupWindow getPopupWindowsInstance(TextItemViewContract.Presenter presenter) {
		this.mPresenter =  presenter;
		PopupWindow popuWindow = null;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			popuWindow = null;
		} else {
			popuWindow = initPopuptWindow();
		}
		return popuWindow;
	}

	private PopupWindow initPopuptWindow() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.popup_window, null);
		Button btnCopy = (Button) layout.findViewById(R.id.btnCopy);
		btnDel = (Button) layout.findViewById(R.id.btnDel);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setTextColor(mOriginalTextColors);
				dismissPopupWindowInstance();
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(tv.getText());
			}
		});

		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopupWindowInstance();
				// mPresenter is only assigned by the presenter overload of
				// getPopupWindowsInstance.
				mPresenter.textWithdraw();
			}
		});
		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background plus setOutsideTouchable lets a touch outside the popup dismiss it. The
		// transparent oval keeps that background invisible.
		mPopupWindow.setBackgroundDrawable(getDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including an outside touch, so the tint never outlives
				// the popup.
				tv.setTextColor(mOriginalTextColors);
			}
		});
		return mPopupWindow;
	}

	@SuppressWarnings("deprecation")
	private Drawable getDrawable() {

		ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
		bgdrawable.getPaint().setColor(
				mContext.getResources().getColor(android.R.color.transparent));
		return bgdrawable;
	}

	/**
	 * Rounds dp to pixels by adding 0.5 before truncating. At density 1.5, 3dp gives 4.5 + 0.5 =
	 * 5.0, so 5 px.
	 */
	public static int dipTopx(Context context, float f) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (f * scale + 0.5f);
	}

	/**
	 * 设置删除按钮是否显示
	 * 
	 * @param visible
	 */
	public void setDeleteVisible(int visible) {
		// btnDel is null until the popup has been built.
		btnDel.setVisibility(visible);
	}
}
