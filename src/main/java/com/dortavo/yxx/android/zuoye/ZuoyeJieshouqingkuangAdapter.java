/*
 * Turns each map in a homework confirmation list into a row showing a name, a state and a
 * confirmation time. The list given to the constructor or to dataChanged is held as is, with null
 * replaced by an empty list, so getCount never sees null. getView reuses rows through a ViewHolder
 * stored as the view tag, and styles each row from its zt value.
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

/**
 * 
 * 作业接收情况适配器
 */
public class ZuoyeJieshouqingkuangAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater minflater;
	private List<Map<String, Object>> zyjsqkList;

	public ZuoyeJieshouqingkuangAdapter(Context c,
			List<Map<String, Object>> data) {
		mContext = c;
		minflater = LayoutInflater.from(c);
		if (data != null) {
			zyjsqkList = data;
		} else {
			zyjsqkList = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 数据改变
	 */
	public void dataChanged(List<Map<String, Object>> data) {
		if (data != null) {
			zyjsqkList = data;
		} else {
			zyjsqkList = new ArrayList<Map<String, Object>>();
		}
		// Redraws the list from whichever list is now held.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zyjsqkList.size();
	}

	@Override
	public Object getItem(int position) {
		return zyjsqkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when new; recycled rows take their ViewHolder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(
					R.layout.activity_zuoye_querenqingkuang_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvZt = (TextView) convertView.findViewById(R.id.tv_zt);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> mapJsqk = zyjsqkList.get(position);
		// Prefixing "" means a missing name shows as the text null rather than failing.
		holder.tvName.setText("" + mapJsqk.get("xm"));
		// zt is parsed from its text form, so it must be present and numeric. A value of 0 shows
		// unconfirmed in red with the time hidden, and any other value shows confirmed in grey.
		short zt = Short.parseShort(mapJsqk.get("zt").toString());
		if (zt == 0) {
			holder.tvZt.setText("未确认");
			holder.tvZt.setTextColor(mContext.getResources().getColor(
					R.color.fuse_red));
			holder.tvTime.setVisibility(View.GONE);
		} else {
			holder.tvZt.setText("已确认");
			holder.tvZt.setTextColor(mContext.getResources().getColor(
					R.color.gray_aaa));
			// The time is made visible again because a recycled row may have hidden it, and qrsj
			// is cast to Timestamp only for confirmed rows.
			holder.tvTime.setVisibility(View.VISIBLE);
			Timestamp timestamp = (Timestamp) mapJsqk.get("qrsj");
			String time = AppMethod.timestamValueOf(timestamp, null);
			holder.tvTime.setText(time);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvName;
		private TextView tvZt;
		private TextView tvTime;
	}
}
