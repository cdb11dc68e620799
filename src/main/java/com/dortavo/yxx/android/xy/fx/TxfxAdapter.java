/*
 * Binds question-type analysis rows (DataKmZsk) to list items, showing seven text fields per row
 * and colouring the type cell by the score rate. A null list is replaced by an empty one, so
 * getCount returns 0. getItem and getItemId return fixed values, so rows cannot be read back
 * through the adapter. Row views are reused through ViewHolder tags.
 */
package com.dortavo.yxx.android.xy.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速查询的题型分析适配器
 */
public class TxfxAdapter extends BaseAdapter {

	private List<DataKmZsk> txfxs;
	private LayoutInflater inflater;

	public TxfxAdapter(Context context, List<DataKmZsk> txfxs) {
		if (txfxs != null) {
			this.txfxs = txfxs;
		} else {
			this.txfxs = new ArrayList<DataKmZsk>();
		}

		this.inflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return txfxs.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup vg) {
		ViewHolder holder;
		if (convertView == null) {
			// Each new row view is inflated without a parent.
			convertView = inflater.inflate(R.layout.js_fx_txfx_item, null);
			holder = new ViewHolder();

			holder.edTx = (TextView) convertView.findViewById(R.id.ed_fx_txfx_tx);
			holder.edJf = (TextView) convertView.findViewById(R.id.ed_fx_txfx_jf);
			holder.edMf = (TextView) convertView.findViewById(R.id.ed_fx_txfx_mf);
			holder.edDfl = (TextView) convertView.findViewById(R.id.ed_fx_txfx_dfl);
			holder.edJgl = (TextView) convertView.findViewById(R.id.ed_fx_txfx_jgl);
			holder.edZgf = (TextView) convertView.findViewById(R.id.ed_fx_txfx_zgf);
			holder.edNjjf = (TextView) convertView.findViewById(R.id.ed_fx_txfx_njjf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataKmZsk st = txfxs.get(position);

		holder.edTx.setText(st == null ? "" : st.getMc());
		holder.edJf.setText(st == null ? "" : st.getBpjf());
		holder.edMf.setText(st == null ? "" : st.getMf());
		holder.edDfl.setText(st == null ? "" : st.getBdfl());
		holder.edJgl.setText(st == null ? "" : st.getJgl());
		holder.edZgf.setText(st == null ? "" : st.getMaxval());
		holder.edNjjf.setText(st == null ? "" : st.getXpjf());

		// Parses getBdfl as a number, with a null row counting as 0; e.g. 0.8 falls in the
		// 0.75–0.85 band. A value above 1 sets no colour, so a reused row keeps its earlier
		// background.
		double num = Double.parseDouble(st == null ? "0" : st.getBdfl().toString());
		if (num >= 0.85 && num <= 1) {
			holder.edTx.setBackgroundResource(R.color.youxiu);
		} else if (num >= 0.75 && num < 0.85) {
			holder.edTx.setBackgroundResource(R.color.lianghao);
		} else if (num >= 0.6 && num < 0.75) {
			holder.edTx.setBackgroundResource(R.color.boruo);
		} else if (num < 0.6) {
			holder.edTx.setBackgroundResource(R.color.youdaijiaqiang);
		}

		// Rows alternate backgrounds, with even positions using listview_color_1.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

	/**
	 * Caches the seven TextViews, so findViewById runs only when a row view is first inflated.
	 */
	class ViewHolder {
		TextView edTx;
		TextView edJf;
		TextView edMf;
		TextView edDfl;
		TextView edJgl;
		TextView edZgf;
		TextView edNjjf;
	}

}
