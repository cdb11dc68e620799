/*
 * Builds the menu in code as a vertical white LinearLayout of three buttons and sets it as a
 * full-width, content-high, focusable popup; showing it is left to the caller.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;

/**
 * 聊天中联系对方的底部菜单：“打电话”（R.id.btn_bottomdialog_phone）、“发短信”
 * （R.id.btn_bottomdialog_text）和“取消”。前两项交给调用者的点击监听处理，取消直接关闭。
 */
public class BottomPopmenu extends PopupWindow {

	public BottomPopmenu(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		menu.setPadding(pad, pad, pad, pad);
		Button phone = new Button(context);
		// The fixed ids let the shared itemsOnClick listener tell the two buttons apart through
		// v.getId().
		phone.setId(R.id.btn_bottomdialog_phone);
		phone.setText("打电话");
		phone.setOnClickListener(itemsOnClick);
		Button text = new Button(context);
		text.setId(R.id.btn_bottomdialog_text);
		text.setText("发短信");
		text.setOnClickListener(itemsOnClick);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		menu.addView(phone);
		menu.addView(text);
		menu.addView(cancel);
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Half-transparent black; a non-null background is what lets an outside touch dismiss the
		// popup on older Android versions.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	/** 正在显示时关闭。 */
	public void closePopupWindow() {
		// Checking isShowing first makes repeated calls harmless.
		if (isShowing()) {
			dismiss();
		}
	}
}
