/*
 * Supplies the rows of the color list that BoardPenPopMenu shows when index is not 0. Each row is
 * a 50 by 50 dot, and positions 0 to 3 show red, green, blue and black shapes. A row is
 * highlighted when selectItem equals the matching Color constant, so selectItem is a color int
 * rather than a position; data only fixes the row count.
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
 * <p>
 * 画笔颜色adapter
 * </p>
 */
public class PenColorAdapter extends BaseAdapter {

	private Context context;
	private String[] data;
	private int selectItem;

	public PenColorAdapter(Context context, String[] data, int selectItem) {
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
		// Inflates a fresh row on each call, reusing the stroke item layout.
		view = View.inflate(context, R.layout.pen_but_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.pen_but_yuan);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
		iv.setLayoutParams(params);
		// For example, selectItem Color.BLUE highlights only position 2. Positions past 3 keep the
		// layout's default image and background.
		switch (position) {
		case 0:
			if (Color.RED == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			iv.setImageResource(R.drawable.pen_color_red_shape);
			break;
		case 1:
			if (Color.GREEN == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			iv.setImageResource(R.drawable.pen_color_green_shape);
			break;
		case 2:
			if (Color.BLUE == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			iv.setImageResource(R.drawable.pen_color_blue_shape);
			break;
		case 3:
			if (Color.BLACK == selectItem) {
				view.setBackgroundColor(Color.parseColor("#5535a3dd"));
			} else {
				view.setBackgroundColor(Color.parseColor("#55ffffff"));
			}
			iv.setImageResource(R.drawable.pen_color_black_shape);
			break;
		default:
			break;
		}
		return view;
	}
}
