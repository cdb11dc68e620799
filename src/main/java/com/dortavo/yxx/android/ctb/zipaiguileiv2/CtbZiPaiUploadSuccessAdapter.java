/*
 * Feeds a list of CtbTabBean rows to a list view, showing each row's name, total count and a fixed
 * round drawable in one inflated item layout. getView reuses recycled rows through a Holder kept
 * as the view's tag, and switches between two divider views depending on whether the row is first.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.ArrayList;

public class CtbZiPaiUploadSuccessAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, which is held rather than
	 * copied, so getCount and getView read whatever the caller's list holds.
	 */
	private ArrayList<CtbTabBean> beans = new ArrayList<>();
	private Context context;

	public CtbZiPaiUploadSuccessAdapter(ArrayList<CtbTabBean> beans, Context context) {
		this.beans = beans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Only a fresh view pays for inflation and the five lookups; a recycled view gets its
		// cached Holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cuotiben_zipai_upload_success_item, null);
			holder = new Holder();

			holder.line = convertView.findViewById(R.id.view_ctb_main_zsd_line);
			holder.line2 = convertView.findViewById(R.id.view_ctb_main_zsd_line2);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_ctb_main_zsd_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_num);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set both dividers because a recycled view may still carry the other state:
		// row 0 shows line2 and hides line, and every later row does the reverse.
		if (position == 0) {
			holder.line.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.GONE);
		}
		CtbTabBean item = beans.get(position);
		holder.tvName.setText(item.getName());
		holder.tvNum.setText(item.getAllNum());
		holder.ivImg.setImageResource(R.drawable.yuan);
		return convertView;
	}

	/**
	 * Caches the child views so that findViewById runs once per inflated view, not once per bind.
	 */
	private class Holder {
		private View line;
		private View line2;
		private ImageView ivImg;
		private TextView tvName;
		private TextView tvNum;
	}
}
