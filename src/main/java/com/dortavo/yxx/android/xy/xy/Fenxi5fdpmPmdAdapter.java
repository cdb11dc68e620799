/*
 * Fills the single row of the rank-band table: a fixed label and six value cells taken from fixed
 * positions of the first data row, or zeros when there are no rows. The cell views are looked up
 * once per inflated row and kept in a ViewHolder for reuse.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

public class Fenxi5fdpmPmdAdapter extends BaseAdapter {

	private  List<Object[]> listdata;
	private LayoutInflater inflater;

	public Fenxi5fdpmPmdAdapter(Context context, List<Object[]> listdata) {
		// A null list becomes empty, so getView falls through to the zero branch.
		if (listdata != null) {
			this.listdata = listdata;
		} else {
			this.listdata = new ArrayList<Object[]>();
		}
		inflater = LayoutInflater.from(context);
	}

	private void changeDataSet(List<Object[]> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns one row whatever the list size, so only the first data row is ever shown.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bzr_fx_fdpmfb_pmd_item,
					null);
			holder = new ViewHolder();
			holder.edPmd = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_pmd);
			holder.edQ10 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_q10);
			holder.edQ50 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_q50);
			holder.edQ100 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_q100);
			holder.edH10 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_h10);
			holder.edH50 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_h50);
			holder.edH100 = (TextView) convertView.findViewById(R.id.ed_bzr_fx_fdpmfb_h100);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (listdata != null&&listdata.size()>0) {
			Object obj[] = listdata.get(position);
			holder.edPmd.setText("人数");
			// Elements 1 to 3 fill the first three cells and elements 5 to 7 the last three;
			// elements 0 and 4 are not shown, so a row needs at least 8 entries.
			holder.edQ10.setText(obj[1].toString());
			holder.edQ50.setText(obj[2].toString());
			holder.edQ100.setText(obj[3].toString());
			holder.edH10.setText(obj[5].toString());
			holder.edH50.setText(obj[6].toString());
			holder.edH100.setText(obj[7].toString());
		} else {
			// Without data, every cell is set to 0, so a recycled view shows no values left from
			// an earlier bind.
			holder.edPmd.setText("人数");
			holder.edQ10.setText("0");
			holder.edQ50.setText("0");
			holder.edQ100.setText("0");
			holder.edH10.setText("0");
			holder.edH50.setText("0");
			holder.edH100.setText("0");
		}
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}

		return convertView;
	}

	class ViewHolder {
		TextView edPmd;
		TextView edQ10;
		TextView edQ50;
		TextView edQ100;
		TextView edH10;
		TextView edH50;
		TextView edH100;
	}
}
