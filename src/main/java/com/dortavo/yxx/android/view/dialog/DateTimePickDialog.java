/*
 * Dialog that lets the user pick a date and a time to the minute. The constructor seeds one
 * Calendar from initDateTime. In onCreate, a DatePicker and a 24-hour TimePicker start from that
 * Calendar, and both change listeners write back into it and refresh the title through current.
 * Confirm passes the formatted Calendar to doSetting without dismissing; cancel calls doClose, or
 * dismisses when no listener is set. The window takes 90% of the screen width and 80% of its
 * height.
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortavo.yxx.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：初始值取自 initDateTime（格式 yyyy-MM-dd HH:mm，无法解析时为当前时间），
 * 标题随选择变化，“确定”回调所选的 yyyy-MM-dd HH:mm。
 */
public class DateTimePickDialog extends Dialog {

	/**
	 * Used both for parsing in the constructor and for formatting in current, so the value passed
	 * to doSetting can be fed back in as initDateTime.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Context context;
	private final int icon;
	private final String title;
	/**
	 * Single holder of the chosen moment: the constructor sets it, both pickers update it, and
	 * current reads it.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private ListenerInterface listenerInterface;
	private TextView tvTitle;

	public DateTimePickDialog(Context context, int icon, String title, String initDateTime) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		// Null, blank or unparseable text leaves the calendar at the current time; surrounding
		// spaces are trimmed before parsing.
		if (initDateTime != null && initDateTime.trim().length() > 0) {
			try {
				// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
				// roll over into the next year instead of failing.
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime.trim()));
			} catch (ParseException e) {
				// 按钮上不是日期（如提示文字）时从当前时间开始
			}
		}
		// Seconds and milliseconds are cleared because the format shows only minutes.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/** 确定与关闭的回调。 */
	public interface ListenerInterface {
		public void doSetting(String dateTime);

		public void doClose();
	}

	public void setListener(ListenerInterface listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Used for both the title and the confirm callback, so the two always show the same value.
	 */
	private String current() {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dip(12), dip(10), dip(12), dip(10));

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		if (icon != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon);
			head.addView(iv, new LinearLayout.LayoutParams(dip(24), dip(24)));
		}
		tvTitle = new TextView(context);
		// A null title shows only the date and time; otherwise two spaces separate the title from
		// them.
		tvTitle.setText(title == null ? current() : title + "  " + current());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(dip(8), 0, 0, 0);
		head.addView(tvTitle);
		root.addView(head);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.VERTICAL);
		DatePicker datePicker = new DatePicker(context);
		// Hides the calendar view next to the date fields.
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// Setting year, month and day keeps the chosen hour and minute; month is
						// zero-based, as in Calendar.
						calendar.set(year, month, day);
						updateTitle();
					}
				});
		TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(Boolean.TRUE);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				updateTitle();
			}
		});
		pickers.addView(datePicker);
		pickers.addView(timePicker);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(pickers);
		// The pickers scroll inside a weighted area, so the buttons stay visible within the
		// window's fixed height.
		root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText("确定");
		Button cancel = new Button(context);
		cancel.setText("取消");
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenerInterface != null) {
					// The dialog stays open; the listener decides whether to dismiss it.
					listenerInterface.doSetting(current());
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenerInterface != null) {
					listenerInterface.doClose();
				} else {
					// Without a listener, cancel still closes the dialog, unlike confirm.
					dismiss();
				}
			}
		});
		setContentView(root);
		android.util.DisplayMetrics d = context.getResources().getDisplayMetrics();
		getWindow().setLayout((int) (d.widthPixels * 0.9), (int) (d.heightPixels * 0.8));
	}

	/**
	 * tvTitle is created in onCreate, so this runs only from picker callbacks that fire after
	 * onCreate.
	 */
	private void updateTitle() {
		tvTitle.setText(title == null ? current() : title + "  " + current());
	}
}
