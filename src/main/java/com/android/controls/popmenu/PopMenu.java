/*
 * Gives the popmenu package a PopMenu type by passing each constructor's arguments unchanged to
 * com.dortavo.yxx.android.view.PopMenu; the second form also passes an ImageView arrow. No fields
 * or overrides are added, so everything else is the superclass's.
 */
package com.android.controls.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * 控件库的下拉菜单：与应用内 {@link com.dortavo.yxx.android.view.PopMenu} 是同一个菜单，
 * 这里只给出调用方使用的构造方法，显示、开关与关闭都由父类完成。
 */
public class PopMenu extends com.dortavo.yxx.android.view.PopMenu {

	public PopMenu(View anchor, Context context, List<Map<String, Object>> data,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		super(anchor, context, data, itemClickListener, width);
	}

	public PopMenu(View anchor, Context context, List<Map<String, Object>> data,
			AdapterView.OnItemClickListener itemClickListener, ImageView arrow, int width) {
		super(anchor, context, data, itemClickListener, arrow, width);
	}
}
