/*
 * Backs an expandable list with group titles and, for each group, a list of ListViewSelected
 * items, and also serves as the list's child-click listener. A group row gets an icon chosen by
 * its position. A child row shows a 1-based number, the topic name and a checkbox that mirrors the
 * item's selected flag. A child tap changes the flags in the shared lists and calls
 * notifyDataSetChanged, so the checkboxes are redrawn from the data rather than toggled in place.
 */
package com.dortavo.yxx.android.ts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;

import java.util.List;

public class XxbDetailAdatper extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener{

	private Context context;
	private List<String> group;
	private List<List<ListViewSelected>> childs;

	public XxbDetailAdatper(Context context, List<String> group, List<List<ListViewSelected>> childs) {
		this.context = context;
		this.group = group;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// Both branches give listChild.size(), so an empty group reports 0 children.
		return listChild.size()>0?listChild.size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// null comes back only for an empty group; a position past the end of a non-empty list
		// throws.
		return listChild.size()>0?listChild.get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A recycled row already has its ViewHolder in its tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView==null){
			view = LayoutInflater.from(context).inflate(R.layout.ts_xxbdetail_listitem,null);
			holder = new ViewHolder();
			holder.textView = (TextView)view.findViewById(R.id.tv_ts_xxb_content);
			holder.img = (ImageView)view.findViewById(R.id.image);
			holder.view = view.findViewById(R.id.view_2);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		holder.textView.setText(group.get(groupPosition));
		// Only positions 0 to 2 set an icon. The divider view_2 is hidden while group 0 is
		// expanded and shown when it is collapsed; for the other groups its visibility is left as
		// the reused view had it.
		switch (groupPosition) {
		case 0:
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_zsd));
			if (isExpanded) {
				holder.view.setVisibility(View.GONE);
			}else{
				holder.view.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_wk));
			break;
		case 2:
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_st));
			break;
		}
		return view;
	}



	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		if(convertView==null){
			view = LayoutInflater.from(context).inflate(R.layout.ts_xxbdetail_child_listitem,null);
			holder = new ViewHolder();
			holder.textView = (TextView)view.findViewById(R.id.tv_ts_xxb_child_title);
			holder.cbSelect = (CheckBox)view.findViewById(R.id.cb_ts_xxb_zsd);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		List<ListViewSelected> listChild = childs.get(groupPosition);
		ListViewSelected select = listChild.get(childPosition);
		// For example, childPosition 2 in the first group shows "3. 解三角形、数列、不等式".
		int i = childPosition+1;
		String content = select.getTszsd();
		holder.textView.setText(i+". "+content);
		// The checkbox is set on every bind, so a recycled row never keeps another item's check
		// state.
		if (select.isSelected()) {
			holder.cbSelect.setChecked(true);
		}else{
			holder.cbSelect.setChecked(false);
		}
		return view;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A tap makes childPosition the only selected child in its group. It also opens XxbDjActivity
	 * for position 0 and redraws the list.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		List<ListViewSelected> listChild = childs.get(groupPosition);
		for (int i = 0; i < listChild.size(); i++)
		{
			if (i == childPosition)
			{
				listChild.get(i).setSelected(true);
			}
			else
			{
				listChild.get(i).setSelected(false);
			}
		}	
		// Only a tap on the first child of any group opens XxbDjActivity; the selection still
		// changes for every tap.
		if(childPosition==0){
			Intent i = new Intent();
			i.setClass(context, XxbDjActivity.class);
			context.startActivity(i);
		}

		notifyDataSetChanged();
		// Returning true marks the click as handled.
		return true;
	}

	/**
	 * Group rows fill textView, img and view; child rows fill textView and cbSelect.
	 */
	class ViewHolder{
		CheckBox cbSelect;
		TextView textView;
		ImageView img;
		View view;
	}
}
