/*
 * Adapts two parallel lists to an expandable list: the i-th list in childData holds the children
 * of group i. Every row, group or child, is inflated from pop_list_item and shows the value of
 * "key" in its title view. Null lists become empty ones.
 */
package com.android.controls.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.controls.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分组下拉菜单的适配器：每组和每个子项都显示其 Map 中 {@code "key"} 的值。
 */
public class PopApadter extends BaseExpandableListAdapter {

	private static final String KEY = "key";
	private LayoutInflater inflater;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;

	public PopApadter(Context context, List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData) {
		this.inflater = LayoutInflater.from(context);
		this.groupData = groupData != null ? groupData : new ArrayList<Map<String, Object>>();
		this.childData = childData != null ? childData : new ArrayList<List<Map<String, Object>>>();
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fewer child lists than groups, or a null list, gives that group no children instead of
		// an exception; for example, three groups with two child lists leaves group 2 childless.
		if (groupPosition >= childData.size() || childData.get(groupPosition) == null) {
			return 0;
		}
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions that move with the data, so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(convertView, parent, groupData.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return bind(convertView, parent, childData.get(groupPosition).get(childPosition));
	}

	/**
	 * Shared by group and child rows. It reuses convertView when given; otherwise it inflates a
	 * row without attaching it, since the list adds the row itself. A null item, or a missing or
	 * null "key", shows an empty string; other values show their toString, e.g. Integer 5 shows
	 * "5".
	 */
	private View bind(View convertView, ViewGroup parent, Map<String, Object> item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_list_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		Object text = item != null ? item.get(KEY) : null;
		tv.setText(text != null ? text.toString() : "");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
