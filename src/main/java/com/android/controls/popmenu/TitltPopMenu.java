/*
 * Passes the anchor, context, TitleMenuBean items, click listener and width unchanged to the
 * superclass constructor, adding no state or overrides of its own.
 */
package com.android.controls.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * 控件库的标题栏菜单（图标 + 名称），与应用内 {@link com.dortavo.yxx.android.view.TitltPopMenu}
 * 是同一个菜单：构造时即在锚点下方弹出。
 */
public class TitltPopMenu extends com.dortavo.yxx.android.view.TitltPopMenu {

	public TitltPopMenu(View anchor, Context context, List<TitleMenuBean> data,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		super(anchor, context, data, itemClickListener, width);
	}
}
