/*
 * Supplies rows for a list of friends, each with a name, an online or offline tag and a check box,
 * drawn from the selection map's list under one key fixed at construction. Every count, item and
 * row reads selected.get(zid), so the map must hold a list under that key for as long as the
 * adapter is used. Rows reuse inflated views through a holder stored as the view's tag. The
 * selection and online flags come from each ListViewSelected entry, so flipping a flag and
 * refreshing the list redraws the row.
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

/**
 * 创建讨论组，子列表层
 */
public class CreateTaolunzuChildAdapter extends BaseAdapter {

	private Map<String, List<ListViewSelected>> selected;
	private LayoutInflater minflater;
	private Context mContext;
	private String zid;
	private String Xm;

	public CreateTaolunzuChildAdapter(Context context,
			Map<String, List<ListViewSelected>> selected, String zid) {
		this.mContext = context;
		this.minflater = LayoutInflater.from(mContext);
		this.selected = selected;
		this.zid = zid;
	}
	public CreateTaolunzuChildAdapter() {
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
		// A recycled convertView already carries its holder as a tag, so the four findViewById
		// lookups run only once per inflated row.
		viewHolder vh;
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
				vh.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.content_color));
			} 
			// Both branches set the check box and the background, because a recycled row may still
			// show the previous entry's state.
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
