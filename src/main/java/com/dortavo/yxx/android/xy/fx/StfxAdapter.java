/*
 * Adapter that shows one row per item of a List<DataKmSt>, a question-analysis record, in a
 * ListView. It fills six text fields from each record and colours the question cell by its score
 * rate. It also alternates the row background on even and odd positions.
 */
package com.dortavo.yxx.android.xy.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题分析Adapter
 *
 */
public class StfxAdapter extends BaseAdapter {
	private List<DataKmSt> listdata = null;
	private LayoutInflater inflater;

	public StfxAdapter(Context context, List<DataKmSt> listdata) {
		super();
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (listdata != null) {
			this.listdata = listdata;
		} else {
			this.listdata = new ArrayList<DataKmSt>();
		}

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView edSt;// 试题
		TextView edJf;// 均分
		TextView edMf;// 满分
		TextView edDfl;// 得分率
		TextView edJgl;// 及格率
		TextView edNjjf;// 年级均分
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			// New row views are inflated only when there is no recycled view; the holder caches
			// the six field lookups in the view's tag.
			convertView = inflater.inflate(R.layout.js_fx_stfx_item, null);
			holder = new ViewHolder();
			holder.edSt = (TextView) convertView.findViewById(R.id.ed_shitifenxi_shiti);
			holder.edJf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_junfen);
			holder.edMf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_manfen);
			holder.edDfl = (TextView) convertView.findViewById(R.id.ed_shitifenxi_defenlv);
			holder.edJgl = (TextView) convertView.findViewById(R.id.ed_shitifenxi_jigelv);
			holder.edNjjf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_nianjijunfen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataKmSt dataKmSt = listdata.get(position);
		// A null record shows empty text in every field.
		holder.edSt.setText(dataKmSt == null ? "" : dataKmSt.getMc());
		holder.edJf.setText(dataKmSt == null ? "" : dataKmSt.getBpjf());
		holder.edMf.setText(dataKmSt == null ? "" : dataKmSt.getMf());
		holder.edDfl.setText(dataKmSt == null ? "" : dataKmSt.getBdfl());
		holder.edJgl.setText(dataKmSt == null ? "" : dataKmSt.getJgl());
		holder.edNjjf.setText(dataKmSt == null ? "" : dataKmSt.getXpjf());
		// A missing score rate counts as 0, which falls in the lowest colour band.
		double dfl = Double.parseDouble(dataKmSt.getBdfl() == null ? "0"
				: dataKmSt.getBdfl().toString());
		// Bands: 0.9 gives youxiu, 0.8 gives lianghao, 0.65 gives boruo, and 0.5 gives
		// youdaijiaqiang; a value above 1.0 matches no band and the background is left unchanged.
		if (dfl >= 0.85 && dfl <= 1.0) {
			holder.edSt.setBackgroundResource(R.color.youxiu);
		} else if (dfl >= 0.75 && dfl < 0.85) {
			holder.edSt.setBackgroundResource(R.color.lianghao);
		} else if (dfl >= 0.60 && dfl < 0.75) {
			holder.edSt.setBackgroundResource(R.color.boruo);
		} else if (dfl < 0.60) {
			holder.edSt.setBackgroundResource(R.color.youdaijiaqiang);
		}
		// Even positions use listview_color_1 and odd positions use listview_color_2, giving
		// striped rows.
		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView
					.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

}
