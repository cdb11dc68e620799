/*
 * Shows a sorted list of DataKmTx rows for one test, fetched from XscxService.queryKmtx_M using
 * the testh, kmhh and ksh extras of the starting intent. onCreate sets the layout and back button,
 * then attaches an adapter and starts a ProgressExecutor. Its execute reads the extras and calls
 * the service, and doResult sorts the result and stores the rows and their count in fields. The
 * adapter draws only from those fields, so nothing is shown until doResult has run.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmTx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class XiaotTab3Activity extends BaseActivity {

	// Rows drawn by the adapter; null until doResult assigns it.
	private List<DataKmTx> tixingData;
	private LayoutInflater mInflater3;
	private ListView mListView3;
	private int testh;
	private String ksh;
	private String kmhh;
	// Count returned by getCount; it is 0 until doResult sets it from the list size, so getView
	// never indexes tixingData before it is filled.
	private int hang;
	// A single holder field reused across getView calls and reassigned at the start of each.
	private ViewHolderTixing holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_tixing);

		initTitle();
		initData();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) this.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.btBack);

		tvTitle.setText("题型分析");
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		mListView3 = (ListView) findViewById(android.R.id.list);
		mInflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataAdapter3 adapter3 = new DataAdapter3();
		// Attached before the fetch; with hang at 0 it draws no rows yet.
		mListView3.setAdapter(adapter3);

		ProgressExecutor<ListWrap<DataKmTx>> peFenXi = new ProgressExecutor<ListWrap<DataKmTx>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<DataKmTx> execute() throws Exception {
				// The intent extras are read inside execute, stored in fields, then passed to
				// queryKmtx_M.
				testh = XiaotTab3Activity.this.getIntent().getExtras()
						.getInt("testh");
				ksh = XiaotTab3Activity.this.getIntent().getExtras()
						.getString("ksh");
				kmhh = XiaotTab3Activity.this.getIntent().getExtras()
						.getString("kmhh");

				ListWrap<DataKmTx> ltixing = ClientFactory.createService(
						XscxService.class).queryKmtx_M(testh, kmhh, ksh);
				return ltixing;
			}

			@Override
			public void doResult(ListWrap<DataKmTx> ltixing) {
				// The list is replaced in both branches below, so this first empty list is always
				// overwritten.
				tixingData = new ArrayList<DataKmTx>();
				// 分析数据不为空，排序后显示在列表中
				if (ltixing != null) {
					tixingData = ltixing.getList();
					// Sorting ascending by getGrdfl puts the smallest value at position 0.
					Collections.sort(tixingData, new PriceComparator());
				}
				// 否则，弹出提示框提示
				else {
					DialogUtils.showShortToast(XiaotTab3Activity.this,
							"该科目没有题型分析");
					// A null result becomes an empty list, so hang becomes 0 and the adapter shows
					// nothing.
					tixingData = new ArrayList<DataKmTx>();
				}
				hang = tixingData.size();
				// Redraws the list so the adapter reads the new hang and tixingData.
				mListView3.invalidateViews();

				// Covers a non-null wrapper with no rows; the null case already showed its toast
				// in the else branch.
				if (ltixing != null && (tixingData == null || tixingData.size() <= 0)) {
					DialogUtils.showShortToast(XiaotTab3Activity.this,
							"该科目没有题型分析");
				}

			}
		};
		peFenXi.start();
	}

	// Caches the five TextViews of one row and is kept as that view's tag for reuse.
	class ViewHolderTixing {

		TextView tvTx;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;
	}

	private class DataAdapter3 extends BaseAdapter {
		@Override
		public int getCount() {
			return hang;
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
			if (convertView == null) {
				convertView = mInflater3.inflate(R.layout.xsjz_fx_tx_item, null);
				holder = new ViewHolderTixing();
				holder.tvTx = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_tx);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_zwqk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderTixing) convertView.getTag();
			}

			// Positions outside 0..hang-1 skip the data binding but still get a background below.
			if (position >= 0 && position < hang) {
				DataKmTx row = tixingData.get(position);
				// Null fields become empty text instead of "null".
				holder.tvTx.setText(row.getMc() == null ? "" : row.getMc()
						.toString());
				holder.tvCj.setText(row.getCj() == null ? "" : row.getCj()
						.toString());
				holder.tvMf.setText(row.getMf() == null ? "" : row.getMf()
						.toString());
				holder.tvBjf.setText(row.getBpjf() == null ? "" : row.getBpjf()
						.toString());
				// The chain below checks this text: three exact values get their own drawable with
				// 15/5 padding, other four-character text is replaced by 加把劲 with 5 padding, and
				// anything else, including empty text, keeps its text on a white background.
				holder.tvZwqk.setText(row.getZwqk() == null ? "" : row
						.getZwqk().toString());
				// 设置掌握情况
				if (holder.tvZwqk.getText().equals("优秀")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.youxiu_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().equals("薄弱")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.boruo_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().equals("良好")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.lianghao_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().length() == 4) {
					holder.tvZwqk.setText("加把劲");
					holder.tvZwqk.setPadding(5, 5, 5, 5);
					holder.tvZwqk
							.setBackgroundResource(R.drawable.jiabajin_style);
				} else {
					holder.tvZwqk.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			// 设置背景颜色
			if (position % 2 != 0) {
				// Odd positions use listview_color_1 and even ones use listview_color_2, applied
				// on every call so that recycled views follow their new position.
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}
	}

	/**
	 * 对集合中数据分数从小到大进行排序
	 */
	static class PriceComparator implements Comparator<DataKmTx> {
		@Override
		public int compare(DataKmTx o1, DataKmTx o2) {
			// Boxes both getGrdfl values and uses Double.compareTo, giving ascending order; for
			// example, 12.0, 3.5, 7.0 become 3.5, 7.0, 12.0.
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		}
	}
}
