/*
 * Fills a list with exactly one row that shows the given message in the loaderror layout.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

public class CtbTabNewAcivityNullAdapter extends BaseAdapter {
	private CtbTabNewActivity context;
	private String message;
	
	public CtbTabNewAcivityNullAdapter(CtbTabNewActivity context,String message) {
		this.context = context;
		this.message = message;
	}


	@Override
	public int getCount() {
		// Always one row, whatever the message.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// A fresh Object each call, since no data stands behind the single row.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new view on every call rather than reusing convertView.
		convertView = View.inflate(context, R.layout.loaderror,null);
		
		TextView tv = (TextView) convertView.findViewById(R.id.tv_loaderror);
		tv.setText(message);
		
		convertView.setVisibility(View.VISIBLE);
		// setPadding takes pixels, so this adds 50 px above and below the message.
		convertView.setPadding(0, 50, 0, 50);
		return convertView;
	}

}
