/*
 * Serves each string of the array as one row built from simple_spinner_item, with the row's
 * TextView cached in a holder.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 下拉框（Spinner）的文字选项适配器，如错误类型、错误级别；data 为 null 时没有选项。
 */
public class SpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] data;

	public SpAdapter(Context context, String[] data) {
		inflater = LayoutInflater.from(context);
		// A null array becomes an empty one so getCount and getItem need no null checks; a given
		// array is kept by reference, so writes to it show on the next getView.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new String[0];
		}
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 复用回收的行及其中的 TextView
		if (convertView == null) {
			// Inflated with no parent, so the layout_* attributes on the XML root are not applied.
			convertView = inflater.inflate(R.layout.simple_spinner_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(data[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}
}
