/*
 * Fills rows from a list of maps, where each map holds its values under the keys "bt", "xyqr",
 * "qrzt" and "fbsj". The adapter keeps the list by reference, and dataChanged swaps it and calls
 * notifyDataSetChanged. getView reuses rows through a cached ViewHolder and works out the status
 * label from xyqr, and from qrzt when xyqr is 1.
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

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZuoyeListAdapter_Xuesheng extends BaseAdapter {
	private Context mContext;
	private LayoutInflater minflater;
	private List<Map<String, Object>> zyList;
	
	public ZuoyeListAdapter_Xuesheng(Context c,List<Map<String, Object>> data) {
		mContext = c;
		minflater = LayoutInflater.from(c);
		if(null != data){
			zyList = data;
		}else{
			// A null list becomes an empty ArrayList, so getCount returns 0 and getView is never
			// asked for a row.
			zyList = new ArrayList<Map<String, Object>>();
		}
	}

	// 更新数据
	public void dataChanged(List<Map<String, Object>> data) {
		if(null != data){
			zyList = data;
		}else{
			zyList = new ArrayList<Map<String, Object>>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		// If the map has no "xyqr" or "qrzt" entry, toString throws a NullPointerException. A
		// value that is not an integer string makes parseInt throw a NumberFormatException.
		Map<String,Object> zy = zyList.get(position);
		// Appending "" turns any value into text, and a missing "bt" entry shows as "null".
		holder.tvTitle.setText(zy.get("bt")+"");
		// For example, xyqr 1 with qrzt 1 shows "确认" in gray, qrzt 0 shows "未确认" in red, and any
		// other qrzt shows "状态异常" in red. Any xyqr other than 1 shows "无需确认" in gray without
		// reading qrzt at all.
		if(Integer.parseInt(zy.get("xyqr").toString()) == 1){//需要确认
			//需要确认 0-未确认  1-已确认
			if(Integer.parseInt(zy.get("qrzt").toString()) == 1){//已确认
				holder.tvZt.setText("确认");
				holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.gray_aaa));
			}else if(Integer.parseInt(zy.get("qrzt").toString()) == 0){//未确认
				holder.tvZt.setText("未确认");
				holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.fuse_red));
			}else{//状态异常
				holder.tvZt.setText("状态异常");
				holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.fuse_red));
			}
		}else{//无需确认
			holder.tvZt.setText("无需确认");
			holder.tvZt.setTextColor(mContext.getResources().getColor(R.color.gray_aaa));
		}
		// The "fbsj" value must be a java.sql.Timestamp or null, or the cast throws a
		// ClassCastException.
		Timestamp timestamp = (Timestamp) zy.get("fbsj");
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
