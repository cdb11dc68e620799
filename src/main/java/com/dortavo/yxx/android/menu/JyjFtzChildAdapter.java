/*
 * Backs the right-hand list with the members of one group, chosen when the adapter is built. Each
 * row shows the org's mc value and a checkbox. The checkbox's checked state is read from the
 * checkMap that the activity owns and changes, so notifyDataSetChanged redraws the current
 * toggles. checkStates is built once in the constructor and holds each checkbox's visibility.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class JyjFtzChildAdapter extends BaseAdapter{

	private LayoutInflater minflater;
	private List<List<OrgObject>> orgs;
	private int groupPosition;
	private CheckBox cbTz;
	private Map<Integer,Map<Integer,Integer>> checkStates;
	private Map<Integer,Map<Integer,Boolean>> checkMap;
	private boolean isShowDel;

	public JyjFtzChildAdapter(Context context, BaseAdapter parent, List<List<OrgObject>> objs, int groupPosition, boolean isShowDel, Map<Integer,Map<Integer,Boolean>> checkMap) {

		minflater = LayoutInflater.from(context);
		if(objs!=null){
			orgs = objs;
		}else{
			orgs = new ArrayList<List<OrgObject>>();
		}
		this.checkMap = checkMap;
		this.groupPosition = groupPosition;
		this.isShowDel = isShowDel;
		// Visibility for every group and member, not only the shown group: VISIBLE for all when
		// isShowDel is true, GONE for all otherwise.
		checkStates = new HashMap<Integer,Map<Integer,Integer>>();
		if(this.isShowDel){
			for(int i=0;i<orgs.size();i++){
				Map<Integer,Integer> map = new HashMap<Integer,Integer>();
				for(int j=0;j<objs.get(i).size();j++){
					map.put(j, View.VISIBLE);
				}
				checkStates.put(i, map);
			}
		}else{
			for(int i=0;i<orgs.size();i++){
				Map<Integer,Integer> map = new HashMap<Integer,Integer>();
				for(int j=0;j<objs.get(i).size();j++){
					map.put(j, View.GONE);
				}
				checkStates.put(i, map);
			}
		}
	}

	@Override
	public int getCount() {
		// Only the group chosen at construction is counted, so a different group needs a new
		// adapter.
		return orgs.get(groupPosition).size();
	}

	@Override
	public Object getItem(int position) {
		return orgs.get(groupPosition).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if(convertView!=null){
			holder = (viewHolder) convertView.getTag();
		}else{
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_childlist_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_tz_item_title);
			convertView.setTag(holder);
		}
		// The checkbox is looked up on every call instead of being kept in the holder, so a
		// recycled row always works on its own box.
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
		if(isShowDel){
			// When checkboxes are hidden, the checked state is not set and stays as the recycled
			// view had it.
			cbTz.setChecked(checkMap.get(groupPosition).get(position));
		}
		cbTz.setVisibility(checkStates.get(groupPosition).get(position));
	
		OrgObject obj = orgs.get(groupPosition).get(position);
		holder.tvTitle.setText(obj.getMc());
		return convertView;
	}
	
	class viewHolder{
		private TextView tvTitle;
	}

}
