/*
 * Holds the four values of one tab, set once in the constructor and read only through getters;
 * nothing in this class changes them afterwards.
 */
package com.dortavo.yxx.android.xy.xt;

import android.content.Intent;

/**
 * 分析页 TabHost 的一个标签：标题、图标、标签背景和打开的界面。
 */
public class TabItem {

	private String title;
	private int icon;
	private int bg;
	private Intent intent;

	public TabItem(String title, int icon, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}
}
