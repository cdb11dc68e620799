/*
 * Dialog whose panel, texts and button handlers are fixed in onCreate from fields set beforehand.
 * setType, setTitle, setMessage and button texts therefore only take effect if they are called
 * before the first show. The sure panel's buttons fall back to dismiss when no listener is set; a
 * set listener replaces that and must dismiss itself. Listeners are read at click time, so they
 * can still be swapped after showing.
 */
package com.android.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.R;

/**
 * 自定义对话框（布局 {@code mydialog_layout}）。{@link #SURE_TYPE} 显示带"确定/取消"的确认面板，
 * {@link #MSG_TYPE} 显示只有关闭按钮的消息面板。按钮调用各自的监听器，由监听器决定是否 dismiss。
 */
public class MyDialog extends Dialog {

	/** 确认面板：标题、内容、确定、取消 */
	public static final int SURE_TYPE = 1;
	/** 消息面板：标题、内容、关闭 */
	public static final int MSG_TYPE = 2;

	private int type = SURE_TYPE;
	private String titleStr;
	private String messageStr;
	private String yesStr;
	private String noStr;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	/** 点击"确定" */
	public interface onYesOnclickListener {
		void onYesClick();
	}

	/** 点击"取消" */
	public interface onNoOnclickListener {
		void onNoClick();
	}

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_layout);
		setCanceledOnTouchOutside(false);
		View sure = findViewById(R.id.ll_sure_dialog);
		View msg = findViewById(R.id.fl_msg_dialog);
		// Any type other than MSG_TYPE, including unknown values, shows the sure panel.
		if (type == MSG_TYPE) {
			sure.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			setText((TextView) findViewById(R.id.msg_title), titleStr);
			setText((TextView) findViewById(R.id.msg_message), messageStr);
			// The message panel's close button always dismisses; neither listener is used here.
			findViewById(R.id.msg_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			sure.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			setText((TextView) findViewById(R.id.title), titleStr);
			setText((TextView) findViewById(R.id.message), messageStr);
			Button yes = (Button) findViewById(R.id.yes);
			Button no = (Button) findViewById(R.id.no);
			// The default labels apply when no text was passed to the listener setters.
			yes.setText(yesStr != null ? yesStr : "确定");
			no.setText(noStr != null ? noStr : "取消");
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (yesOnclickListener != null) {
						yesOnclickListener.onYesClick();
					} else {
						dismiss();
					}
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (noOnclickListener != null) {
						noOnclickListener.onNoClick();
					} else {
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Null text shows as empty, and a view missing from the layout is skipped.
	 */
	private static void setText(TextView tv, String text) {
		if (tv != null) {
			tv.setText(text != null ? text : "");
		}
	}

	/** 选择面板：{@link #SURE_TYPE} 或 {@link #MSG_TYPE}，须在 show 之前调用 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * This overloads rather than overrides Dialog.setTitle(CharSequence), so only arguments whose
	 * static type is String are stored here for onCreate.
	 */
	public void setTitle(String title) {
		this.titleStr = title;
	}

	public void setMessage(String message) {
		this.messageStr = message;
	}

	/** 设置"确定"按钮的文字（null 时用默认文字）和点击监听 */
	public void setYesOnclickListener(String str, onYesOnclickListener listener) {
		// A null str keeps any earlier text rather than restoring the default.
		if (str != null) {
			yesStr = str;
		}
		this.yesOnclickListener = listener;
	}

	/** 设置"取消"按钮的文字（null 时用默认文字）和点击监听 */
	public void setNoOnclickListener(String str, onNoOnclickListener listener) {
		if (str != null) {
			noStr = str;
		}
		this.noOnclickListener = listener;
	}
}
