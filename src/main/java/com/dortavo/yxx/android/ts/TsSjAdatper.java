/*
 * Turns a list of string-keyed maps into rows that show a title, a count and a fixed five-star
 * rating. Each row reads "cs", "bt" and "key" from its map. When the count is positive, a button
 * opens ShiJuanActivity for that key and title with the answer flag set to true; otherwise the
 * button is hidden. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.dortavo.yxx.android.ts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.tz.ShiJuanActivity;

import java.util.List;
import java.util.Map;

public class TsSjAdatper extends BaseAdapter {

	/**
	 * The list is kept by reference, so getCount and getView read whatever the caller's list holds
	 * at that moment.
	 */
	private List<Map<String, Object>> Data;
	private Context context;
	private LayoutInflater minflater;

	public TsSjAdatper(Context context, List<Map<String, Object>> Data) {
		this.context = context;
		this.Data = Data;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the item layout, caches its child views in a holder and tags the view
		// with it. A recycled row takes the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(R.layout.ts_xxb_main_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.img_ts_xxb_logo);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_price);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_title);
			holder.rbTjzs = (RatingBar) convertView
					.findViewById(R.id.ratingBar_ts_xx);
			holder.btnSx = (Button) convertView
					.findViewById(R.id.btn_ts_xxb_mfsx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> maps = Data.get(position);
		Object obj = maps.get("cs");
		// A missing "cs" entry counts as zero. A value that is not an integer string makes
		// parseInt throw NumberFormatException.
		int cs = Integer.parseInt(obj == null ? "0" : obj.toString());
		obj = maps.get("bt");
		final String bt = obj == null ? "" : obj.toString();
		obj = maps.get("key");
		final String sjId = obj == null ? "" : obj.toString();
		holder.btnSx.setText("对答案");
		// Both branches set the visibility because a recycled row keeps its previous state. For
		// example, a row first bound with cs 3 and later reused for cs 0 must hide its button
		// again.
		if(cs>0){
			holder.btnSx.setVisibility(View.VISIBLE);
			holder.btnSx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ShiJuanActivity.class);
					intent.putExtra("sjid", sjId);
					intent.putExtra("sjbt", bt);
					intent.putExtra("zy_lxjcjh", "");
					intent.putExtra("zqda", true);
					context.startActivity(intent);
				}
			});
		}else{
			holder.btnSx.setVisibility(View.GONE);
		}
	
		holder.tvPrice.setText("提升次数：" + cs);
		holder.tvTitle.setText(bt);
		holder.rbTjzs.setRating(5f);
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView tvPrice;
		private TextView tvTitle;
		private RatingBar rbTjzs;
		private Button btnSx;
	}

}
