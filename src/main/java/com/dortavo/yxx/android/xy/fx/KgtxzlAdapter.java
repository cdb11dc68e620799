/*
 * Binds a list of RkjsKgxzl rows into list items, each showing a question, its correct answer, a
 * rate and one cell per answer option. The option cells sit in a horizontal scroll view in each
 * row, and that view follows the header scroll view found in rlhead. notiAdapter swaps in new data
 * and layout settings, then refreshes the list. getView colour-codes the question cell by rate
 * band and alternates row backgrounds.
 */
package com.dortavo.yxx.android.xy.fx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.MyHScrollView;
import com.dortavo.yxx.android.view.MyHScrollView.OnScrollChangedListener;
import com.dortavo.znfx.rkjs.shared.model.Kgxzl;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class KgtxzlAdapter extends BaseAdapter {
	/**
	 * Never null; a null argument is replaced by an empty list, so getCount returns 0 instead of
	 * throwing.
	 */
	private List<RkjsKgxzl> listdata;
	private List<String> listDa;
	/**
	 * When positive, every option cell gets a fixed 125-pixel width; otherwise each cell is
	 * avgwidth pixels wide.
	 */
	private int chaochumokuai;
	private int avgwidth;
	private MyHScrollView myhscrollview;
	private Context context;
	private LinearLayout rlhead;

	public KgtxzlAdapter(Context context, List<RkjsKgxzl> listdata,
			List<String> listDa, LinearLayout rlhead, int chaochumokuai,
			int avgwidth) {
		super();
		if (listdata != null) {
			this.listdata = listdata;
		} else {
			this.listdata = new ArrayList<RkjsKgxzl>();
		}
		this.rlhead = rlhead;
		this.chaochumokuai = chaochumokuai;
		this.avgwidth = avgwidth;
		this.listDa = listDa;
		this.context = context;
	}

	public void notiAdapter(List<RkjsKgxzl> listdata, List<String> listDa,
			LinearLayout rlhead, int chaochumokuai, int avgwidth) {
		if (listdata != null) {
			this.listdata = listdata;
		} else {
			this.listdata = new ArrayList<RkjsKgxzl>();
		}
		this.rlhead = rlhead;
		this.chaochumokuai = chaochumokuai;
		this.avgwidth = avgwidth;
		this.listDa = listDa;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.js_fx_kgtxzl_item, null);
			holder = new ViewHolder();
			holder.edTm = (TextView) convertView.findViewById(R.id.ed_kgtxzl_tm);
			holder.edZqda = (TextView) convertView
					.findViewById(R.id.ed_kgtxzl_da);
			holder.edQdl = (TextView) convertView
					.findViewById(R.id.ed_kgtxzl_qdl);
			holder.layoutDas = (LinearLayout) convertView
					.findViewById(R.id.js_fx_kgtxzl_item_das);

			MyHScrollView scrollView1 = (MyHScrollView) convertView
					.findViewById(R.id.horizontalScrollView2);
			holder.scrollView = scrollView1;

			// Only newly inflated rows register a listener, so each row view follows the header
			// scroll view once, even after it is recycled.
			myhscrollview = (MyHScrollView) rlhead
					.findViewById(R.id.horizontalScrollView2);
			myhscrollview
					.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
							scrollView1));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled rows must be cleared, because the loops below append cells instead of
			// replacing them.
			this.resetViewHolder(holder);
		}
		RkjsKgxzl data = listdata.get(position);
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Rounds to at most two decimals in the default locale; for example, 0.8567 is shown as
		// "0.86".
		nf.setMaximumFractionDigits(2);

		holder.edTm.setText(data.getTm());
		holder.edZqda.setText(data.getZqda());
		holder.edQdl.setText(nf.format(data.getBjqdl()));

		// A 1-pixel-wide, full-height divider is placed before each option cell.
		android.widget.LinearLayout.LayoutParams imgParams = new LayoutParams(1,
				LayoutParams.MATCH_PARENT);

		android.widget.LinearLayout.LayoutParams tvparam = new LayoutParams(125,
				LayoutParams.WRAP_CONTENT);
		android.widget.LinearLayout.LayoutParams tvparam2 = new LayoutParams(
				avgwidth, LayoutParams.WRAP_CONTENT);
		
		List<Kgxzl> lsKgxzl = data.getLsKgxzl();
		if (chaochumokuai > 0) {
			// listDa sets the number of cells, so lsKgxzl must have at least listDa.size() entries
			// or get(i) throws IndexOutOfBoundsException.
			for (int i = 0; i < listDa.size(); i++) {
				View view = new View(context);
				view.setBackgroundColor(R.style.vertical_view);
				view.setLayoutParams(imgParams);

				holder.layoutDas.addView(view);

				TextView textView = new TextView(context);
				textView.setLayoutParams(tvparam);
				textView.setPadding(3, 0, 3, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setText(lsKgxzl.get(i).getRate()+"");
				textView.setTextSize(15);

				holder.layoutDas.addView(textView);
			}
		} else {

			for (int i = 0; i < listDa.size(); i++) {
				View view = new View(context);
				view.setBackgroundColor(R.style.vertical_view);
				view.setLayoutParams(imgParams);

				holder.layoutDas.addView(view);

				TextView textView = new TextView(context);
				textView.setLayoutParams(tvparam2);
				textView.setPadding(3, 0, 3, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setText(lsKgxzl.get(i).getRate()+"");
				textView.setTextSize(15);

				holder.layoutDas.addView(textView);
			}
		}
		
		
		holder.layoutDas.setGravity(Gravity.CENTER);
		double bjqdl = data.getBjqdl();

		// Bands: 0.9 uses gray_f6, 0.8 uses lianghao, 0.6 uses boruo and 0.59 uses youdaijiaqiang;
		// a value above 1.0 matches no branch and leaves the background unchanged.
		if (bjqdl >= 0.85 && bjqdl <= 1.0) {// 临近优秀的和优秀的
			holder.edTm.setBackgroundResource(R.color.gray_f6);
		} else if (bjqdl >= 0.75 && bjqdl < 0.85) {// 良好
			holder.edTm.setBackgroundResource(R.color.lianghao);
		} else if (bjqdl >= 0.6 && bjqdl < 0.75) {// 薄弱
			holder.edTm.setBackgroundResource(R.color.boruo);
		} else if (bjqdl < 0.6) {// 有待加强
			holder.edTm.setBackgroundResource(R.color.youdaijiaqiang);
		}

		// Even positions get listview_color_1 and odd positions get listview_color_2, giving
		// striped rows.
		if(position%2==0){
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		
		return convertView;
	}

	class OnScrollChangedListenerImp implements OnScrollChangedListener {
		MyHScrollView mScrollView;

		public OnScrollChangedListenerImp(MyHScrollView scrollView) {
			mScrollView = scrollView;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Scrolls this row's view to the header's new offset, so the row's option columns stay
			// lined up with the header.
			mScrollView.smoothScrollTo(l, t);
		}
	}

	protected void resetViewHolder(ViewHolder holder) {
		holder.edTm.setText(null);
		holder.edZqda.setText(null);
		holder.edQdl.setText(null);
		// Removes the dividers and option cells added by the previous getView call.
		holder.layoutDas.removeAllViews();
	}

	class ViewHolder {
		TextView edTm;
		TextView edZqda;
		TextView edQdl;
		LinearLayout layoutDas;
		HorizontalScrollView scrollView;
	}
}
