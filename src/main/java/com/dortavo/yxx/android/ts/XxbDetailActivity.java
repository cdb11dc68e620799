/*
 * Builds a three-group expandable list and hands it to XxbDetailAdatper, which also handles child
 * taps. The first group holds five topic names and the other two have no children. initData has to
 * run before the adapter is created, because the adapter keeps references to the group and childs
 * lists rather than copies. The first group is expanded when the screen opens.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;
import com.dortavo.yxx.android.main.BaseTopActivity;

import java.util.ArrayList;
import java.util.List;

public class XxbDetailActivity extends BaseTopActivity{
	private ExpandableListView listView;
	private List<String> group;
	private List<List<String>> child;
	private List<ListViewSelected> listSelected;
	private List<List<ListViewSelected>> childs;
	private XxbDetailAdatper adapter;
	private ListViewSelected selectedTrue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxbdetail_expandlistview);
		listView = (ExpandableListView)findViewById(R.id.ts_expandableListView);
		TextView title = (TextView)findViewById(R.id.tv_top_title);
		title.setText("学习包");
		initData();
		adapter = new XxbDetailAdatper(this,group,childs);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(adapter);
		// expandGroup(0) relies on group 0 existing, which initData has already ensured.
		listView.expandGroup(0);
	}

	private void initData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		childs = new ArrayList<List<ListViewSelected>>();
		String[] zsdNames = new String[] {"集合、函数概念与基本初等函数","立体几何初步、平面解析几何初步","解三角形、数列、不等式","矩阵与变换","坐标系与参数方程"};
		String[] noNames = new String[] {};
		addInfo("知识点梳理", zsdNames);
		addInfo("微课视频", noNames );
		addInfo("牛刀小试", noNames);
	}

	private void addInfo(String group, String[] childNames) {
		this.group.add(group);
		// Each group gets a new list, so a selection change in one group leaves the others
		// untouched.
		listSelected = new ArrayList<ListViewSelected>();
		// The first child of each list starts selected. With noNames empty, the last two groups get
		// empty lists.
		for (int i = 0; i < childNames.length; i++){
			ListViewSelected lvSelected = new ListViewSelected();
			if (i==0){
				lvSelected.setSelected(true);
			}else {
				lvSelected.setSelected(false);
			}
			lvSelected.setTszsd(childNames[i]);
			if(i==0){
				// After all three addInfo calls, selectedTrue is the first child of the last group
				// that has any children. Here that is "集合、函数概念与基本初等函数", because the later two
				// groups are empty.
				selectedTrue = lvSelected;
			}
			listSelected.add(lvSelected);
		}
		childs.add(listSelected);
	}

}
