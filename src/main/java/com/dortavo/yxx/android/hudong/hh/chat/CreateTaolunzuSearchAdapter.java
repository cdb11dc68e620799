/*
 * Supplies search-result rows of friends from one key's list in the selection map, with the same
 * row layout, holder reuse and check-box handling as the child list. The map must hold a list
 * under zid, because count, item and row all read it without a check. Online entries get the theme
 * colour, and offline ones use the gray colour resource.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;

import java.util.List;
import java.util.Map;

public class CreateTaolunzuSearchAdapter extends BaseAdapter {

	private Map<String, List<ListViewSelected>> selected;
	private LayoutInflater minflater;
	private Context mContext;
	private String zid;
	private String Xm;

	public CreateTaolunzuSearchAdapter(Context context,
			Map<String, List<ListViewSelected>> selected, String zid) {
		this.mContext = context; 
		this.zid = zid;
		this.minflater = LayoutInflater.from(mContext);
		this.selected = selected;
	}
	public CreateTaolunzuSearchAdapter() {
	}
	@Override
	public int getCount() {
		return selected.get(zid).size();
	}
	@Override
	public Object getItem(int position) {
		return selected.get(zid).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh;
		// Views are looked up once when a row is first inflated; later calls take the holder back
		// from the view's tag.
		if (convertView == null) {  
			vh = new viewHolder();    
			convertView = minflater.inflate(R.layout.chuangjian_taolunzhu__child_list_item, null);	
			vh.rlContainer = (LinearLayout) convertView	.findViewById(R.id.rl_hudong_taolunzu_childlist_item);
			vh.cbCheck = (CheckBox) convertView	.findViewById(R.id.cb_hudong_taolunzu);
			vh.tvTitle = (TextView) convertView	.findViewById(R.id.tv_hudong_taolunzu_title);
			vh.tvZaixian = (TextView) convertView .findViewById(R.id.tv_hudong_taolunzu_zaixian);  
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// position indexes the list under zid, so it must be below that list's size as reported by
		// getCount.
		ListViewSelected listViewSelected=selected.get(zid).get(position);
		IM_Friend friend=listViewSelected.getFriend();
		if (friend!=null) { 
			Xm = friend.getXm();
			vh.tvTitle.setText(Xm);	
			if(listViewSelected.isOnline()){
				vh.tvZaixian.setText("[在线]");
				vh.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
			}else{
				vh.tvZaixian.setText("[离线]");
				vh.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.gray));
			} 
			// Both the check box and the background are set in each branch, since recycled rows
			// keep what the last entry drew.
			if(listViewSelected.isSelected()){
				vh.cbCheck.setChecked(true);
				vh.rlContainer.setBackgroundResource(R.drawable.listview_item_selected_style);
			}else{
				vh.cbCheck.setChecked(false);
				vh.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.wh));
			} 
		} 
		return convertView;
	}
	class viewHolder { 
		private TextView tvTitle,tvZaixian;
		private CheckBox cbCheck;
		private LinearLayout rlContainer;
	} 
}
