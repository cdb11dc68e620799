/*
 * Shows each string from a caller-supplied list as a row with a name label and a checkbox. Each
 * checkbox state comes from a position-keyed map that the caller also supplies. Rows are inflated
 * once and then reused through a holder object kept in the view's tag.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.List;
import java.util.Map;

public class ListKmAdapter extends BaseAdapter{

	/**科目课程列表
	 * 
	 */
	
	private List<String> list;
	private Context mContext;
	/**
	 * Keyed by row position, so every position shown needs an entry, because getView unboxes the
	 * Boolean straight into setChecked.
	 */
	private Map<Integer,Boolean> isSelected;
	private LayoutInflater minflater;
	private List beSelectedData;
	class viewHolder{
		private TextView tvKmName;
		private CheckBox cbCheck;
	}
	
	public ListKmAdapter(Context context, List<String> list,Map<Integer,Boolean> isSelected,List beSelectedData){
		this.mContext=context;
		this.list=list;
		this.isSelected=isSelected;
		this.beSelectedData=beSelectedData;
		minflater = LayoutInflater.from(context);
	}
	public ListKmAdapter(){
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder cached
		// in its tag gives the two child views without another lookup.
		if(convertView==null){
			holder=new viewHolder();
			convertView=minflater.inflate(R.layout.kechengbiao_add_dialog_item, null);
			holder.tvKmName=(TextView)convertView.findViewById(R.id.tv_kc_mc);
			holder.cbCheck=(CheckBox)convertView.findViewById(R.id.cb_kc_xz);
			convertView.setTag(holder);
		}else{
			holder=(ListKmAdapter.viewHolder)convertView.getTag();
		}
		holder.tvKmName.setText(String.valueOf(list.get(position).toString()));
		// The state is set on every bind from the map, not kept in the view, so a recycled row
		// cannot carry over the previous row's check.
		holder.cbCheck.setChecked(isSelected.get(position));
		return convertView;
	}
	
}
