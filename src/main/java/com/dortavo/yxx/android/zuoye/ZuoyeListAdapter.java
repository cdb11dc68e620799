/*
 * Supplies list rows for Xxt_zy records. The adapter keeps the caller's list by reference, and
 * dataChanged swaps that list and calls notifyDataSetChanged so the list view asks again for the
 * count and the rows. getView fills each recycled row with a title, a status label and a time.
 */
package com.dortavo.yxx.android.zuoye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ZuoyeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater minflater;
	private List<Xxt_zy> zyList;
	
	/**
	 * A null list is replaced by an empty ArrayList, so getCount returns 0 instead of throwing; a
	 * non-null list is stored as is, not copied.
	 */
	public ZuoyeListAdapter(Context c,List<Xxt_zy> data) {
		mContext = c;
		minflater = LayoutInflater.from(c);
		if(null != data){
			zyList = data;
		}else{
			zyList = new ArrayList<Xxt_zy>();
		}
	}

	// 更新数据
	public void dataChanged(List<Xxt_zy> data) {
		if(null != data){
			zyList = data;
		}else{
			zyList = new ArrayList<Xxt_zy>();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return zyList.size();
	}

	@Override
	public Object getItem(int position) {
		return zyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so the same record gets a different id after the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its three TextViews are cached in a ViewHolder stored as the tag; reused rows read the
		// holder back and skip findViewById.
		if (null == convertView) {
			holder = new ViewHolder();

			convertView = minflater.inflate(R.layout.activity_zuoye_item, null);

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tvZt = (TextView) convertView.findViewById(R.id.tv_zt);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Xxt_zy zy = zyList.get(position);
		// String concatenation joins bt and bjmc with four spaces, and a null field shows as
		// "null".
		holder.tvTitle.setText(zy.getBt()+"    "+zy.getBjmc());
		// When zt is 0 the label is "草稿" in red. When zt is 1 it is "已发布" in gray, turned red if
		// xyqr is 1. Any other zt gives "状态异常" in red. Every branch sets both the text and the
		// colour because a recycled row still holds the previous row's values.
		if(zy.getZt() == 0){
			holder.tvZt.setText("草稿");
			holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.fuse_red));
		}else if(zy.getZt() == 1){
			holder.tvZt.setText("已发布");
			holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.gray_aaa));
			if(zy.getXyqr() == 1){//需要确认 为红色
				holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.fuse_red));
			}
		}else{
			holder.tvZt.setText("状态异常");
			holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.fuse_red));
		}
		Timestamp timestamp = zy.getFbsj();
		String time = AppMethod.timestamValueOf(timestamp, null);
		holder.tvTime.setText("布置时间："+time);
		return convertView;
	}

	class ViewHolder {
		private TextView tvTitle;
		private TextView tvZt;
		private TextView tvTime;
	}
}
