/*
 * Adapts an array of title strings for a list in which one row can be highlighted. getView
 * inflates or reuses a row and colours it according to whether it matches selectedPosition.
 * selectedPosition starts at -1, so no row is highlighted until setSelectedPosition is called; the
 * caller must then notify the list to redraw. flag is only stored and read through its accessors.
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

@SuppressLint("InflateParams")
public class JsFtzGroupAdapter extends BaseAdapter {
	private Context mContext;
	private String[] titles;
	private LayoutInflater minflater;
	private int flag;
	private int selectedPosition = -1;

	/**
	 * Leaves every field unset, so getCount returns 0.
	 */
	public JsFtzGroupAdapter() {
		super();
	}

	public JsFtzGroupAdapter(Context context, LinearLayout.LayoutParams menuParams,
			View content, View menu, int screenWidth, String[] titles) {
		super();
		mContext = context;
		// Titles are kept only when the array is non-empty; otherwise titles stays null and
		// getCount returns 0.
		if(titles != null&&titles.length>0){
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_tongzhi_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			holder.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_hudong_tongzhi_grouplist_item);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder)convertView.getTag();
		}
		holder.tvTitle.setText(titles[position]);
		// Both branches set all three colours because recycled rows keep the colours of their
		// previous position.
		if(selectedPosition==position){
			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.zhuse));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.zhuse));
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(
					R.color.gray_d9));
		}else{
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(
					R.color.gray_e6));
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		}
		return convertView;
	}

	class viewHolder {

		private TextView tvTitle;
		private RelativeLayout rlContainer;
		private TextView tvZaixian;
	}
	/**
	 * Only records the index and does not refresh the list.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
