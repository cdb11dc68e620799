/*
 * Shows a sorted list of DataKmZsd rows for one test, fetched from XscxService.queryKmzsd_M using
 * the testh, kmhh and ksh extras of the starting intent. onCreate sets the layout, wires the back
 * button, then attaches an adapter before starting a ProgressExecutor. Its execute reads the
 * extras and calls the service, and doResult sorts what came back, stores the rows and their count
 * in fields, and redraws the list. The adapter reads only those two fields, so the list stays
 * empty until doResult runs.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class XiaotTab2Activity extends BaseActivity {

	// Rows drawn by the adapter; null until doResult assigns it.
	private List<DataKmZsd> zhishidianData;
	private LayoutInflater mInflater1;
	private ListView mListView1;
	private int testh;
	private String ksh;
	private String kmhh;
	// Count reported by getCount; it stays 0 until doResult copies the list size here, which keeps
	// getView from reading zhishidianData before it exists.
	private int hang;
	// One holder field shared by every getView call; it is reassigned on each call before any use.
	private ViewHolderZSD holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_zhishidian);

		initTitle();
		initData();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) this.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.btBack);

		tvTitle.setText("知识点分析");
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		mListView1 = (ListView) findViewById(android.R.id.list);
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataAdapter2 adapter2 = new DataAdapter2();
		// The adapter is attached before any data arrives; with hang still 0 the list shows no
		// rows.
		mListView1.setAdapter(adapter2);

		ProgressExecutor<ListWrap<DataKmZsd>> peFenXi = new ProgressExecutor<ListWrap<DataKmZsd>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<DataKmZsd> execute() throws Exception {
				// The extras are read here, inside execute, and are stored in fields before being
				// passed to the service.
				testh = XiaotTab2Activity.this.getIntent().getExtras()
						.getInt("testh");
				ksh = XiaotTab2Activity.this.getIntent().getExtras()
						.getString("ksh");
				kmhh = XiaotTab2Activity.this.getIntent().getExtras()
						.getString("kmhh");

				ListWrap<DataKmZsd> lzhishidian = ClientFactory.createService(
						XscxService.class).queryKmzsd_M(testh, kmhh, ksh);
				return lzhishidian;
			}

			@Override
			public void doResult(ListWrap<DataKmZsd> lzhishidian) {
				// 分析数据不为空，排序后显示在列表中
				if (lzhishidian != null) {
					zhishidianData = lzhishidian.getList();
					// The rows are ordered ascending by getGrdfl, so position 0 holds the smallest
					// value.
					Collections.sort(zhishidianData, new PriceComparator());
				}
				// 否则，弹出提示框提示
				else {
					DialogUtils.showShortToast(XiaotTab2Activity.this,
							"该科目没有知识点分析");
					// An empty list keeps the size read and the adapter free of nulls and gives
					// hang = 0.
					zhishidianData = new ArrayList<DataKmZsd>();
				}
				hang = zhishidianData.size();
				Log.i("TAG", "hang=" + hang);
				for (DataKmZsd zsd : zhishidianData) {
					Log.i("TAG", "zsd=" + zsd.getJc() + ":cj=" + zsd.getCj());
				}

				// Redraws the visible rows so the adapter picks up the new fields.
				mListView1.invalidateViews();

				// A non-null wrapper holding no rows gets the same toast; the null case already
				// showed it in the else branch, so each case shows it once.
				if (lzhishidian != null && (zhishidianData == null || zhishidianData.size() <= 0)) {
					DialogUtils.showShortToast(XiaotTab2Activity.this,
							"该科目没有知识点分析");
				}

			}
		};
		peFenXi.start();
	}

	// Caches one row's five TextViews and is stored as that row view's tag, so a recycled view
	// skips the findViewById lookups.
	class ViewHolderZSD {
		TextView tvZsd;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;
	}

	private class DataAdapter2 extends BaseAdapter {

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
				convertView = mInflater1
						.inflate(R.layout.xsjz_fx_zsd_item, null);
				holder = new ViewHolderZSD();
				holder.tvZsd = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_zsd);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_zwqk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderZSD) convertView.getTag();
			}
			// Guards against a position at or beyond hang; the background step below still runs
			// for such a position.
			if (position >= 0 && position < hang) {
				DataKmZsd row = zhishidianData.get(position);
				// Every null field is shown as empty text instead of the string "null".
				holder.tvZsd.setText(row.getNr() == null ? "" : row.getNr()
						.toString());
				holder.tvCj.setText(row.getCj() == null ? "" : row.getCj()
						.toString());
				holder.tvMf.setText(row.getMf() == null ? "" : row.getMf()
						.toString());
				holder.tvBjf.setText(row.getBpjf() == null ? "" : row.getBpjf()
						.toString());
				// The status text is set first, and the chain below then tests that text: three
				// exact values get their own drawable with 15/5 padding, any other four-character
				// text is replaced by 加把劲 with its drawable and 5 padding, and anything else,
				// including the empty text from a null value, becomes 未知 on the wh color.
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
					holder.tvZwqk.setText("未知");
					holder.tvZwqk.setBackgroundResource(R.color.wh);
				}
			}
			// 设置背景颜色
			if (position % 2 != 0) {
				// Odd positions use listview_color_1 and even positions use listview_color_2; a
				// recycled view is reset every time, so striping follows the position and not the
				// view.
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
	static class PriceComparator implements Comparator<DataKmZsd> {
		@Override
		public int compare(DataKmZsd o1, DataKmZsd o2) {
			// Each getGrdfl value is boxed and compared with Double.compareTo, giving ascending
			// order; for example, values 80.0, 35.5, 60.0 sort to 35.5, 60.0, 80.0.
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		}
	}
}
