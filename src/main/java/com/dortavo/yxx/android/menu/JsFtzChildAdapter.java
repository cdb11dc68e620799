/*
 * Adapts one group of TTeachBjSet items, chosen by the groupPosition fixed at construction, out of
 * a list of lists. Each row shows the item's getMc text and a checkbox. The constructor
 * precomputes checkbox visibility for every item in every group: visible only when isShowDel is
 * true. In that mode the checked state comes from the caller's checkMap, keyed by group index and
 * then item index.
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

import com.dortavo.yxx.android.R;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class JsFtzChildAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private CheckBox cbTz;
	private List<List<TTeachBjSet>> ttBjDatas;
	private boolean isShowDel;
	private Map<Integer, Map<Integer, Integer>> checkStates;
	private Map<Integer, Map<Integer, Boolean>> checkMap;
	private int groupPosition;

	public JsFtzChildAdapter(Context context, BaseAdapter groupAdapter,
			List<List<TTeachBjSet>> ttBjDatas, int groupPosition,
			boolean isShowDel,Map<Integer, Map<Integer, Boolean>> checkMap) {
		minflater = LayoutInflater.from(context);
		// A null data list becomes an empty outer list.
		if (ttBjDatas != null) {
			this.ttBjDatas = ttBjDatas;
		} else {
			this.ttBjDatas = new ArrayList<List<TTeachBjSet>>();
		}
		this.checkMap = checkMap;
		this.groupPosition = groupPosition;
		this.isShowDel = isShowDel;
		// checkStates holds one visibility value per item and is passed straight to setVisibility.
		checkStates = new HashMap<Integer, Map<Integer, Integer>>();
		// Checkboxes are visible only in delete mode
		if (this.isShowDel) {
			// Builds maps for all groups, not just groupPosition. For example, groups of 3 and 1
			// items give {0:{0,1,2}, 1:{0}}, all set to VISIBLE.
			for (int i = 0; i < this.ttBjDatas.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.ttBjDatas.get(i).size(); j++) {
					map.put(j, View.VISIBLE);
				}
				checkStates.put(i, map);
			}
		} else {
			for (int i = 0; i < this.ttBjDatas.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.ttBjDatas.get(i).size(); j++) {
					map.put(j, View.GONE);
				}
				checkStates.put(i, map);
			}
		}
	}

	@Override
	public int getCount() {
		// The count is the size of the inner list at groupPosition, so groupPosition must be a
		// valid index into ttBjDatas.
		return ttBjDatas.get(groupPosition).size();
	}

	@Override
	public Object getItem(int position) {
		return ttBjDatas.get(groupPosition).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_childlist_item,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_tz_item_title);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// The checkbox is looked up on every bind rather than cached in the holder. The cbTz field
		// ends up holding the most recently bound row's checkbox.
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
		if(isShowDel){
			// When isShowDel is true, checkMap must hold a Boolean for this group and every
			// position, because the value is unboxed here.
			cbTz.setChecked(checkMap.get(groupPosition).get(position));
		}
		// The visibility value is View.VISIBLE or View.GONE, taken from the precomputed map.
		cbTz.setVisibility(checkStates.get(groupPosition).get(position));
		TTeachBjSet obj = ttBjDatas.get(groupPosition).get(position);
		holder.tvTitle.setText(obj.getMc());
		return convertView;
	}

	class viewHolder {

		private TextView tvTitle;

	}
}
