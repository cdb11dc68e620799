/*
 * Fills list rows from Kmkscj entries, putting two text values and three numbers from each entry
 * into the five text views of an inflated row layout. Rows are recycled through a ViewHolder kept
 * as the view tag, and the backgrounds alternate by position.
 */
package com.dortavo.yxx.android.xy.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.rkjs.server.Kmkscj;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩册Adapter
 */
public class CjcAdapter extends BaseAdapter
{

	private List<Kmkscj> kscjs;

	private LayoutInflater inflater;

	/**
	 * A null list is replaced by an empty one, so getCount and getView never touch null.
	 */
	public CjcAdapter(Context context, List<Kmkscj> kscjs)
	{
		if (kscjs != null)
		{
			this.kscjs = kscjs;
		}
		else
		{
			this.kscjs = new ArrayList<Kmkscj>();
		}
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return kscjs.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; recycled rows get them back from
		// the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(
					R.layout.js_fx_cjc_item, null);
			holder = new ViewHolder();
			holder.tvKsh = (TextView) convertView
					.findViewById(R.id.tv_fx_cjcitem_ksh);
			holder.tvXm = (TextView) convertView
					.findViewById(R.id.tv_fx_cjcitem_xm);
			holder.tvZf = (TextView) convertView
					.findViewById(R.id.tv_fx_cjcitem_zf);
			holder.tvKgf = (TextView) convertView
					.findViewById(R.id.tv_fx_cjcitem_kgf);
			holder.tvZgf = (TextView) convertView
					.findViewById(R.id.tv_fx_cjcitem_zgf);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Kmkscj st = kscjs.get(position);
		// A null entry still produces a row, with every field left blank.
		double kmzf = st == null ? 0 : st.getKmzf();
		holder.tvKsh.setText(st == null ? "" : st.getKsh());
		holder.tvXm.setText(st == null ? "" : st.getXm());
		holder.tvZf.setText(st == null ? "" : kmzf+"");
		holder.tvKgf.setText(st == null ? "" : st.getKmkgf()+"");
		holder.tvZgf.setText(st == null ? "" : st.getKmzgf()+"");
		
		// Even positions use the first background and odd ones the second, so position 3 gets
		// listview_color_2. It is set on every call because a recycled row keeps its old
		// background.
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		else
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		return convertView;
	}

	class ViewHolder
	{
		TextView tvKsh;
		TextView tvXm;
		TextView tvZf;
		TextView tvKgf;
		TextView tvZgf;
	}
}
