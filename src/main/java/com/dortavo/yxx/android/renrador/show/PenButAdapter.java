/*
 * Supplies the rows of the stroke-size list in BoardPenPopMenu. Each row is a dot whose pixel size
 * depends on its position, and a row is highlighted when selectItem matches that position's value.
 * The strings in data only set the row count; getView shows no text from them.
 */
package com.dortavo.yxx.android.renrador.show;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.R;

/**
 * 笔触adapter
 */
public class PenButAdapter extends BaseAdapter {

	private Context context;
	private String[] data;
	private int selectItem;

	public PenButAdapter(Context context, String[] data, int selectItem) {
		super();
		this.context = context;
		this.data = data;
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {

		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is ignored.
		view = View.inflate(context, R.layout.pen_but_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.pen_but_yuan);
		int size = 2;
		// Positions 0 to 3 draw dots of 10, 20, 30 and 50 and match selectItem values 2, 3, 10 and
		// 50. For example, selectItem 10 highlights position 2, which draws a 30 by 30 dot.
		// Positions past 3 keep size 2 and the layout's own background.
		switch (position) {
		case 0:
			if (2 == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			size = 10;
			break;
		case 1:
			if (3 == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			size = 20;
			break;
		case 2:
			if (10 == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			size = 30;
			break;
		case 3:
			if (50 == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			size = 50;
			break;
		default:
			break;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		iv.setLayoutParams(params);
		return view;
	}
}
