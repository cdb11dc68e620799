package com.dortavo.yxx.android.renrador.show;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * Pen options as one expandable list: the groups are the names given (first group the stroke
 * widths, second the colours); each stroke row shows a dot of its width, each colour row a dot of
 * its colour. getChild gives the value (width as Float, colour as Integer).
 */
public class PenPopApadter extends BaseExpandableListAdapter {
	/** Stroke widths offered, the same as the pen list's rows. */
	public static final float[] PEN_SIZES = { 2f, 3f, 10f, 50f };
	/** Dot sizes (px) drawn for the widths. */
	private static final int[] DOT_SIZES = { 10, 20, 30, 50 };
	/** Colours offered, the same as the colour list's rows. */
	public static final int[] PEN_COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK };
	private static final int[] COLOR_SHAPES = { R.drawable.pen_color_red_shape, R.drawable.pen_color_green_shape,
			R.drawable.pen_color_blue_shape, R.drawable.pen_color_black_shape };

	private final Context context;
	private final String[] groupData;

	public PenPopApadter(Context context, String[] groupData) {
		this.context = context;
		this.groupData = groupData == null ? new String[0] : groupData;
	}

	@Override
	public int getGroupCount() {
		return groupData.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return PEN_SIZES.length;
		}
		if (groupPosition == 1) {
			return PEN_COLORS.length;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition == 0 ? Float.valueOf(PEN_SIZES[childPosition]) : Integer.valueOf(PEN_COLORS[childPosition]);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 100L + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(40, 10, 10, 10);
		tv.setText(groupData[groupPosition]);
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = View.inflate(context, R.layout.pen_but_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.pen_but_yuan);
		if (groupPosition == 0) {
			int size = DOT_SIZES[childPosition];
			iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			iv.setImageResource(R.drawable.pen_color_black_shape);
		} else {
			iv.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
			iv.setImageResource(COLOR_SHAPES[childPosition]);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
