/*
 * Builds the single row of the score-band table: a fixed label followed by one divider and one
 * value cell per band. The band list, passed in alongside the data rows, decides how many cells
 * are drawn, and the first data row supplies their text. The cells are created in code each time
 * the row is bound, and a recycled view is emptied first.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class Fenxi5fdpmFsdAdapter extends BaseAdapter {
	private  List<Object[]> listdata;
	private Context context;
	private List<Object[]> vFsd;
	public Fenxi5fdpmFsdAdapter(Context context, List<Object[]> listdata,List<Object[]> vFsd) {
		setData(listdata,vFsd);
		this.context=context;
	}
	/**
	 * A null row list is replaced by an empty one so that getView can test its size; vFsd is
	 * stored as given in both branches and is read only when rows exist.
	 */
	protected void setData(List<Object[]> listdata,List<Object[]> vFsd) {
		if (listdata != null) {
			this.listdata = listdata;
			this.vFsd=vFsd;
		} else {
			this.listdata = new ArrayList<Object[]>();
			this.vFsd=vFsd;
		}
	}
	@Override
	public int getCount() {
		return 1;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bzr_fx_fdpmfb_fsd_item, null);
			holder = new ViewHolder();
			holder.edFsd = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_fsd);
			holder.layoutFsds=(LinearLayout) convertView.findViewById(R.id.layout_bzr_fdpmfb_item_fsd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view still holds the cells added last time; clearing them keeps the row
			// from growing on each bind.
			resetViewHolder(holder);
		}
		if (listdata != null&&listdata.size()>0) {
			Object obj[] = listdata.get(position);
			holder.edFsd.setText("人数");
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			LinearLayout.LayoutParams imgParams = new  LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);  
			// Cell i shows obj[i+1] and element 0 is skipped, so each data row needs at least
			// vFsd.size()+1 entries; with 3 bands, the cells show obj[1], obj[2] and obj[3].
			for(int i=0;i<vFsd.size();i++){
				View view=new View(context);
		        view.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
		        view.setLayoutParams(imgParams);
				holder.layoutFsds.addView(view);
				TextView textView=new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setLayoutParams(params);
				textView.setText(obj[i+1].toString());
				textView.setTextSize(15);
				holder.layoutFsds.addView(textView);
			}
		} else {
			holder.edFsd.setText("人数");
		}
		// The single row is at position 0, so the first background is used.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		holder.layoutFsds.setGravity(Gravity.CENTER);
		return convertView;
	}
	protected void resetViewHolder(ViewHolder holder) {
		holder.edFsd.setText("");
		holder.layoutFsds.removeAllViews();
	}
	class ViewHolder {
		TextView edFsd;
		LinearLayout layoutFsds;
	}
	
}
