/*
 * Lists the knowledge-point records from a DataKmZsdInTest bundle extra, titled with its test
 * name, and opens ZSdZzXqStxxActivity for the tapped row. initData reads the extra, initView binds
 * the title and back button and hides the chart, and initViewData attaches DataAdapter. The click
 * handler passes the tapped index and the whole list, so the detail screen can move between
 * questions.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识点追综试卷详情
 */
@SuppressLint("InflateParams")
public class ZSdZzXqTestXqActivity extends BaseTopActivity {

	private List<DataKmZsd> zsdList;
	private ListView mListView;
	private DataAdapter mAdapter;
	private LinearLayout layoutChart;
	private CharSequence titleMc;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_zhuizong_zsd_xq_1);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// Starts with an empty list, so a missing extra shows zero rows.
		zsdList = new ArrayList<DataKmZsd>();
		Bundle bundle = getIntent().getExtras();
		DataKmZsdInTest dataKmZsdInTest = (DataKmZsdInTest) bundle
				.get("dataKmZsdInTest");
		if (dataKmZsdInTest != null) {
			titleMc = dataKmZsdInTest.getTestMc();
			// A null list from getZsdList is handled by DataAdapter, which substitutes an empty
			// list.
			zsdList = dataKmZsdInTest.getZsdList();
		}

	}

	private void initView() {
		TextView edTitle = (TextView) findViewById(R.id.tv_top_title);
		edTitle.setTextSize(15.0f);
		edTitle.setText(titleMc);

		Button btnBack = (Button) findViewById(R.id.ib_top_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		layoutChart = (LinearLayout) findViewById(R.id.layout_chart);
		// The chart area of the shared layout is not used here.
		layoutChart.setVisibility(View.GONE);

		mListView = (ListView) findViewById(android.R.id.list);

	}

	private void initViewData() {
		mAdapter = new DataAdapter(this, zsdList);
		mListView.setAdapter(mAdapter);
	}

	private void initListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long l) {
				// The cast holds because getItem returns the adapter's DataKmZsd element.
				DataKmZsd zsd = (DataKmZsd) parent.getItemAtPosition(position);
				Intent intent = new Intent(ZSdZzXqTestXqActivity.this,
						ZSdZzXqStxxActivity.class);
				// This index matches zsdList because the adapter shows that same list when it is
				// non-null.
				intent.putExtra("position", position);
				intent.putExtra("zsd", zsd);
				// Cast to Serializable for putExtra; the detail activity reads "zsdList" and
				// "position".
				intent.putExtra("zsdList", (Serializable) zsdList);
				startActivity(intent);
			}
		});

	}

	/**
	 * Caches one row's text views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolderCtjXq {
		TextView tvKs;
		TextView tvTh;
		TextView tvDfl;

	}

	/**
	 * ListView(Level 1) 数据适配器 {自定义类继承BaseAdapter}
	 */
	private class DataAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private List<DataKmZsd> dataList; // 视图适配器数据源.

		/**
		 * Keeps the caller's list reference rather than a copy.
		 */
		public DataAdapter(Context context, List<DataKmZsd> zsdList) {
			inflater = LayoutInflater.from(context);

			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsd>();
			}

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtjXq holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xsjz_zsdzhuizong_xq_item,
						null);

				holder = new ViewHolderCtjXq();
				holder.tvKs = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdzz_ks);
				holder.tvTh = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdzz_th);
				holder.tvDfl = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdzz_dfl);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtjXq) convertView.getTag();
			}
			DataKmZsd zsd = dataList.get(position);
			if (zsd != null) {
				// A null test name is shown as an empty string.
				holder.tvKs.setText(zsd.getTestmc() == null ? "" : zsd
						.getTestmc());
				holder.tvTh.setText(zsd.getXth() + "");
				holder.tvDfl.setText(zsd.getGrdfl() + "");
			}

			// Rows alternate backgrounds, so row 0 gets listview_color_2 and row 1 gets
			// listview_color_1.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id.
			return position;
		}
	}

}
