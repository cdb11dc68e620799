/*
 * Backs the left-hand list of group titles and highlights the row at selectedPosition. The
 * activity sets that position and then calls notifyDataSetInvalidated, so every visible row is
 * redrawn with the new colors. Only the context and the titles are kept from the constructor's
 * arguments. A null or empty titles array leaves the list with zero rows.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

public class JyjFtzGroupAdapter extends BaseAdapter {

	private String[] titles;
	private LayoutInflater minflater;
	/**
	 * Stored and returned by getFlag and setFlag; getView never reads it.
	 */
	private int flag;
	private Context mContext;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition=-1;

	public JyjFtzGroupAdapter() {
	}
	
	public JyjFtzGroupAdapter(Context context,LinearLayout.LayoutParams menuParams,View content,View menu,int screenWidth,String[] titles) {
		mContext = context;
		if(titles!=null&&titles.length>0){
			this.titles = titles;
		}
		minflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();
		} else {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
			holder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_hudong_tongzhi_grouplist_item);
			convertView.setTag(holder);
		}
		holder.tvTitle.setText(titles[position]);
		// Both branches set the background and both text colors, because rows are recycled and a
		// row once highlighted would otherwise keep those colors.
		if(selectedPosition == position){
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.zhuse));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.zhuse));
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gray_d9));
		}else{
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gray_e6));
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }
	
	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;
		private RelativeLayout rlContainer;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
