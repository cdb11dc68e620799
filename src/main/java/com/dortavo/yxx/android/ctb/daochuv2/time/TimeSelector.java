/*
 * Parses the two bounds once into min and max; show() then builds one Group per container, and
 * both groups clamp their wheels to these shared bounds. Whenever a wheel moves, its group derives
 * the month and day limits again from the current year and month, then reports the date through
 * the handler, so the receiver runs on the handler's thread.
 */
package com.dortavo.yxx.android.ctb.daochuv2.time;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 导出错题的起止日期选择：在两个容器中各放一组“年 / 月 / 日”滚轮，可选范围为 startDate 到 endDate
 * （yyyy-MM-dd）。第一组是开始日期（初始为结束日期前一个月），第二组是结束日期（初始为 endDate）。
 * 滚动后向 handler 发消息：开始日期 what=1，结束日期 what=2，日期文字（yyyy-MM-dd）在 Bundle 的 "str" 中。
 */
public class TimeSelector {

	private static final String FORMAT = "yyyy-MM-dd";

	private final Context context;
	private final Handler handler;
	private final Calendar min = Calendar.getInstance();
	private final Calendar max = Calendar.getInstance();
	private final LinearLayout startLayout;
	private final LinearLayout endLayout;
	private boolean loop;

	public TimeSelector(Context context, Handler handler, String startDate, String endDate, LinearLayout startLayout,
			LinearLayout endLayout) {
		this.context = context;
		this.handler = handler;
		this.startLayout = startLayout;
		this.endLayout = endLayout;
		SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.CHINA);
		try {
			min.setTime(f.parse(startDate));
		} catch (Exception e) {
			// An unreadable start date opens the range back to the earliest year set here.
			min.set(1900, Calendar.JANUARY, 1);
		}
		try {
			max.setTime(f.parse(endDate));
		} catch (Exception e) {
			// 结束日期无效时到今天为止
		}
		// Keeps min no later than max so every picker range below is non-empty; an end before the
		// start shrinks the range to the start day.
		if (max.before(min)) {
			max.setTime(min.getTime());
		}
	}

	/** 滚轮是否循环滚动。 */
	public void setIsLoop(boolean isLoop) {
		// Read only inside updateRanges, so a change made after show() applies once a year or
		// month wheel next moves or show() runs again.
		this.loop = isLoop;
	}

	/** 在两个容器中建立开始、结束两组滚轮。 */
	public void show() {
		// Calendar.add clamps the day, so an end on the 31st moves to the last day of the shorter
		// month before; a range under a month starts at min.
		Calendar start = (Calendar) max.clone();
		start.add(Calendar.MONTH, -1);
		if (start.before(min)) {
			start = (Calendar) min.clone();
		}
		new Group(startLayout, start, 1);
		new Group(endLayout, (Calendar) max.clone(), 2);
	}

	/** 一组年、月、日滚轮。 */
	private class Group implements NumberPicker.OnValueChangeListener {
		private final NumberPicker year;
		private final NumberPicker month;
		private final NumberPicker day;
		private final int what;

		Group(LinearLayout layout, Calendar init, int what) {
			this.what = what;
			layout.removeAllViews();
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			year = add(layout, "年");
			month = add(layout, "月");
			day = add(layout, "日");
			year.setMinValue(min.get(Calendar.YEAR));
			year.setMaxValue(max.get(Calendar.YEAR));
			// The year must be set before updateRanges, which derives the month and day limits
			// from the picker's year value.
			year.setValue(init.get(Calendar.YEAR));
			updateRanges(init.get(Calendar.MONTH) + 1, init.get(Calendar.DAY_OF_MONTH));
		}

		private NumberPicker add(LinearLayout layout, String unit) {
			NumberPicker p = new NumberPicker(context);
			p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			p.setOnValueChangedListener(this);
			layout.addView(p);
			TextView tv = new TextView(context);
			tv.setText(unit);
			layout.addView(tv);
			return p;
		}

		/** 按当前年份、月份限定月、日的范围，并尽量保持所给的月、日。 */
		private void updateRanges(int wantMonth, int wantDay) {
			int y = year.getValue();
			int mMin = y == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1;
			int mMax = y == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
			// Widening to 1–12 before narrowing keeps min no greater than max at each call, e.g.
			// when the allowed months move from 1–3 to 5–12.
			month.setMinValue(1);
			month.setMaxValue(12);
			month.setMinValue(mMin);
			month.setMaxValue(mMax);
			month.setValue(Math.max(mMin, Math.min(mMax, wantMonth)));
			int m = month.getValue();
			Calendar c = Calendar.getInstance();
			// A cleared calendar on day 1 of the chosen month gives that month's real length
			// through getActualMaximum, e.g. 29 for a leap-year February.
			c.clear();
			c.set(y, m - 1, 1);
			int dMin = (y == min.get(Calendar.YEAR) && m == min.get(Calendar.MONTH) + 1) ? min.get(Calendar.DAY_OF_MONTH)
					: 1;
			int dMax = (y == max.get(Calendar.YEAR) && m == max.get(Calendar.MONTH) + 1) ? max.get(Calendar.DAY_OF_MONTH)
					: c.getActualMaximum(Calendar.DAY_OF_MONTH);
			day.setMinValue(1);
			day.setMaxValue(31);
			day.setMinValue(dMin);
			day.setMaxValue(dMax);
			day.setValue(Math.max(dMin, Math.min(dMax, wantDay)));
			// Set again after every range change because changing a NumberPicker's min or max
			// resets its wrap flag.
			year.setWrapSelectorWheel(loop);
			month.setWrapSelectorWheel(loop);
			day.setWrapSelectorWheel(loop);
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (picker != day) {
				updateRanges(month.getValue(), day.getValue());
			}
			Message msg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("str", String.format(Locale.CHINA, "%04d-%02d-%02d", year.getValue(), month.getValue(),
					day.getValue()));
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
